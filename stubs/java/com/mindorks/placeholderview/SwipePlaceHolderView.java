package com.mindorks.placeholderview;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * Stand-in for SwipePlaceHolderView of the PlaceHolderView library (com.mindorks.placeholderview).
 * Only its nested types are used, as type arguments of the swipe binders.
 */
public class SwipePlaceHolderView {

    /** The frame a swipe card is inflated into. */
    public static class FrameView extends FrameLayout {
        public FrameView(Context context) {
            super(context);
        }
    }

    /** Options of a swipe card. */
    public static class SwipeOption {
    }
}
