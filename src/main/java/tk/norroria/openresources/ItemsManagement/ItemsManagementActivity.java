/*
 * Shows saved bookmarks in an expandable list, grouped as Books, Tv, Movies, Library and Radio, or
 * an empty-state view when there are none. onCreate sets up the toolbar and views, then
 * ReloadAdapter starts LoadDatabaseCursor. That task fetches a map of cursors off the main thread
 * and, back on it, adds a heading and a content view for each non-empty category. Content views
 * report counts through ItemCountStatusFromContentView, which forwards them by tag, and heading
 * views call OnCollapseReLoadContent, which clears the list and loads it again.
 */
package tk.norroria.openresources.ItemsManagement;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.mindorks.placeholderview.ExpandablePlaceHolderView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Objects;

import tk.norroria.openresources.ItemsManagement.ItemStorageUtility.CommunicationBetweenParentAndHeading;
import tk.norroria.openresources.ItemsManagement.ItemStorageUtility.ItemContentView;
import tk.norroria.openresources.ItemsManagement.ItemStorageUtility.ItemHeadingView;
import tk.norroria.openresources.ItemsManagement.ItemStorageUtility.ItemStorageUtility;
import tk.norroria.openresources.R;

/**
 * Implements both callbacks so the activity itself can be passed as the listener to every heading
 * and content view it creates.
 */
public class ItemsManagementActivity extends AppCompatActivity implements ItemContentView.ItemCountStatusTrackerFromContentView, ItemHeadingView.RefreshItemsListInContentView {

    private static final String LOG_TAG = ItemsManagementActivity.class.getSimpleName();

    // Declare resources
    private ExpandablePlaceHolderView mExpandableView;
    private LinearLayout mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_items_management);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // requireNonNull fails at once if the toolbar did not become the action bar; the next two
        // calls rely on that.
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.bookmark_activity_title);
        getSupportActionBar().setIcon(R.drawable.ic_emoticon_excited);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialize Resources
        mExpandableView = findViewById(R.id.bookmark_expandableView);
        mEmptyView = findViewById(R.id.bookmark_emptyView);

        // Initialize Adapter
        ReloadAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Each call starts a new task that only appends views, so a caller reloading a filled list
     * must clear mExpandableView first, as OnCollapseReLoadContent does.
     */
    public void ReloadAdapter() {
        new LoadDatabaseCursor(this).execute();
    }

    @Override
    public void OnCollapseReLoadContent() {
        // The old sections must be dropped before the reload appends fresh ones, otherwise every
        // category would appear twice.
        mExpandableView.removeAllViews();
        mExpandableView.refresh();
        ReloadAdapter();
    }

    @Override
    public void ItemCountStatusFromContentView(String tag, int itemCount) {
        // The tag is the category name the content view was built with, e.g. "Books", and selects
        // which shared instance receives the new count.
        CommunicationBetweenParentAndHeading.getInstance(tag).changeItemCountState(itemCount);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow, enabled in onCreate, arrives as android.R.id.home and is treated
        // like back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /*---------------------------------------------------------------------------------*/
    /*-----------------------AUXILIARY HELPER METHODS FOR INSTANCE-----------------*/
    /*---------------------------------------------------------------------------------*/

    private static class LoadDatabaseCursor extends AsyncTask<Void, Void, HashMap<String, Cursor>> {
        /**
         * A weak reference, so a task still running after the activity is destroyed does not keep
         * it in memory; every get() may return null.
         */
        private WeakReference<ItemsManagementActivity> activityWeakReference;

        LoadDatabaseCursor(ItemsManagementActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected HashMap<String, Cursor> doInBackground(Void... voids) {
            // Returning null for a vanished activity makes onPostExecute stop without touching
            // views.
            if (activityWeakReference.get() == null) return null;
            return ItemStorageUtility.getListOfCursorsForBookmarks(activityWeakReference.get().getBaseContext());
        }

        @Override
        protected void onPostExecute(HashMap<String, Cursor> finalCursor) {

            ItemsManagementActivity activity = activityWeakReference.get();

            // Stops before touching views if the activity is gone or closing; the cursors are closed.
            if (activity == null || activity.isFinishing()) {
                if (finalCursor != null) for (Cursor cursor : finalCursor.values()) if (cursor != null) cursor.close();
                return;
            }

            // Counts the sections added; zero means every category was empty and switches to the
            // empty view below.
            int isAnyViewAdded = 0;

            // A category gets a section only when its cursor has rows: 3 Books rows and 0 Tv rows
            // give one Books section showing count 3 and no Tv section. Each lookup expects the
            // map to hold all five keys.
            if (finalCursor.get("Books").getCount() > 0) {
                isAnyViewAdded++;
                // The heading is added before its content, and both get the application context
                // with the activity as listener; the non-empty cursor goes to the content view and
                // is not closed here.
                activityWeakReference.get().mExpandableView
                        .addView(new ItemHeadingView(activityWeakReference.get().getApplicationContext(), "Books", finalCursor.get("Books").getCount(), activityWeakReference.get()))
                        .addView(new ItemContentView(activityWeakReference.get().getApplicationContext(), finalCursor.get("Books"), "Books", activityWeakReference.get()));
            }

            if (finalCursor.get("Tv").getCount() > 0) {
                isAnyViewAdded++;
                activityWeakReference.get().mExpandableView
                        .addView(new ItemHeadingView(activityWeakReference.get().getApplicationContext(), "Tv", finalCursor.get("Tv").getCount(), activityWeakReference.get()))
                        .addView(new ItemContentView(activityWeakReference.get().getApplicationContext(), finalCursor.get("Tv"), "Tv", activityWeakReference.get()));
            }

            if (finalCursor.get("Movies").getCount() > 0) {
                isAnyViewAdded++;
                activityWeakReference.get().mExpandableView
                        .addView(new ItemHeadingView(activityWeakReference.get().getApplicationContext(), "Movies", finalCursor.get("Movies").getCount(), activityWeakReference.get()))
                        .addView(new ItemContentView(activityWeakReference.get().getApplicationContext(), finalCursor.get("Movies"), "Movies", activityWeakReference.get()));
            }

            if (finalCursor.get("Library").getCount() > 0) {
                isAnyViewAdded++;
                activityWeakReference.get().mExpandableView
                        .addView(new ItemHeadingView(activityWeakReference.get().getApplicationContext(), "Library", finalCursor.get("Library").getCount(), activityWeakReference.get()))
                        .addView(new ItemContentView(activityWeakReference.get().getApplicationContext(), finalCursor.get("Library"), "Library", activityWeakReference.get()));
            }

            if (finalCursor.get("Radio").getCount() > 0) {
                isAnyViewAdded++;
                activityWeakReference.get().mExpandableView
                        .addView(new ItemHeadingView(activityWeakReference.get().getApplicationContext(), "Radio", finalCursor.get("Radio").getCount(), activityWeakReference.get()))
                        .addView(new ItemContentView(activityWeakReference.get().getApplicationContext(), finalCursor.get("Radio"), "Radio", activityWeakReference.get()));
            }

            // Cursors of empty categories got no section, so nothing else closes them.
            for (Cursor cursor : finalCursor.values()) if (cursor.getCount() == 0) cursor.close();

            // With no sections, the list is hidden and mEmptyView shown; otherwise visibility
            // stays as the layout set it.
            if (isAnyViewAdded == 0) {
                activityWeakReference.get().mExpandableView.setVisibility(View.GONE);
                activityWeakReference.get().mEmptyView.setVisibility(View.VISIBLE);
            }
        }
    }
}
