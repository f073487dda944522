/*
 * Gives the plain heading binder a load-more hook that does nothing, so a load-more request leaves
 * the heading unchanged.
 */
package tk.norroria.openresources.ItemsManagement.ItemStorageUtility;

import com.mindorks.placeholderview.LoadMoreCallbackBinder;

public class ItemHeadingView$LoadMoreViewBinder extends ItemHeadingView$ViewBinder implements LoadMoreCallbackBinder<ItemHeadingView> {
    public ItemHeadingView$LoadMoreViewBinder(ItemHeadingView resolver) {
        super(resolver);
    }

    @Override
    public void bindLoadMore(ItemHeadingView resolver) {
    }
}
