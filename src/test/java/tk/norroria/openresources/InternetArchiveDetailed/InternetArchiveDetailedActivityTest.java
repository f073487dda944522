/*
 * Runs the Internet Archive details screen under Robolectric and checks what it shows. A search on
 * the main screen, or an intent carrying an "identifier" extra, starts
 * InternetArchiveDetailedActivity. Each test waits for its views to fill, then checks the
 * description fields, the Media tab's file rows and the Comments tab's reviews. The first test
 * answers the storage permission request by hand. The others grant the permission before building
 * the activity. The details, tab and open helpers each wait on the main looper or a view
 * condition, so a test reads a view only after it has been filled.
 */
package tk.norroria.openresources.InternetArchiveDetailed;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import tk.norroria.openresources.BookDetails.BookDetailsActivity;
import tk.norroria.openresources.BookDetails.BooksUtility;
import tk.norroria.openresources.R;
import tk.norroria.openresources.StandIn;
import tk.norroria.openresources.main.MainActivity;
import tk.norroria.openresources.movie.MovieWatchingActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tk.norroria.openresources.main.MainActivityTest.idle;
import static tk.norroria.openresources.main.MainActivityTest.search;
import static tk.norroria.openresources.main.MainActivityTest.text;
import static tk.norroria.openresources.StandIn.waitFor;

/**
 * The fixed 1000dp by 2000dp screen gives the lists room to lay out the rows that getChildAt
 * reads. A RecyclerView creates child views only for rows that fit on screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h2000dp")
public class InternetArchiveDetailedActivityTest {

    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Runs once for the whole class, before any test, so every test sees the same StandIn.
     */
    @BeforeClass
    public static void server() {
        StandIn.start();
    }

    @Test
    public void aTappedResultShowsItsDetailsFilesAndReviews() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the search is typed.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        search(main, "grimm");
        ((RecyclerView) main.get().findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        // Builds the details screen from the exact intent the tapped row started, so it gets the
        // same extras a real launch would.
        InternetArchiveDetailedActivity d = Robolectric.buildActivity(InternetArchiveDetailedActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup().get();
        // the storage permission is asked for first; once granted the details load
        assertEquals(STORAGE, shadowOf(d).getLastRequestedPermission().requestedPermissions[0]);
        // Robolectric does not answer permission requests on its own, so the grant is recorded on
        // the application and then delivered to the activity by hand.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        d.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        View screen = d.getWindow().getDecorView();
        // The details load asynchronously, so the test polls until the topic view exists before
        // reading any field.
        waitFor(() -> d.findViewById(R.id.detailed_fragment_topic) != null);

        // The expected title keeps the first 27 characters of the item's title and ends in "...".
        assertEquals("Grimms' Fairy Tales (versio...", d.getSupportActionBar().getTitle());
        // List fields are shown joined with "; ", and a separator also follows the last entry.
        assertEquals("librivox; audiobook; ", text(screen, R.id.detailed_fragment_topic));
        assertEquals("librivoxaudio; audio_bookspoetry; ", text(screen, R.id.detailed_fragment_collection));
        assertEquals("librivox-import@example.org", text(screen, R.id.detailed_fragment_uploader));
        assertEquals("LibriVox volunteers bring you a recording of Grimms' Fairy Tales. Read in English.",
                text(screen, R.id.detailed_fragment_description).trim());
        assertEquals("6", text(screen, R.id.detailed_fragment_file_count));
        assertEquals("16KB", text(screen, R.id.detailed_fragment_file_size));
        assertEquals("Grimm, Jacob; Grimm, Wilhelm; ", text(screen, R.id.detailed_fragment_creator));
        // The curation line ends in an age in years, matched as \d+y, so the assertion does not
        // depend on today's date.
        assertTrue(text(screen, R.id.detailed_fragment_curation).matches("checked for malware by validator@archive.org, \\d+y"));

        RecyclerView files = tab(d, R.id.menu_navigation_bar_media);
        // The expected 7 is the "Download all" header plus the 6 files counted on the description
        // tab.
        assertEquals(7, files.getAdapter().getItemCount());
        assertEquals("Download all", text(files.getChildAt(0), R.id.media_fragment_download_all_label));
        // Row 0 is the header, so the first file is at index 1.
        View first = files.getChildAt(1);
        assertEquals("grimms_fairy_tales_01_grimm_64kb.mp3", text(first, R.id.media_fragment_file_name));
        assertEquals("3KB", text(first, R.id.media_fragment_file_size));
        // The music icon is checked by the drawable resource it was created from, because
        // drawables cannot be compared by content.
        assertEquals(R.drawable.ic_file_music, shadowOf(((ImageView) first.findViewById(R.id.media_fragment_file_icon)).getDrawable()).getCreatedFromResId());

        View review = tab(d, R.id.menu_navigation_bar_comments).getChildAt(0);
        assertEquals("@quietlistener", text(review, R.id.review_fragment_reviewer));
        assertEquals("Worth a look", text(review, R.id.review_fragment_subject));
        assertEquals("Interesting piece of history, if a little slow.", text(review, R.id.review_fragment_body));
        assertEquals("2013-08-25 09:43:06", text(review, R.id.review_fragment_date));
        // The rating is drawn as one child view per star, so 4 children means four stars.
        assertEquals(4, ((LinearLayout) review.findViewById(R.id.review_fragment_stars)).getChildCount());
    }

    @Test
    public void theMediaTabOpensVideosBooksAndAudio() throws Exception {
        // Granting before the activity is built lets the details load without going through the
        // permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // A video file opens the movie player and passes on the item's identifier together with a
        // "class" extra.
        Intent video = open("MerryProfessor1936", "MerryProfessor1936.avi");
        assertEquals(MovieWatchingActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("MerryProfessor1936", video.getStringExtra("identifier"));
        assertEquals("class_B_films", video.getStringExtra("class"));
        // The same item opens its PDF as "cbook" and its EPUB as "ebook" in BookDetailsActivity.
        assertBook(open("ahistoryofagricultur09harv", "ahistoryofagricultur09harv.pdf"), "ahistoryofagricultur09harv", "cbook");
        assertBook(open("ahistoryofagricultur09harv", "ahistoryofagricultur09harv.epub"), "ahistoryofagricultur09harv", "ebook");
        // An MP3 opens as an "abook" and also carries the IS_RADIO_FILES flag.
        Intent audio = open("aesops_fables_0508_librivox", "aesops_fables_01_aesop_64kb.mp3");
        assertBook(audio, "aesops_fables_0508_librivox", "abook");
        assertTrue(audio.getBooleanExtra(BooksUtility.IS_RADIO_FILES, false));
    }

    /** A list of three or more keeps its middle entries whole. */
    @Test
    public void aListOfThreeSubjectsShowsEachWhole() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        InternetArchiveDetailedActivity d = Robolectric.buildActivity(InternetArchiveDetailedActivity.class,
                new Intent().putExtra("identifier", "BLOOMBERG_20190309_050000_Markets_Today")).setup().get();
        waitFor(() -> d.findViewById(R.id.detailed_fragment_topic) != null);
        assertEquals("markets today; bloomberg; news; ", text(d.getWindow().getDecorView(), R.id.detailed_fragment_topic));
    }

    /** Recreated, as after a rotation, the screen loads its item again; each item's Media tab keeps its own files. */
    @Test
    public void aRecreatedScreenAndAReopenedMediaTabKeepTheirItem() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        ActivityController<InternetArchiveDetailedActivity> c = details("MerryProfessor1936");
        // recreate() destroys the activity and builds a new one, as a rotation does. The details
        // must load again before the navigation becomes visible.
        c.recreate();
        waitFor(() -> c.get().findViewById(R.id.navigation).getVisibility() == View.VISIBLE);
        assertEquals("The Merry Professor (1936)", c.get().getSupportActionBar().getTitle());

        tab(c.get(), R.id.menu_navigation_bar_media);
        // Opening a second item's Media tab in between checks that each screen's file list stays
        // its own.
        tab(details("aesops_fables_0508_librivox").get(), R.id.menu_navigation_bar_media);
        c.get().findViewById(R.id.menu_navigation_bar_description).performClick();
        // Runs the main looper's pending tasks so the tab switch finishes before the Media tab is
        // opened again.
        idle();
        RecyclerView files = tab(c.get(), R.id.menu_navigation_bar_media);
        assertEquals("MerryProfessor1936.avi", text(files.getChildAt(1), R.id.media_fragment_file_name));
    }

    /** Starts the item's details screen and waits for its details. */
    private static ActivityController<InternetArchiveDetailedActivity> details(String identifier) throws InterruptedException {
        ActivityController<InternetArchiveDetailedActivity> c = Robolectric.buildActivity(InternetArchiveDetailedActivity.class,
                new Intent().putExtra("identifier", identifier)).setup();
        // The navigation bar becoming visible is used as the sign that the item's details have
        // arrived.
        waitFor(() -> c.get().findViewById(R.id.navigation).getVisibility() == View.VISIBLE);
        return c;
    }

    /** Opens the item's Media tab and taps the open button of the named file. */
    private static Intent open(String identifier, String file) throws InterruptedException {
        InternetArchiveDetailedActivity d = details(identifier).get();
        RecyclerView files = tab(d, R.id.menu_navigation_bar_media);
        // Starts at 1 to skip the "Download all" header. If no row has the name, nothing is
        // clicked and the returned intent is null.
        for (int i = 1; i < files.getChildCount(); i++)
            if (text(files.getChildAt(i), R.id.media_fragment_file_name).equals(file))
                files.getChildAt(i).findViewById(R.id.media_fragment_file_open_btn).performClick();
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call sees
        // only the newest launch.
        return shadowOf(d).getNextStartedActivity();
    }

    /**
     * Both tabs show their rows in a view with the id fragment_recyclerView. Looking it up after
     * the click and idle() finds whichever tab's list is showing, and the wait covers rows that
     * load later.
     */
    private static RecyclerView tab(InternetArchiveDetailedActivity d, int item) throws InterruptedException {
        d.findViewById(item).performClick();
        idle();
        RecyclerView list = d.findViewById(R.id.fragment_recyclerView);
        waitFor(() -> list.getChildCount() > 0);
        return list;
    }

    private static void assertBook(Intent intent, String identifier, String type) {
        assertEquals(BookDetailsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(identifier, intent.getStringExtra("identifier"));
        assertEquals(type, intent.getStringExtra("books_type"));
    }
}
