package com.mindorks.placeholderview;

/**
 * Stand-in for SwipeDecor of the PlaceHolderView library (com.mindorks.placeholderview). The app
 * only names the type as a type argument of the swipe binders.
 */
public class SwipeDecor {
}
