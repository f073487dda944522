/*
 * Drives MainActivity under Robolectric through its home rows, its search flow with paging,
 * refresh and filters, and its navigation drawer, checking what is shown and which intents start.
 * Each test builds a fresh activity, and StandIn is started once for the class to answer the
 * searches. waitFor polls until background results reach the views, because results arrive off the
 * main thread. The helpers must run in order: openSearch first, so the search field is open before
 * search delivers an ACTION_SEARCH intent. idle drains the main looper so clicks and posted work
 * take effect before each assertion.
 */
package tk.norroria.openresources.main;

import android.app.Activity;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.navigation.NavigationView;
import com.jaredrummler.materialspinner.MaterialSpinner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import tk.norroria.openresources.AppInformation.AppInformationActivity;
import tk.norroria.openresources.DownloadManagement.DownloadManagementActivity;
import tk.norroria.openresources.ItemsManagement.ItemsManagementActivity;
import tk.norroria.openresources.Library.LibrariesActivity;
import tk.norroria.openresources.News.NewsActivity;
import tk.norroria.openresources.R;
import tk.norroria.openresources.Settings.SettingsActivity;
import tk.norroria.openresources.StandIn;
import tk.norroria.openresources.TabLayoutViewer.TabLayoutActivity;
import tk.norroria.openresources.main.fragment.FragmentFeedback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.norroria.openresources.StandIn.insertions;
import static tk.norroria.openresources.StandIn.waitFor;

/**
 * The large screen qualifier matters because getChildAt on a RecyclerView only reaches rows that
 * were laid out. On a smaller screen fewer cards or result rows could be laid out, and the child
 * counts checked below would not match.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h2000dp")
public class MainActivityTest {

    /**
     * Runs once before every test of the class, so all activities built here send their searches
     * to the same StandIn.
     */
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Test
    public void homeRowsShowTheirCardsAndOpenTheirScreens() {
        // setup() takes the activity through create, start, resume and visible, so the home rows
        // are filled before they are read.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // assertRow checks both the number of cards and each label in order, so an added, dropped
        // or reordered card fails here.
        assertRow(a, R.id.layout_container_tv_movies, "TV News", "Movies");
        assertRow(a, R.id.layout_container_books, "Audio Books", "Magazines", "E-Books", "Comics");
        assertRow(a, R.id.layout_container_radio_concert, "Hip Hop Mixtapes", "Folksoundomy", "Live Concerts",
                "Old Time Radio", "VOA Global English", "WUVT FM");
        assertRow(a, R.id.layout_container_library, "Harvard University", "MIT Libraries", "Journals", "Folkscanomy",
                "Biodiversity Heritage Library", "University of Toronto", "Internet Archive Books",
                "California Digital Library", "arXiv");
        // icon() reads which drawable resource Robolectric recorded for a card's image; only the
        // first card of each row is checked this way.
        assertEquals(R.drawable.television, icon(card(a, R.id.layout_container_tv_movies, 0)));
        assertEquals(R.drawable.ic_headphones, icon(card(a, R.id.layout_container_books, 0)));
        assertEquals(R.drawable.ic_hip_hop_mixtapes, icon(card(a, R.id.layout_container_radio_concert, 0)));
        assertEquals(R.drawable.ic_harvard_university_lib, icon(card(a, R.id.layout_container_library, 0)));

        // tap() clicks a card and returns the intent it started. The first TV card names
        // NewsActivity directly, while the second is told apart only by its intent_type extra.
        assertEquals(NewsActivity.class.getName(), tap(a, R.id.layout_container_tv_movies, 0).getComponent().getClassName());
        assertEquals("intent_type_movies", tap(a, R.id.layout_container_tv_movies, 1).getStringExtra("intent_type"));
        String[] books = {"intent_type_book_audio", "intent_type_book_m_book", "intent_type_book_e_book", "intent_type_book_c_book"};
        // Each of the four book cards opens TabLayoutActivity, and they differ only in the
        // intent_type extra, matched here by index.
        for (int i = 0; i < books.length; i++) {
            Intent intent = tap(a, R.id.layout_container_books, i);
            assertEquals(TabLayoutActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(books[i], intent.getStringExtra("intent_type"));
        }
        // Radio and library cards both open LibrariesActivity and differ in REQUEST_TYPE, with the
        // title and collection passed alongside.
        assertLibrary(tap(a, R.id.layout_container_radio_concert, 0), "Hip Hop Mixtapes", "hiphopmixtapes", "RADIO_INTENT");
        assertLibrary(tap(a, R.id.layout_container_library, 0), "Harvard University", "Harvard_University", "LIBRARY_INTENT");
    }

    @Test
    public void searchListsResultsPagesOnAndReturnsHome() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        openSearch(a);
        // "abc" has three characters, so search() does not wait. The activity refuses it at once
        // with a toast, and the home layout stays visible.
        search(c, "abc");
        assertEquals("Insufficient keywords", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, a.findViewById(R.id.included_layout_EBook).getVisibility());

        // A longer query makes search() wait until the progress bar is gone and either a row or
        // the empty view appears.
        search(c, "grimm");
        View row = list.getChildAt(0);
        assertEquals("Grimms' Fairy Tales (version 2)", text(row, R.id.recyclerView_Item_Title));
        assertEquals("by Grimm, Jacob; Grimm, Wilhelm.", text(row, R.id.recyclerView_Item_uploader));
        // The age depends on today's date, so only its form is checked: whole years followed by y.
        assertTrue(text(row, R.id.recyclerView_Item_Age).matches("\\d+y"));
        assertEquals("24K", text(row, R.id.recyclerView_Item_Download_Count));
        assertEquals("4.0", text(row, R.id.recyclerView_Item_Ratings_Count));
        assertEquals("1", text(row, R.id.recyclerView_Item_Reviews_Count));
        // Once results are listed, the home layout is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.included_layout_EBook).getVisibility());
        search(c, "Twain");
        assertEquals("by Twain, Mark.", text(list.getChildAt(0), R.id.recyclerView_Item_uploader));

        // 73 hits: 50 on the first page, the rest come when the list nears its end
        search(c, "film");
        assertEquals(50, list.getAdapter().getItemCount());
        // Row 49 is the last row of the first page. Reaching it makes the list load the next page,
        // and waitFor polls until the adapter holds all 73.
        list.scrollToPosition(49);
        waitFor(() -> list.getAdapter().getItemCount() == 73);
        // swipe-to-refresh runs the search again from the first page
        list.scrollToPosition(0);
        // The scroll back to the top has to settle first, because SwipeRefreshLayout only starts a
        // refresh when its child cannot scroll further up.
        idle();
        SwipeRefreshLayout swipe = a.findViewById(R.id.mainScreen_swipeRefresh);
        // The drag runs from y 300 to 1500 in steps of 30 and sends 41 events: action 0 (down) at
        // 300, action 1 (up) at 1500, and action 2 (move) for the 39 between. That is a 1200 pixel
        // pull, which the next assertion shows is enough to start a refresh.
        for (int y = 300; y <= 1500; y += 30)
            swipe.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 300 ? 0 : y == 1500 ? 1 : 2, 100, y, 0));
        assertTrue(swipe.isRefreshing());
        // the spinner's animation, which Robolectric does not draw, would now call the listener
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // The refresh starts over from page one, so the count drops from 73 back to 50. waitFor
        // also tolerates a missing adapter while the reload runs.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 50);
        assertFalse(swipe.isRefreshing());

        // A query with no hits shows the empty view and hides the list.
        search(c, "zzzzqq");
        waitFor(() -> a.findViewById(R.id.search_emptyView).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());

        // Closing the search field brings back the home layout and hides the whole result area.
        a.findViewById(R.id.search_close_btn).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.included_layout_EBook).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.mainScreen_swipeRefresh).getVisibility());

        openSearch(a);
        search(c, "grimm");
        // With search open, the first back press only closes the search and clears the adapter.
        // The second back press finishes the activity.
        back(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.included_layout_EBook).getVisibility());
        assertNull(list.getAdapter());
        assertFalse(a.isFinishing());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void filterRunsTheSearchAgainWithItsClauses() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        openSearch(a);
        search(c, "film");
        // The filter button is shown once results are listed.
        View fab = a.findViewById(R.id.mainScreen_filter_fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        idle();
        // The filter is a framework DialogFragment, so it is looked up by tag through
        // getFragmentManager after idle has let the transaction run.
        Dialog d = ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag("fragment_search_filter")).getDialog();
        MaterialSpinner media = d.findViewById(R.id.spinner_mediaType);
        media.expand();
        media.getListView().performItemClick(null, 0, 0); // "All" is selected, so "Movies" comes first
        MaterialSpinner language = d.findViewById(R.id.spinner_language);
        language.expand();
        // Index 0 of the language list picks English, as the filter string below shows.
        language.getListView().performItemClick(null, 0, 0);
        ((TextView) d.findViewById(R.id.fragment_search_filter_Year_start)).setText("1950");
        ((TextView) d.findViewById(R.id.fragment_search_filter_Year_end)).setText("1955");
        // Set applies the choices, builds the filter clause from them and runs the search again.
        d.findViewById(R.id.fragmentDialog_set_btn).performClick();

        // ratings 0 to 5, the dialog's default, add no clause
        assertEquals(" AND mediatype:Movies AND language:English AND year:[1950 TO 1955]", a.getFilter());
        // The filtered search answers with five rows, and the first one, from 1951, falls inside
        // the chosen year range.
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 5);
        assertEquals("The Broken Sailor (1951)", text(list.getChildAt(0), R.id.recyclerView_Item_Title));
    }

    @Test
    public void concertFilterAsksForTheArchiveMediaTypeOfLiveMusic() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        openSearch(a);
        search(c, "Blue Lanterns");
        a.findViewById(R.id.mainScreen_filter_fab).performClick();
        idle();
        Dialog d = ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag("fragment_search_filter")).getDialog();
        MaterialSpinner media = d.findViewById(R.id.spinner_mediaType);
        media.expand();
        media.getListView().performItemClick(null, 7, 7); // "All" is left out of the open list
        assertEquals("Concert", media.getText().toString());
        ((TextView) d.findViewById(R.id.fragment_search_filter_Year_start)).setText("1988");
        ((TextView) d.findViewById(R.id.fragment_search_filter_Year_end)).setText("1988");
        d.findViewById(R.id.fragmentDialog_set_btn).performClick();

        // Equal start and end years give a single year:1988 clause instead of a range, and Concert
        // is sent as mediatype:etree rather than as its label.
        assertEquals(" AND mediatype:etree AND year:1988", a.getFilter());
        RecyclerView list = a.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() == 1);
        // Only the start of the title is checked.
        assertTrue(text(list.getChildAt(0), R.id.recyclerView_Item_Title).startsWith("The Blue Lanterns Live"));
    }

    @Test
    public void drawerItemsOpenTheirScreensAndDialogs() throws Exception {
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();

        // drawer() returns the intent a menu item started, or null when the item only showed a
        // dialog or started nothing.
        Intent info = drawer(a, R.id.navigation_app_info_id);
        // The started intent is fed to a real AppInformationActivity, whose version label and
        // developer link are then checked.
        Activity infoScreen = Robolectric.buildActivity(AppInformationActivity.class, info).setup().get();
        assertEquals("Version : 3.4.1(210030401)", ((TextView) infoScreen.findViewById(R.id.textView_app_version)).getText().toString());
        infoScreen.findViewById(R.id.textView_app_developer_social_github).performClick();
        assertEquals("https://github.com/", shadowOf(infoScreen).getNextStartedActivity().getDataString());

        Intent rate = drawer(a, R.id.navigation_rate_app_id);
        assertEquals(a.getString(R.string.app_download_url_google), rate.getDataString());
        // Rating targets the store app by package, with the store URL as the data.
        assertEquals("com.android.vending", rate.getPackage());
        ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the rate item starts nothing and shows the connection warning
        // instead.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(drawer(a, R.id.navigation_rate_app_id));
        AlertDialog offline = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.connection_error_warning), ((TextView) offline.findViewById(android.R.id.message)).getText().toString());
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick(); // Retry, still offline: asked again
        idle();
        // Retry checks the network again and, still offline, shows a new dialog rather than
        // reusing the old one. Its negative button then closes without starting anything.
        assertTrue(ShadowDialog.getLatestDialog() != offline && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertNull(shadowOf(a).getNextStartedActivity());

        // The share item starts a wrapper intent, and the send intent itself sits in its
        // EXTRA_INTENT.
        Intent share = drawer(a, R.id.navigation_share_id).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Open Resources", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(a.getString(R.string.app_download_url_google)));

        // Feedback starts no activity and shows the fragment_feedback dialog instead.
        assertNull(drawer(a, R.id.navigation_feedback_id));
        Dialog feedback = ((android.app.DialogFragment) a.getFragmentManager().findFragmentByTag("fragment_feedback")).getDialog();
        ((TextView) feedback.findViewById(R.id.fragment_feedback_subject)).setText("Too short");
        // "Too short" is 9 characters, one below the 10 the title needs, so sending is refused
        // with a toast.
        feedback.findViewById(R.id.fragmentDialog_send_btn).performClick();
        assertEquals("Title need at least 10 character long", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.fragment_feedback_subject)).setText("Search is slow");
        ((TextView) feedback.findViewById(R.id.fragment_feedback_body)).setText("Fourteen chars");
        // The 14 character subject now passes, but "Fourteen chars" is 14 characters, one short of
        // the 15 the description needs.
        feedback.findViewById(R.id.fragmentDialog_send_btn).performClick();
        assertEquals("Description need at least 15 character long", ShadowToast.getTextOfLatestToast());
        ((TextView) feedback.findViewById(R.id.fragment_feedback_body)).setText("Results take a minute.");
        // A 22 character description passes both checks, and the mail intent is started wrapped in
        // the same way as the share.
        feedback.findViewById(R.id.fragmentDialog_send_btn).performClick();
        Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("feedback@mail.example", mail.getData().getSchemeSpecificPart());
        assertEquals("Search is slow", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body starts with the description and carries type, model and app version lines. The
        // model varies by device, so only its label is checked.
        assertTrue(body, body.startsWith("Results take a minute.") && body.contains("Type:Report an issue")
                && body.contains("Model: ") && body.endsWith("App Version:3.4.1(210030401)"));

        // The remaining drawer items each start one activity directly.
        assertEquals(SettingsActivity.class.getName(), drawer(a, R.id.navigation_settings_id).getComponent().getClassName());
        assertEquals(DownloadManagementActivity.class.getName(), drawer(a, R.id.navigation_downloads_id).getComponent().getClassName());
        assertEquals(ItemsManagementActivity.class.getName(), drawer(a, R.id.navigation_bookmarks_id).getComponent().getClassName());
    }

    @Test
    public void feedbackDialogRestoredInANewProcessWarnsOfAShortTitle() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        drawer(c.get(), R.id.navigation_feedback_id);
        // a new process has none of the statics FragmentFeedback.getInstance set; the framework restores the dialog
        Field context = FragmentFeedback.class.getDeclaredField("mContext");
        context.setAccessible(true);
        context.set(null, null);
        // recreate() destroys and rebuilds the activity, and the framework restores the open
        // dialog from saved state. The title check therefore has to work without the static that
        // was cleared above.
        c.recreate();
        idle();
        Dialog feedback = ((android.app.DialogFragment) c.get().getFragmentManager().findFragmentByTag("fragment_feedback")).getDialog();
        ((TextView) feedback.findViewById(R.id.fragment_feedback_subject)).setText("Too short");
        feedback.findViewById(R.id.fragmentDialog_send_btn).performClick();
        assertEquals("Title need at least 10 character long", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the toolbar's search button, which opens the search field. */
    public static void openSearch(Activity a) {
        // The main looper is drained before the click so the toolbar item is ready, and after it
        // so the opened field's posted work has run.
        idle();
        a.findViewById(R.id.searchItem_id).performClick();
        idle();
    }

    /** Sends the search as the search field does, and waits for the stand-in's answer. */
    public static void search(ActivityController<MainActivity> c, String query) throws InterruptedException {
        // newIntent hands the running activity the same ACTION_SEARCH intent a submitted search
        // produces, so nothing is typed into the field.
        c.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, query));
        RecyclerView list = c.get().findViewById(R.id.recyclerView);
        // Queries of three characters or fewer are refused at once, so only longer ones wait. The
        // wait ends when the progress bar is gone and either a row or the empty view shows.
        if (query.length() > 3)
            waitFor(() -> c.get().findViewById(R.id.progressbar).getVisibility() != View.VISIBLE
                    && (list.getChildCount() > 0 || c.get().findViewById(R.id.search_emptyView).getVisibility() == View.VISIBLE));
    }

    public static void idle() {
        // Runs every task queued on the paused main looper, so posted UI work takes effect before
        // the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void back(Activity a) {
        // Both down and up are sent because Activity acts on the back key when it is released.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    private static Intent drawer(MainActivity a, int item) {
        ((NavigationView) a.findViewById(R.id.navigation_view)).getMenu().performIdentifierAction(item, 0);
        idle();
        // Returns the next started activity's intent, or null when none was started. Each call
        // takes the intent off the queue, so a later call will not see it again.
        return shadowOf(a).getNextStartedActivity();
    }

    private static View card(Activity a, int row, int i) {
        return ((RecyclerView) a.findViewById(row)).getChildAt(i);
    }

    private static Intent tap(MainActivity a, int row, int i) {
        card(a, row, i).performClick();
        return shadowOf(a).getNextStartedActivity();
    }

    private static int icon(View card) {
        // Robolectric records which resource a drawable was created from, and that id is compared
        // against R.drawable values.
        return shadowOf(((ImageView) card.findViewById(R.id.item_icon)).getDrawable()).getCreatedFromResId();
    }

    private static void assertRow(Activity a, int row, String... labels) {
        RecyclerView rv = a.findViewById(row);
        // Missing or extra cards fail on the count before any labels are compared.
        assertEquals(labels.length, rv.getChildCount());
        for (int i = 0; i < labels.length; i++)
            assertEquals(labels[i], text(rv.getChildAt(i), R.id.item_label));
    }

    private static void assertLibrary(Intent intent, String title, String collection, String type) {
        assertEquals(LibrariesActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(title, intent.getStringExtra("LIBRARY_TITLE"));
        assertEquals(collection, intent.getStringExtra("LIBRARY_COLLECTION"));
        assertEquals(type, intent.getStringExtra("REQUEST_TYPE"));
    }

    /** The next page's results are announced to the list as rows inserted after the first page. */
    @Test
    public void theNextPageIsInsertedAfterTheFirst() throws Exception {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        RecyclerView list = c.get().findViewById(R.id.recyclerView);
        openSearch(c.get());
        search(c, "film");
        // insertions is taken after the first page is shown, and its array is read once the second
        // page has arrived. The first entry holds 50 rows and the next 73 - 50 = 23.
        int[] inserted = insertions(list);
        list.scrollToPosition(49);
        waitFor(() -> list.getAdapter().getItemCount() == 73);
        assertEquals(50, inserted[0]);
        assertEquals(23, inserted[1]);
    }
}
