/*
 * Binds an ItemContentView to a plain list row: bindViews finds the RecyclerView in the inflated
 * item_storage_items view, then resolveView lets ItemContentView.onResolved attach its layout
 * manager, adapter and swipe helper. unbind clears the resolver's references; the click and
 * position hooks are empty.
 */
package tk.norroria.openresources.ItemsManagement.ItemStorageUtility;

import android.view.View;

import com.mindorks.placeholderview.ViewBinder;

import tk.norroria.openresources.R;

public class ItemContentView$ViewBinder extends ViewBinder<ItemContentView,View> {
    public ItemContentView$ViewBinder(ItemContentView view) {
        super(view, R.layout.item_storage_items, false);
    }

    protected void bindClick(ItemContentView view, View itemView){
    }

    protected void bindLongClick(ItemContentView view, View itemView){
    }

    protected void bindViewPosition(ItemContentView view, int position){
    }

    protected void resolveView(ItemContentView view){
        view.onResolved();
    }

    protected void recycleView(){
    }

    protected void unbind(){
        ItemContentView resolver = getResolver();
        // After one clearing the resolver is null, so a second unbind does nothing; fields are
        // dropped only when isNullable is true.
        if(resolver!=null && isNullable()){
            resolver.mRecyclerView=null;
            resolver.mContext=null;
            resolver.mCursor=null;
            resolver.mType=null;
            resolver.mAdapter=null;
            resolver.itemCountStatusTrackerFromContentView=null;
            setResolver(null);
            setAnimationResolver(null);
        }
    }

    protected void bindViews(ItemContentView view, View itemView){
        view.mRecyclerView = itemView.findViewById(R.id.item_storage_items_recyclerView);
    }
}
