/*
 * Binds an ItemContentView to the item_storage_items layout inside a directional swipe card stack.
 * bindViews finds the RecyclerView in the card frame, resolveView hands control to
 * ItemContentView.onResolved to build the list, and unbind drops the resolver's references. Every
 * swipe, click and position hook is empty, so swiping a card triggers nothing from this binder.
 */
package tk.norroria.openresources.ItemsManagement.ItemStorageUtility;

import androidx.recyclerview.widget.RecyclerView;

import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipeDirection;
import com.mindorks.placeholderview.SwipeDirectionalView;
import com.mindorks.placeholderview.SwipeDirectionalViewBinder;
import com.mindorks.placeholderview.SwipePlaceHolderView;

import tk.norroria.openresources.R;

public class ItemContentView$DirectionalViewBinder extends SwipeDirectionalViewBinder<ItemContentView, SwipePlaceHolderView.FrameView, SwipeDirectionalView.SwipeDirectionalOption, SwipeDecor> {
    public ItemContentView$DirectionalViewBinder(ItemContentView view) {
        // The ItemContentView passed in becomes the resolver that getResolver returns in unbind;
        // the layout id chooses what each card inflates.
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

    protected void bindSwipeInDirectional(SwipeDirection direction){
    }

    protected void bindSwipeInState(){
    }

    protected void bindSwipeOut(ItemContentView view){
    }

    protected void bindSwipeOutDirectional(SwipeDirection direction){
    }

    protected void bindSwipeOutState(){
    }

    protected void bindSwipeTouch(float x, float y, float dx, float dy){
    }

    protected void bindSwipeView(SwipePlaceHolderView.FrameView frameView){
    }

    protected void bindSwipingDirection(SwipeDirection direction){
    }

    protected void bindViewPosition(ItemContentView view, int position){
    }

    protected void resolveView(ItemContentView view){
        // onResolved calls methods on mRecyclerView, so bindViews must already have set it; a
        // layout without the RecyclerView id leads to a null dereference here.
        view.onResolved();
    }

    protected void recycleView(){
    }

    protected void unbind(){
        ItemContentView resolver = getResolver();
        // Clearing happens only when a resolver is still attached and isNullable reports true;
        // otherwise every reference stays in place.
        if(resolver!=null && isNullable()){
            resolver.mRecyclerView=null;
            resolver.mContext=null;
            resolver.mCursor=null;
            resolver.mType=null;
            resolver.mAdapter=null;
            resolver.itemCountStatusTrackerFromContentView=null;
            // The resolver is detached only after its fields are cleared through the local copy,
            // so later getResolver calls return null.
            setResolver(null);
            setAnimationResolver(null);
        }
    }

    protected void bindViews(ItemContentView view, SwipePlaceHolderView.FrameView frameView){
        // The view with this id must be a RecyclerView. If the id is absent, findViewById
        // returns null and mRecyclerView stays null.
        view.mRecyclerView = frameView.findViewById(R.id.item_storage_items_recyclerView);
    }
}
