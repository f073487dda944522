/*
 * Helpers shared by the book screen tests: reading a TextView's text, forcing a layout pass on a
 * view that is not attached to a window, and opening BookDetailsActivity as a tap on a book card
 * would. open runs StandIn.start() and grants the storage permission before it builds the
 * activity, so both are in place during setup. It then blocks until the tabs show and at least two
 * fragments are attached.
 */
package tk.norroria.openresources.BookDetails;

import static org.robolectric.Shadows.shadowOf;
import static tk.norroria.openresources.StandIn.waitFor;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.test.core.app.ApplicationProvider;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import tk.norroria.openresources.R;
import tk.norroria.openresources.StandIn;

/** What the book screen tests share: waiting for the stand-in, laying out, opening a book. */
class Ui {

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * A fixed 480 by 800 size with EXACTLY specs lets a RecyclerView create child views for the
     * rows that fit.
     */
    static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 480, 800);
    }

    /** A tap on a book card, as BooksAdapter sends it, with the storage permission granted. */
    static ActivityController<BookDetailsActivity> open(String identifier, String type) throws InterruptedException {
        StandIn.start();
        shadowOf(ApplicationProvider.<android.app.Application>getApplicationContext())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), BookDetailsActivity.class)
                .putExtra("identifier", identifier).putExtra("books_type", type).putExtra("downloads", "1234");
        // setup() takes the activity through create, start and resume until it is visible.
        ActivityController<BookDetailsActivity> c = Robolectric.buildActivity(BookDetailsActivity.class, intent).setup();
        View tabs = c.get().findViewById(R.id.tab_layout_id);
        // waitFor polls until the tab layout is visible and at least two fragments are attached,
        // so callers can use the tabs at once.
        waitFor(() -> tabs.getVisibility() == View.VISIBLE && c.get().getSupportFragmentManager().getFragments().size() >= 2);
        return c;
    }
}
