/*
 * Opens TabLayoutActivity on its e-book tabs, then follows it to BooksDisplayActivity for a search
 * and for the first tab's "more" link. For each, it checks the grid's title, the size of the first
 * page, card titles and the paging that adds the next page. Every test gets a fresh tab screen
 * from openBookTabs. open then picks up the intent the tab screen started, builds the list
 * activity from it and waits for its adapter. pagesOn scrolls near the end with FilmTabsTest.show
 * and checks what insertions recorded.
 */
package tk.norroria.openresources.BookDisplay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.norroria.openresources.TabLayoutViewer.FilmTabsTest.show;
import static tk.norroria.openresources.StandIn.insertions;
import static tk.norroria.openresources.StandIn.waitFor;

import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import tk.norroria.openresources.R;
import tk.norroria.openresources.StandIn;
import tk.norroria.openresources.TabLayoutViewer.TabLayoutActivity;

/** Book lists reached from the book tabs: a search and a "more" link, each a grid that pages on. */
@RunWith(RobolectricTestRunner.class)
public class BooksDisplayActivityTest {

    private ActivityController<TabLayoutActivity> tabs;

    @Before
    public void openBookTabs() {
        StandIn.start();
        tabs = Robolectric.buildActivity(TabLayoutActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TabLayoutActivity.class).putExtra("intent_type", "intent_type_book_e_book")).setup();
    }

    /** Opens the list the tab screen asked for and waits for its first page. */
    private RecyclerView open(String title, int rows) throws InterruptedException {
        // getNextStartedActivity consumes the intent, so the list has to be opened from the intent
        // the latest tap or search started.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        BooksDisplayActivity list = Robolectric.buildActivity(BooksDisplayActivity.class, next).setup().get();
        RecyclerView grid = list.findViewById(R.id.movies_recyclerView_film);
        // The grid gets its adapter only once the first page has arrived, so waitFor polls until
        // it does.
        waitFor(() -> grid.getAdapter() != null);
        assertEquals(title, list.getSupportActionBar().getTitle());
        assertEquals(rows, grid.getAdapter().getItemCount());
        return grid;
    }

    /** Nearing the end fetches the next page; the given title is the first row it adds. */
    private static void pagesOn(RecyclerView grid, int rows, String firstOfPage2) throws InterruptedException {
        int before = grid.getAdapter().getItemCount();
        // The array gets filled later with the start and count of the grid's next item insertion,
        // as the assert below reads it.
        int[] inserted = insertions(grid);
        // Showing the row six before the end must be enough to start the next page; with 20 rows
        // that is position 14.
        show(grid, before - 6);
        waitFor(() -> grid.getAdapter().getItemCount() > before);
        assertEquals(rows, grid.getAdapter().getItemCount());
        // With 20 rows before and 21 after, one row is inserted at position 20, so the array reads
        // {20, 1}.
        assertArrayEquals(new int[]{before, rows - before}, inserted); // the grid is told of the added rows
        assertEquals(firstOfPage2, ((TextView) show(grid, before).itemView
                .findViewById(R.id.card_books_Item_title_textView)).getText().toString());
    }

    @Test
    public void searchFromTheBookTabsShowsMatchingTextsAndPagesOn() throws Exception {
        // newIntent delivers the search to the running tab screen, which starts the list titled
        // with the query.
        tabs.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "gutenberg"));
        RecyclerView grid = open("gutenberg", 20);
        // Long titles are cut to 17 characters plus "...": "The Country of th" is 17 characters.
        assertEquals("The Country of th...", ((TextView) show(grid, 0).itemView
                .findViewById(R.id.card_books_Item_title_textView)).getText().toString());
        pagesOn(grid, 21, "The Adventures of...");
    }

    /** A hit opens with its own looked-up type, also after an earlier one; a hit of no known type opens nothing. */
    @Test
    public void searchHitsOpenWithTheirOwnTypeOrSayTheLookupFailed() throws Exception {
        tabs.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "funny animal"));
        RecyclerView grid = open("funny animal", 3);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Tapping row 1 looks up its type, and the started intent carries the identifier together
        // with that type.
        show(grid, 1).itemView.findViewById(R.id.layout_books_item_id).performClick();
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent book = app.getNextStartedActivity();
        assertEquals("funnyanimalparade006_c2c", book.getStringExtra("identifier"));
        assertEquals("mbook", book.getStringExtra("books_type"));

        // AsyncTask.execute runs on the default serial executor, so any task queued there after
        // this one waits until the latch opens.
        CountDownLatch slowLookup = new CountDownLatch(1); // holds the next lookup back
        AsyncTask.execute(() -> {
            try {
                slowLookup.await();
            } catch (InterruptedException ignored) {
            }
        });
        show(grid, 0).itemView.findViewById(R.id.layout_books_item_id).performClick(); // a comic with no PDF
        // Five seconds of main-looper time pass with the lookup held, and no activity may start,
        // so the earlier hit's type is not reused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertNull(app.getNextStartedActivity());
        slowLookup.countDown();
        // Once released, the lookup finds no known type and shows the fetch-failure toast, and
        // still no activity starts.
        waitFor(() -> "Something went wrong in fetch".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void moreLinkOpensTheKindsListAndPagesOn() throws Exception {
        // Pager fragments are tagged "android:switcher:" plus the pager id and the position, so
        // this is the first tab's fragment.
        tabs.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_id + ":0")
                .requireView().findViewById(R.id.card_books_latest_more).performClick();
        Intent more = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(11, more.getIntExtra("books_type", 0));
        assertTrue(more.getComponent().getClassName().endsWith("BooksDisplayActivity"));
        // The kinds list starts with 19 rows and pages on to 21, so the insertion must read {19,
        // 2}.
        pagesOn(open(RuntimeEnvironment.getApplication().getString(R.string.e_book_label), 19), 21, "Middlemarch");
    }
}
