/*
 * Drives the book details screen's read action for three books: one with no PDF, one whose single
 * PDF downloads and is then cancelled, and one with two PDFs that are chosen in a file picker,
 * downloaded, opened in the viewer and handed to another app. Each test opens the screen with
 * Ui.open, then steers Robolectric's DownloadManager shadow by hand. It finds the request the
 * screen queued through Downloader.getDownloadStatusByURL, sets its status and byte counts, and
 * idles the main looper so the screen's polling or completion receiver runs. halfDone and pick are
 * the shared steps; pick only fits the two-file book, since it checks both file names.
 */
package tk.norroria.openresources.BookDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.norroria.openresources.BookDetails.Ui.layout;
import static tk.norroria.openresources.BookDetails.Ui.text;

import android.app.DownloadManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import tk.norroria.openresources.DownloadManagement.Downloader;
import tk.norroria.openresources.R;

@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest {

    /** No PDF, one PDF (download with progress, cancelled), several PDFs (picker, download, open, other app). */
    @Test
    public void noneOneOrSeveralPdfs() throws Exception {
        // Base url read from a system property; every download url the screen builds is expected
        // to start with it.
        String server = System.getProperty("openresources.server");
        // as on a device, the public Downloads folder lies in the external storage (FileProvider's external-path)
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        // This book has no readable file, so the tap only shows a toast.
        BookDetailsActivity a = Ui.open("funnyanimalparade003_c2c", "cbook").get();
        a.findViewById(R.id.book_details_action_button).performClick();
        assertEquals(a.getString(R.string.no_readable_file), ShadowToast.getTextOfLatestToast());

        a = Ui.open("thrillingadventure001", "cbook").get();
        // Queuing a throwaway request uses up id 0, so the screen's own download gets id 1, as a
        // first download would on a device.
        DownloadManager dm = a.getSystemService(DownloadManager.class);
        ShadowDownloadManager downloads = shadowOf(dm);
        dm.enqueue(new DownloadManager.Request(Uri.parse(server + "/"))); // Robolectric counts ids from 0, the system from 1
        a.findViewById(R.id.book_details_action_button).performClick();
        // This toast and the visible progress display show that the tap queued a download instead
        // of opening a file.
        assertEquals("connecting to server", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.progressDisplay).getVisibility());
        Downloader downloader = new Downloader(a);
        String url = server + "/download/thrillingadventure001/thrillingadventure001.pdf";
        // Downloader finds the id in its url record; an unrecorded url gives -1, and getRequest
        // would then find no request.
        long id = downloader.getDownloadStatusByURL(url);
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());
        // halfDone sets 293 of 586 bytes and lets two seconds pass, so the polled bar reads 293 *
        // 100 / 586 = 50.
        halfDone(a, url);
        assertEquals(50, ((android.widget.ProgressBar) a.findViewById(R.id.progressbarBookDownload)).getProgress());
        // Cancelling removes the request, so the status lookup returns an empty array and the
        // second screen hides again.
        a.findViewById(R.id.cancelDownloadBtn).performClick();
        assertEquals("Download cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(0, downloader.getStatusByDownloadId(id).length);
        assertEquals(View.INVISIBLE, a.findViewById(R.id.secondScreen).getVisibility());

        a = Ui.open("Radiohobbyist-1926-06", "mbook").get();
        // An index of -1 taps Cancel in the picker, which shows the "not picked" toast.
        pick(a, -1);
        assertEquals(a.getString(R.string.file_not_picked_message), ShadowToast.getTextOfLatestToast());
        // Index 1 is the supplement PDF, the second of the two names pick checks.
        pick(a, 1);

        // the DownloadManager saves the file, then tells the screen, which opens it
        url = server + "/download/Radiohobbyist-1926-06/Radiohobbyist-1926-06_supplement.pdf";
        id = downloader.getDownloadStatusByURL(url);
        request = downloads.getRequest(id);
        // The destination is the public Downloads folder, then "Open Resources", the identifier
        // and the file name.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Open Resources/Radiohobbyist-1926-06/Radiohobbyist-1926-06_supplement.pdf");
        assertEquals(saved, new File(shadowOf(request).getDestination().getPath()));
        // The shadow writes no file, so the test creates an empty one where the screen will look
        // for it.
        assertTrue(saved.getParentFile().mkdirs() && saved.createNewFile());
        // Marking success and then broadcasting ACTION_DOWNLOAD_COMPLETE with the id stands for
        // the system finishing; idling lets the receiver run before the asserts.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        a.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download Completed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pdfView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progressDisplay).getVisibility());

        // The "open in app" button starts an ACTION_VIEW intent for the saved file, typed as a
        // PDF.
        a.findViewById(R.id.action_screen_open_in_app).performClick();
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        // The content uri maps the Downloads folder to the provider's "downloads" path, and the
        // space in "Open Resources" is percent-encoded.
        assertEquals("content://tk.norroria.openresources.provider/downloads/Open%20Resources/Radiohobbyist-1926-06/Radiohobbyist-1926-06_supplement.pdf",
                view.getData().toString());

        // back, and the same file again: it is there, so it opens without a new download
        a.findViewById(R.id.included_layout_pdf).findViewById(R.id.action_back_to_detail_page).performClick();
        // The request count is taken before the second pick; an equal count afterwards proves no
        // new download was queued.
        int requests = downloads.getRequestCount();
        pick(a, 1);
        assertEquals(requests, downloads.getRequestCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.secondScreen).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.pdfView).getVisibility());
    }

    /** A PDF already in its folder with no download record (deleted on the Downloads screen) opens as it is. */
    @Test
    public void pdfInPlaceWithoutItsDownloadRecordOpens() throws Exception {
        // The file is in place before the screen opens, and the DownloadManager has no request for
        // it.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Open Resources/thrillingadventure001/thrillingadventure001.pdf");
        assertTrue(saved.getParentFile().mkdirs() && saved.createNewFile());
        BookDetailsActivity a = Ui.open("thrillingadventure001", "cbook").get();
        // The read action finds the file on disk, so the viewer shows at once and the progress
        // display stays gone.
        a.findViewById(R.id.book_details_action_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.pdfView).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.progressDisplay).getVisibility());
    }

    /** A second file picked while the first downloads, then the screen closed: only the shown download moves the bar. */
    @Test
    public void progressOfAnEarlierDownloadOrAClosedScreenIsNoLongerPolled() throws Exception {
        // Shared url prefix: ".pdf" completes the main file and "_supplement.pdf" the supplement.
        String file = System.getProperty("openresources.server") + "/download/Radiohobbyist-1926-06/Radiohobbyist-1926-06";
        ActivityController<BookDetailsActivity> c = Ui.open("Radiohobbyist-1926-06", "mbook");
        BookDetailsActivity a = c.get();
        // The first pick queues the supplement; going back and picking index 0 queues the main
        // file, which becomes the shown download.
        pick(a, 1);
        a.findViewById(R.id.included_layout_pdf).findViewById(R.id.action_back_to_detail_page).performClick();
        pick(a, 0);
        ProgressBar bar = a.findViewById(R.id.progressbarBookDownload);
        // Advancing the earlier supplement download must leave the bar alone, since the bar
        // follows the latest pick.
        halfDone(a, file + "_supplement.pdf");
        assertEquals(0, bar.getProgress()); // the bar shows the second file, which has not begun
        // After the screen is destroyed, even the shown download's progress must no longer reach
        // the bar.
        c.pause().stop().destroy();
        halfDone(a, file + ".pdf");
        assertEquals(0, bar.getProgress());
    }

    /** The download of url runs, half done, for two seconds. */
    private static void halfDone(BookDetailsActivity a, String url) {
        // A fresh Downloader finds the request id by url in the same record the screen wrote when
        // it queued the download.
        DownloadManager.Request request = shadowOf(a.getSystemService(DownloadManager.class)).getRequest(new Downloader(a).getDownloadStatusByURL(url));
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setTotalSize(586);
        shadowOf(request).setBytesSoFar(293);
        // idleFor moves the paused main looper's clock on two seconds and runs the delayed polling
        // tasks that fall due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
    }

    /** The open button, then in the file picker the file at index, or Cancel for -1. */
    static void pick(BookDetailsActivity a, int index) {
        a.findViewById(R.id.book_details_action_button).performClick();
        // Idling lets the picker dialog fragment attach before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is found through the framework FragmentManager, not the support one.
        View picker = a.getFragmentManager().findFragmentByTag("fragment_file_picker_dialog").getView();
        if (index < 0) {
            picker.findViewById(R.id.fragmentDialog_cancel_btn).performClick();
            return;
        }
        RecyclerView names = picker.findViewById(R.id.fragment_file_picker_recyclerView);
        // The list sits in a dialog view that was never laid out, so it has no child rows until it
        // is measured and laid out.
        layout(names);
        // This book has exactly two files, the main PDF at index 0 and the supplement at index 1.
        assertEquals(2, names.getAdapter().getItemCount());
        assertEquals(index == 0 ? "Radiohobbyist-1926-06.pdf" : "Radiohobbyist-1926-06_supplement.pdf",
                text(names.getChildAt(index), R.id.fragment_file_picker_recyclerView_item));
        names.getChildAt(index).findViewById(R.id.fragment_file_picker_recyclerView_item).performClick();
    }
}
