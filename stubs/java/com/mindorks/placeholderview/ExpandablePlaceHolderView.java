package com.mindorks.placeholderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for ExpandablePlaceHolderView of the PlaceHolderView library
 * (com.mindorks.placeholderview), which the package registry does not serve. A scrolling vertical
 * list: each object added is bound through the class named {@code <class of the object>$ExpandableViewBinder},
 * looked up by reflection. A parent object starts a section, and the objects added after it, up to
 * the next parent, are that section's content; content stays hidden until its parent is expanded.
 */
public class ExpandablePlaceHolderView extends NestedScrollView implements ExpandableViewBinder.ExpansionCallback {

    private static class Item {
        final ExpandableViewBinder<Object, View> binder;
        final View view;

        Item(ExpandableViewBinder<Object, View> binder, View view) {
            this.binder = binder;
            this.view = view;
        }
    }

    private static class Section {
        final Item heading;
        final List<Item> content = new ArrayList<>();

        Section(Item heading) {
            this.heading = heading;
        }
    }

    private final LinearLayout mContainer;
    private final List<Section> mSections = new ArrayList<>();

    public ExpandablePlaceHolderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContainer = new LinearLayout(context);
        mContainer.setOrientation(LinearLayout.VERTICAL);
        super.addView(mContainer, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Inflates the binder's layout at the end of the list and runs the bind steps on it. Content
     * added before any parent has no section to go in and throws IndexOutOfBoundsException.
     */
    public ExpandablePlaceHolderView addView(Object resolver) {
        ExpandableViewBinder<Object, View> binder = createBinder(resolver);
        View view = LayoutInflater.from(getContext()).inflate(binder.getLayoutId(), mContainer, false);
        Item item = new Item(binder, view);
        if (binder.isParent()) {
            binder.bindParentPosition(mSections.size());
            binder.setCallback(this);
            mSections.add(new Section(item));
        } else {
            Section section = mSections.get(mSections.size() - 1);
            binder.bindParentPosition(mSections.size() - 1);
            binder.bindChildPosition(section.content.size());
            section.content.add(item);
            view.setVisibility(section.heading.binder.isExpanded() ? View.VISIBLE : View.GONE);
        }
        int position = mContainer.getChildCount();
        mContainer.addView(view);

        binder.bindViews(resolver, view);
        binder.bindViewPosition(resolver, position);
        binder.bindClick(resolver, view);
        binder.bindLongClick(resolver, view);
        binder.resolveView(resolver);
        if (binder.isParent()) {
            binder.bindToggle(resolver, view);
        }
        return this;
    }

    /**
     * Unbinds every binder and empties the list.
     */
    @Override
    public void removeAllViews() {
        for (Section section : mSections) {
            section.heading.binder.setCallback(null);
            section.heading.binder.unbind();
            for (Item item : section.content) {
                item.binder.unbind();
            }
        }
        mSections.clear();
        mContainer.removeAllViews();
    }

    /**
     * Lays out and redraws the list as it now stands.
     */
    public void refresh() {
        mContainer.requestLayout();
        mContainer.invalidate();
    }

    @Override
    public void onExpand(ExpandableViewBinder<?, ?> binder) {
        showSection(binder, View.VISIBLE);
    }

    @Override
    public void onCollapse(ExpandableViewBinder<?, ?> binder) {
        showSection(binder, View.GONE);
    }

    private void showSection(ExpandableViewBinder<?, ?> binder, int visibility) {
        for (Section section : mSections) {
            if (section.heading.binder == binder) {
                for (Item item : section.content) {
                    item.view.setVisibility(visibility);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static ExpandableViewBinder<Object, View> createBinder(Object resolver) {
        Class<?> resolverClass = resolver.getClass();
        String binderName = resolverClass.getName() + "$ExpandableViewBinder";
        try {
            Class<?> binderClass = Class.forName(binderName, true, resolverClass.getClassLoader());
            return (ExpandableViewBinder<Object, View>) binderClass.getConstructor(resolverClass).newInstance(resolver);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No binder " + binderName, e);
        }
    }
}
