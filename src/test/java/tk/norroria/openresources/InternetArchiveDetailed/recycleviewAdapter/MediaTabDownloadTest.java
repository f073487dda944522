/*
 * Builds an InternetArchiveAdapter by hand for three files of "item-7" and binds the "download
 * all" header and one file row without an activity. It then taps their download buttons.
 * Robolectric's ShadowDownloadManager records every enqueued request. The app's Downloader finds
 * each request's id by its URL, and the test checks the request's URI, title and destination under
 * the public Downloads folder.
 */
package tk.norroria.openresources.InternetArchiveDetailed.recycleviewAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.Arrays;
import java.util.List;

import tk.norroria.openresources.DownloadManagement.Downloader;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.File;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.R;

@RunWith(RobolectricTestRunner.class)
public class MediaTabDownloadTest {

    /**
     * The theme wrapper lets the row layouts resolve theme attributes when they are inflated
     * outside an activity.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    /**
     * The shadow and the Downloader are created for each test instance and see the same system
     * DownloadManager.
     */
    private final ShadowDownloadManager downloads =
            shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
    private final Downloader downloader = new Downloader(context);

    /** A file row's download button and the "download all" header ask for the stand-in's files, into the item's folder. */
    @Test
    public void mediaTabDownloadsOneFileAndAllFiles() {
        List<File> files = Arrays.asList(
                new File("intro.mp4", "original", "MPEG4", "2048"),
                new File("notes.pdf", "original", "Text PDF", "1024"),
                new File("cover.jpg", "derivative", "JPEG", "512"));
        InternetArchiveAdapter adapter = new InternetArchiveAdapter(context, files, "item-7", "2 days", "15");
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));

        // Position 1 is the first file row and position 0 is the header. Binding by hand fills the
        // row without any layout pass.
        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(1));
        adapter.bindViewHolder(row, 1);
        // The shown name is read back from the row rather than assumed, so the check holds
        // whichever file the adapter puts first.
        String shown = ((TextView) row.itemView.findViewById(R.id.media_fragment_file_name)).getText().toString();
        row.itemView.findViewById(R.id.media_fragment_file_download_btn).performClick();

        assertEquals(1, downloads.getRequestCount());
        assertRequested(shown);

        RecyclerView.ViewHolder header = adapter.createViewHolder(parent, adapter.getItemViewType(0));
        adapter.bindViewHolder(header, 0);
        header.itemView.findViewById(R.id.media_fragment_download_multiple).performClick();

        // 1 + 3 = 4 requests: the header enqueues every file, including the one already requested
        // from its row.
        assertEquals(1 + files.size(), downloads.getRequestCount());
        for (File file : files) {
            assertRequested(file.getName());
        }
    }

    private void assertRequested(String fileName) {
        // The URL is the download base, the identifier and the file name, for example base +
        // "item-7/notes.pdf".
        String url = Utility.getBASE_DOWNLOAD_URL() + "item-7/" + fileName;
        // The download base must point at the server named by the openresources.server system
        // property.
        assertTrue(url.startsWith(System.getProperty("openresources.server")));
        long id = downloader.getDownloadStatusByURL(url);
        // Robolectric numbers downloads from 0, Android from 1; -1 is "not recorded"
        assertTrue(id >= 0);
        DownloadManager.Request request = downloads.getRequest(id);
        assertEquals(url, shadowOf(request).getUri().toString());
        assertEquals(fileName, shadowOf(request).getTitle().toString());
        // Both paths are wrapped in java.io.File so that separators are compared in the same form.
        // The expected path is Downloads/Open Resources/item-7/<name>.
        assertEquals(new java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                        "Open Resources/item-7/" + fileName),
                new java.io.File(shadowOf(request).getDestination().getPath()));
    }
}
