/*
 * Binds an ItemHeadingView to the item_storage_heading layout as a plain, static row. bindViews
 * stores the heading text and toggle icon on the resolver, and resolveView then calls onResolved
 * to fill them. Click and position hooks are empty.
 */
package tk.norroria.openresources.ItemsManagement.ItemStorageUtility;

import android.view.View;

import com.mindorks.placeholderview.ViewBinder;

import tk.norroria.openresources.R;

public class ItemHeadingView$ViewBinder extends ViewBinder<ItemHeadingView, View> {
    public ItemHeadingView$ViewBinder(ItemHeadingView resolver) {
        super(resolver, R.layout.item_storage_heading, false);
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
        // Both lookups must happen before resolveView, because onResolved writes into these views.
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
    protected void unbind() {
        ItemHeadingView resolver = getResolver();
        // Clearing happens only when a resolver is still attached and isNullable() allows it;
        // otherwise the call does nothing.
        if (resolver != null && isNullable()) {
            resolver.headingTxt = null;
            resolver.toggleIcon = null;
            resolver.toggleView = null;
            resolver.mContext = null;
            resolver.mHeading = null;
            setResolver(null);
            setAnimationResolver(null);
        }
    }
}
