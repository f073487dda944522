/*
 * Drives NewsActivity through its channel filter: pick opens the picker dialog from the toolbar
 * menu and types a query, and the test picks a result and checks that the first page and the page
 * fetched on scrolling both hold only that channel's cards. It then clears the filter back to the
 * unfiltered 50-card list and searches a name with no results to reach the activity's empty
 * layout. NewsListTest.open and layout build and size the views, and StandIn.waitFor idles the
 * main looper while the app's background fetches run.
 */
package tk.norroria.openresources.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.norroria.openresources.News.NewsListTest.layout;
import static tk.norroria.openresources.StandIn.waitFor;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tk.norroria.openresources.R;

@RunWith(RobolectricTestRunner.class)
public class NewsChannelFilterTest {

    /** Opens the picker from the menu and types into its search field. */
    private static View pick(NewsActivity a, String typed) throws InterruptedException {
        shadowOf(a).clickMenuItem(R.id.menu_filter);
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.new_channel_picker)) != null);
        View v = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag(a.getString(R.string.new_channel_picker))).getView();
        ((TextView) v.findViewById(R.id.inputSearch)).setText(typed);
        return v;
    }

    @Test
    public void pickedChannelFiltersListAndPagingAndClearGoesBack() throws Exception {
        NewsActivity a = NewsListTest.open();
        RecyclerView list = a.findViewById(R.id.movies_recyclerView_tv);
        SwipeRefreshLayout swipe = a.findViewById(R.id.news_swipeRefresh);

        ListView channels = pick(a, "cnn").findViewById(R.id.list_view);
        // "cnn" must yield exactly two channel rows from the server before a row can be clicked.
        waitFor(() -> channels.getCount() == 2);
        // A ListView has no child rows until it is measured and laid out, so without this
        // getChildAt(0) returns null.
        layout(channels);
        channels.performItemClick(channels.getChildAt(0), 0, 0);
        // The clear item turns visible as soon as a channel is picked, before the filtered reload
        // finishes.
        assertTrue(((Toolbar) a.findViewById(R.id.movies_toolbar)).getMenu().findItem(R.id.menu_filter_clear).isVisible());
        waitFor(() -> !swipe.isRefreshing());
        layout(list); // binding the list's 10th-from-last card fetches the next page
        waitFor(() -> !swipe.isRefreshing());
        // 12 is the filtered first page plus the page fetched by the layout above, and every one
        // of those cards must carry the CNNW uploader.
        assertEquals(12, list.getAdapter().getItemCount());
        for (int i = 0; i < 12; i++) {
            // Each position is scrolled to and laid out so its holder exists;
            // findViewHolderForAdapterPosition returns null for rows that are not on screen.
            list.scrollToPosition(i);
            layout(list);
            assertEquals("CNNW", ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.uploader)).getText().toString());
        }

        shadowOf(a).clickMenuItem(R.id.menu_filter_clear);
        waitFor(() -> !swipe.isRefreshing());
        // Clearing reloads the unfiltered first page, which holds 50 cards.
        assertEquals(50, list.getAdapter().getItemCount());

        // a typed channel nothing comes back for: the empty view
        View button = pick(a, "nochannel").findViewById(R.id.emptyView_button_selector);
        // The button only shows once the search for the typed name has come back empty.
        waitFor(() -> button.getVisibility() == View.VISIBLE);
        button.performClick();
        waitFor(() -> !swipe.isRefreshing());
        // Once the load the button starts has finished, the activity shows its empty layout in
        // place of the news layout.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_included_tv_news_emptyview).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.layout_included_tv_news).getVisibility());
    }
}
