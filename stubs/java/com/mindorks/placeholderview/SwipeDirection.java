package com.mindorks.placeholderview;

/**
 * Stand-in for SwipeDirection of the PlaceHolderView library (com.mindorks.placeholderview). The
 * app only names the type in binder signatures and never reads a value.
 */
public enum SwipeDirection {
}
