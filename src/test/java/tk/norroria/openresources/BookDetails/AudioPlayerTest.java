/*
 * Robolectric tests of the book details screen's audio player. A click on the action button opens
 * a two-page pager: page 0 has play, pause, next and previous controls, and page 1 lists the
 * chapters. Before the screen opens, ShadowMediaPlayer is given each chapter URL's duration, or an
 * IOException. The EMULATE property makes player calls in a wrong state behave as on a device, and
 * lenientPlayers clears it after each test. slowStream holds the AsyncTask queue so that clicks
 * land while a chapter is still loading. letGo releases that queue and drains it, and settled
 * waits for dialogs to close before it reads the play icon.
 */
package tk.norroria.openresources.BookDetails;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static tk.norroria.openresources.BookDetails.Ui.layout;
import static tk.norroria.openresources.BookDetails.Ui.text;
import static tk.norroria.openresources.StandIn.waitFor;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import tk.norroria.openresources.R;

@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    /**
     * Item identifier that the chapter URLs below are built from, so they match what the player
     * requests.
     */
    private static final String ID = "adventures_of_sherlock_h_0812_librivox";

    @After
    public void lenientPlayers() {
        // System properties outlive a test in the same JVM, so without this the EMULATE behaviour
        // would carry into tests that never set it.
        System.clearProperty("robolectric.shadowMediaPlayer.invalidStateBehavior");
    }

    /** Waits until no "Buffering..." dialog shows, then returns the Playing tab's play button icon. */
    static int settled(View playing) throws InterruptedException {
        // Any dialog that is still showing keeps this waiting, not only the buffering one.
        waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        // getCreatedFromResId gives the resource id the icon was created from, so the result
        // compares directly with R.drawable.ic_play or ic_pause.
        return shadowOf(((ImageView) playing.findViewById(R.id.action_play)).getDrawable()).getCreatedFromResId();
    }

    /** The playlist streamed from the stand-in: play while buffering, pause, next, Contents taps. */
    @Test
    public void playlistPlayPauseNextAndContents() throws Exception {
        // MediaPlayer refuses calls in the wrong state, as on a device; each 64kb chapter lasts i minutes
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        // The %d takes the chapter number, so chapter 1 becomes ..._01_doyle_64kb.mp3.
        // ShadowMediaPlayer only finds media info for a URL that matches exactly.
        String stream = System.getProperty("openresources.server") + "/download/" + ID + "/adventures_of_sherlock_h_0%d_doyle_64kb.mp3";
        // MediaInfo(duration, preparation delay): chapter 1 gets 60000 ms, shown as "01:00", and
        // chapter 2 gets 120000 ms, shown as "02:00".
        for (int i = 1; i <= 2; i++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(String.format(stream, i)), new ShadowMediaPlayer.MediaInfo(i * 60000, 0));
        // Setting chapter 3 as the data source throws this exception, so that chapter never
        // prepares.
        ShadowMediaPlayer.addException(DataSource.toDataSource(String.format(stream, 3)), new IOException("stream not found"));
        BookDetailsActivity a = Ui.open(ID, "abook").get();

        CountDownLatch slowStream = new CountDownLatch(1);
        // AsyncTask.execute uses the serial executor, so every task queued after this blocker
        // waits until the latch counts down.
        AsyncTask.execute(() -> {
            try {
                slowStream.await();
            } catch (InterruptedException ignored) {
            }
        });
        a.findViewById(R.id.book_details_action_button).performClick();
        // Runs the work posted to the main looper, so the player fragments exist and have views
        // before they are looked up below.
        shadowOf(Looper.getMainLooper()).idle();
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>"; position 0
        // is the Playing page.
        View playing = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.audio_viewpager_id + ":0").getView();
        assertEquals("01 - Chapter 1", text(playing, R.id.fileTitle));
        // The chapter load is still held, so the player has to keep this play request and act on
        // it once the chapter is ready.
        playing.findViewById(R.id.action_play).performClick(); // while the first chapter buffers
        // Nothing drains the queue here; settled polls until the buffering dialog has gone.
        slowStream.countDown();
        assertEquals(R.drawable.ic_pause, settled(playing));
        assertEquals("01:00", text(playing, R.id.time));

        playing.findViewById(R.id.action_play).performClick();
        assertEquals(R.drawable.ic_play, settled(playing));
        // Next pressed while paused still starts chapter 2, so the icon turns to pause again.
        playing.findViewById(R.id.action_next).performClick();
        assertEquals(R.drawable.ic_pause, settled(playing));
        assertEquals("02 - Chapter 2", text(playing, R.id.fileTitle));
        assertEquals("02:00", text(playing, R.id.time));

        RecyclerView contents = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.audio_viewpager_id + ":1")
                .getView().findViewById(R.id.fragment_audio_player_content_recyclerView);
        layout(contents);
        // The list has three rows although only chapters 1 and 2 have media info, so its rows come
        // from the item's files, not from the player.
        assertEquals(3, contents.getAdapter().getItemCount());
        View first = contents.getChildAt(0);
        // The row shows the length listed in the item's data, which differs from the 60000 ms the
        // player reports for the same chapter.
        assertEquals("26:03", text(first, R.id.fragment_audio_book_player_time));
        first.findViewById(R.id.fragment_audio_book_player_layout).performClick();
        assertEquals(R.drawable.ic_pause, settled(playing));
        assertEquals("01:00", text(playing, R.id.time));
        // a chapter whose stream fails is not shown as playing
        contents.getChildAt(2).findViewById(R.id.fragment_audio_book_player_layout).performClick();
        // Setting chapter 3 as the source throws, so the title moves to chapter 3 but the icon
        // stays ic_play.
        assertEquals(R.drawable.ic_play, settled(playing));
        assertEquals("03 - Chapter 3", text(playing, R.id.fileTitle));
    }

    /** Holds the AsyncTasks' queue, as a slow stream does, until the latch is counted down. */
    static CountDownLatch slowStream() {
        CountDownLatch slow = new CountDownLatch(1);
        // This blocker has to be the first task queued, so that the loads queued after it stay
        // held.
        AsyncTask.execute(() -> {
            try {
                slow.await();
            } catch (InterruptedException ignored) {
            }
        });
        return slow;
    }

    /** Lets the held queue go, waits until all its tasks have run, then handles their results. */
    static void letGo(CountDownLatch slow) throws InterruptedException {
        slow.countDown();
        // The executor is serial, so this task runs only after every earlier task; once ran
        // reaches zero, the whole queue has finished.
        CountDownLatch ran = new CountDownLatch(1);
        AsyncTask.execute(ran::countDown);
        ran.await();
        // Delivers the results those tasks posted to the main thread, so the player sees each
        // chapter as prepared.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Play, pause and chapter choices pressed while a chapter buffers, after its "Buffering..."
     * dialog was sent away with back; then the Playing page's view goes while its fragment stays,
     * and the screen is left.
     */
    @Test
    public void choicesWhileBufferingAndLeaving() throws Exception {
        System.setProperty("robolectric.shadowMediaPlayer.invalidStateBehavior", "EMULATE");
        String stream = System.getProperty("openresources.server") + "/download/" + ID + "/adventures_of_sherlock_h_0%d_doyle_64kb.mp3";
        for (int i = 1; i <= 2; i++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(String.format(stream, i)), new ShadowMediaPlayer.MediaInfo(i * 60000, 0));
        // The controller is kept so the test can pause, stop and destroy the activity at the end.
        ActivityController<BookDetailsActivity> c = Ui.open(ID, "abook");
        BookDetailsActivity a = c.get();
        CountDownLatch slow = slowStream();
        a.findViewById(R.id.book_details_action_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment player = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.audio_viewpager_id + ":0");
        View playing = player.getView();
        // Cancelling acts like back on the buffering dialog, which leaves chapter 1 still loading
        // with no dialog on screen.
        ShadowDialog.getLatestDialog().cancel();
        playing.findViewById(R.id.action_play).performClick();
        letGo(slow);
        assertEquals(R.drawable.ic_pause, settled(playing));
        assertEquals("01:00", text(playing, R.id.time));

        playing.findViewById(R.id.action_play).performClick(); // pause
        // A fresh blocker is needed because letGo released the last one; chapter 2's load queues
        // behind it.
        slow = slowStream();
        playing.findViewById(R.id.action_next).performClick();
        // Play is then pressed while chapter 2 loads with its dialog gone, which tests resuming
        // from pause during a load.
        ShadowDialog.getLatestDialog().cancel();
        playing.findViewById(R.id.action_play).performClick();
        letGo(slow);
        assertEquals(R.drawable.ic_pause, settled(playing));
        assertEquals("02:00", text(playing, R.id.time));

        slow = slowStream();
        // Previous and then next, both while loading: the last choice wins, so chapter 2 ends up
        // playing.
        playing.findViewById(R.id.action_previous).performClick();
        ShadowDialog.getLatestDialog().cancel();
        playing.findViewById(R.id.action_next).performClick();
        letGo(slow);
        assertEquals(R.drawable.ic_pause, settled(playing));
        assertEquals("02 - Chapter 2", text(playing, R.id.fileTitle));
        assertEquals("02:00", text(playing, R.id.time));

        // detach destroys the Playing page's view but keeps its fragment in the manager, so
        // callbacks may still arrive for a fragment with no view.
        a.getSupportFragmentManager().beginTransaction().detach(player).commitNow();
        // Moving the looper clock ahead by a second lets delayed posts, such as time updates, run
        // against the detached page and then against the destroyed activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        c.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
