/*
 * Shows stored items from a content-provider cursor as RecyclerView cards, in one of two modes
 * fixed by the constructor: bookmark cards, or history cards with a delete button. In both modes
 * onBindViewHolder moves the shared cursor to the row's position, fills the holder's views and
 * string fields, and a card click opens a details or watching activity chosen by the type string.
 * Removing a bookmark goes through removeItem, which copies the stored row, deletes it, re-queries
 * through setCursor and offers an undo that inserts the copy again. Deleting a history row calls
 * back the owning fragment through UpdatedHistoryDB.
 */
package tk.norroria.openresources.ItemsManagement.ItemStorageAdapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;

import tk.norroria.openresources.BookDetails.BookDetailsActivity;
import tk.norroria.openresources.BookDetails.BooksUtility;
import tk.norroria.openresources.ItemsManagement.ItemStorageUtility.ItemStorageUtility;
import tk.norroria.openresources.ItemsManagement.database.ItemStorageContract.ItemStorageEntry;
import tk.norroria.openresources.R;
import tk.norroria.openresources.movie.MovieWatchingActivity;

public class ItemStorageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Type string chosen by the caller; it picks the click target in the switch statements and is
     * passed to customQueryFor whenever the bookmark cursor is re-queried.
     */
    private String mType;
    /**
     * Cursor currently bound to the list; setCursor replaces it after a delete or undo.
     * getItemCount reads it, so a null cursor shows zero rows.
     */
    private Cursor mCursor;
    /**
     * Cursor from the bookmark constructor, kept so setCursor never closes it; the history
     * constructor leaves this null.
     */
    private Cursor mGivenCursor;
    private Context mContext;
    /**
     * Set only by the bookmark constructor; it is told about the row count after an undo and about
     * an empty list when the snackbar is dismissed.
     */
    private NoItemListener noItemListener;
    /**
     * Set only by the history constructor, from the fragment it is given.
     */
    private UpdatedHistoryDB updatedHistoryDB;
    /**
     * Last item view inflated, used as the Snackbar anchor in removeListItem; it stays null until
     * onCreateViewHolder first runs.
     */
    private View mView;
    /**
     * False for the bookmark constructor and true for the fragment constructor; it picks the
     * layout, the holder class and the bind branch.
     */
    private boolean isHistory=false;

    /**
     * Bookmark-mode constructor; the cursor is also remembered as mGivenCursor so later re-queries
     * do not close it.
     */
    public ItemStorageAdapter(Context context, Cursor cursor, String type, NoItemListener noItemListener) {
        mContext = context;
        mCursor = cursor;
        mGivenCursor = cursor;
        mType = type;
        this.noItemListener = noItemListener;
    }
    /**
     * History-mode constructor; the fragment is cast to UpdatedHistoryDB, so a fragment that does
     * not implement it throws ClassCastException here.
     */
    public ItemStorageAdapter(Context context, Cursor cursor, String type, Fragment fragment ) {
        mContext = context;
        mCursor = cursor;
        mType = type;
        updatedHistoryDB= (UpdatedHistoryDB) fragment;
        isHistory=true;
    }
    /**
     * viewType is ignored, so every holder an adapter makes is of the one kind set by isHistory.
     * The second block runs only when the if branch did not already return.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        if (!isHistory) {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage_items_recyclerview_item, parent, false);
            return new ViewHolderBookmark(mView);
        } {
            mView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_storage_history_recyclerview_item, parent, false);
            return new ViewHolderHistory(mView);
        }
    }

    /**
     * The holder cast in each branch matches the class that onCreateViewHolder builds for the same
     * isHistory value. Columns are looked up by name on each bind.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      //the below lines are for recyclerView bound to bookmarks
        if (!this.isHistory) {
            final ViewHolderBookmark bookmark = (ViewHolderBookmark) holder;
            // All holders share one cursor, so it must be moved to this position before any column
            // is read.
            mCursor.moveToPosition(position);
            bookmark.title.setText(mCursor.getString(mCursor.getColumnIndex("title")));
            bookmark.creator.setText(mCursor.getString(mCursor.getColumnIndex("creator")));
            // date_added is stored as a string and converted by ItemStorageUtility before display.
            bookmark.added.setText(ItemStorageUtility.getTimeInHumanReadable(mCursor.getString(mCursor.getColumnIndex("date_added"))));
            bookmark.duration.setText(mCursor.getString(mCursor.getColumnIndex("duration")));
            // Glide caches the decoded resource on disk, skips the memory cache and shows the
            // broken-image drawable if loading fails.
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).error(R.drawable.image_broken_variant).skipMemoryCache(true);
            Glide.with(mContext).load(mCursor.getString(mCursor.getColumnIndex("image_path"))).apply(options).into(bookmark.cover);
            // Row values are copied into the holder because the click listeners run later, when
            // the cursor may sit on another row.
            bookmark.downloadId = mCursor.getString(mCursor.getColumnIndex("downloadId"));
            bookmark.filename = mCursor.getString(mCursor.getColumnIndex("filename"));
            bookmark.identifier = mCursor.getString(mCursor.getColumnIndex("identifier"));
            bookmark.syncStatus = mCursor.getString(mCursor.getColumnIndex("sync_status"));
            bookmark.bookType = mCursor.getString(mCursor.getColumnIndex("book_type"));
            bookmark.downloadsCount = mCursor.getString(mCursor.getColumnIndex("downloads_count"));
            bookmark.videoUrl = mCursor.getString(mCursor.getColumnIndex("video_url"));
            bookmark.uploadedTime = mCursor.getString(mCursor.getColumnIndex("uploaded_time"));
            //if the card is clicked
            bookmark.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // "Movies" and "Tv" open MovieWatchingActivity with different class extras,
                    // and Tv also passes the video URL. "Radio" and "Library" open
                    // BookDetailsActivity with IS_RADIO_FILES set to true or false, and the five
                    // book kinds open it without that extra. Any other type only shows a toast.
                    switch (mType) {
                        case "Movies":
                            Intent intent = new Intent(mContext, MovieWatchingActivity.class);
                            intent.putExtra("identifier", bookmark.identifier);
                            intent.putExtra("uploaded_time", bookmark.uploadedTime);
                            intent.putExtra("class", "class_B_films");
                            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not
                            // an Activity context.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                            break;
                        case "Tv":
                            Intent intent1 = new Intent(mContext, MovieWatchingActivity.class);
                            intent1.putExtra("video", bookmark.videoUrl);
                            intent1.putExtra("class", "class_A_news");
                            intent1.putExtra("identifier", bookmark.identifier);
                            intent1.putExtra("uploaded_time", bookmark.uploadedTime);
                            intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent1);
                            break;
                        case "Radio":
                            Intent intent2 = new Intent(mContext, BookDetailsActivity.class);
                            intent2.putExtra("identifier", bookmark.identifier);
                            intent2.putExtra("books_type", bookmark.bookType);
                            intent2.putExtra(BooksUtility.IS_RADIO_FILES, true);
                            intent2.putExtra("downloads", bookmark.downloadsCount);
                            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent2);
                            break;
                        case "Library":
                            Intent intent3 = new Intent(mContext, BookDetailsActivity.class);
                            intent3.putExtra("identifier", bookmark.identifier);
                            intent3.putExtra("books_type", bookmark.bookType);
                            intent3.putExtra(BooksUtility.IS_RADIO_FILES, false);
                            intent3.putExtra("downloads", bookmark.downloadsCount);
                            intent3.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent3);
                            break;
                        case "Books":
                        case "abook":
                        case "mbook":
                        case "cbook":
                        case "ebook":
                            Intent intent4 = new Intent(mContext, BookDetailsActivity.class);
                            intent4.putExtra("identifier", bookmark.identifier);
                            intent4.putExtra("books_type", bookmark.bookType);
                            intent4.putExtra("downloads", bookmark.downloadsCount);
                            intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent4);
                            break;
                        default:
                            Toast.makeText(mContext, "Invalid action", Toast.LENGTH_SHORT).show();
                            break;
                    }

                }
            });
            //if the card is longcliked
            bookmark.card.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // The title shared is read back from the TextView. Returning true consumes the
                    // long press.
                    shareVideo(bookmark.title.getText().toString());
                    return true;
                }
            });


        }else {
            //the below lines are for recyclerView bound to history db
            final ViewHolderHistory history = (ViewHolderHistory) holder;
            // Same pattern as the bookmark branch; history holders carry no duration, sync status
            // or video URL.
            mCursor.moveToPosition(position);
            history.title.setText(mCursor.getString(mCursor.getColumnIndex("title")));
            history.creator.setText(mCursor.getString(mCursor.getColumnIndex("creator")));
            history.added.setText(ItemStorageUtility.getTimeInHumanReadable(mCursor.getString(mCursor.getColumnIndex("date_added"))));
            RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).error(R.drawable.image_broken_variant).skipMemoryCache(true);
            Glide.with(mContext).load(mCursor.getString(mCursor.getColumnIndex("image_path"))).apply(options).into(history.cover);
            history.downloadId = mCursor.getString(mCursor.getColumnIndex("downloadId"));
            history.filename = mCursor.getString(mCursor.getColumnIndex("filename"));
            history.identifier = mCursor.getString(mCursor.getColumnIndex("identifier"));
            history.bookType = mCursor.getString(mCursor.getColumnIndex("book_type"));
            history.downloadsCount = mCursor.getString(mCursor.getColumnIndex("downloads_count"));
            history.uploadedTime = mCursor.getString(mCursor.getColumnIndex("uploaded_time"));
            // if history card is clicked..
            history.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // History cards open only book details; every other type shows a toast.
                    switch (mType) {
                        case "Books":
                        case "abook":
                        case "mbook":
                        case "cbook":
                        case "ebook":
                            Intent intent4 = new Intent(mContext, BookDetailsActivity.class);
                            intent4.putExtra("identifier", history.identifier);
                            intent4.putExtra("books_type", history.bookType);
                            intent4.putExtra("downloads", history.downloadsCount);
                            intent4.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent4);
                            break;
                        default:
                            Toast.makeText(mContext, "Invalid action", Toast.LENGTH_SHORT).show();
                            break;
                    }
                }
            });
            //if the delete button a the history card is clicked..
            history.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletes the history rows with this identifier; a bookmark of it stays. This
                    // adapter's cursor is not replaced here; the fragment re-queries in its callback.
                    String[] args = {history.identifier, ItemStorageUtility.CATEGORY_HISTORY};
                    mContext.getContentResolver().delete(ItemStorageEntry.CONTENT_URI, "identifier" + "= ? AND category= ?", args);
                    //notify the history adapter , cause history cursor should be refreshed
                    updatedHistoryDB.onHistoryDBUpdate();
                }
            });

        }
       }

    /**
     * Sends a text/plain ACTION_SEND whose body is the title, a line "Link:" followed by the app
     * download URL string, and a line naming the app. It is wrapped in a chooser, and both intents
     * get FLAG_ACTIVITY_NEW_TASK because mContext may not be an activity.
     */
    private void shareVideo(String title) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        String sub = mContext.getResources().getString(R.string.app_download_url_google);

        intent.putExtra(Intent.EXTRA_TEXT, title + "\n" + "Link:" + sub + "\nget more from " + mContext.getResources().getString(R.string.app_name));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent chooser = Intent.createChooser(intent, "Share via");
        chooser.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(chooser);

    }



    /**
     * A null cursor counts as zero rows, so the adapter can be built before any data has been
     * loaded.
     */
    @Override
    public int getItemCount() {
        if (mCursor != null) {

            return mCursor.getCount();
        } else {
            return 0;
        }

    }


    /**
     * position is used both for notifyItemRemoved and, if the user taps undo, for
     * notifyItemInserted.
     */
    public void removeItem(String identifier, int position) {
        removeListItem(identifier, position);

    }

    /**
     * Finds bookmark rows with this identifier, copies the first one into ContentValues for undo,
     * deletes every matching bookmark row, re-queries, and then shows an undo snackbar.
     */
    private void removeListItem(final String identifier, final int position) {

        //call a query on content provider
        String[] projection = {"_id", "identifier", "title", "sync_status", "image_path", "filename", "duration", "date_added", "creator", "downloadId", "category", "type", "book_type", "downloads_count", "video_url", "uploaded_time"};
        String selection = "identifier" + "= ? AND category= ?";
        String[] selectionArgs = {identifier, ItemStorageUtility.CATEGORY_BOOKMARK};
        Cursor cr = mContext.getContentResolver().query(ItemStorageEntry.CONTENT_URI, projection, selection, selectionArgs, null, null);
        // Final so the undo listener can insert it later; only the first matching row is copied,
        // although the delete removes every row that matches the selection.
        final ContentValues values = new ContentValues();
        // Stays empty if moveToFirst fails, and the snackbar then reads just "Deleted:".
        String title = "";
        if (cr.getCount() > 0) {

            if (cr.moveToFirst()) {
                 title = cr.getString(cr.getColumnIndex("title"));
                values.put("image_path", cr.getString(cr.getColumnIndex("image_path")));
                values.put("downloadId", cr.getString(cr.getColumnIndex("downloadId")));
                values.put("identifier", cr.getString(cr.getColumnIndex("identifier")));
                values.put("type", cr.getString(cr.getColumnIndex("type")));
                values.put("title", cr.getString(cr.getColumnIndex("title")));
                values.put("sync_status", cr.getString(cr.getColumnIndex("sync_status")));
                values.put("filename", cr.getString(cr.getColumnIndex("filename")));
                values.put("duration", cr.getString(cr.getColumnIndex("duration")));
                values.put("date_added", cr.getString(cr.getColumnIndex("date_added")));
                values.put("category", cr.getString(cr.getColumnIndex("category")));
                values.put("creator", cr.getString(cr.getColumnIndex("creator")));
                values.put("book_type", cr.getString(cr.getColumnIndex("book_type")));
                values.put("downloads_count", cr.getString(cr.getColumnIndex("downloads_count")));
                values.put("video_url", cr.getString(cr.getColumnIndex("video_url")));
                values.put("uploaded_time", cr.getString(cr.getColumnIndex("uploaded_time")));

            }
            // The cursor can be closed before the delete because values already holds copies of
            // the columns.
            cr.close();

            mContext.getContentResolver().delete(ItemStorageEntry.CONTENT_URI, selection, selectionArgs);
            //refresh the original cursor
            setCursor(ItemStorageUtility.customQueryFor("Bookmark", this.mType, mContext));
            // Called after the new, shorter cursor is in place, so getItemCount already reports
            // one row fewer.
            notifyItemRemoved(position);
            //crate a snackbar
            if (mView != null) {
                String msg = "Deleted:" + title;
                Snackbar snackbar = Snackbar.make(mView, msg, Snackbar.LENGTH_LONG).addCallback(new Snackbar.Callback() {
                    @Override
                    public void onDismissed(Snackbar snackbar, int event) {
                        super.onDismissed(snackbar, event);
                        // Emptiness is checked only on dismissal, after the timeout or an undo, so
                        // the host is not told the list is empty while undo is still on offer.
                        checkForEmptyItem();


                    }
                });

                snackbar.setAction("UNDO", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // if undo is clicked first restore the item into the db and then refresh the cursor the all the places where it is necessary
                        mContext.getContentResolver().insert(ItemStorageEntry.CONTENT_URI, values);
                        Snackbar.make(mView, "Restored", Snackbar.LENGTH_SHORT).show();
                        setCursor(ItemStorageUtility.customQueryFor("Bookmark", mType, mContext));

                        // The host gets the new count first; notifyItemInserted then shows the
                        // restored card at its old position.
                        notifyItemCountChanged();
                        notifyItemInserted(position);
                    }
                });
                snackbar.show();
            }else{
                Toast.makeText(mContext,"view in the snackbar is empty",Toast.LENGTH_SHORT).show();
            }


        } else {
            // When no bookmark row matched, the cursor is still closed and nothing is deleted or
            // re-queried.
            cr.close();
            Toast.makeText(mContext, "not rows", Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Uses noItemListener, which only the bookmark constructor sets.
     */
    private void notifyItemCountChanged() {
        noItemListener.onItemCountChanged(getItemCount());
    }

    /**
     * A null cursor or one with zero rows triggers onEmptyItemFound; otherwise a toast shows the
     * current count.
     */
    private void checkForEmptyItem() {
        //get the current item count and notify the fragment activity regarding the case..

        if (mCursor==null || mCursor.getCount()==0) {
            noItemListener.onEmptyItemFound();
            Toast.makeText(mContext,"Empty",Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(mContext,"count:"+mCursor.getCount(),Toast.LENGTH_SHORT).show();

        }


    }

    /**
     * Example: on the first delete mCursor is still the given cursor and stays open; on the second
     * delete the cursor from the first re-query is closed before it is replaced.
     */
    private void setCursor(Cursor cursor) {
        // The cursor given to the constructor stays open for the content view that handed it in.
        if (mCursor != null && mCursor != mGivenCursor) mCursor.close();
        mCursor = cursor;
    }



    /**
     * Callbacks to the bookmark host, one for an empty list and one for the row count after an
     * undo.
     */
    public interface NoItemListener {
        void onEmptyItemFound();
        void onItemCountChanged(int count);
    }

    /**
     * Implemented by the fragment passed to the history constructor; it is called after each
     * history delete.
     */
    public interface UpdatedHistoryDB {
        void onHistoryDBUpdate();
    }
}
