/*
 * Checks ItemStorageUtility's storage of bookmark and history rows under Robolectric. A "Bookmark"
 * row and a "History" row are inserted, then read back three ways: by the bookmark check, by the
 * bookmark map keyed by section label, and by the history query for one book type. Rows are then
 * deleted by identifier. The last part shows that deleting an identifier with both kinds of row
 * removes only the bookmark.
 */
package tk.norroria.openresources.ItemsManagement.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;

import tk.norroria.openresources.ItemsManagement.ItemStorageUtility.ItemStorageUtility;

@RunWith(RobolectricTestRunner.class)
public class ItemStorageProviderTest {

    /** Bookmark and history rows go in through the provider, come back by category and type, and go out by identifier. */
    @Test
    public void bookmarkAndHistoryRowsAreStoredListedAndDeleted() {
        // Robolectric gives each test a fresh application, so the database starts empty and the
        // counts of 1 hold.
        Context context = RuntimeEnvironment.getApplication();

        ItemStorageUtility.insertData(context, "Bookmark", "Movies", "film-1", "A Film", "NA", "NA", "NA", "",
                "img/film-1", "1700000000000", "no", "NA", "NA", "NA", "2 days");
        ItemStorageUtility.insertData(context, "History", "ebook", "book-1", "A Book", "", "An Author", "", "",
                "img/book-1", "1700000000001", "no", "ebook", "12", "", "");

        assertTrue(ItemStorageUtility.isBookmarkedForItemWithIdentifier(context, "film-1"));
        // A history row is not a bookmark
        assertFalse(ItemStorageUtility.isBookmarkedForItemWithIdentifier(context, "book-1"));

        // The map holds one cursor per section label, even when a section is empty, and every
        // cursor is closed after use.
        HashMap<String, Cursor> bookmarks = ItemStorageUtility.getListOfCursorsForBookmarks(context);
        Cursor movies = bookmarks.get(ItemStorageUtility.MOVIES_LABEL);
        assertEquals(1, movies.getCount());
        movies.moveToFirst();
        assertEquals("A Film", movies.getString(movies.getColumnIndex("title")));
        assertEquals(0, bookmarks.get(ItemStorageUtility.BOOKS_LABEL).getCount());
        for (Cursor cursor : bookmarks.values()) cursor.close();

        // History is filtered by book type, and book-1 was stored with type "ebook".
        Cursor history = ItemStorageUtility.getListOfCursorsForHistory(context, ItemStorageUtility.BOOKS_TYPE_E_BOOK);
        assertEquals(1, history.getCount());
        history.moveToFirst();
        assertEquals("book-1", history.getString(history.getColumnIndex("identifier")));
        history.close();

        ItemStorageUtility.deleteData(context, "film-1");
        assertFalse(ItemStorageUtility.isBookmarkedForItemWithIdentifier(context, "film-1"));
        // removing the bookmark of a book that was read leaves its history row
        ItemStorageUtility.insertData(context, "Bookmark", "Books", "book-1", "A Book", "", "An Author", "", "",
                "img/book-1", "1700000000002", "no", "ebook", "12", "", "");
        ItemStorageUtility.deleteData(context, "book-1");
        assertFalse(ItemStorageUtility.isBookmarkedForItemWithIdentifier(context, "book-1"));
        Cursor historyAfter = ItemStorageUtility.getListOfCursorsForHistory(context, ItemStorageUtility.BOOKS_TYPE_E_BOOK);
        assertEquals(1, historyAfter.getCount());
        historyAfter.close();
    }
}
