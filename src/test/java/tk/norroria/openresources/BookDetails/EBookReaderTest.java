/*
 * Tests the e-book path of the details screen: the Downloads list for an e-book item, a download
 * queued through Downloader, and the in-screen reader. The reader is a Robolectric WebView, which
 * records the URLs it is given without loading them, so the test calls its WebViewClient directly.
 * status makes a real HTTP request to see what the server returns for a URL. request builds the
 * WebResourceRequest those callbacks take and marks it as the main page or a part of it.
 */
package tk.norroria.openresources.BookDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.norroria.openresources.BookDetails.Ui.layout;
import static tk.norroria.openresources.BookDetails.Ui.text;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import tk.norroria.openresources.DownloadManagement.Downloader;
import tk.norroria.openresources.ItemsManagement.ItemStorageUtility.ItemStorageUtility;
import tk.norroria.openresources.R;

@RunWith(RobolectricTestRunner.class)
public class EBookReaderTest {

    /**
     * Returns the server's HTTP response code for url; the cast only holds for http and https
     * URLs.
     */
    static int status(String url) throws Exception {
        return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
    }

    /** A request of the reader's WebView: the page itself, or a part of it such as an image. */
    static WebResourceRequest request(String url, boolean page) {
        // Implements only the methods the client's callbacks may read, with a GET method and no
        // headers.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return page; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    /** The Gutenberg downloads, then the reader: page, .txt fallback, links, night mode, rotation, back. */
    @Test
    public void readerLoadsFallsBackAndHandlesLinks() throws Exception {
        String server = System.getProperty("openresources.server");
        BookDetailsActivity a = Ui.open("treasureisland09876gut", "ebook").get();

        RecyclerView files = a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.fragment_recyclerView);
        layout(files);
        assertEquals(5, files.getAdapter().getItemCount()); // four Gutenberg downloads, then the item's 9876.txt
        View epub = files.getChildAt(0);
        assertEquals("EPUB (with images)", text(epub, R.id.fragment_book_title));
        epub.findViewById(R.id.fragment_book_download).performClick();
        assertEquals("Downloading EPUB (with images)", ShadowToast.getTextOfLatestToast());
        // A non-negative status is taken to mean Downloader has a download recorded for this URL.
        assertTrue(new Downloader(a).getDownloadStatusByURL(server + "/ebooks/9876.epub.images") >= 0);

        a.findViewById(R.id.book_details_action_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.secondScreen).getVisibility());
        // Opening the reader also adds one History entry of type "ebook".
        assertEquals(1, ItemStorageUtility.getListOfCursorsForHistory(a, "ebook").getCount());
        WebView web = a.findViewById(R.id.webview);
        // The reader first tries the item's HTML page at this path.
        String page = server + "/download/treasureisland09876gut/09876-h/09876-h.htm";
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // this book has no HTML page: the WebView reports the 404, and the reader takes the plain text
        assertEquals(404, status(page));
        WebViewClient client = shadowOf(web).getWebViewClient();
        WebResourceResponse notFound = new WebResourceResponse("text/html", "UTF-8", 404, "Not Found", null, null);
        // A 404 reported for the main page makes the reader load the plain text file instead.
        client.onReceivedHttpError(web, request(page, true), notFound);
        String txt = server + "/download/treasureisland09876gut/9876.txt";
        assertEquals(txt, shadowOf(web).getLastLoadedUrl());
        assertEquals(200, status(txt));
        // the text shows; the 404 of its favicon, a part of the page, leaves it shown
        client.onReceivedHttpError(web, request(server + "/favicon.ico", false), notFound);
        // A 404 for a part of the page, such as the favicon, does not replace what is shown, so no
        // data was loaded in its place.
        assertNull(shadowOf(web).getLastLoadData());

        // Returning false keeps links on the server inside the WebView; returning true sends other
        // links to an outside ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(web, server + "/details/treasureisland09876gut"));
        assertTrue(client.shouldOverrideUrlLoading(web, "https://example.org/map"));
        Intent outside = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://example.org/map"), outside.getData());

        a.findViewById(R.id.action_screen_color_mode).performClick();
        assertEquals("Night Mode Activated", ShadowToast.getTextOfLatestToast());
        // Night mode sets the WebView background to colorAccent, and the second click returns to
        // day mode.
        assertEquals(a.getResources().getColor(R.color.colorAccent), shadowOf(web).getBackgroundColor());
        a.findViewById(R.id.action_screen_color_mode).performClick();
        assertEquals("Day Mode Activated", ShadowToast.getTextOfLatestToast());

        View rotate = a.findViewById(R.id.included_layout_EBook).findViewById(R.id.action_screen_rotation_change);
        rotate.performClick();
        // Each click flips the requested orientation: the first sets landscape and the second sets
        // portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        rotate.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());

        a.findViewById(R.id.included_layout_EBook).findViewById(R.id.action_back_to_detail_page).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.mainLayout_id).getVisibility());
        // Back shows the details layout again and hides the reader with INVISIBLE.
        assertEquals(View.INVISIBLE, a.findViewById(R.id.secondScreen).getVisibility());
        // opened again, the reader shows the book it has loaded
        a.findViewById(R.id.book_details_action_button).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.secondScreen).getVisibility());
        // Reopening the reader keeps the .txt it fell back to, rather than trying the HTML page
        // again.
        assertEquals(txt, shadowOf(web).getLastLoadedUrl());
    }
}
