/*
 * Tests of TabLayoutActivity's book tabs, run after StandIn.start(). They check the latest and
 * most-viewed rows and the history row that each tab reads from ItemStorageUtility's History rows
 * for its books type. They also check the history delete button and the "more" link to
 * BooksDisplayActivity. A last test shows that a restarted screen closes the Cursor of each
 * history adapter it replaces, read through reflection on ItemStorageAdapter's private mCursor
 * field.
 */
package tk.norroria.openresources.BookDetails;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.norroria.openresources.BookDetails.Ui.layout;
import static tk.norroria.openresources.StandIn.waitFor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Comparator;
import java.util.List;

import tk.norroria.openresources.BookDetails.fragments.EBookFragment;
import tk.norroria.openresources.BookDetails.fragments.MagazineFragment;
import tk.norroria.openresources.BookDisplay.BooksDisplayActivity;
import tk.norroria.openresources.ItemsManagement.ItemStorageAdapter.ItemStorageAdapter;
import tk.norroria.openresources.ItemsManagement.ItemStorageUtility.ItemStorageUtility;
import tk.norroria.openresources.R;
import tk.norroria.openresources.StandIn;
import tk.norroria.openresources.TabLayoutViewer.TabLayoutActivity;

@RunWith(RobolectricTestRunner.class)
public class BookTabsTest {

    /** The Books card for magazines: four tabs, each with its two rows, its history row and "more". */
    @Test
    public void tabsShowRowsHistoryAndMore() throws Exception {
        StandIn.start();
        ActivityController<TabLayoutActivity> c = Robolectric.buildActivity(TabLayoutActivity.class,
                new Intent().putExtra("intent_type", "intent_type_book_m_book")).setup();
        TabLayoutActivity a = c.get();
        // The magazine intent type opens the pager on page 2.
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewpager_id)).getCurrentItem());
        List<Fragment> tabs = a.getSupportFragmentManager().getFragments();
        // All four tab fragments exist at once, so each can be checked without swiping.
        assertEquals(4, tabs.size());
        // The key is false only for EBookFragment, and false sorts before true, so the e-book tab
        // moves to index 0. The code below relies on this. List.sort is stable, so the other tabs
        // keep their order.
        tabs.sort(Comparator.comparing(f -> f.getClass() != EBookFragment.class)); // the e-book tab first
        for (Fragment tab : tabs) {
            View v = tab.getView();
            for (int row : new int[]{R.id.card_books_latest_recyclerView, R.id.card_books_mostViewed_recyclerView}) {
                RecyclerView list = v.findViewById(row);
                waitFor(() -> list.getAdapter() != null);
                assertTrue(list.getAdapter().getItemCount() >= 19); // one adult title is dropped
            }
            // No history is stored yet, so each tab shows its empty view.
            waitFor(() -> v.findViewById(R.id.userViewed_card_empty).getVisibility() == View.VISIBLE);
        }

        // a History row for an e-book shows in the e-book tab when it comes back; its delete reloads the row
        ItemStorageUtility.insertData(a, "History", "ebook", "dracula20397gut", "Dracula", "", "Stoker, Bram", "", "",
                "", "" + System.currentTimeMillis(), "no", "ebook", "40571", "", "");
        // Pause and resume make the tab read its history again, picking up the row just inserted.
        c.pause().resume();
        View ebooks = tabs.get(0).getView();
        RecyclerView history = ebooks.findViewById(R.id.card_books_userViewed_recyclerView);
        waitFor(() -> history.getVisibility() == View.VISIBLE);
        layout(history);
        View card = history.getChildAt(0);
        assertEquals("Dracula", ((TextView) card.findViewById(R.id.storage_item_title)).getText().toString());
        card.findViewById(R.id.imageView_history_delete_button).performClick();
        waitFor(() -> ebooks.findViewById(R.id.userViewed_card_empty).getVisibility() == View.VISIBLE);
        // After the delete, the list is hidden with INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, history.getVisibility());

        // "more" opens the whole list of that row
        Fragment magazines = tabs.stream().filter(f -> f instanceof MagazineFragment).findFirst().get();
        magazines.getView().findViewById(R.id.card_books_mostViewed_more).performClick();
        Intent more = shadowOf(a).getNextStartedActivity();
        assertEquals(BooksDisplayActivity.class.getName(), more.getComponent().getClassName());
        // The magazine tab passes books_type 4 to the list it opens.
        assertEquals(4, more.getIntExtra("books_type", 0));
    }

    /** A book that was read and bookmarked: its delete button in the history row leaves the bookmark. */
    @Test
    public void historyDeleteKeepsTheBookmark() throws Exception {
        StandIn.start();
        Context app = ApplicationProvider.getApplicationContext();
        // The same item is stored once as History and once as Bookmark, under the two type values
        // given here.
        for (String category : new String[]{"History", "Bookmark"})
            ItemStorageUtility.insertData(app, category, category.equals("History") ? "ebook" : "Books", "dracula20397gut", "Dracula",
                    "", "Stoker, Bram", "", "", "", "" + System.currentTimeMillis(), "no", "ebook", "40571", "", "");
        TabLayoutActivity a = Robolectric.buildActivity(TabLayoutActivity.class,
                new Intent().putExtra("intent_type", "intent_type_book_e_book")).setup().get();
        View ebooks = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof EBookFragment).findFirst().get().getView();
        RecyclerView history = ebooks.findViewById(R.id.card_books_userViewed_recyclerView);
        waitFor(() -> history.getAdapter() != null);
        layout(history);
        history.getChildAt(0).findViewById(R.id.imageView_history_delete_button).performClick();
        waitFor(() -> ebooks.findViewById(R.id.userViewed_card_empty).getVisibility() == View.VISIBLE);
        // The delete removed only the History row; the Bookmark row remains.
        assertTrue(ItemStorageUtility.isBookmarkedForItemWithIdentifier(app, "dracula20397gut"));
    }

    /** Each tab's history row, shown again after the screen restarts: the replaced row's cursor is closed. */
    @Test
    public void aRestartedTabClosesTheCursorOfTheHistoryRowItReplaces() throws Exception {
        StandIn.start();
        Context app = ApplicationProvider.getApplicationContext();
        // One History row for each books type, so every tab has a card to show.
        for (String type : new String[]{"abook", "cbook", "ebook", "mbook"})
            ItemStorageUtility.insertData(app, "History", type, "dracula20397gut", "Dracula", "", "Stoker, Bram", "", "",
                    "", "" + System.currentTimeMillis(), "no", type, "40571", "", "");
        ActivityController<TabLayoutActivity> c = Robolectric.buildActivity(TabLayoutActivity.class,
                new Intent().putExtra("intent_type", "intent_type_book_audio")).setup();
        List<Fragment> tabs = c.get().getSupportFragmentManager().getFragments();
        // The private cursor field is read by reflection, because the adapter does not expose it.
        Field cursorOf = ItemStorageAdapter.class.getDeclaredField("mCursor");
        cursorOf.setAccessible(true);
        // Holds each tab's first history adapter, indexed like tabs.
        RecyclerView.Adapter<?>[] first = new RecyclerView.Adapter<?>[tabs.size()];
        for (int i = 0; i < first.length; i++) {
            RecyclerView history = tabs.get(i).getView().findViewById(R.id.card_books_userViewed_recyclerView);
            waitFor(() -> history.getAdapter() != null);
            first[i] = history.getAdapter();
        }
        // A full stop and restart cycle makes every tab set a new history adapter.
        c.pause().stop().restart().start().resume();
        for (int i = 0; i < first.length; i++) {
            RecyclerView history = tabs.get(i).getView().findViewById(R.id.card_books_userViewed_recyclerView);
            RecyclerView.Adapter<?> old = first[i];
            // Waits until the tab has replaced the adapter, because only then should the old
            // cursor be closed.
            waitFor(() -> history.getAdapter() != old);
            // The tab's class name is the failure message, so a failure shows which tab left its
            // cursor open.
            assertTrue(tabs.get(i).getClass().getSimpleName(), ((Cursor) cursorOf.get(old)).isClosed());
            layout(history);
            assertEquals("Dracula", ((TextView) history.getChildAt(0).findViewById(R.id.storage_item_title)).getText().toString());
        }
    }
}
