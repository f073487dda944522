package com.mindorks.placeholderview;

/**
 * Stand-in for SwipeDirectionalView of the PlaceHolderView library (com.mindorks.placeholderview).
 * Only its nested option type is used, as a type argument of SwipeDirectionalViewBinder.
 */
public class SwipeDirectionalView {

    /** Options of a directional swipe card. */
    public static class SwipeDirectionalOption extends SwipePlaceHolderView.SwipeOption {
    }
}
