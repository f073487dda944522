/*
 * Binds an ItemContentView as a row of an expandable list. bindViews finds the RecyclerView,
 * resolveView builds the list through onResolved, bindToggle makes a tapped view flip between
 * expanded and collapsed, and the position hooks copy parent and child indexes into the resolver.
 * Unlike the other binders, unbind clears nothing.
 */
package tk.norroria.openresources.ItemsManagement.ItemStorageUtility;

import android.view.View;

import com.mindorks.placeholderview.ExpandableViewBinder;

import tk.norroria.openresources.R;

public class ItemContentView$ExpandableViewBinder extends ExpandableViewBinder<ItemContentView,View> {
    public ItemContentView$ExpandableViewBinder(ItemContentView view) {
        super(view, R.layout.item_storage_items, false, false, false);
    }
    
    protected void bindAnimation(int expandAnimation, int collapseAnimation, View itemView) {
    }

    protected void resolveView(ItemContentView view) {
        view.onResolved();
    }

    protected void bindCollapse(ItemContentView view) {
    }

    protected void bindExpand(ItemContentView view) {
    }

    protected void bindToggle(ItemContentView view, final View receiver) {
        // isExpanded is read at click time, so each tap reverses whatever state the row is in
        // then: expanded collapses, collapsed expands.
        receiver.setOnClickListener(new View.OnClickListener() {
            public void onClick(View clicked) {
                if (isExpanded()) {
                    collapse();
                } else {
                    expand();
                }
            }
        });
    }

    protected void recycleView() {
    }

    protected void bindViews(ItemContentView view, View itemView) {
        view.mRecyclerView = itemView.findViewById(R.id.item_storage_items_recyclerView);
    }

    protected void bindParentPosition(int parentPosition) {
        // getResolver is dereferenced without a check, so this must run while the resolver is
        // attached; the index is kept both on ItemContentView and in the binder.
        getResolver().parentPosition = parentPosition;
        setParentPosition(parentPosition);
    }

    protected void bindChildPosition(int childPosition) {
        getResolver().childPosition = childPosition;
        setChildPosition(childPosition);
    }

    protected void bindViewPosition(ItemContentView view, int position) {
    }

    protected void unbind() {
    }

    protected void bindClick(ItemContentView view, View itemView) {
    }

    protected void bindLongClick(ItemContentView view, View itemView) {
    }
}
