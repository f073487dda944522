/*
 * Adds the load-more hook to the plain ItemContentView binding; bindLoadMore is empty, so reaching
 * the end of the list loads nothing.
 */
package tk.norroria.openresources.ItemsManagement.ItemStorageUtility;

import com.mindorks.placeholderview.LoadMoreCallbackBinder;

public class ItemContentView$LoadMoreViewBinder extends ItemContentView$ViewBinder implements LoadMoreCallbackBinder<ItemContentView> {
    public ItemContentView$LoadMoreViewBinder(ItemContentView view) {
        super(view);
    }

    public void bindLoadMore(ItemContentView view){
    }
}
