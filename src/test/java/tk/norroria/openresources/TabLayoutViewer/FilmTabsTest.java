/*
 * Tests TabLayoutActivity opened with intent_type_movies, whose ViewPager holds four film tabs
 * each with a grid filled from the server StandIn.start launches. openMovies runs before each test
 * and visits every tab until its adapter is set; grid selects a tab and finds its fragment by the
 * ViewPager's tag, show lays a grid out so holders exist, and pick hands a context-menu choice
 * straight to the activity. The tests cover first and next pages, a card tap, bookmarks kept
 * through ItemStorageUtility, share and download from the long-press menu, search routed to
 * BooksDisplayActivity, and paging and downloads when actions overlap.
 */
package tk.norroria.openresources.TabLayoutViewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.norroria.openresources.StandIn.waitFor;

import android.app.DownloadManager;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import tk.norroria.openresources.BookDisplay.BooksDisplayActivity;
import tk.norroria.openresources.DownloadManagement.Downloader;
import tk.norroria.openresources.ItemsManagement.ItemStorageUtility.ItemStorageUtility;
import tk.norroria.openresources.R;
import tk.norroria.openresources.StandIn;
import tk.norroria.openresources.TabLayoutViewer.adapter.recyclerAdapter.TabLayoutAdapter;
import tk.norroria.openresources.movie.MovieWatchingActivity;

/** The TV › Movies screen: four film tabs from the stand-in server, their cards, menus and search. */
@RunWith(RobolectricTestRunner.class)
public class FilmTabsTest {

    /**
     * The controller is kept so the search test can deliver new intents to the same running
     * activity.
     */
    private ActivityController<TabLayoutActivity> controller;
    private TabLayoutActivity activity;

    /** Lays the list out on a phone-sized area and returns the holder now shown at the position. */
    public static RecyclerView.ViewHolder show(RecyclerView list, int position) {
        // Scrolling before measure and layout puts the position inside the laid-out area;
        // otherwise the lookup returns null for a row off screen.
        list.scrollToPosition(position);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position);
    }

    @Before
    public void openMovies() throws InterruptedException {
        StandIn.start();
        controller = Robolectric.buildActivity(TabLayoutActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                TabLayoutActivity.class).putExtra("intent_type", "intent_type_movies")).setup();
        activity = controller.get();
        // Waiting on each tab's adapter means every first page has arrived before any test runs,
        // and grid(tab) selecting the tab is what gets its fragment created.
        for (int tab = 0; tab < 4; tab++) {
            RecyclerView grid = grid(tab);
            waitFor(() -> grid.getAdapter() != null);
        }
    }

    /** Switches to the tab and returns its grid. */
    private RecyclerView grid(int tab) {
        ((ViewPager) activity.findViewById(R.id.viewpager_id)).setCurrentItem(tab);
        // Idling lets the ViewPager commit the fragment for the selected page so the tag lookup
        // finds it; requireView throws if that fragment has no view.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager_id + ":" + tab)
                .requireView().findViewById(R.id.movies_recyclerView_film);
    }

    /** What the system calls when an item of the open context menu is picked. */
    private boolean pick(RoboMenuItem item) {
        // The long click just before a pick sets which card the chosen menu item acts on.
        return activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
    }

    private static String text(RecyclerView.ViewHolder card, int id) {
        return ((TextView) card.itemView.findViewById(id)).getText().toString();
    }

    @Test
    public void gridsShowPageOneLoadTheNextAndACardOpensTheFilm() throws Exception {
        // Tabs 1 and 2 return 8 films each, while tabs 3 and 0 return a full page of 50.
        assertEquals(8, grid(1).getAdapter().getItemCount());
        assertEquals(8, grid(2).getAdapter().getItemCount());
        assertEquals(50, grid(3).getAdapter().getItemCount());
        RecyclerView comedy = grid(0);
        assertEquals(50, comedy.getAdapter().getItemCount());
        RecyclerView.ViewHolder card = show(comedy, 0);
        assertEquals("The Crazy Detective (1926)", text(card, R.id.cardView_Title));
        String age = text(card, R.id.cardView_age);
        // The age text is only checked for a digit; its exact value is matched against the
        // uploaded_time extra below.
        assertTrue(age, age.matches(".*\\d.*"));
        assertEquals("52K", text(card, R.id.cardView_downloads));

        card.itemView.performClick();
        Intent watch = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MovieWatchingActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("CrazyDetective1926", watch.getStringExtra("identifier"));
        assertEquals(age, watch.getStringExtra("uploaded_time"));
        // class_B_films tags a film, where the News tests see class_A_news.
        assertEquals("class_B_films", watch.getStringExtra("class"));

        // nearing the end of the grid fetches page 2, which holds the 51st film
        show(comedy, 44);
        // Binding card 44 near the end starts the page-2 fetch, and 51 is the 50 already shown
        // plus the one film that page holds.
        waitFor(() -> comedy.getAdapter().getItemCount() == 51);
        assertEquals("The Happy Sailor (1943)", text(show(comedy, 50), R.id.cardView_Title));
    }

    @Test
    public void bookmarkIconStoresAndRemovesTheFilm() {
        RecyclerView.ViewHolder card = show(grid(2), 1);
        ImageView icon = card.itemView.findViewById(R.id.cardView_bookmark);
        // getCreatedFromResId tells which drawable resource the icon was built from, standing in
        // for reading the picture.
        assertEquals(R.drawable.ic_bookmark, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        assertEquals(R.drawable.ic_bookmark_check, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // The query returns the stored bookmark rows, and the cursor is closed once read.
        Cursor rows = ItemStorageUtility.customQueryFor("Bookmark", "Movies", activity);
        assertTrue(rows.moveToFirst());
        assertEquals("Safetyathome1939", rows.getString(rows.getColumnIndex("identifier")));
        rows.close();
        // a fresh bind reads the state back from storage
        grid(2).getAdapter().notifyItemChanged(1);
        // The icon is looked up again because the rebind may hand the position a different holder.
        icon = show(grid(2), 1).itemView.findViewById(R.id.cardView_bookmark);
        assertEquals(R.drawable.ic_bookmark_check, shadowOf(icon.getDrawable()).getCreatedFromResId());

        icon.performClick();
        assertEquals(R.drawable.ic_bookmark, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // A second click removes the stored bookmark as well as resetting the icon.
        assertTrue(!ItemStorageUtility.isBookmarkedForItemWithIdentifier(activity, "Safetyathome1939"));
    }

    @Test
    public void longPressMenuSharesAndDownloadsThePressedFilmOfItsTab() throws Exception {
        show(grid(1), 1).itemView.performLongClick();
        assertTrue(pick(new RoboMenuItem(R.id.action_context_share)));
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The started intent is a chooser, and the ACTION_SEND it wraps sits in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("The Lucky Cowboy (1912)", share.getStringExtra(Intent.EXTRA_SUBJECT));

        // in the Others tab, a film whose listing names an .avi before the .mp4 it picks
        show(grid(3), 15).itemView.performLongClick();
        assertTrue(pick(new RoboMenuItem(R.id.action_context_download)));
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // The request is queued only after the film's listing is fetched off the main thread, so
        // the test waits for it to appear.
        waitFor(() -> downloads.getRequestCount() == 1);
        String url = System.getProperty("openresources.server") + "/download/CrazyDetective1926/CrazyDetective1926.mp4";
        // getDownloadStatusByURL finds the request id by its URL, and that id fetches the queued
        // request.
        DownloadManager.Request request = downloads.getRequest(new Downloader(activity).getDownloadStatusByURL(url));
        assertEquals("CrazyDetective1926.mp4", shadowOf(request).getTitle().toString());
        // Files go under the public Downloads folder, then Open Resources, the tab's folder, the
        // identifier, and the file name.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                "Open Resources/Others Film/CrazyDetective1926/CrazyDetective1926.mp4"),
                new File(shadowOf(request).getDestination().getPath()));
    }

    @Test
    public void longPressDownloadOfAFilmWithNoVideoLinkSaysServerError() throws Exception {
        // Howsteelismade1954's listing has only an .ogv, no format of DataFetch.videoFormat
        RecyclerView.ViewHolder card = show(grid(2), 4);
        assertEquals("How Steel Is Made", text(card, R.id.cardView_Title));
        card.itemView.performLongClick();
        assertTrue(pick(new RoboMenuItem(R.id.action_context_download)));
        waitFor(() -> "Server Error".equals(ShadowToast.getTextOfLatestToast()));
        // A listing with no usable video format ends in a toast and queues no download.
        assertEquals(0, shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE)).getRequestCount());
    }

    @Test
    public void searchSendsLongQueriesToTheMovieGrid() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((androidx.appcompat.widget.Toolbar) activity.findViewById(R.id.tab_layout_toolbar))
                .getMenu().findItem(R.id.searchItem_id) != null);
        // newIntent delivers the search to the running activity as a new intent instead of
        // starting it again.
        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "art"));
        // The three-letter query is turned down with a toast and nothing is started.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("Insufficient keywords", ShadowToast.getTextOfLatestToast());

        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "sailor"));
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The is_movie_query flag marks the search for films; the test builds the results activity
        // from the recorded intent itself.
        assertTrue(search.getBooleanExtra("is_movie_query", false));
        BooksDisplayActivity results = Robolectric.buildActivity(BooksDisplayActivity.class, search).setup().get();
        RecyclerView grid = results.findViewById(R.id.movies_recyclerView_film);
        waitFor(() -> grid.getAdapter() != null);
        assertEquals("sailor", results.getSupportActionBar().getTitle());
        // "sailor" returns five films.
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("The Happy Sailor (1943)", text(show(grid, 0), R.id.cardView_Title));

        controller.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzzzz"));
        BooksDisplayActivity none = Robolectric.buildActivity(BooksDisplayActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // With no results, the empty view shows and the grid is hidden.
        waitFor(() -> none.findViewById(R.id.film_emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.movies_recyclerView_film).getVisibility());
    }

    @Test
    public void nearingTheEndAgainBeforeThePageArrivesAddsThatPageOnceAsNewRows() throws Exception {
        RecyclerView others = grid(3);
        // Binding card 44 starts the page-2 fetch, and the notify plus second show bind it again
        // before that page arrives.
        show(others, 44);
        others.getAdapter().notifyItemChanged(44);
        show(others, 44); // bound again while page 2 is on its way
        List<String> notices = new ArrayList<>();
        // The observer is added only after both binds, so it records just how the arriving page is
        // applied.
        others.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override public void onItemRangeInserted(int start, int count) { notices.add("inserted " + start + " " + count); }
            @Override public void onItemRangeChanged(int start, int count) { notices.add("changed " + start + " " + count); }
        });
        // a task queued after the page fetches runs once they are done
        AtomicBoolean queued = new AtomicBoolean();
        // SERIAL_EXECUTOR runs queued tasks one at a time in order, so this task running means
        // both page fetches queued before it are done.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> queued.set(true));
        waitFor(queued::get);
        // Idling delivers the results the finished tasks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
        // 100 is 50 plus a single 50-row page, and the lone insert notice with no change notice
        // shows the page was added once as new rows.
        assertEquals(100, others.getAdapter().getItemCount());
        assertEquals(Arrays.asList("inserted 50 50"), notices);
    }

    @Test
    public void aDownloadKeepsItsFilmWhenAnotherCardIsPickedBeforeTheLinkArrives() throws Exception {
        // Folder names follow the tab order 0 to 3 and form part of each expected download path.
        String[] folders = {"Film", "Silent Film", "Prelinger Film", "Others Film"};
        String[] films = new String[4];
        for (int tab = 0; tab < 4; tab++) {
            RecyclerView grid = grid(tab);
            // The identifier is read from the adapter before any click, so the expected file is
            // the one of the card pressed for download.
            films[tab] = ((TabLayoutAdapter) grid.getAdapter()).getData(1).getIdentifier();
            show(grid, 1).itemView.performLongClick();
            assertTrue(pick(new RoboMenuItem(R.id.action_context_download)));
            show(grid, 0).itemView.performLongClick(); // before the film's listing arrives
            // Picking share on card 0 changes the pressed card while card 1's download is still
            // waiting for its listing.
            assertTrue(pick(new RoboMenuItem(R.id.action_context_share)));
        }
        ShadowDownloadManager downloads = shadowOf((DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE));
        // One request per tab is expected.
        waitFor(() -> downloads.getRequestCount() == 4);
        for (int tab = 0; tab < 4; tab++) {
            String file = films[tab] + "/" + films[tab] + ".mp4";
            long id = new Downloader(activity).getDownloadStatusByURL(System.getProperty("openresources.server") + "/download/" + file);
            // A non-negative id means a request was found for that URL, so the download kept its
            // own film.
            assertTrue(file, id >= 0);
            assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                    "Open Resources/" + folders[tab] + "/" + file), new File(shadowOf(downloads.getRequest(id)).getDestination().getPath()));
        }
    }
}
