package com.mindorks.placeholderview;

import android.view.View;

/**
 * Stand-in for ExpandableViewBinder of the PlaceHolderView library (com.mindorks.placeholderview).
 * A parent binder heads a section; expand() and collapse() show or hide the section through the
 * ExpandablePlaceHolderView holding it, then pass the change on with bindExpand/bindCollapse.
 * The isSingleTop flag is accepted and not acted on: several sections may be open at once.
 */
public abstract class ExpandableViewBinder<T, V extends View> extends ViewBinder<T, V> {

    interface ExpansionCallback {
        void onExpand(ExpandableViewBinder<?, ?> binder);

        void onCollapse(ExpandableViewBinder<?, ?> binder);
    }

    private final boolean mParent;
    private boolean mExpanded;
    private int mParentPosition;
    private int mChildPosition;
    private ExpansionCallback mCallback;

    public ExpandableViewBinder(T resolver, int layoutId, boolean nullable, boolean isParent, boolean isSingleTop) {
        super(resolver, layoutId, nullable);
        mParent = isParent;
    }

    boolean isParent() {
        return mParent;
    }

    void setCallback(ExpansionCallback callback) {
        mCallback = callback;
    }

    protected boolean isExpanded() {
        return mExpanded;
    }

    protected void expand() {
        mExpanded = true;
        if (mCallback != null) mCallback.onExpand(this);
        bindExpand(getResolver());
    }

    protected void collapse() {
        mExpanded = false;
        if (mCallback != null) mCallback.onCollapse(this);
        bindCollapse(getResolver());
    }

    protected void setParentPosition(int parentPosition) {
        mParentPosition = parentPosition;
    }

    protected void setChildPosition(int childPosition) {
        mChildPosition = childPosition;
    }

    protected abstract void bindAnimation(int expandAnimation, int collapseAnimation, V view);

    protected abstract void bindParentPosition(int parentPosition);

    protected abstract void bindChildPosition(int childPosition);

    protected abstract void bindToggle(T resolver, V view);

    protected abstract void bindExpand(T resolver);

    protected abstract void bindCollapse(T resolver);
}
