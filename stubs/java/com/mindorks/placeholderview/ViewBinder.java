package com.mindorks.placeholderview;

import android.view.View;

/**
 * Stand-in for ViewBinder of the PlaceHolderView library (com.mindorks.placeholderview), which the
 * package registry does not serve. Holds the object a binder binds (its resolver), the layout it
 * inflates and the nullable flag; subclasses fill in the bind steps.
 */
public abstract class ViewBinder<T, V extends View> {

    private T mResolver;
    private T mAnimationResolver;
    private final int mLayoutId;
    private final boolean mNullable;

    public ViewBinder(T resolver, int layoutId, boolean nullable) {
        mResolver = resolver;
        mLayoutId = layoutId;
        mNullable = nullable;
    }

    int getLayoutId() {
        return mLayoutId;
    }

    protected T getResolver() {
        return mResolver;
    }

    protected void setResolver(T resolver) {
        mResolver = resolver;
    }

    protected void setAnimationResolver(T animationResolver) {
        mAnimationResolver = animationResolver;
    }

    protected boolean isNullable() {
        return mNullable;
    }

    protected abstract void resolveView(T resolver);

    protected abstract void recycleView();

    protected abstract void bindViews(T resolver, V view);

    protected abstract void bindClick(T resolver, V view);

    protected abstract void bindLongClick(T resolver, V view);

    protected abstract void bindViewPosition(T resolver, int position);

    protected abstract void unbind();
}
