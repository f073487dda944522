/*
 * Tests Downloader directly, on the application context, against Robolectric's DownloadManager
 * shadow. One test follows a download through its whole life: it is queued with its uri,
 * destination and title, recorded both ways between url and id, and reported running with its
 * percent and byte counts. It is then marked successful, skipped once its file exists, and finally
 * cancelled and dropped from the record. The other test shows that a url the DownloadManager
 * refuses returns -444, leaving no request and no record.
 */
package tk.norroria.openresources.DownloadManagement;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

import tk.norroria.openresources.InternetArchiveDetailed.Utility;

@RunWith(RobolectricTestRunner.class)
public class DownloaderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowDownloadManager downloads =
            shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));

    /** A file is asked of the DownloadManager, recorded with its url, followed to success, then found in place. */
    @Test
    public void downloadIsRequestedRecordedFollowedAndThenFoundInPlace() throws Exception {
        String url = Utility.getBASE_DOWNLOAD_URL() + "item-1/book.pdf";
        // The base download url must lie under the server property's "/download/" path.
        assertTrue(url.startsWith(System.getProperty("openresources.server") + "/download/"));
        Downloader downloader = new Downloader(context);

        // The folder argument is resolved under the public Downloads folder, as the destination
        // check below shows.
        long id = downloader.download(url, "book.pdf", "Magazine", "/Open Resources/item-1/");

        DownloadManager.Request request = downloads.getRequest(id);
        File target = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Open Resources/item-1/book.pdf");
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals(target, new File(shadowOf(request).getDestination().getPath()));
        assertEquals("book.pdf", shadowOf(request).getTitle().toString());
        // The record works both ways: the url gives the id, and the id gives the url.
        assertEquals(id, downloader.getDownloadStatusByURL(url));
        assertEquals(url, downloader.findURLbyDownloadId(id));

        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        shadowOf(request).setTotalSize(400);
        shadowOf(request).setBytesSoFar(100);
        assertEquals("STATUS_RUNNING", downloader.getStatusByDownloadId(id)[0]);
        // getProgress returns the percent, the total and the bytes so far: 100 of 400 bytes gives
        // 25.
        assertArrayEquals(new long[]{25, 400, 100}, downloader.getProgress(id));

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        assertEquals("STATUS_SUCCESSFUL", downloader.getStatusByDownloadId(id)[0]);
        // the DownloadManager writes the file into place
        assertTrue(target.getParentFile().mkdirs() && target.createNewFile());
        // With the file in place, a repeat download returns -99 and queues nothing, so the request
        // count stays at 1.
        assertEquals(-99, downloader.download(url, "book.pdf", "Magazine", "/Open Resources/item-1/"));
        assertEquals(1, downloads.getRequestCount());

        // Cancelling removes the request and removing drops the record, so afterwards the status
        // is empty, the url gives -1 and the id gives null.
        downloader.cancelDownload(id);
        downloader.removeFromDownloadDatabase(id);
        assertEquals(0, downloader.getStatusByDownloadId(id).length);
        assertEquals(-1, downloader.getDownloadStatusByURL(url));
        assertNull(downloader.findURLbyDownloadId(id));
    }

    /** A url the DownloadManager refuses starts nothing and is not recorded. */
    @Test
    public void refusedUrlStartsNoDownload() {
        Downloader downloader = new Downloader(context);

        // DownloadManager.Request accepts only http and https uris, so this ftp url is refused and
        // Downloader returns -444.
        assertEquals(-444, downloader.download("ftp://127.0.0.1/book.pdf", "book.pdf", "", "/Open Resources/x/"));
        assertEquals(0, downloads.getRequestCount());
        assertEquals(-1, downloader.getDownloadStatusByURL("ftp://127.0.0.1/book.pdf"));
    }
}
