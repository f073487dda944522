/*
 * Binds an ItemHeadingView to the item_storage_heading layout for a directional swipe card.
 * bindViews finds the heading text and toggle icon in the inflated frame and stores them on the
 * resolver, and resolveView then calls onResolved, which fills those two views. Every swipe,
 * touch, click, position and direction callback is empty, so gestures change nothing on the
 * heading. unbind drops the resolver's view, context and heading references, but only when
 * isNullable() reports true.
 */
package tk.norroria.openresources.ItemsManagement.ItemStorageUtility;

import com.mindorks.placeholderview.SwipeDecor;
import com.mindorks.placeholderview.SwipeDirection;
import com.mindorks.placeholderview.SwipeDirectionalView;
import com.mindorks.placeholderview.SwipeDirectionalViewBinder;
import com.mindorks.placeholderview.SwipePlaceHolderView;

import tk.norroria.openresources.R;

public class ItemHeadingView$DirectionalViewBinder extends SwipeDirectionalViewBinder<ItemHeadingView, SwipePlaceHolderView.FrameView, SwipeDirectionalView.SwipeDirectionalOption, SwipeDecor> {
    /**
     * The layout passed to super must contain views with the ids headingTxt and toggleIcon,
     * because bindViews looks them up by those ids.
     */
    public ItemHeadingView$DirectionalViewBinder(ItemHeadingView resolver) {
        super(resolver, R.layout.item_storage_heading, false);
    }


    @Override
    protected void bindSwipeTouch(float xStart, float yStart, float xCurrent, float yCurrent) {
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
    protected void bindSwipingDirection(SwipeDirection swipeDirection) {
    }

    @Override
    protected void resolveView(ItemHeadingView resolver) {
        // onResolved dereferences headingTxt and toggleIcon, so it depends on bindViews having
        // already stored both for this frame.
        resolver.onResolved();
    }

    @Override
    protected void recycleView() {
    }

    @Override
    protected void bindSwipeInDirectional(SwipeDirection swipeDirection) {
    }

    @Override
    protected void bindSwipeOutDirectional(SwipeDirection swipeDirection) {
    }

    @Override
    protected void bindViews(ItemHeadingView resolver, SwipePlaceHolderView.FrameView view) {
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
        // Both conditions must hold before anything is cleared. After setResolver(null), a later
        // unbind finds no resolver and leaves everything as it is.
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
