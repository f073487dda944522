package tk.norroria.openresources.BookDetails.fragments;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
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
 * Shows two fetched rows of books and a row of the user's stored history, refreshed through the
 * UpdatedHistoryDB callback.
 */
public class AudioBookFragment extends Fragment implements ItemStorageAdapter.UpdatedHistoryDB {
    RecyclerView recyclerViewNew;
    RecyclerView recyclerViewMostViewed;
    RecyclerView recyclerViewUser;
    View userViewed;
    /** The cursor of the history row's current adapter, closed when a new adapter replaces it. */
    Cursor historyCursor;
    View view;

    public AudioBookFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.layout_books, container, false);
        //Show data here
        LinearLayoutManager llm1 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager llm2 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        LinearLayoutManager llm3 = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        // Each row has its own LinearLayoutManager, because one manager cannot serve two
        // RecyclerViews.
        recyclerViewNew = view.findViewById(R.id.card_books_latest_recyclerView);
        recyclerViewNew.setLayoutManager(llm1);
        TextView addNew = view.findViewById(R.id.card_books_latest_more);
        // BOOKS_TYPE_ABOOK_NEW is also given to BooksFetch and BooksAdapter for this row, so the
        // "more" screen and the row stay in step only while all three match.
        addNew.setOnClickListener(v -> showFrameDisplay(BooksUtility.BOOKS_TYPE_ABOOK_NEW));
        recyclerViewMostViewed = view.findViewById(R.id.card_books_mostViewed_recyclerView);
        recyclerViewMostViewed.setLayoutManager(llm2);
        addNew = view.findViewById(R.id.card_books_mostViewed_more);
        // BOOKS_TYPE_ABOOK_MOST is shared in the same way with the second fetch and its adapter.
        addNew.setOnClickListener(v -> showFrameDisplay(BooksUtility.BOOKS_TYPE_ABOOK_MOST));
        recyclerViewUser = view.findViewById(R.id.card_books_userViewed_recyclerView);
        recyclerViewUser.setLayoutManager(llm3);
        userViewed = view.findViewById(R.id.userViewed_card_empty);
        //Set up the recycler view.
        if (Utility.isConnectedToInternet(Objects.requireNonNull(getContext()))) {
            //Run the loader in the background
            new DownloadABooks(this).execute(1);
        } else
            Toast.makeText(getContext(), "Connection error", Toast.LENGTH_SHORT).show();
        return view;
    }

    //Show the whole list of audio books when a more* is clicked
    private void showFrameDisplay(int index) {
        Log.i(AudioBookFragment.class.getSimpleName(), "Audio in showFrameDisplay");
        Intent intent = new Intent(view.getContext(), BooksDisplayActivity.class);
        intent.putExtra("books_type", index);
        startActivity(intent);
    }

    //Called by the AsyncTask after performing the storage operation
    @Override
    public void onHistoryDBUpdate() {
        // Reloads the history row after the storage adapter has changed the stored items.
        checkDBForHistory();
    }

    //Check the storage for user history ( last viewed/bookmarked books)
    private void checkDBForHistory() {
        new LoadDatabaseCursor(this).execute("abook");
    }

    //Set up the recyclerview for when user history exists
    private void setUpUserViewedAdapter(Cursor cursor, String lastViewed) {
        ItemStorageAdapter adapter = new ItemStorageAdapter(getContext(), cursor, lastViewed, this);
        recyclerViewUser.setItemAnimator(new DefaultItemAnimator());
        recyclerViewUser.setAdapter(adapter);
        if (historyCursor != null)
            historyCursor.close();
        historyCursor = cursor;
    }

    @Override
    public void onStart(){
        super.onStart();
        //Check the storage for user history
        checkDBForHistory();
    }

    //A static inner asynctask class
    private static class DownloadABooks extends AsyncTask<Integer, Void, ArrayList<ArrayList<BookSummary>>> {
        /**
         * A weak reference lets the fragment be collected while the fetch is still running.
         */
        private WeakReference<AudioBookFragment> fragmentWeakReference;
        /**
         * Taken while the fragment is attached, so the fetch needs neither the fragment, which may
         * be gone by then, nor its activity.
         */
        private Context context;

        DownloadABooks(AudioBookFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
            context = fragment.requireContext().getApplicationContext();
        }

        @Override
        protected ArrayList<ArrayList<BookSummary>> doInBackground(Integer... integers) {
            ArrayList<ArrayList<BookSummary>> data = new ArrayList<>();
            BooksFetch booksSummaries = new BooksFetch(context, BooksUtility.BOOKS_TYPE_ABOOK_NEW, integers[0]);
            // The order of the adds fixes the indexes: slot 0 holds the BOOKS_TYPE_ABOOK_NEW list
            // and slot 1 the BOOKS_TYPE_ABOOK_MOST list, as read in onPostExecute.
            data.add(booksSummaries.getBooksSummaryFromJson());
            booksSummaries = new BooksFetch(context, BooksUtility.BOOKS_TYPE_ABOOK_MOST, integers[0]);
            data.add(booksSummaries.getBooksSummaryFromJson());
            return data;
        }

        @Override
        protected void onPostExecute(ArrayList<ArrayList<BookSummary>> lists) {
            //Check to prevent creash incase the async task finished running before the fragment finished deattaching
            if (fragmentWeakReference.get() == null || fragmentWeakReference.get().isRemoving())
                return;
            // This uses the same type codes and the same slot order as doInBackground.
            fragmentWeakReference.get().recyclerViewNew.setAdapter(new BooksAdapter(fragmentWeakReference.get().getContext(), lists.get(0), BooksUtility.BOOKS_TYPE_ABOOK_NEW));
            fragmentWeakReference.get().recyclerViewMostViewed.setAdapter(new BooksAdapter(fragmentWeakReference.get().getContext(), lists.get(1), BooksUtility.BOOKS_TYPE_ABOOK_MOST));
        }
    }

    //A static inner asynctask class
    private static class LoadDatabaseCursor extends AsyncTask<String, Void, Cursor> {

        private WeakReference<AudioBookFragment> fragmentWeakReference;

        LoadDatabaseCursor(AudioBookFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        //Load data in memory
        @Override
        protected Cursor doInBackground(String... types) {
            if (fragmentWeakReference.get() == null)
                return null;
            return ItemStorageUtility.getListOfCursorsForHistory(fragmentWeakReference.get().getContext(), types[0]);
        }

        @Override
        protected void onPostExecute(Cursor cursor) {
            //Check to prevent creash incase the async task finished running before the fragment finished deatach
            if (fragmentWeakReference.get() == null || fragmentWeakReference.get().isRemoving()) {
                if (cursor != null)
                    cursor.close();
                return;
            }
            // A null cursor and an empty cursor both count as no history; an empty one is closed.
            if (cursor != null && cursor.getCount() > 0) {
                fragmentWeakReference.get().setUpUserViewedAdapter(cursor, "abook");
                fragmentWeakReference.get().recyclerViewUser.setVisibility(View.VISIBLE);
                fragmentWeakReference.get().userViewed.setVisibility(View.GONE);
            } else {
                // INVISIBLE hides the list but keeps its space in the layout, while the empty card
                // is shown in its place.
                if (cursor != null)
                    cursor.close();
                fragmentWeakReference.get().recyclerViewUser.setVisibility(View.INVISIBLE);
                fragmentWeakReference.get().userViewed.setVisibility(View.VISIBLE);
            }
        }
    }
}
