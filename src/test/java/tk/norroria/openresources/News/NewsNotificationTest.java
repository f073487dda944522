/*
 * Turns on NewsActivity's notification job from the bell menu item and checks the JobInfo it
 * schedules: service class, a 30-minute interval and any network. It then runs
 * NotificationJobService by hand and checks that one notification is posted for each of five new
 * items, that tapping one opens the item through NewsActivity into MovieWatchingActivity, and that
 * a second run posts nothing for items already shown. A second bell click cancels the job and
 * switches the icon back to the outline.
 */
package tk.norroria.openresources.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.norroria.openresources.StandIn.waitFor;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowJobService;
import org.robolectric.shadows.ShadowLog;

import java.util.HashSet;
import java.util.Set;

import tk.norroria.openresources.R;
import tk.norroria.openresources.News.service.NotificationJobService;
import tk.norroria.openresources.movie.MovieWatchingActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsNotificationTest {

    /**
     * setupService builds the service through its lifecycle; onStartJob returning true means the
     * work goes on off the main thread, so the wait polls the shadow until the service reports the
     * job finished.
     */
    private static void runJob() throws InterruptedException {
        NotificationJobService service = Robolectric.setupService(NotificationJobService.class);
        assertTrue(service.onStartJob(null));
        ShadowJobService shadow = shadowOf(service);
        waitFor(shadow::getIsJobFinished);
    }

    @Test
    public void jobPostsEachNewItemOnceAndATapPlaysIt() throws Exception {
        NewsActivity a = NewsListTest.open();
        JobScheduler scheduler = a.getSystemService(JobScheduler.class);
        MenuItem bell = ((Toolbar) a.findViewById(R.id.movies_toolbar)).getMenu().findItem(R.id.menu_notification_service);
        shadowOf(a).clickMenuItem(R.id.menu_notification_service);
        // getPendingJob returns null when nothing is scheduled under JOB_ID, so the click must
        // have scheduled the job synchronously.
        JobInfo job = scheduler.getPendingJob(NewsActivity.JOB_ID);
        assertEquals(NotificationJobService.class.getName(), job.getService().getClassName());
        // 30 * 60000 ms is a 30-minute period.
        assertEquals(30 * 60000, job.getIntervalMillis());
        assertEquals(JobInfo.NETWORK_TYPE_ANY, job.getNetworkType());
        assertEquals(R.drawable.bell_ring, shadowOf(bell.getIcon()).getCreatedFromResId());

        NotificationManager nm = a.getSystemService(NotificationManager.class);
        runJob();
        // Five notifications match the rows=5 in the logged request below.
        waitFor(() -> shadowOf(nm).size() == 5);
        // ShadowLog keeps the app's Log output; the NewsFetch line holding the request URL shows
        // the job asks for five rows.
        assertTrue(ShadowLog.getLogsForTag("NewsFetch").stream().anyMatch(l -> l.msg.contains("&rows=5&")));
        Set<String> opened = new HashSet<>();
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            assertEquals(NewsUtil.PRIMARY_CHANNEL_ID, n.getChannelId());
            // getSavedIntents returns every intent the PendingIntent wraps; the last one is the
            // one read for the item's identifier.
            Intent[] tap = shadowOf(n.contentIntent).getSavedIntents();
            opened.add(tap[tap.length - 1].getStringExtra("identifier"));
        }
        // Five distinct identifiers prove each notification points at a different item.
        assertEquals(5, opened.size());

        // tapping the second item's notification opens it through NewsActivity
        shadowOf(nm).getNotification(966123).contentIntent.send();
        // send only records the start; the test builds NewsActivity with that intent itself, and
        // its setup is what launches MovieWatchingActivity.
        Intent news = shadowOf(a.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(NewsActivity.class, news).setup();
        Intent watch = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(MovieWatchingActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("BBCNEWS_20190428_120000_World_News_Today", watch.getStringExtra("identifier"));
        assertEquals("class_A_news", watch.getStringExtra("class"));
        assertEquals(" April 28, 2019 ", watch.getStringExtra("uploaded_time"));

        // Emptying the shadow first means any notification counted after the second run was newly
        // posted, so zero shows already-posted items are skipped.
        nm.cancelAll();
        runJob();
        assertEquals(0, shadowOf(nm).size());

        // A second click on the bell toggles the service off.
        shadowOf(a).clickMenuItem(R.id.menu_notification_service);
        assertNull(scheduler.getPendingJob(NewsActivity.JOB_ID));
        assertEquals(R.drawable.bell_ring_outline, shadowOf(bell.getIcon()).getCreatedFromResId());
    }
}
