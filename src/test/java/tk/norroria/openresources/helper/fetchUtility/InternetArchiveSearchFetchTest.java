package tk.norroria.openresources.helper.fetchUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InternetArchiveSearchFetchTest {

    /** An age under a year shows the whole months, or else the whole days, gone by. */
    @Test
    public void ageUnderAYearCountsElapsedMonthsAndDays() {
        assertEquals("1m", InternetArchiveSearchFetch.calculateAge(hoursAgo(40 * 24), RuntimeEnvironment.getApplication()));
        assertEquals("1d", InternetArchiveSearchFetch.calculateAge(hoursAgo(36), RuntimeEnvironment.getApplication()));
    }

    /** On a device behind UTC an item of two hours is no day old, not eleven months, and one of three days is three days. */
    @Test
    public void ageDoesNotDependOnTheDeviceZone() {
        TimeZone given = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            assertEquals("0d", InternetArchiveSearchFetch.calculateAge(hoursAgo(2), RuntimeEnvironment.getApplication()));
            assertEquals("3d", InternetArchiveSearchFetch.calculateAge(hoursAgo(72), RuntimeEnvironment.getApplication()));
        } finally {
            TimeZone.setDefault(given);
        }
    }

    /** A single creator with brackets in the name is shown as it is, not cut as a list. */
    @Test
    public void creatorWithBracketsIsNotAList() {
        assertEquals("Smith, John [ed.]", InternetArchiveSearchFetch.getFormattedCreator("Smith, John [ed.]"));
    }

    private static String hoursAgo(int hours) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - hours * 3600000L));
    }
}
