package tk.norroria.openresources;

import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.ArchiveStandIn;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-in web server (stubs/server/ArchiveStandIn) on the port of the
 * "openresources.server" setting, which the build sets for the tests.
 */
public class StandIn {

    public static void start() {
        ArchiveStandIn.start(URI.create(System.getProperty("openresources.server")).getPort());
    }

    /**
     * Idles the main looper, moving its clock on, until the condition holds: the app's AsyncTasks
     * read the stand-in on their own threads.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(done.getAsBoolean());
    }

    /** Keeps the start and count of the latest rows inserted into the list's adapter. */
    public static int[] insertions(RecyclerView list) {
        int[] inserted = new int[2];
        list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                inserted[0] = start;
                inserted[1] = count;
            }
        });
        return inserted;
    }
}
