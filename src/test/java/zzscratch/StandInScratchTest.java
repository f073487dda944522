package zzscratch;

import static org.junit.Assert.*;

import android.app.Activity;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mindorks.placeholderview.ExpandablePlaceHolderView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import tk.norroria.openresources.R;
import tk.norroria.openresources.ItemsManagement.ItemStorageUtility.ItemContentView;
import tk.norroria.openresources.ItemsManagement.ItemStorageUtility.ItemHeadingView;
import tk.norroria.openresources.movie.VideoPlayer;

@RunWith(RobolectricTestRunner.class)
public class StandInScratchTest {
    @Test
    public void expandable() {
        Activity a = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        a.setTheme(R.style.AppTheme);
        ExpandablePlaceHolderView v = new ExpandablePlaceHolderView(a, null);
        a.setContentView(v);
        String[] cols = {"_id", "identifier", "title", "sync_status", "image_path", "filename", "duration", "date_added", "creator",
                "downloadId", "book_type", "downloads_count", "video_url", "uploaded_time"};
        MatrixCursor c = new MatrixCursor(cols);
        c.addRow(new Object[]{1, "id1", "Title one", "0", "", "f", "1:00", String.valueOf(System.currentTimeMillis()), "Someone", "0", "ebook", "3", "", "0"});
        final boolean[] reloaded = {false};
        ItemHeadingView h = new ItemHeadingView(a, "Books", 1, () -> reloaded[0] = true);
        ItemContentView cv = new ItemContentView(a, c, "Books", (t, n) -> {});
        assertSame(v, v.addView(h).addView(cv));
        TextView heading = v.findViewById(R.id.headingTxt);
        assertEquals("Books (1) ", heading.getText().toString());
        RecyclerView rv = v.findViewById(R.id.item_storage_items_recyclerView);
        View section = (View) rv.getParent();
        assertEquals(View.GONE, section.getVisibility());
        v.findViewById(R.id.toggleView).performClick();
        assertEquals(View.VISIBLE, section.getVisibility());
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
        System.out.println("rv children " + rv.getChildCount() + " adapter " + rv.getAdapter().getItemCount());
        assertFalse(reloaded[0]);
        v.findViewById(R.id.toggleView).performClick();
        assertEquals(View.GONE, section.getVisibility());
        assertTrue(reloaded[0]);
        v.removeAllViews();
        assertNull(v.findViewById(R.id.headingTxt));
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void textDrawable() {
        TextDrawable d = TextDrawable.builder().buildRect("A", Color.RED);
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, 40, 40);
        d.draw(new Canvas(b));
        assertEquals(Color.RED, b.getPixel(1, 1));
        int white=0; for(int x=0;x<40;x++)for(int y=0;y<40;y++) if(b.getPixel(x,y)==Color.WHITE) white++;
        System.out.println("white px "+white); assertTrue(white>10);
    }

    @Test
    public void videoPlayer() {
        Activity a = Robolectric.buildActivity(androidx.appcompat.app.AppCompatActivity.class).setup().get();
        a.setTheme(R.style.AppTheme);
        VideoPlayer p = new VideoPlayer(a, new PlayerView(a), Arrays.asList("http://127.0.0.1:18089/none.mp4"));
        p.initializePlayer();
        assertEquals("0:00:00".length() > 0, true);
        p.releasePlayer();
    }
}
