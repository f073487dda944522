/*
 * Checks the settings dialog of NewsActivity while the notification job is on: Modify must
 * reschedule the job with the chosen interval and network type, and reopening the dialog must show
 * the saved choices. The second test leaves the interval spinner alone to show Modify keeps the
 * current 30-minute interval while still saving the network choice.
 */
package tk.norroria.openresources.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.norroria.openresources.StandIn.waitFor;

import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.view.View;
import android.widget.RadioButton;

import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tk.norroria.openresources.R;

@RunWith(RobolectricTestRunner.class)
public class NewsSettingsTest {

    /**
     * The menu click may only queue the dialog, so it is waited for; the root view reached from
     * networkOptions gives callers the spinner, both radio buttons and the Modify button.
     */
    private static View openSettings(NewsActivity a) throws InterruptedException {
        shadowOf(a).clickMenuItem(R.id.menu_settings);
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog().findViewById(R.id.networkOptions).getRootView();
    }

    @Test
    public void modifyReschedulesTheJobAndIsKept() throws Exception {
        NewsActivity a = NewsListTest.open();
        // The job has to be scheduled before Modify, since the asserts read the pending job by
        // JOB_ID afterwards.
        shadowOf(a).clickMenuItem(R.id.menu_notification_service);

        View v = openSettings(a);
        Dialog dialog = ShadowDialog.getLatestDialog();
        MaterialSpinner spinner = v.findViewById(R.id.fragment_news_spinner);
        // The spinner opens on the 30-minute interval the bell click scheduled.
        assertEquals("30 minutes", spinner.getText().toString());
        spinner.expand();
        // Position 2 lands on "1 Hour" only because the shown item is missing from the open list,
        // so changing the options or the default shifts which entry this picks.
        spinner.getListView().performItemClick(null, 2, 2); // the open list leaves out the shown item
        assertEquals("1 Hour", spinner.getText().toString());
        v.findViewById(R.id.networkTypeWifi).performClick();
        v.findViewById(R.id.fragment_news_modify_btn).performClick();
        // The dialog closing marks the end of Modify's handling, so the job can be read after it.
        waitFor(() -> !dialog.isShowing());

        JobInfo job = a.getSystemService(JobScheduler.class).getPendingJob(NewsActivity.JOB_ID);
        // 60 * 60000 ms is one hour, and the Wi-Fi radio button maps to NETWORK_TYPE_UNMETERED.
        assertEquals(60 * 60000, job.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());

        // A fresh dialog is opened, so these values come from what Modify saved and not from the
        // earlier views.
        v = openSettings(a);
        assertEquals("1 Hour", ((MaterialSpinner) v.findViewById(R.id.fragment_news_spinner)).getText().toString());
        assertTrue(((RadioButton) v.findViewById(R.id.networkTypeWifi)).isChecked());
        assertFalse(((RadioButton) v.findViewById(R.id.networkTypeMobileWifi)).isChecked());
    }

    @Test
    public void modifyWithTheIntervalUntouchedKeepsItAndSavesTheNetwork() throws Exception {
        NewsActivity a = NewsListTest.open();
        shadowOf(a).clickMenuItem(R.id.menu_notification_service);

        View v = openSettings(a);
        Dialog dialog = ShadowDialog.getLatestDialog();
        v.findViewById(R.id.networkTypeWifi).performClick();
        v.findViewById(R.id.fragment_news_modify_btn).performClick();
        waitFor(() -> !dialog.isShowing());

        JobInfo job = a.getSystemService(JobScheduler.class).getPendingJob(NewsActivity.JOB_ID);
        // The interval stays at 30 minutes while the network type still changes.
        assertEquals(30 * 60000, job.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_UNMETERED, job.getNetworkType());
        v = openSettings(a);
        // The reopened spinner still shows the untouched interval.
        assertEquals("30 minutes", ((MaterialSpinner) v.findViewById(R.id.fragment_news_spinner)).getText().toString());
    }
}
