/*
 * Binds an ItemHeadingView to the item_storage_heading layout for a non-directional swipe card.
 * bindViews stores the heading text and toggle icon on the resolver, and resolveView then calls
 * onResolved to fill them. All swipe, click and position callbacks are empty. unbind clears the
 * resolver's references only when isNullable() is true.
 */
package tk.norroria.openresources.ItemsManagement.ItemStorageUtility;

import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipePlaceHolderView;
import com.mindorks.placeholderview.SwipeViewBinder;

import tk.norroria.openresources.R;

public class ItemHeadingView$SwipeViewBinder extends SwipeViewBinder<ItemHeadingView, SwipePlaceHolderView.FrameView, SwipePlaceHolderView.SwipeOption, SwipeDecor> {
    public ItemHeadingView$SwipeViewBinder(ItemHeadingView resolver) {
        super(resolver, R.layout.item_storage_heading, false);
    }


    @Override
    protected void bindSwipeInState() {
    }

    @Override
    protected void bindSwipeCancelState() {
    }

    @Override
    protected void bindSwipeOutState() {
    }

    @Override
    protected void resolveView(ItemHeadingView resolver) {
        // This needs headingTxt and toggleIcon, so bindViews must already have run for this frame.
        resolver.onResolved();
    }

    @Override
    protected void recycleView() {
    }

    @Override
    protected void bindViews(ItemHeadingView resolver, SwipePlaceHolderView.FrameView view) {
        // The fields are package-private on ItemHeadingView and set here directly. A missing id
        // would leave the field null.
        resolver.headingTxt = view.findViewById(R.id.headingTxt);
        resolver.toggleIcon = view.findViewById(R.id.toggleIcon);
    }

    @Override
    protected void bindClick(ItemHeadingView resolver, SwipePlaceHolderView.FrameView view) {
    }

    @Override
    protected void bindLongClick(ItemHeadingView resolver, SwipePlaceHolderView.FrameView view) {
    }

    @Override
    protected void bindSwipeIn(ItemHeadingView resolver) {
    }

    @Override
    protected void bindSwipeOut(ItemHeadingView resolver) {
    }

    @Override
    protected void bindSwipeHead(ItemHeadingView resolver) {
    }

    @Override
    protected void bindSwipeView(SwipePlaceHolderView.FrameView view) {
    }

    @Override
    protected void bindViewPosition(ItemHeadingView resolver, int position) {
    }

    @Override
    protected void unbind() {
        ItemHeadingView resolver = getResolver();
        // Without the null check, a second unbind would dereference a resolver that the first call
        // already released through setResolver(null).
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
