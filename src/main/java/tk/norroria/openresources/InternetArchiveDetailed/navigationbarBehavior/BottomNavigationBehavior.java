/*
 * Slides a BottomNavigationView out of sight when nested content scrolls one way and back when it
 * scrolls the other, as a CoordinatorLayout behavior. CoordinatorLayout first asks
 * onStartNestedScroll whether to follow a scroll, then passes each pre-scroll delta to
 * onNestedPreScroll, which picks hide or show by its sign.
 */
package tk.norroria.openresources.InternetArchiveDetailed.navigationbarBehavior;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.google.android.material.bottomnavigation.BottomNavigationView;

@SuppressWarnings("unused")
public class BottomNavigationBehavior extends CoordinatorLayout.Behavior<BottomNavigationView> {

    /**
     * This two-argument form lets CoordinatorLayout create the behavior when a layout names it in
     * its layout_behavior attribute.
     */
    public BottomNavigationBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BottomNavigationBehavior() {
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent,
                                   @NonNull BottomNavigationView child, @NonNull View dependency) {
        return dependency instanceof FrameLayout;
    }

    @Override
    public void onNestedPreScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child, @NonNull View target, int dx, int dy, @NonNull int[] consumed) {
        // Negative dy brings the bar back and positive dy hides it, while zero changes nothing;
        // consumed is never filled, so the scrolling view still receives the whole delta.
        if (dy < 0) {
            showBottomNavigationView(child);
        } else if (dy > 0) {
            hideBottomNavigationView(child);
        }
    }

    private void hideBottomNavigationView(BottomNavigationView view) {
        // Shifting down by the view's own height, e.g. 56 pixels for a 56-pixel bar, moves a bar
        // laid out at the bottom edge just below it.
        view.animate().translationY(view.getHeight());
        Log.i(BottomNavigationBehavior.class.getSimpleName(), "Height: " + view.getHeight());
    }

    private void showBottomNavigationView(BottomNavigationView view) {
        view.animate().translationY(0);
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull BottomNavigationView child, @NonNull View directTargetChild, @NonNull View target, int axes) {
        // Exact equality refuses a scroll that reports both axes at once, as well as a purely
        // horizontal one.
        return axes == ViewCompat.SCROLL_AXIS_VERTICAL;
    }
}
