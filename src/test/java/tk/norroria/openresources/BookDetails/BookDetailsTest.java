/*
 * Robolectric tests of the book details screen, each opened with an item identifier and a books
 * type. They cover the card header, the Details and Downloads tabs, file downloads, the file-size
 * snackbar shown on a long press, bookmark toggling and sharing. Further tests cover a missing
 * identifier, a failed details fetch, and recreation after other books were opened. The data come
 * from the server in the openresources.server property. ShadowToast, the shadow DownloadManager
 * and the queue of started intents show what the screen did.
 */
package tk.norroria.openresources.BookDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.norroria.openresources.BookDetails.Ui.layout;
import static tk.norroria.openresources.BookDetails.Ui.text;
import static tk.norroria.openresources.StandIn.waitFor;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.util.ArrayList;

import tk.norroria.openresources.BookDetails.recyclerView.BooksAdapter;

import tk.norroria.openresources.ItemsManagement.ItemStorageUtility.ItemStorageUtility;
import tk.norroria.openresources.R;

@RunWith(RobolectricTestRunner.class)
public class BookDetailsTest {

    /**
     * Audio item that every test here opens, except the no-identifier test and the fetch that is
     * made to fail.
     */
    private static final String ID = "adventures_of_sherlock_h_0812_librivox";

    /** An audio book's card, Details and Downloads tabs, a download, bookmark and share. */
    @Test
    public void detailsDownloadsBookmarkAndShare() throws Exception {
        BookDetailsActivity a = Ui.open(ID, "abook").get();
        View card = a.getWindow().getDecorView();
        // The description joins the title and the creator with a newline.
        assertEquals("Adventures of Sherlock Holmes (version 1)\nby Doyle, Arthur Conan", text(card, R.id.book_details_description_textView));
        assertEquals("Views: 1234", text(card, R.id.book_details_views_textView));

        // Index 0 of getFragments is the Details tab and index 1 is the Downloads tab, in the
        // order the pager added them.
        View details = a.getSupportFragmentManager().getFragments().get(0).getView();
        assertEquals("LibriVox recording", text(details, R.id.detailed_fragment_source));
        assertEquals("9:17:03", text(details, R.id.detailed_fragment_runtime));

        RecyclerView files = a.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.fragment_recyclerView);
        layout(files);
        assertEquals(6, files.getAdapter().getItemCount()); // three 64kb files, then three 128kbps ones
        View row = files.getChildAt(0);
        // The row title is the file title with its bitrate added in parentheses.
        assertEquals("01 - Chapter 1(64Kbps)", text(row, R.id.fragment_book_title));
        assertEquals(R.drawable.ic_file_music, shadowOf(((ImageView) row.findViewById(R.id.fragment_book_icon)).getDrawable()).getCreatedFromResId());
        row.findViewById(R.id.fragment_book_download).performClick();
        // The toast names the file by its file name, not by its title.
        assertEquals("Downloading adventures_of_sherlock_h_01_doyle_64kb.mp3", ShadowToast.getTextOfLatestToast());
        DownloadManager dm = (DownloadManager) a.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(dm).getRequestCount());
        // Creating an empty file at the path the screen checks makes the next click count as
        // already downloaded. The && means the test fails if the directory or file already
        // existed.
        File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Open Resources/Books/" + ID + "/adventures_of_sherlock_h_01_doyle_64kb.mp3");
        assertTrue(saved.getParentFile().mkdirs() && saved.createNewFile());
        row.findViewById(R.id.fragment_book_download).performClick();
        assertEquals("Downloaded in Downloads folder", ShadowToast.getTextOfLatestToast());
        // The count is still 1, so no second request was queued for a file that exists.
        assertEquals(1, shadowOf(dm).getRequestCount());
        row.findViewById(R.id.fragment_book_card).performLongClick();
        waitFor(() -> a.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        // The size line shows the file's listed size formatted in KB.
        assertEquals("File: Adventures of Sherlock Holmes\nSize: 3.26 KB", text(card, com.google.android.material.R.id.snackbar_text));

        ImageView bookmark = a.findViewById(R.id.book_details_bookmark_button);
        bookmark.performClick();
        // The bookmark is stored through ItemStorageUtility, so it is checked there as well as on
        // the icon.
        assertTrue(ItemStorageUtility.isBookmarkedForItemWithIdentifier(a, ID));
        assertEquals(R.drawable.ic_bookmark_check, shadowOf(bookmark.getDrawable()).getCreatedFromResId());
        bookmark.performClick();
        assertFalse(ItemStorageUtility.isBookmarkedForItemWithIdentifier(a, ID));

        a.findViewById(R.id.book_details_share_button).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // Share starts a chooser that wraps the share intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The text is the title, a newline, then "Link:" with no space, followed by the item's
        // download URL ending in a slash and a newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Adventures of Sherlock Holmes (version 1)\nLink:"
                + System.getProperty("openresources.server") + "/download/" + ID + "/\n"));
    }

    /** A file listed without a size (BooksFetch keeps "Not available") still shows its name on a long press. */
    @Test
    public void longPressOnAFileWithoutSize() throws Exception {
        // A plain Activity hosts BooksAdapter directly, so no details fetch is needed for this
        // check.
        Activity a = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(a);
        list.setLayoutManager(new LinearLayoutManager(a));
        ArrayList<tk.norroria.openresources.InternetArchiveDetailed.DataStructure.File> files = new ArrayList<>();
        files.add(new tk.norroria.openresources.InternetArchiveDetailed.DataStructure.File("x.pdf", "original", "Not available", "Not available"));
        list.setAdapter(new BooksAdapter(a, "x", files, true));
        a.setContentView(list);
        layout(list);
        list.getChildAt(0).performLongClick();
        waitFor(() -> a.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        // A size of "Not available" is shown as it is, not formatted like a number of bytes.
        assertEquals("File: x.pdf\nSize: Not available", text(a.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));
    }

    /** A card that sends no identifier closes the screen with a message. */
    @Test
    public void missingIdentifierClosesTheScreen() {
        // No "identifier" extra is sent, only a books type.
        BookDetailsActivity a = Robolectric.buildActivity(BookDetailsActivity.class,
                new Intent().putExtra("books_type", "ebook")).setup().get();
        assertTrue(a.isFinishing());
        assertEquals("Identifier not received", ShadowToast.getTextOfLatestToast());
    }

    /** With no network the next book's details fail: the screen closes, not showing the book read before. */
    @Test
    public void detailsThatFailToLoadCloseTheScreen() throws Exception {
        // The first open loads this item, so a previously read book exists that the failing screen
        // must not show.
        Ui.open(ID, "abook");
        ProxySelector given = ProxySelector.getDefault();
        // Every connection made through the default selector goes to a proxy at loopback port 1,
        // so the next fetch cannot reach the server.
        ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), 1)));
        try {
            BookDetailsActivity a = Robolectric.buildActivity(BookDetailsActivity.class, new Intent()
                    .putExtra("identifier", "aesops_fables_0508_librivox").putExtra("books_type", "abook")).setup().get();
            waitFor(a::isFinishing);
            assertEquals("Something went wrong in fetch", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restores the default selector so that later tests can reach the server.
            ProxySelector.setDefault(given);
        }
    }

    /** A screen that the system recreates after other books were opened shows its own details, files and chapters. */
    @Test
    public void recreatedAfterOtherBooksWereOpened() throws Exception {
        ActivityController<BookDetailsActivity> first = Ui.open(ID, "abook");
        first.get().findViewById(R.id.book_details_action_button).performClick();
        // Opening two more books, each with its own player or reader, gives the recreated first
        // screen other state it could show by mistake.
        Ui.open("aesops_fables_0508_librivox", "abook").get().findViewById(R.id.book_details_action_button).performClick();
        Ui.open("treasureisland09876gut", "ebook");
        // recreate rebuilds the first screen from its saved state.
        BookDetailsActivity a = first.recreate().get();
        // The tab layout becomes visible only after the reload finishes, so the wait comes before
        // any tab is read.
        waitFor(() -> a.findViewById(R.id.tab_layout_id).getVisibility() == View.VISIBLE);
        // The tags use this screen's viewpager_id, not the audio pager's id.
        String tab = "android:switcher:" + R.id.viewpager_id + ":";
        View details = a.getSupportFragmentManager().findFragmentByTag(tab + 0).getView();
        assertEquals("LibriVox recording", text(details, R.id.detailed_fragment_source));
        RecyclerView files = a.getSupportFragmentManager().findFragmentByTag(tab + 1).getView().findViewById(R.id.fragment_recyclerView);
        layout(files);
        assertEquals(6, files.getAdapter().getItemCount());
        assertEquals("01 - Chapter 1(64Kbps)", text(files.getChildAt(0), R.id.fragment_book_title));

        a.findViewById(R.id.book_details_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView chapters = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.audio_viewpager_id + ":1")
                .getView().findViewById(R.id.fragment_audio_player_content_recyclerView);
        layout(chapters);
        // Three chapters, the same as on a fresh open of this item.
        assertEquals(3, chapters.getAdapter().getItemCount());
    }
}
