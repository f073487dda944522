/*
 * Builds a comics screen of three horizontal rows: newly added and most viewed comics fetched over
 * the network, and the comics in the user's local viewing history. DownloadComics runs both
 * fetches in one background task, once per onCreateView and only when a connection is found.
 * LoadDatabaseCursor reloads the history on every onStart and each time onHistoryDBUpdate is
 * called. Both tasks hold the fragment weakly and drop their results if it is gone or being
 * removed. The fragment owns the history cursor it hands to the adapter and keeps it until the
 * next one replaces it.
 */
package tk.norroria.openresources.BookDetails.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import tk.norroria.openresources.BookDetails.BooksUtility;
import tk.norroria.openresources.BookDetails.dataStructure.BookSummary;
import tk.norroria.openresources.BookDetails.recyclerView.BooksAdapter;
import tk.norroria.openresources.BookDisplay.BooksDisplayActivity;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.ItemsManagement.ItemStorageAdapter.ItemStorageAdapter;
import tk.norroria.openresources.ItemsManagement.ItemStorageUtility.ItemStorageUtility;
import tk.norroria.openresources.R;
import tk.norroria.openresources.helper.fetchUtility.BooksFetch;

/**
 * The history adapter is constructed with this fragment as its UpdatedHistoryDB listener, and
 * onHistoryDBUpdate reloads the history row.
 */
public class ComicsFragment extends Fragment implements ItemStorageAdapter.UpdatedHistoryDB{
    View view;
    /**
     * Set in onCreateView and read by both tasks' onPostExecute, so the tasks rely on onCreateView
     * having run before their results arrive.
     */
    RecyclerView recyclerViewNew, recyclerViewUser, recyclerViewMostViewed;
    View userViewed;
    /** The cursor of the history row's current adapter, closed when a new adapter replaces it. */
    Cursor historyCursor;

    public ComicsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_books, container, false);
        //init layout manager for all recyleview here
        LinearLayoutManager linearLayoutManager, linearLayoutManager2, linearLayoutManager3;
        // Each RecyclerView gets its own LayoutManager, because RecyclerView refuses a layout
        // manager that is already attached to another list.
        linearLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        linearLayoutManager2 = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        linearLayoutManager3 = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        //init views of fragment here
        // for newly added or released
        recyclerViewNew = view.findViewById(R.id.card_books_latest_recyclerView);
        recyclerViewNew.setLayoutManager(linearLayoutManager);
        TextView textViewNew = view.findViewById(R.id.card_books_latest_more);
        // BOOKS_TYPE_CBOOK_NEW must match the code used for the "new" fetch and adapter in
        // DownloadComics, and BOOKS_TYPE_CBOOK_MOST must match most viewed, so that "more" opens
        // the same category as the row.
        textViewNew.setOnClickListener(v -> showFrameDisplay(BooksUtility.BOOKS_TYPE_CBOOK_NEW));
        // for most viewed
        recyclerViewMostViewed = view.findViewById(R.id.card_books_mostViewed_recyclerView);
        recyclerViewMostViewed.setLayoutManager(linearLayoutManager2);
        TextView textViewPopular = view.findViewById(R.id.card_books_mostViewed_more);
        textViewPopular.setOnClickListener(v -> showFrameDisplay(BooksUtility.BOOKS_TYPE_CBOOK_MOST));
        // list of currently viewed by user(locally)
        recyclerViewUser = view.findViewById(R.id.card_books_userViewed_recyclerView);
        recyclerViewUser.setLayoutManager(linearLayoutManager3);
        // Placeholder shown in place of the history list while the history is empty.
        userViewed = view.findViewById(R.id.userViewed_card_empty);

        // requireNonNull throws if the fragment is not attached, which does not happen during
        // onCreateView. Without a connection the two network rows get no adapter and stay empty.
        if (Utility.isConnectedToInternet(Objects.requireNonNull(getContext()))) {
            // The single integer is passed unchanged as the third argument of both BooksFetch
            // calls.
            new DownloadComics(this).execute(1);
        }else {
            Toast.makeText(getContext(), "Connection error", Toast.LENGTH_SHORT).show();
        }


        return view;
    }

    /**
     * Passes the category code under the extra key "books_type".
     */
    private void showFrameDisplay(int type){
        Intent intent = new Intent(view.getContext(), BooksDisplayActivity.class);
        intent.putExtra("books_type", type);
        startActivity(intent);
    }


    @Override
    public void onHistoryDBUpdate() {
        checkDBForHistory();
    }

    private void checkDBForHistory() {
        // Each call starts a new query, and its cursor reaches setUpUserViewedAdapter only if it
        // has rows.
        new LoadDatabaseCursor(this).execute("cbook");
    }
    /**
     * Takes ownership of the cursor. The new adapter is attached before the old cursor is closed;
     * closing first would leave the still attached old adapter reading a closed cursor.
     */
    private void setUpUserViewedAdapter(Cursor cursor, String type){
        ItemStorageAdapter itemStorageAdapter = new ItemStorageAdapter(getContext(), cursor, type, this);
        recyclerViewUser.setItemAnimator(new DefaultItemAnimator());
        recyclerViewUser.setAdapter(itemStorageAdapter);
        if (historyCursor != null)
            historyCursor.close();
        historyCursor = cursor;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Running this in onStart rather than onCreateView refreshes the row when the user comes
        // back from another screen.
        checkDBForHistory(); //checking for user history with every restart
    }

    /**
     * Static and weakly referencing the fragment, so a pending query does not keep a destroyed
     * fragment in memory.
     */
    private static class LoadDatabaseCursor extends AsyncTask<String, Void, Cursor>{
        private WeakReference<ComicsFragment> fragmentWeakReference;

        LoadDatabaseCursor(ComicsFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            ComicsFragment fragment = fragmentWeakReference.get();
            // With no fragment to take the cursor, nothing else would close it, so it is closed
            // here.
            if (fragment == null || fragment.isRemoving()) {
                if (cursor != null) cursor.close();
                return;
            }
            // Example: a cursor with 3 rows goes to a new adapter and the list is shown; a cursor
            // with 0 rows, or null, leads to the placeholder.
            if (cursor!= null && cursor.getCount()>0){
                fragmentWeakReference.get().setUpUserViewedAdapter(cursor, "cbook");
                fragmentWeakReference.get().recyclerViewUser.setVisibility(View.VISIBLE);
                fragmentWeakReference.get().userViewed.setVisibility(View.GONE);
            }else {
                // A null or empty cursor shows the empty placeholder. INVISIBLE keeps the list's
                // space in the layout. An empty cursor is closed.
                if (cursor != null) cursor.close();
                fragmentWeakReference.get().recyclerViewUser.setVisibility(View.INVISIBLE);
                fragmentWeakReference.get().userViewed.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Cursor doInBackground(String... strings) {
            // If the fragment was collected, a null result is returned and onPostExecute either
            // finds no fragment or shows the placeholder.
            if (fragmentWeakReference.get() == null ) return null;
            String type = strings[0];
            Cursor cursor = ItemStorageUtility.getListOfCursorsForHistory(fragmentWeakReference.get().getContext(), type);
            return cursor;
        }
    }

    /**
     * The result holds two lists in a fixed order, new at index 0 and most viewed at index 1, and
     * onPostExecute reads them by those indexes.
     */
    private static class DownloadComics extends AsyncTask<Integer, Void, ArrayList<ArrayList<BookSummary>>>{
        private WeakReference<ComicsFragment> fragmentWeakReference;
        /**
         * Taken while the fragment is attached, so the fetch needs neither the fragment, which may
         * be gone by then, nor its activity.
         */
        private Context context;

        DownloadComics(ComicsFragment fragment){
            fragmentWeakReference = new WeakReference<>(fragment);
            // requireContext throws IllegalStateException when the fragment is not attached; the
            // task is only built from onCreateView.
            context = fragment.requireContext().getApplicationContext();
        }
        @Override
        protected ArrayList<ArrayList<BookSummary>> doInBackground(Integer... integers) {
            ArrayList<ArrayList<BookSummary>> list = new ArrayList<>();
            // The two fetches run one after the other on the same background thread, so the second
            // starts only after the first has returned.
            BooksFetch booksNew = new BooksFetch(context,
                    BooksUtility.BOOKS_TYPE_CBOOK_NEW,integers[0]);
            ArrayList<BookSummary> new_list = booksNew.getBooksSummaryFromJson();
            list.add(new_list);
            BooksFetch mostViewed = new BooksFetch(context,
                    BooksUtility.BOOKS_TYPE_CBOOK_MOST,integers[0]);
            ArrayList<BookSummary> most_list = mostViewed.getBooksSummaryFromJson();
            list.add(most_list);
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<ArrayList<BookSummary>> arrayLists) {
            ComicsFragment fragment = fragmentWeakReference.get();
            // When the fragment is gone or being removed, the fetched lists are discarded.
            if (fragment == null || fragment.isRemoving()) return;
            // Index 0 holds the new list, added first in doInBackground.
            BooksAdapter bookAdapter = new BooksAdapter(fragmentWeakReference.get().getContext(),
                    arrayLists.get(0),BooksUtility.BOOKS_TYPE_CBOOK_NEW);
            fragmentWeakReference.get().recyclerViewNew.setAdapter(bookAdapter);
            // Index 1 holds the most viewed list.
            BooksAdapter bookAdapterMost = new BooksAdapter(fragmentWeakReference.get().getContext(),
                    arrayLists.get(1),BooksUtility.BOOKS_TYPE_CBOOK_MOST);
            fragmentWeakReference.get().recyclerViewMostViewed.setAdapter(bookAdapterMost);
        }
    }

}
