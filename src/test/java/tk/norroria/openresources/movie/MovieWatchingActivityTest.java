/*
 * Opens MovieWatchingActivity under Robolectric with the intents a film card and a news card would
 * send, then checks the details shown and the file its ExoPlayer plays. StandIn is started before
 * each test, and expected URLs are built from the openresources.server system property, so the
 * activity must fetch from that same address. Details and media load in the background, so waitFor
 * polls until a player exists or the status line shows. A film with nothing playable leaves the
 * player unset and shows a status message instead.
 */
package tk.norroria.openresources.movie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static tk.norroria.openresources.StandIn.waitFor;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import tk.norroria.openresources.News.dataStructure.NewsCard;
import tk.norroria.openresources.R;
import tk.norroria.openresources.StandIn;
import tk.norroria.openresources.helper.fetchUtility.NewsFetch;

@RunWith(RobolectricTestRunner.class)
public class MovieWatchingActivityTest {

    /**
     * Read once when the class loads. If the property is unset this is null, and the expected URLs
     * below would then start with "null".
     */
    private static final String SERVER = System.getProperty("openresources.server");

    @Before
    public void startServer() {
        StandIn.start();
    }

    /** The intent a film card of a film grid sends (TabLayoutAdapter). */
    private static Intent filmIntent(String identifier) {
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MovieWatchingActivity.class);
        intent.putExtra("identifier", identifier);
        intent.putExtra("uploaded_time", "12 years ago");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The class extra tells films from news items. A news intent carries class_A_news and adds
        // a video extra instead.
        intent.putExtra("class", "class_B_films");
        return intent;
    }

    private static String text(MovieWatchingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String playing(PlayerView playerView) {
        // Reads the uri of the media item loaded in the player. Callers wait for the player to
        // exist before calling this.
        return playerView.getPlayer().getCurrentMediaItem().playbackProperties.uri.toString();
    }

    @Test
    public void filmFromAGridShowsItsDetailsAndPlaysItsFile() throws Exception {
        ActivityController<MovieWatchingActivity> controller =
                Robolectric.buildActivity(MovieWatchingActivity.class, filmIntent("MerryProfessor1936")).setup();
        MovieWatchingActivity a = controller.get();
        PlayerView playerView = a.findViewById(R.id.movie_player_view);
        // Polls until a player is attached, and only then are the title, details and reviews read.
        waitFor(() -> playerView.getPlayer() != null);

        assertEquals("The Merry Professor (1936)", text(a, R.id.movie_title));
        assertTrue(text(a, R.id.movie_details).contains("Mack Sennett Comedies"));
        assertTrue(text(a, R.id.movie_reviews).contains("Good but incomplete"));
        assertEquals(SERVER + "/download/MerryProfessor1936/MerryProfessor1936.mp4", playing(playerView));

        // hidden: the player is released; shown again: a new one plays the same file
        Player first = playerView.getPlayer();
        controller.pause().stop().start();
        assertNotSame(first, playerView.getPlayer());
        assertEquals(SERVER + "/download/MerryProfessor1936/MerryProfessor1936.mp4", playing(playerView));
    }

    @Test
    public void newsItemFromTheListShowsItsDetailsAndPlaysTheClip() throws Exception {
        // The first card NewsFetch returns supplies the video URL, identifier and upload time, so
        // the intent matches what the list would send for that card.
        NewsCard card = new NewsFetch(ApplicationProvider.getApplicationContext(), 1, 1)
                .getNewsSummaryDataFromJson().get(0);
        // the intent a card of the news list sends (NewsAdapter)
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), MovieWatchingActivity.class);
        intent.putExtra("video", card.getVideoUrl());
        intent.putExtra("class", "class_A_news");
        intent.putExtra("identifier", card.getIdentifier());
        intent.putExtra("uploaded_time", card.getUploaded_Time());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        MovieWatchingActivity a = Robolectric.buildActivity(MovieWatchingActivity.class, intent).setup().get();
        PlayerView playerView = a.findViewById(R.id.movie_player_view);
        waitFor(() -> playerView.getPlayer() != null);

        assertEquals("Newsroom Live", text(a, R.id.movie_title));
        assertTrue(text(a, R.id.movie_details).contains("Comcast Cable"));
        assertTrue(text(a, R.id.movie_description).contains("heavy rain"));
        // A news item plays the video URL from its card, not a download path built from the
        // identifier as a film does.
        assertEquals(card.getVideoUrl(), playing(playerView));
    }

    @Test
    public void filmWithNoPlayableFileSaysThereIsNothingToPlay() throws Exception {
        MovieWatchingActivity a = Robolectric.buildActivity(MovieWatchingActivity.class,
                filmIntent("Howsteelismade1954")).setup().get();
        TextView status = a.findViewById(R.id.movie_status);
        // The status line becomes visible once no playable file is found, so waiting on it marks
        // the end of loading.
        waitFor(() -> status.getVisibility() == View.VISIBLE);

        assertEquals(a.getString(R.string.watch_nothing_to_play), status.getText().toString());
        // Details still load even though nothing plays: the title is filled and no player is
        // created.
        assertTrue(text(a, R.id.movie_title).length() > 0);
        assertNull(((PlayerView) a.findViewById(R.id.movie_player_view)).getPlayer());
    }
}
