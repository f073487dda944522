package com.mindorks.placeholderview;

/**
 * Stand-in for SwipeDirectionalViewBinder of the PlaceHolderView library
 * (com.mindorks.placeholderview): a SwipeViewBinder that is also told the swipe direction. No view
 * in the app drives it.
 */
public abstract class SwipeDirectionalViewBinder<T, F extends SwipePlaceHolderView.FrameView, P extends SwipeDirectionalView.SwipeDirectionalOption, Q extends SwipeDecor> extends SwipeViewBinder<T, F, P, Q> {

    public SwipeDirectionalViewBinder(T resolver, int layoutId, boolean nullable) {
        super(resolver, layoutId, nullable);
    }

    protected abstract void bindSwipeTouch(float xStart, float yStart, float xCurrent, float yCurrent);

    protected abstract void bindSwipingDirection(SwipeDirection direction);

    protected abstract void bindSwipeInDirectional(SwipeDirection direction);

    protected abstract void bindSwipeOutDirectional(SwipeDirection direction);
}
