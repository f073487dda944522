package tk.norroria.openresources;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start, as the app's host here runs it: the stand-in server from stubs/server, the setting
 * "openresources.server" pointed at it, and the manifest's launcher activity (with the manifest's
 * application, App) built under Robolectric. It prints what the first screen shows: the four
 * rows of cards and each card's label. Run: mvn -B -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h800dp")
public class Start {

    @Test
    public void start() throws Exception {
        if (System.getProperty("openresources.server") == null)
            System.setProperty("openresources.server", "http://127.0.0.1:18089");
        StandIn.start();
        Context app = ApplicationProvider.getApplicationContext();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        shadowOf(activity.getMainLooper()).idle();

        System.out.println(app.getString(R.string.app_name) + " (" + app.getClass().getSimpleName() + ", "
                + launcher.getSimpleName() + ", server " + System.getProperty("openresources.server") + ")");
        int[] rows = {R.id.layout_container_tv_movies, R.id.layout_container_books,
                R.id.layout_container_radio_concert, R.id.layout_container_library};
        for (int id : rows) {
            RecyclerView row = activity.findViewById(id);
            StringBuilder line = new StringBuilder(activity.getResources().getResourceEntryName(id) + ":");
            for (int i = 0; i < row.getChildCount(); i++)
                line.append(i == 0 ? " " : " | ").append(((TextView) row.getChildAt(i).findViewById(R.id.item_label)).getText());
            System.out.println(line);
        }
    }
}
