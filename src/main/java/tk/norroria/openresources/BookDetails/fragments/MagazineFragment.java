/*
 * Fills the three horizontal rows of layout_books for magazines: latest, most viewed, and the
 * user's viewing history. If the device reports a connection when the view is created,
 * DownloadMagazines loads both remote lists off the main thread and sets a BooksAdapter on each
 * row; otherwise a toast is shown and the rows stay empty. LoadDatabaseCursor reloads the history
 * row on every onStart and on each onHistoryDBUpdate call from its ItemStorageAdapter, toggling
 * between the list and an empty card. The fragment keeps the cursor of the current history adapter
 * and closes it when a newer adapter takes over.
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
 * Given as the callback to each ItemStorageAdapter made in setUpUserViewedAdapter, letting that
 * adapter trigger a reload of the history row.
 */
public class MagazineFragment extends Fragment implements ItemStorageAdapter.UpdatedHistoryDB {
    /**
     * Assigned in onCreateView before any task starts, so both tasks can rely on them when they
     * finish.
     */
    RecyclerView recyclerViewNew, recyclerViewMostViewed, recyclerViewUser;
    View view, userViewed;
    /** The cursor of the history row's current adapter, closed when a new adapter replaces it. */
    Cursor historyCursor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.layout_books, container, false);

        // One LayoutManager per RecyclerView, since a manager can serve only one RecyclerView at a
        // time.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        LinearLayoutManager layoutManager2 = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        LinearLayoutManager layoutManager3 = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        recyclerViewNew = view.findViewById(R.id.card_books_latest_recyclerView);
        recyclerViewNew.setLayoutManager(layoutManager);
        (view.findViewById(R.id.card_books_latest_more)).setOnClickListener(v -> showFrameDisplay(BooksUtility.BOOKS_TYPE_MBOOK_NEW));
        recyclerViewMostViewed = view.findViewById(R.id.card_books_mostViewed_recyclerView);
        recyclerViewMostViewed.setLayoutManager(layoutManager2);
        (view.findViewById(R.id.card_books_mostViewed_more)).setOnClickListener(v -> showFrameDisplay(BooksUtility.BOOKS_TYPE_MBOOK_MOST));
        recyclerViewUser = view.findViewById(R.id.card_books_userViewed_recyclerView);
        recyclerViewUser.setLayoutManager(layoutManager3);
        userViewed = view.findViewById(R.id.userViewed_card_empty);
        // requireNonNull throws if there is no context; when no connection is reported the remote
        // rows are not fetched at all.
        if (Utility.isConnectedToInternet(Objects.requireNonNull(getContext()))) {
            // The value 1 is passed to BooksFetch as its third argument for both rows.
            new DownloadMagazines(this).execute(1);
        } else
            Toast.makeText(getContext(), "Connection error", Toast.LENGTH_SHORT).show();
        return view;
    }

    /**
     * Depends on view being set, so it only works once onCreateView has run.
     */
    private void showFrameDisplay(int type) {
        //Going to frame display screen with extra that is type of book needed to be shown
        Intent intent = new Intent(view.getContext(), BooksDisplayActivity.class);
        intent.putExtra("books_type", type);
        startActivity(intent);
    }

    /**
     * Starts a new query rather than touching the current cursor.
     */
    @Override
    public void onHistoryDBUpdate() {
        checkDBForHistory();
    }

    /**
     * Each call starts its own task; overlapping calls simply replace the history adapter one
     * after another.
     */
    private void checkDBForHistory() {
        new LoadDatabaseCursor(this).execute("mbook");
    }

    /**
     * Attaching the new adapter first means the old cursor is closed only after its adapter is
     * detached; c is owned by the fragment from here on.
     */
    private void setUpUserViewedAdapter(Cursor c, String type) {
        ItemStorageAdapter item = new ItemStorageAdapter(getContext(), c, type, this);
        recyclerViewUser.setItemAnimator(new DefaultItemAnimator());
        recyclerViewUser.setAdapter(item);
        if (historyCursor != null)
            historyCursor.close();
        historyCursor = c;
    }

    /**
     * Static with a weak reference, so a pending download does not keep a finished fragment in
     * memory.
     */
    private static class DownloadMagazines extends AsyncTask<Integer, Void, ArrayList<ArrayList<BookSummary>>> {
        private WeakReference<MagazineFragment> fragmentWeakReference;
        /**
         * Taken while the fragment is attached, so the fetch needs neither the fragment, which may
         * be gone by then, nor its activity.
         */
        private Context context;

        DownloadMagazines(MagazineFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
            // Holding the application context keeps no activity alive for the duration of the
            // fetch.
            context = fragment.requireContext().getApplicationContext();
        }

        @Override
        protected ArrayList<ArrayList<BookSummary>> doInBackground(Integer... integer) {
            // onPostExecute expects the latest list at index 0 and the most viewed at index 1, so
            // the adds must keep this order.
            ArrayList<ArrayList<BookSummary>> arr = new ArrayList<>();
            // Both fetches run in sequence on the background thread; neither row is filled until
            // both are done.
            BooksFetch latest = new BooksFetch(context, BooksUtility.BOOKS_TYPE_MBOOK_NEW, integer[0]);
            arr.add(latest.getBooksSummaryFromJson());
            BooksFetch mostViewed = new BooksFetch(context, BooksUtility.BOOKS_TYPE_MBOOK_MOST, integer[0]);
            arr.add(mostViewed.getBooksSummaryFromJson());
            return arr;
        }

        @Override
        protected void onPostExecute(ArrayList<ArrayList<BookSummary>> arr) {
            // Results are discarded if the fragment was collected or is being removed.
            MagazineFragment f = fragmentWeakReference.get();
            if (f == null || f.isRemoving()) return;
            // Each row uses the same type code for BooksFetch, BooksAdapter and its "more" button:
            // BOOKS_TYPE_MBOOK_NEW here and BOOKS_TYPE_MBOOK_MOST below.
            fragmentWeakReference.get().recyclerViewNew.setAdapter(new BooksAdapter(fragmentWeakReference.get().getContext(), arr.get(0), BooksUtility.BOOKS_TYPE_MBOOK_NEW));
            fragmentWeakReference.get().recyclerViewMostViewed.setAdapter(new BooksAdapter(fragmentWeakReference.get().getContext(), arr.get(1), BooksUtility.BOOKS_TYPE_MBOOK_MOST));
        }
    }

    private static class LoadDatabaseCursor extends AsyncTask<String, Void, Cursor> {
        private WeakReference<MagazineFragment> fragmentWeakReference;

        LoadDatabaseCursor(MagazineFragment fragment) {
            fragmentWeakReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPostExecute(Cursor c) {
            // If the fragment is gone, nothing will own the cursor, so it is closed here.
            MagazineFragment f = fragmentWeakReference.get();
            if (f == null || f.isRemoving()) {
                if (c != null)
                    c.close();
                return;
            }
            // Only a cursor with rows is passed on and kept open; null, returned when the fragment
            // had vanished, falls into the empty branch.
            if (c != null && c.getCount() > 0) {
                //Adding the fetched information to adapter
                fragmentWeakReference.get().setUpUserViewedAdapter(c, "mbook");
                fragmentWeakReference.get().recyclerViewUser.setVisibility(View.VISIBLE);
                fragmentWeakReference.get().userViewed.setVisibility(View.GONE);
            } else {
                // INVISIBLE keeps the list's space in the layout while the empty card is shown.
                // An empty cursor is closed.
                if (c != null)
                    c.close();
                fragmentWeakReference.get().recyclerViewUser.setVisibility(View.INVISIBLE);
                fragmentWeakReference.get().userViewed.setVisibility(View.VISIBLE);
            }
        }

        @Override
        protected Cursor doInBackground(String... type) {
            // No cursor is produced if the fragment was collected before the query began.
            if (fragmentWeakReference.get() == null)
                return null;
            // Queries the history for the given type, here mbook, on the background thread.
            return ItemStorageUtility.getListOfCursorsForHistory(fragmentWeakReference.get().getContext(), type[0]);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        checkDBForHistory();
    }

}
