package com.mindorks.placeholderview;

/**
 * Stand-in for LoadMoreCallbackBinder of the PlaceHolderView library
 * (com.mindorks.placeholderview): a binder that is told when more items are wanted.
 */
public interface LoadMoreCallbackBinder<T> {
    void bindLoadMore(T resolver);
}
