/*
 * Checks NewsActivity's news list against the server that StandIn.start launches: a first page of
 * 50 cards and their text, a tap launching MovieWatchingActivity with the card's extras, scrolling
 * that appends a 2-card second page at position 50, and reloads of page 1 from the refresh menu
 * item and from the swipe listener. Its open and layout helpers are shared with the other News
 * tests, which reach them through static imports or the class name.
 */
package tk.norroria.openresources.News;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.norroria.openresources.StandIn.insertions;
import static tk.norroria.openresources.StandIn.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import tk.norroria.openresources.R;
import tk.norroria.openresources.StandIn;
import tk.norroria.openresources.movie.MovieWatchingActivity;

@RunWith(RobolectricTestRunner.class)
public class NewsListTest {

    /**
     * The server is started before the activity is built because setup begins the first fetch;
     * waiting until the swipe indicator stops means callers get the list with page 1 already
     * bound.
     */
    static NewsActivity open() throws InterruptedException {
        StandIn.start();
        NewsActivity a = Robolectric.buildActivity(NewsActivity.class).setup().get();
        SwipeRefreshLayout swipe = a.findViewById(R.id.news_swipeRefresh);
        waitFor(() -> !swipe.isRefreshing());
        return a;
    }

    /**
     * Exact 480 by 800 pixel specs give the view a fixed phone-sized area so Robolectric creates
     * its rows and holders; measure has to run before layout.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    @Test
    public void listPagesRefreshesAndOpensACard() throws Exception {
        NewsActivity a = open();
        RecyclerView list = a.findViewById(R.id.movies_recyclerView_tv);
        SwipeRefreshLayout swipe = a.findViewById(R.id.news_swipeRefresh);
        assertEquals(50, list.getAdapter().getItemCount());
        layout(list);
        RecyclerView.ViewHolder first = list.findViewHolderForAdapterPosition(0);
        // The trailing space in the title and the spaces around the date are part of the text the
        // card shows, so the expected strings keep them.
        assertEquals("Newsroom Live ", ((TextView) first.itemView.findViewById(R.id.title)).getText().toString());
        assertEquals("CNNW", ((TextView) first.itemView.findViewById(R.id.uploader)).getText().toString());
        assertEquals(" April 28, 2019 ", ((TextView) first.itemView.findViewById(R.id.uploaded_time)).getText().toString());

        first.itemView.performClick();
        // getNextStartedActivity returns the intent the click recorded; no activity is actually
        // launched.
        Intent watch = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(MovieWatchingActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("class_A_news", watch.getStringExtra("class"));
        assertEquals("CNNW_20190428_120000_Newsroom_Live", watch.getStringExtra("identifier"));
        assertEquals(" April 28, 2019 ", watch.getStringExtra("uploaded_time"));
        // Only the suffix is matched because the host and port come from the openresources.server
        // property.
        assertTrue(watch.getStringExtra("video").endsWith("/download/CNNW_20190428_120000_Newsroom_Live/CNNW_20190428_120000_Newsroom_Live.mp4?t="));

        // scrolling near the end fetches page 2 (2 more items), inserted after the 50
        int[] inserted = insertions(list);
        list.scrollToPosition(40);
        layout(list);
        // Both conditions are needed: 52 is 50 plus the 2 new cards, and the indicator being off
        // means the fetch has fully finished.
        waitFor(() -> list.getAdapter().getItemCount() == 52 && !swipe.isRefreshing());
        // Start 50 and count 2 show the page was appended after the existing rows rather than
        // reloading the whole list.
        assertArrayEquals(new int[]{50, 2}, inserted);
        assertEquals(View.VISIBLE, list.getVisibility());
        list.scrollToPosition(51);
        layout(list);
        assertEquals(" March 1, 2019 ", ((TextView) list.findViewHolderForAdapterPosition(51)
                .itemView.findViewById(R.id.uploaded_time)).getText().toString());

        // the refresh item and the swipe both reload page 1
        shadowOf(a).clickMenuItem(R.id.menu_refresh);
        waitFor(() -> !swipe.isRefreshing());
        assertEquals(50, list.getAdapter().getItemCount());
        // The current adapter is kept so the swipe can be shown to replace it.
        RecyclerView.Adapter<?> shown = list.getAdapter();
        // a swipe ends in the layout's listener (its view animation never ends under Robolectric)
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        waitFor(() -> !swipe.isRefreshing());
        // The swipe installs a new adapter instance instead of updating the old one in place.
        assertNotSame(shown, list.getAdapter());
        assertEquals(50, list.getAdapter().getItemCount());
    }
}
