/*
 * Tests LibrariesActivity, the paged list of one collection opened from a Library or Radio/Concert
 * card on the home screen. open() builds the intent such a card sends: the title, the collection
 * looked up from that title, and the request type. Tests wait for the first page of 25 rows.
 * Helpers scroll rows into view before reading them, because a RecyclerView binds only rows on
 * screen. The tests cover paging, the offline dialog, sorting from the floating menu with a letter
 * bar, search inside the collection, and which details screen a tap opens.
 */
package tk.norroria.openresources.Library;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.norroria.openresources.StandIn.insertions;
import static tk.norroria.openresources.StandIn.waitFor;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import tk.norroria.openresources.BookDetails.BookDetailsActivity;
import tk.norroria.openresources.R;
import tk.norroria.openresources.StandIn;
import tk.norroria.openresources.main.UI_Utility;

@RunWith(RobolectricTestRunner.class)
public class LibrariesActivityTest {

    /**
     * Runs before every test.
     */
    @Before
    public void startServer() {
        StandIn.start();
    }

    /** The intent a Library or Radio/Concert card of the home screen sends (uiAdapter). */
    private static ActivityController<LibrariesActivity> open(int card, String requestType) {
        Context c = ApplicationProvider.getApplicationContext();
        Intent intent = new Intent(c, LibrariesActivity.class);
        intent.putExtra("LIBRARY_TITLE", c.getString(card));
        // The collection comes from UI_Utility.getCollection, using the card's title string.
        intent.putExtra("LIBRARY_COLLECTION", UI_Utility.getCollection(c, c.getString(card)));
        intent.putExtra("REQUEST_TYPE", requestType);
        return Robolectric.buildActivity(LibrariesActivity.class, intent).setup();
    }

    private static RecyclerView list(LibrariesActivity a) {
        return a.findViewById(R.id.libraries_recyclerView);
    }

    private static int count(LibrariesActivity a) {
        // Returns 0 while no adapter is attached, so waitFor can poll from before the first load.
        return list(a).getAdapter() == null ? 0 : list(a).getAdapter().getItemCount();
    }

    /** Scrolls the row into view and returns the text of one of its views. */
    private static String row(LibrariesActivity a, int position, int view) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled in and the looper idled first.
        list(a).scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) list(a).findViewHolderForAdapterPosition(position).itemView.findViewById(view)).getText().toString();
    }

    /** A finger flinging the list to its end: every row on the way is bound. */
    private static void scrollToEnd(LibrariesActivity a) {
        // 1,000,000 px is far past the end of any page. The scroll stops at the end and binds
        // every row it passes, which is what asks for the next page.
        list(a).scrollBy(0, 1_000_000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void pick(LibrariesActivity a, String filter) {
        FloatingActionsMenu menu = a.findViewById(R.id.FAB_multiple_actions);
        // The first three children are the filter buttons, found by their titles.
        menu.getChildAt(menu.getChildCount() - 1).performClick(); // the menu's own button opens it
        assertTrue(menu.isExpanded());
        for (int i = 0; i < 3; i++)
            if (((FloatingActionButton) menu.getChildAt(i)).getTitle().equals(filter))
                menu.getChildAt(i).performClick();
        // Picking a filter collapses the menu again.
        assertFalse(menu.isExpanded());
    }

    @Test
    public void libraryListsItsNewestItemsAndLoadsTheNextPage() throws Exception {
        LibrariesActivity a = open(R.string.library_books_Harvard_university, "LIBRARY_INTENT").get();
        waitFor(() -> count(a) == 25);
        assertEquals(a.getString(R.string.library_books_Harvard_university), a.getSupportActionBar().getTitle());
        assertEquals("Elements of medicine, vol. 3", row(a, 0, R.id.book_item_title));
        assertEquals("Abbott, Lyman", row(a, 0, R.id.book_item_creator));
        assertEquals("English", row(a, 0, R.id.book_item_language));

        // Checked after the scroll against {25, 2}: the adapter should report the first page and
        // then the two-item second page as separate insertions, rather than refreshing the whole
        // list.
        int[] inserted = insertions(list(a));
        scrollToEnd(a);
        waitFor(() -> count(a) == 27);
        // The progress bar is hidden again once the second page has arrived.
        assertEquals(View.GONE, a.getProgressBar().getVisibility());
        assertArrayEquals(new int[]{25, 2}, inserted);
        // page 2: an item whose language is the list ["eng"]
        assertEquals("Notes on geology", row(a, 25, R.id.book_item_title));
        // A language given as the list ["eng"] is shown as its single entry.
        assertEquals("eng", row(a, 25, R.id.book_item_language));
    }

    @Test
    public void offlineAsksToRetryOrGoBack() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored later in the test.
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the device appear offline before the activity starts.
        shadowOf(cm).setActiveNetworkInfo(null);
        LibrariesActivity a = open(R.string.RadioAndConcert_concert, "RADIO_INTENT").get();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.connection_error_warning),
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The positive button retries. While still offline, a new dialog is shown instead of the
        // list.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // still offline: asked again
        AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
        // Must be a new dialog that is showing, not the one already answered.
        assertTrue(again != alert && again.isShowing());

        shadowOf(cm).setActiveNetworkInfo(network);
        // With the network back, the same retry button loads the first page.
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> count(a) == 25);

        shadowOf(cm).setActiveNetworkInfo(null);
        LibrariesActivity b = open(R.string.RadioAndConcert_concert, "RADIO_INTENT").get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(b.isFinishing());
    }

    @Test
    public void floatingMenuSortsByMostViewedAndTitleWithALetterBar() throws Exception {
        LibrariesActivity a = open(R.string.library_books_Harvard_university, "LIBRARY_INTENT").get();
        waitFor(() -> count(a) == 25);
        View letters = a.findViewById(R.id.libraries_recyclerView_alpha);
        FloatingActionsMenu menu = a.findViewById(R.id.FAB_multiple_actions);
        // The first filter button starts drawn in colorItem.
        assertEquals(a.getResources().getColor(R.color.colorItem), ((FloatingActionButton) menu.getChildAt(0)).getColorNormal());

        pick(a, a.getString(R.string.fab_most_viewed));
        waitFor(() -> count(a) == 25);
        assertEquals("A treatise on geology", row(a, 0, R.id.book_item_title));
        // The letter bar is hidden for the most-viewed order and shown for the title order.
        assertEquals(View.GONE, letters.getVisibility());

        pick(a, a.getString(R.string.fab_title));
        waitFor(() -> count(a) == 25);
        assertEquals(View.VISIBLE, letters.getVisibility());
        assertEquals("Annual report of the astronomy...", row(a, 0, R.id.book_item_title));

        shadowOf(Looper.getMainLooper()).idle();
        ((RecyclerView) letters).findViewHolderForAdapterPosition(4).itemView.performClick(); // "E"
        waitFor(() -> count(a) > 0);
        // Picking "E" replaces the list with the three titles that start with "Elements of ".
        assertEquals(3, count(a));
        for (int i = 0; i < 3; i++)
            assertTrue(row(a, i, R.id.book_item_title).startsWith("Elements of "));
    }

    @Test
    public void searchInsideTheCollectionAndBackToTheList() throws Exception {
        ActivityController<LibrariesActivity> controller = open(R.string.library_books_Harvard_university, "LIBRARY_INTENT");
        LibrariesActivity a = controller.get();
        waitFor(() -> count(a) == 25);

        // what the menu's SearchView sends to this singleTop activity
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "geology"));
        waitFor(() -> count(a) > 0);
        assertEquals(3, count(a));
        for (int i = 0; i < 3; i++)
            assertTrue(row(a, i, R.id.book_item_title).contains("geology"));

        // Back restores the list from before the search at once, with no wait for a reload.
        a.onBackPressed();
        assertEquals(25, count(a));
        assertEquals("Elements of medicine, vol. 3", row(a, 0, R.id.book_item_title));
        // the list before the search goes on with its own next page
        scrollToEnd(a);
        waitFor(() -> count(a) == 27);
        assertEquals("Notes on geology", row(a, 25, R.id.book_item_title));
    }

    @Test
    public void tapOpensTheItemAsALibraryBookOrARadioFile() throws Exception {
        LibrariesActivity a = open(R.string.library_books_Harvard_university, "LIBRARY_INTENT").get();
        waitFor(() -> count(a) == 25);
        list(a).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent book = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(BookDetailsActivity.class.getName(), book.getComponent().getClassName());
        assertEquals("elementsofmedicinevo06harv", book.getStringExtra("identifier"));
        assertEquals("mbook", book.getStringExtra("books_type"));
        // The default is true, so the check fails unless the flag is present and false.
        assertFalse(book.getBooleanExtra("is_radio_file_type", true));

        LibrariesActivity r = open(R.string.RadioAndConcert_concert, "RADIO_INTENT").get();
        waitFor(() -> count(r) == 25);
        list(r).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent radio = shadowOf(r.getApplication()).getNextStartedActivity();
        assertEquals("wanderingfew2014-07-19.sbd", radio.getStringExtra("identifier"));
        assertEquals("abook", radio.getStringExtra("books_type"));
        // The default is false, so the check fails unless the flag is present and true.
        assertTrue(radio.getBooleanExtra("is_radio_file_type", false));
    }
}
