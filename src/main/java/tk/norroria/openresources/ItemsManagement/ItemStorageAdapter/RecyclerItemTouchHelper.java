/*
 * Swipe callback for ItemTouchHelper that allows only left swipes and no drag moves. A completed
 * swipe is passed to a listener together with the holder's current adapter position.
 */
package tk.norroria.openresources.ItemsManagement.ItemStorageAdapter;

import android.graphics.Canvas;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public class RecyclerItemTouchHelper extends ItemTouchHelper.SimpleCallback {
    private RecyclerItemTouchHelperListener listener;




    /**
     * The directions are handed to SimpleCallback, but getMovementFlags below overrides them.
     */
    public RecyclerItemTouchHelper(int dragDirs, int swipeDirs, RecyclerItemTouchHelperListener listener) {
        super(dragDirs, swipeDirs);
            this.listener = listener;

    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {

        // Zero drag flags and only LEFT as the swipe flag, whatever directions the constructor
        // received.
        return makeMovementFlags(0,ItemTouchHelper.LEFT);

    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The cast means this callback must only be attached to a list of ViewHolderBookmark; any
        // other holder throws ClassCastException.
        View foregroundView=((ViewHolderBookmark)viewHolder).viewForeground;
        final  float alpha=1.0f-Math.abs(dX)/(float)foregroundView.getHeight();
        // Both branches call the default drawing, so the card follows the finger in either case.
        boolean intialDX=dX==0f && !isCurrentlyActive;
        if(intialDX){
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
        else{
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

        // getAdapterPosition gives the row's current place in the adapter, which may differ from
        // its layout position.
        listener.onSwiped(viewHolder,i,viewHolder.getAdapterPosition());
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder viewHolder1) {
        // Returning false means no row can be reordered by dragging.
        return false;
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {

        // A card must travel 70 percent of its width before a release counts as a swipe.
        return 0.7f;
    }
    public  interface RecyclerItemTouchHelperListener{
        void onSwiped(RecyclerView.ViewHolder viewHolder, int direction,int postion);
    }
}
