/*
 * Binds an ItemContentView into a swipe card stack without directions. bindViews locates the
 * RecyclerView in the card frame, resolveView runs ItemContentView.onResolved to set up the list,
 * and unbind strips the resolver's fields. All swipe and click hooks are empty, so card gestures
 * do nothing here; swiping rows inside the list is handled by the helper that onResolved attaches.
 */
package tk.norroria.openresources.ItemsManagement.ItemStorageUtility;

import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.SwipeViewBinder;

import tk.norroria.openresources.R;

public class ItemContentView$SwipeViewBinder extends SwipeViewBinder<ItemContentView, SwipePlaceHolderView.FrameView, SwipePlaceHolderView.SwipeOption, SwipeDecor> {
    public ItemContentView$SwipeViewBinder(ItemContentView view) {
        super(view, R.layout.item_storage_items, false);
    }

    protected void bindClick(ItemContentView view, SwipePlaceHolderView.FrameView frameView){
    }

    protected void bindLongClick(ItemContentView view, SwipePlaceHolderView.FrameView frameView){
    }

    protected void bindSwipeCancelState(){
    }

    protected void bindSwipeHead(ItemContentView view){
    }

    protected void bindSwipeIn(ItemContentView view){
    }

    protected void bindSwipeInState(){
    }

    protected void bindSwipeOut(ItemContentView view){
    }

    protected void bindSwipeOutState(){
    }

    protected void bindSwipeView(SwipePlaceHolderView.FrameView frameView){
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
        // Nothing is cleared unless a resolver remains and isNullable is true; clearing each field
        // lets the context, cursor and adapter be collected even while the ItemContentView itself
        // is still referenced.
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

    protected void bindViews(ItemContentView view, SwipePlaceHolderView.FrameView frameView){
        // A frame without this id yields null, which onResolved would then dereference.
        view.mRecyclerView = frameView.findViewById(R.id.item_storage_items_recyclerView);
    }
}
