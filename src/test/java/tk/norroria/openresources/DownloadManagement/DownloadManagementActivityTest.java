/*
 * Tests the downloads screen against downloads queued through Downloader into Robolectric's
 * DownloadManager shadow. Each test queues requests, sets their status and byte counts with
 * setState, then builds DownloadManagementActivity and reads its rows through row, which idles the
 * main looper first so the list is laid out. Progress updates and restarts depend on tasks the
 * rows schedule on the main looper, so the tests move its clock on with idleFor. The fields share
 * the application context, so the screen and the test see the same requests and the same url
 * record.
 */
package tk.norroria.openresources.DownloadManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;
import java.time.Duration;

import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.InternetArchiveDetailed.recycleviewAdapter.InternetArchiveAdapter;
import tk.norroria.openresources.R;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagementActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowDownloadManager downloads =
            shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    /**
     * Lookups by url here find downloads that the screen restarted, which the restart checks rely
     * on.
     */
    private final Downloader downloader = new Downloader(context);

    /** A running download shows its progress; cancelled, it restarts from the same url into its item's folder. */
    @Test
    public void runningDownloadShowsProgressAndRestartsIntoItsFolderAfterCancel() {
        String url = Utility.getBASE_DOWNLOAD_URL() + "film-2/clip.mp4";
        // download returns the id of the queued request, which setState uses to reach its shadow.
        long id = downloader.download(url, "clip.mp4", "2 MB", "/Open Resources/film-2/");
        // 250 of 1000 bytes is the 25 percent the bar must show.
        setState(id, DownloadManager.STATUS_RUNNING, 1000, 250);

        DownloadManagementActivity activity = Robolectric.buildActivity(DownloadManagementActivity.class).setup().get();
        View row = row(activity, 0);
        assertEquals("clip.mp4", text(row, R.id.download_item_fileName));
        // Moving the clock on lets the row's scheduled progress update run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(25, ((ProgressBar) row.findViewById(R.id.download_item_progressBar)).getProgress());

        // On a running download the first click cancels and removes the request; the same button
        // then acts as a restart.
        row.findViewById(R.id.download_item_cancel_button).performClick();
        assertEquals(0, downloader.getStatusByDownloadId(id).length);
        row.findViewById(R.id.download_item_cancel_button).performClick();

        // The restart queues a new request, and ids only grow, so it is above the cancelled id and
        // still targets the item's folder.
        long restarted = downloader.getDownloadStatusByURL(url);
        assertTrue(restarted > id);
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        "Open Resources/film-2/clip.mp4"),
                new File(shadowOf(downloads.getRequest(restarted)).getDestination().getPath()));
    }

    /** A failed download restarts; the list is read again, so its row follows the new download and restarts it again. */
    @Test
    public void restartedDownloadsRowFollowsTheNewDownload() {
        String url = Utility.getBASE_DOWNLOAD_URL() + "film-2/clip.mp4";
        long id = downloader.download(url, "clip.mp4", "2 MB", "/Open Resources/film-2/");
        // A failed download's button restarts at once, with no cancel step.
        setState(id, DownloadManager.STATUS_FAILED, 0, 0);

        DownloadManagementActivity activity = Robolectric.buildActivity(DownloadManagementActivity.class).setup().get();
        row(activity, 0).findViewById(R.id.download_item_cancel_button).performClick();
        long restarted = downloader.getDownloadStatusByURL(url);
        assertTrue(restarted > id);
        // This gives the screen time to read the list again, so the row's button acts on the
        // restarted id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));

        row(activity, 0).findViewById(R.id.download_item_cancel_button).performClick();
        // A second restart gets a still higher id, which shows the row followed the new download
        // and not the removed one.
        assertTrue(downloader.getDownloadStatusByURL(url) > restarted);
    }

    /** A finished download opens; delete asks first, and once "don't ask again" is ticked it deletes at once. */
    @Test
    public void finishedDownloadOpensAndDeleteAsksUnlessToldNotTo() {
        long done = downloader.download(Utility.getBASE_DOWNLOAD_URL() + "mag-1/issue.pdf", "issue.pdf", "", "/Open Resources/mag-1/");
        setState(done, DownloadManager.STATUS_SUCCESSFUL, 2048, 2048);
        // The second download is left pending, so the list holds two rows.
        downloader.download(Utility.getBASE_DOWNLOAD_URL() + "mag-1/extra.pdf", "extra.pdf", "", "/Open Resources/mag-1/");

        DownloadManagementActivity activity = Robolectric.buildActivity(DownloadManagementActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.download_management_recyclerView);
        assertEquals(2, list.getAdapter().getItemCount());
        // Row order is not fixed here, so the finished row is found by its file name.
        View finished = "issue.pdf".equals(text(row(activity, 0), R.id.download_item_fileName)) ? row(activity, 0) : row(activity, 1);
        // A finished download of 2048 bytes is shown as "2 KB".
        assertEquals("2 KB", text(finished, R.id.download_item_progressDetails));

        finished.findViewById(R.id.download_item_fileName).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        // The viewer intent's data uri ends with the download id.
        assertTrue(opened.getData().toString().endsWith("/" + done));

        // Delete asks; confirming removes the row and the list reloads
        finished.findViewById(R.id.download_item_delete_button).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling lets the delete and the list reload run before the count is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());

        // Ticking "don't ask again" (even when cancelling) makes the next delete go through unasked
        row(activity, 0).findViewById(R.id.download_item_delete_button).performClick();
        Dialog asked = ShadowDialog.getLatestDialog();
        // Each delete asks with a new dialog.
        assertNotSame(dialog, asked);
        ((CheckBox) asked.findViewById(R.id.checkbox)).setChecked(true);
        ((AlertDialog) asked).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        row(activity, 0).findViewById(R.id.download_item_delete_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The last delete showed no new dialog, so the latest dialog is still the one cancelled
        // before.
        assertSame(asked, ShadowDialog.getLatestDialog());
        assertEquals(0, list.getAdapter().getItemCount());
        // With no rows left, the empty view shows.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.download_management_emptyView).getVisibility());
    }

    /** A row bound again for another download shows that download alone: no progress of the one before, and its cancel or restart button. */
    @Test
    public void aRowBoundAgainShowsItsNewDownloadOnly() {
        long running = downloader.download(Utility.getBASE_DOWNLOAD_URL() + "film-2/clip.mp4", "clip.mp4", "", "/Open Resources/film-2/");
        setState(running, DownloadManager.STATUS_RUNNING, 1000, 250);
        long done = downloader.download(Utility.getBASE_DOWNLOAD_URL() + "mag-1/issue.pdf", "issue.pdf", "", "/Open Resources/mag-1/");
        setState(done, DownloadManager.STATUS_SUCCESSFUL, 2048, 2048);
        long failed = downloader.download(Utility.getBASE_DOWNLOAD_URL() + "mag-1/extra.pdf", "extra.pdf", "", "/Open Resources/mag-1/");
        setState(failed, DownloadManager.STATUS_FAILED, 0, 0);

        DownloadManagementActivity activity = Robolectric.buildActivity(DownloadManagementActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.download_management_recyclerView);
        InternetArchiveAdapter adapter = (InternetArchiveAdapter) list.getAdapter();
        // The holder is made outside the list and bound to several positions in turn, as recycling
        // would do.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 1);
        // newest first: the failed, the finished, then the running download
        adapter.bindViewHolder(holder, 2);
        // The row moves from the running download to the finished one; if a poll for the running
        // one were left, the 600 ms idle would overwrite these texts.
        adapter.bindViewHolder(holder, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("issue.pdf", text(holder.itemView, R.id.download_item_fileName));
        assertEquals("2 KB", text(holder.itemView, R.id.download_item_progressDetails));
        // Rebound to the failed download, the row shows its cancel or restart button again.
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.download_item_cancel_button).getVisibility());
    }

    /** A failed download's row looks for a restart only while the screen lives. */
    @Test
    public void failedDownloadsRowStopsLookingForARestartWithTheScreen() {
        long id = downloader.download(Utility.getBASE_DOWNLOAD_URL() + "film-2/clip.mp4", "clip.mp4", "", "/Open Resources/film-2/");
        setState(id, DownloadManager.STATUS_FAILED, 0, 0);
        ActivityController<DownloadManagementActivity> screen = Robolectric.buildActivity(DownloadManagementActivity.class).setup();
        row(screen.get(), 0);
        screen.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // A zero next-task time means nothing is left scheduled on the main looper, so the row's
        // restart check ended with the screen.
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * Writes status and byte counts straight into the shadow request, where Downloader's status
     * and progress queries read them.
     */
    private void setState(long id, int status, long total, long soFar) {
        DownloadManager.Request request = downloads.getRequest(id);
        shadowOf(request).setStatus(status);
        shadowOf(request).setTotalSize(total);
        shadowOf(request).setBytesSoFar(soFar);
    }

    /**
     * Idles first so pending adapter updates and layout run; findViewHolderForAdapterPosition
     * returns null for a position that is not laid out.
     */
    private static View row(DownloadManagementActivity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.download_management_recyclerView);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
