/*
 * Shows one category of stored items, chosen by a type string, in a RecyclerView and reports item
 * counts upward. A binder sets mRecyclerView, then calls onResolved, which builds an
 * ItemStorageAdapter from the context, cursor and type and attaches a left-swipe helper. Swipe
 * removals and adapter count changes are forwarded to the tracker tagged with mType.
 */
package tk.norroria.openresources.ItemsManagement.ItemStorageUtility;

import android.content.Context;
import android.database.Cursor;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.ItemsManagement.ItemStorageAdapter.ItemStorageAdapter;
import tk.norroria.openresources.ItemsManagement.ItemStorageAdapter.RecyclerItemTouchHelper;
import tk.norroria.openresources.ItemsManagement.ItemStorageAdapter.ViewHolderBookmark;

public class ItemContentView implements RecyclerItemTouchHelper.RecyclerItemTouchHelperListener, ItemStorageAdapter.NoItemListener {
    /**
     * Written by the expandable binder's position hooks; not read in this class.
     */
    int parentPosition;
    int childPosition;
    RecyclerView mRecyclerView;

    Context mContext;

    ItemStorageAdapter mAdapter;
    Cursor mCursor;
    String mType;


    public interface ItemCountStatusTrackerFromContentView{
        public void ItemCountStatusFromContentView(String type,int Count);
    }
    ItemCountStatusTrackerFromContentView itemCountStatusTrackerFromContentView;

    /**
     * Only stores the arguments; nothing is built until onResolved, and the tracker must be
     * non-null before any swipe or count change arrives.
     */
    public ItemContentView(Context context, Cursor cursor, String type,ItemCountStatusTrackerFromContentView itemCountStatusTrackerFromContentView) {
        mContext=context;
        mCursor=cursor;
        mType=type;
        this.itemCountStatusTrackerFromContentView=itemCountStatusTrackerFromContentView;
    }

    public void onResolved(){
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        // Passes this as the adapter's NoItemListener, the route by which onEmptyItemFound and
        // onItemCountChanged can be reached.
        mAdapter = new ItemStorageAdapter(mContext,mCursor,mType,this);
        RecyclerView.ItemAnimator ia= new DefaultItemAnimator();
        mRecyclerView.setItemAnimator(ia);
        mRecyclerView.setAdapter(mAdapter);
// adding item touch helper
        // only ItemTouchHelper.LEFT swipe enabled
        ItemTouchHelper.SimpleCallback itemTouchHelperCallback = new RecyclerItemTouchHelper(0, ItemTouchHelper.LEFT, this);
        // A rebind reuses the list, so the helper an earlier bind left on it is detached first.
        if (mRecyclerView.getTag() instanceof ItemTouchHelper) ((ItemTouchHelper) mRecyclerView.getTag()).attachToRecyclerView(null);
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(itemTouchHelperCallback);
        itemTouchHelper.attachToRecyclerView(mRecyclerView);
        // Storing the helper in the tag is what lets the next onResolved on this RecyclerView find
        // and detach it.
        mRecyclerView.setTag(itemTouchHelper);


    }
    //swipe of the viewholder is detected here
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction, int position) {
        // Other holder types are ignored, and so is the count report.
        if(viewHolder instanceof ViewHolderBookmark){
            mAdapter.removeItem(((ViewHolderBookmark)viewHolder).identifier,position);
            itemCountStatusTrackerFromContentView.ItemCountStatusFromContentView(mType,mAdapter.getItemCount());
        }
    }

    @Override
    public void onEmptyItemFound() {
            // Only this field is dropped; a later onResolved would give the new adapter a null
            // cursor.
            mCursor=null;

    }

    @Override
    public void onItemCountChanged(int count) {
        itemCountStatusTrackerFromContentView.ItemCountStatusFromContentView(mType,count);
    }
}
