package tk.norroria.openresources.ItemsManagement.ItemStorageUtility;

import android.view.View;

import com.mindorks.placeholderview.ExpandableViewBinder;

import tk.norroria.openresources.R;

public class ItemHeadingView$ExpandableViewBinder extends ExpandableViewBinder<ItemHeadingView, View> {
    public ItemHeadingView$ExpandableViewBinder(ItemHeadingView resolver) {
        super(resolver, R.layout.item_storage_heading, false, true, true);
    }


    @Override
    protected void resolveView(ItemHeadingView resolver) {
        resolver.onResolved();
    }

    @Override
    protected void recycleView() {
    }

    @Override
    protected void bindViews(ItemHeadingView resolver, View view) {
        resolver.headingTxt = view.findViewById(R.id.headingTxt);
        resolver.toggleIcon = view.findViewById(R.id.toggleIcon);
    }

    @Override
    protected void bindClick(ItemHeadingView resolver, View view) {
    }

    @Override
    protected void bindLongClick(ItemHeadingView resolver, View view) {
    }

    @Override
    protected void bindViewPosition(ItemHeadingView resolver, int position) {
    }

    @Override
    protected void bindParentPosition(int parentPosition) {
        // The position is copied onto the resolver as well as the binder. This line assumes
        // getResolver() is non-null when called.
        getResolver().mParentPosition = parentPosition;
        setParentPosition(parentPosition);
    }

    @Override
    protected void bindChildPosition(int childPosition) {
    }

    @Override
    protected void bindToggle(ItemHeadingView resolver, View view) {
        // toggleView is looked up in the given view each time and is not kept in the resolver's
        // toggleView field. A later bind replaces the earlier listener.
        view.findViewById(R.id.toggleView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A single listener handles both directions by reading the state at click time: an
                // expanded row collapses and any other row expands.
                if (isExpanded()) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
    }

    @Override
    protected void bindExpand(ItemHeadingView resolver) {
        resolver.onExpand();
    }

    @Override
    protected void bindCollapse(ItemHeadingView resolver) {
        resolver.onCollapse();
    }

    @Override
    @Deprecated
    protected void bindAnimation(int startPosition, int endPosition, View view) {
    }

    @Override
    @Deprecated
    protected void unbind() {
    }
}
