package com.mindorks.placeholderview;

/**
 * Stand-in for SwipeViewBinder of the PlaceHolderView library (com.mindorks.placeholderview):
 * the binder base class for swipe cards, with the swipe steps its subclasses fill in. Nothing in
 * the app shows swipe cards, so no view drives these steps.
 */
public abstract class SwipeViewBinder<T, F extends SwipePlaceHolderView.FrameView, P extends SwipePlaceHolderView.SwipeOption, Q extends SwipeDecor> extends ViewBinder<T, F> {

    public SwipeViewBinder(T resolver, int layoutId, boolean nullable) {
        super(resolver, layoutId, nullable);
    }

    protected abstract void bindSwipeInState();

    protected abstract void bindSwipeCancelState();

    protected abstract void bindSwipeOutState();

    protected abstract void bindSwipeIn(T resolver);

    protected abstract void bindSwipeOut(T resolver);

    protected abstract void bindSwipeHead(T resolver);

    protected abstract void bindSwipeView(F view);
}
