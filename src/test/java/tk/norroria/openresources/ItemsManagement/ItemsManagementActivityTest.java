/*
 * Checks ItemsManagementActivity, the screen listing stored bookmarks in collapsible sections, one
 * per bookmark type. Rows are written straight through ItemStorageUtility.insertData, and then
 * open() builds the screen and waits for sections or the empty view. The sections container holds
 * each heading followed by its body, so a heading at index i has its rows at i + 1. expand()
 * relies on that layout. The tests cover section counts, the "Today" label, which screen a tap
 * opens, sharing on long press, and swipe-to-delete with undo.
 */
package tk.norroria.openresources.ItemsManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.norroria.openresources.StandIn.waitFor;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tk.norroria.openresources.BookDetails.BookDetailsActivity;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.ItemsManagement.ItemStorageUtility.ItemStorageUtility;
import tk.norroria.openresources.R;
import tk.norroria.openresources.StandIn;
import tk.norroria.openresources.movie.MovieWatchingActivity;

@RunWith(RobolectricTestRunner.class)
public class ItemsManagementActivityTest {

    /**
     * The same application context is used by the activity, so rows inserted here are the ones it
     * lists.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    /**
     * Runs before every test, unlike the class-level start in the details test.
     */
    @Before
    public void startServer() {
        StandIn.start();
    }

    /** Stores a bookmark as the details screen's bookmark button does (BookDetailsActivity). */
    private void bookmark(String type, String identifier, String title, String bookType) {
        // The timestamp is the current time in milliseconds, which is why the row is later shown
        // as added "Today".
        ItemStorageUtility.insertData(app, "Bookmark", type, identifier, title, "", "A creator", "", "",
                Utility.getBASE_IMAGE_URL() + identifier, "" + System.currentTimeMillis(), "no", bookType, "12", "", "");
    }

    /** The screen's list: headings and their sections, one after the other. */
    private static ViewGroup open() throws InterruptedException {
        ItemsManagementActivity a = Robolectric.buildActivity(ItemsManagementActivity.class).setup().get();
        // The expandable view's first child is the container that holds the headings and bodies.
        ViewGroup sections = (ViewGroup) ((ViewGroup) a.findViewById(R.id.bookmark_expandableView)).getChildAt(0);
        View empty = a.findViewById(R.id.bookmark_emptyView);
        // An empty database shows the empty view and no sections at all, so the wait accepts
        // either outcome.
        waitFor(() -> sections.getChildCount() > 0 || empty.getVisibility() == View.VISIBLE);
        return sections;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps the heading at index and returns the rows of its section. */
    private static RecyclerView expand(ViewGroup sections, int index) {
        // The click only queues the visibility change, and idling the main looper applies it
        // before the check.
        sections.getChildAt(index).findViewById(R.id.toggleView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, sections.getChildAt(index + 1).getVisibility());
        return sections.getChildAt(index + 1).findViewById(R.id.item_storage_items_recyclerView);
    }

    /**
     * Searches depth-first and returns the first TextView whose text matches exactly, or null if
     * there is none. It also reaches views outside the list, such as the snackbar.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void sectionsShowTheirCountsAndOpenToTheirBookmarks() throws Exception {
        ViewGroup none = open();
        assertEquals(0, none.getChildCount());
        assertTrue(find(none.getRootView(), "No bookmarks yet").isShown());

        bookmark("Books", "book-1", "First Book", "ebook");
        bookmark("Books", "book-2", "Second Book", "mbook");
        bookmark("Radio", "radio-1", "A Concert", "abook");
        ViewGroup sections = open();
        // Only Books and Radio have bookmarks, so the container holds two headings and two bodies.
        // The heading text keeps a trailing space after the count.
        assertEquals(4, sections.getChildCount());
        assertEquals("Books (2) ", text(sections.getChildAt(0), R.id.headingTxt));
        assertEquals("Radio (1) ", text(sections.getChildAt(2), R.id.headingTxt));
        // Bodies start collapsed until their heading is tapped.
        assertEquals(View.GONE, sections.getChildAt(1).getVisibility());

        RecyclerView books = expand(sections, 0);
        assertEquals(2, books.getChildCount());
        assertEquals("First Book", text(books.getChildAt(0), R.id.storage_item_title));
        // The second row was stored with the current time, so its added date reads "Today".
        assertEquals("Today", text(books.getChildAt(1), R.id.storage_item_added));
        // Expanding one section leaves the other section collapsed.
        assertEquals(View.GONE, sections.getChildAt(3).getVisibility());

        // closing a section reloads the list, once
        sections.getChildAt(0).findViewById(R.id.toggleView).performClick();
        // After the reload is seen, the extra idle and second count make sure a later, second
        // reload does not add duplicate sections.
        waitFor(() -> sections.getChildCount() == 4);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, sections.getChildCount());
    }

    @Test
    public void bookmarkOpensSharesAndSwipesAwayWithUndo() throws Exception {
        // as the film grid's bookmark button stores it (TabLayoutAdapter)
        ItemStorageUtility.insertData(app, "Bookmark", "Movies", "film-1", "A Film", "NA", "NA", "NA", "",
                Utility.getBASE_IMAGE_URL() + "film-1", "" + System.currentTimeMillis(), "no", "NA", "NA", "NA", "3 years");
        // the concert was opened before it was bookmarked (BookDetailsActivity's history row)
        ItemStorageUtility.insertData(app, "History", "abook", "radio-1", "A Concert", "", "A creator", "", "",
                "", "" + System.currentTimeMillis(), "no", "abook", "12", "", "");
        bookmark("Radio", "radio-1", "A Concert", "abook");
        ViewGroup sections = open();

        // Movies sort ahead of Radio, so the film is in the section at index 0 and the radio rows
        // are at index 2.
        expand(sections, 0).getChildAt(0).performClick();
        Intent film = shadowOf(app).getNextStartedActivity();
        assertEquals(MovieWatchingActivity.class.getName(), film.getComponent().getClassName());
        assertEquals("film-1", film.getStringExtra("identifier"));
        // The film opens the movie player with the "class" extra the details screen also sends.
        assertEquals("class_B_films", film.getStringExtra("class"));

        RecyclerView radio = expand(sections, 2);
        View row = radio.getChildAt(0);
        row.performClick();
        Intent details = shadowOf(app).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("abook", details.getStringExtra("books_type"));
        assertTrue(details.getBooleanExtra("is_radio_file_type", false));

        // A long press starts a chooser that wraps a text intent, whose text begins with the title
        // and a link line.
        row.performLongClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(text.getStringExtra(Intent.EXTRA_TEXT).startsWith("A Concert\nLink:"));

        // a finger pulling the row to the left, past 70% of the width
        long t = SystemClock.uptimeMillis();
        // The finger starts 10 px from the right edge and takes nine steps of one tenth of the
        // width each, 30 ms apart. On a 1000 px list it moves from 990 to 90, that is 900 px or
        // 90% of the width.
        float x = radio.getWidth() - 10, y = row.getTop() + row.getHeight() / 2f;
        radio.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 9; i++)
            radio.dispatchTouchEvent(MotionEvent.obtain(t, t + 30 * i, MotionEvent.ACTION_MOVE, x - i * radio.getWidth() / 10f, y, 0));
        radio.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, x - 0.9f * radio.getWidth(), y, 0));
        // The heading recounts once the swiped row is removed.
        waitFor(() -> text(sections.getChildAt(2), R.id.headingTxt).equals("Radio (0) "));
        assertFalse(ItemStorageUtility.isBookmarkedForItemWithIdentifier(app, "radio-1"));
        Cursor history = ItemStorageUtility.getListOfCursorsForHistory(app, "abook");
        // The delete removes the Bookmark row and leaves the History row for the same identifier.
        assertEquals(1, history.getCount()); // the swipe takes the bookmark only
        history.close();
        assertTrue(find(radio.getRootView(), "Deleted:A Concert").isShown());

        // UNDO stores the bookmark again, and after the idle the heading, the storage and the
        // adapter all show one row.
        find(radio.getRootView(), "UNDO").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Radio (1) ", text(sections.getChildAt(2), R.id.headingTxt));
        assertTrue(ItemStorageUtility.isBookmarkedForItemWithIdentifier(app, "radio-1"));
        assertEquals(1, radio.getAdapter().getItemCount());
    }
}
