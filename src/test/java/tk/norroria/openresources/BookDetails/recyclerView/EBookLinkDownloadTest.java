/*
 * Checks that BooksAdapter's download button queues each e-book link at the right url, both for an
 * archive file's full url and for a Gutenberg href that lacks a scheme. It builds the adapter on a
 * themed application context and then, with no activity, creates and binds one row per link and
 * clicks that row's download button. It then looks up the queued request by url through
 * Downloader's record and compares the request's uri with the expected url.
 */
package tk.norroria.openresources.BookDetails.recyclerView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.ContextThemeWrapper;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;

import java.util.ArrayList;

import tk.norroria.openresources.BookDetails.dataStructure.EBookLink;
import tk.norroria.openresources.DownloadManagement.Downloader;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.R;

@RunWith(RobolectricTestRunner.class)
public class EBookLinkDownloadTest {

    /** Both kinds of e-book link (an archive file's full url, a Gutenberg href without scheme) reach their file's url. */
    @Test
    public void eBookLinksDownloadFromTheirOwnUrl() {
        // The AppTheme wrapper lets the row layouts inflate with their theme attributes outside an
        // activity.
        Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        ShadowDownloadManager downloads = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        ArrayList<EBookLink> links = new ArrayList<>();
        // as BooksFetch builds it
        links.add(new EBookLink(Utility.getBASE_DOWNLOAD_URL() + "book-1/book-1.txt", "book-1.txt"));
        // as BookDetailsActivity.FetchDifferentBooks takes a Gutenberg page's href: host and path, no scheme
        String gutenbergHost = Utility.GUTENBERG_BASE.substring(Utility.GUTENBERG_BASE.indexOf("//") + 2);
        links.add(new EBookLink(gutenbergHost + "/ebooks/12345.epub.images", "EPUB (with images)"));
        // The first link is expected unchanged; the second must get GUTENBERG_BASE back in front,
        // so the adapter has to restore the scheme.
        String[] expected = {links.get(0).getLink(), Utility.GUTENBERG_BASE + "/ebooks/12345.epub.images"};
        BooksAdapter adapter = new BooksAdapter(context, "book-1", "A Book", links);
        RecyclerView parent = new RecyclerView(context);
        parent.setLayoutManager(new LinearLayoutManager(context));

        Downloader downloader = new Downloader(context);
        for (int i = 0; i < links.size(); i++) {
            // Rows are created and bound directly, without layout, since only the click on the
            // bound row is needed.
            RecyclerView.ViewHolder row = adapter.createViewHolder(parent, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            row.itemView.findViewById(R.id.fragment_book_download).performClick();

            String url = expected[i];
            // Both expected urls must start with the openresources.server base.
            assertTrue(url.startsWith(System.getProperty("openresources.server") + "/"));
            long id = downloader.getDownloadStatusByURL(url);
            // Robolectric numbers downloads from 0, Android from 1; -1 is "not recorded"
            assertTrue(id >= 0);
            // The request that Downloader recorded under this url must carry exactly this url.
            assertEquals(url, shadowOf(downloads.getRequest(id)).getUri().toString());
        }
    }
}
