/*
 * Shows a two-column grid of book or movie summaries fetched from the network, choosing what to
 * load from the launching intent's extras. onCreate reads the extras into the query and the type,
 * sets the toolbar title, and starts one of two background tasks. Movie searches go through
 * DownloadMovies, and every other type goes through DownloadBooks. Each task holds the activity
 * weakly and, on completion, fills the RecyclerView with an adapter or handles the empty or failed
 * result.
 */
package tk.norroria.openresources.BookDisplay;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import tk.norroria.openresources.BookDetails.BookDetailsActivity;
import tk.norroria.openresources.BookDetails.BooksUtility;
import tk.norroria.openresources.BookDetails.dataStructure.BookSummary;
import tk.norroria.openresources.BookDetails.recyclerView.BooksAdapter;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.R;
import tk.norroria.openresources.TabLayoutViewer.adapter.recyclerAdapter.TabLayoutAdapter;
import tk.norroria.openresources.TabLayoutViewer.dataStructure.MovieSummary;
import tk.norroria.openresources.helper.fetchUtility.BooksFetch;
import tk.norroria.openresources.helper.fetchUtility.DataFetch;
import tk.norroria.openresources.movie.MoviesUtility;

public class  BooksDisplayActivity extends AppCompatActivity {
    /**
     * Static, so one value is shared by every instance of this activity. DownloadBooks reads it
     * directly in both doInBackground and onPostExecute, so it must be set in onCreate before a
     * fetch starts.
     */
    private static  int mType;
    /**
     * Starts empty so the title check below falls through to the type switch when no search query
     * was passed.
     */
    private String mQuery = "";
    private LinearLayout mEmptyView;
    private ProgressBar mProgressBar;
    private RecyclerView recyclerView;

    /**
     * Returns the search query, or an empty string when not searching.
     */
    public String getQuery() {
        return mQuery;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        /*
         *  Getting type of books to open:
         *  7 -> book search, 888 -> movie search,
         *  otherwise the type passed under "books_type"
         */
        Bundle bundle = getIntent().getExtras();

        // A book query takes precedence over a movie query. Only when neither flag is true does
        // the plain "books_type" integer decide the list shown.
        if (bundle!=null){
            boolean isQuerying=bundle.getBoolean("is_book_query",false);
            if (isQuerying){
                mQuery=bundle.getString("book_query");
                mType=BooksUtility.BOOKS_TYPE_SEARCH_BOOK;
            }
            else{
                boolean isQueryingMovie=
                        bundle.getBoolean("is_movie_query",false);
                if (isQueryingMovie){
                    mQuery=bundle.getString("movie_query");
                    mType=MoviesUtility.MOVIE_TYPE_SEARCH_MOVIES;

                }else
                    mType = bundle.getInt("books_type");
            }

        }
        else
            finish();
        setContentView(R.layout.layout_film);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setVisibility(View.VISIBLE);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).
                setDisplayHomeAsUpEnabled(true);
        // A non-empty query becomes the title. Otherwise the title depends on the type, and types
        // matched by no case keep the layout's default title.
        if(mQuery.length()>0)
            Objects.requireNonNull(getSupportActionBar()).setTitle(mQuery);
        else
        switch (mType){
            case BooksUtility.BOOKS_TYPE_EBOOK_MOST:
            case BooksUtility.BOOKS_TYPE_EBOOK_NEW:
                Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().
                        getString(R.string.e_book_label));
                break;
            case BooksUtility.BOOKS_TYPE_ABOOK_MOST:
            case BooksUtility.BOOKS_TYPE_ABOOK_NEW:
                Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().
                        getString(R.string.audiobook_label));
                break;
            case BooksUtility.BOOKS_TYPE_CBOOK_MOST:
            case BooksUtility.BOOKS_TYPE_CBOOK_NEW:
                Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().
                        getString(R.string.comics_label));
                break;
            case BooksUtility.BOOKS_TYPE_MBOOK_MOST:
            case BooksUtility.BOOKS_TYPE_MBOOK_NEW:
                Objects.requireNonNull(getSupportActionBar()).setTitle(getResources().
                        getString(R.string.magazine_label));
                break;

        }

        //Initialise recyclerview
        recyclerView=findViewById(R.id.movies_recyclerView_film);
        // Two columns per row. Rows are added as the adapter set later supplies items.
        GridLayoutManager manager=new GridLayoutManager(this,2);
        //Set layout manager
        recyclerView.setLayoutManager(manager);
        //adapter to be set when data is fetched from json.
        mEmptyView=findViewById(R.id.film_emptyView);
        // Hidden until a movie search returns nothing. The book path never shows it.
        mEmptyView.setVisibility(View.GONE);
        mProgressBar=findViewById(R.id.film_progressbar);
        //If connected to internet
        if(Utility.isConnectedToInternet(this))
        {
            //Download the metadata list
            if(mType==MoviesUtility.MOVIE_TYPE_SEARCH_MOVIES)
            fetchForMovies();
        else fetchForBooks();

        }
        else
            Toast.makeText(this, "Connection error", Toast.LENGTH_SHORT).show();


    }

    /**
     * Always requests with argument 1, which doInBackground forwards as the third constructor
     * argument of BooksFetch.
     */
    private void fetchForBooks() {
        new DownloadBooks(
                this)
                .execute(1);
    }

    /**
     * Sets the query as the title again, so a movie search shows its query even if onCreate's
     * switch ran.
     */
    private void fetchForMovies() {
        Objects.requireNonNull(getSupportActionBar()).setTitle(mQuery);
        new DownloadMovies(this).execute(1);
    }

    /**
     * The toolbar's up arrow acts like the back button, so this activity is closed rather than a
     * parent being started.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * Runs the movie search off the main thread with DataFetch, then swaps in the grid or the
     * empty view. A static nested class with a WeakReference keeps the task from holding the
     * activity alive after it is destroyed.
     */
    private static class DownloadMovies extends AsyncTask <Integer, Void, ArrayList<MovieSummary>>{
        private WeakReference<BooksDisplayActivity> activityWeakReference;
         DownloadMovies(BooksDisplayActivity context){
            activityWeakReference=new WeakReference<>(context);
        }
        @Override
        protected void onPreExecute() {
            // Runs on the main thread right after execute(), while the activity that started the
            // task is still alive.
            activityWeakReference.get().mProgressBar.setVisibility(View.VISIBLE);

        }

        /**
         * The Integer passed to execute is forwarded unchanged to DataFetch along with the
         * movie-search type.
         */
        @Override
        protected ArrayList<MovieSummary> doInBackground(Integer... integers) {
            //Begin fetching data from internet
            return new DataFetch(activityWeakReference.get(),
                    MoviesUtility.MOVIE_TYPE_SEARCH_MOVIES,integers[0]).getFilmSummaryFromJson();
        }

        @Override
        protected void onPostExecute(ArrayList<MovieSummary> movieSummaries) {
            try {
                BooksDisplayActivity activity=activityWeakReference.get();
                // The activity may be collected or closing by the time the network call returns.
                // Touching its views then is skipped.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activityWeakReference.get().mProgressBar.setVisibility(View.GONE);
                //Set the adapter to list
                if(movieSummaries!=null&&movieSummaries.size()>0){
                    activityWeakReference.get().mEmptyView.setVisibility(View.GONE);
                    activityWeakReference.get().recyclerView.setVisibility(View.VISIBLE);
                    activityWeakReference.get().recyclerView.setAdapter(
                            new TabLayoutAdapter(activityWeakReference.get(),
                                    activityWeakReference.get().mProgressBar,
                                    movieSummaries,MoviesUtility.MOVIE_TYPE_SEARCH_MOVIES));
                }
                else{
                    Log.i(BookDetailsActivity.class.getSimpleName(),"Empty search");
                    activityWeakReference.get().recyclerView.setVisibility(View.GONE);
                    // Clearing the adapter drops any earlier results so they do not stay on screen
                    // behind the empty view.
                    activityWeakReference.get().recyclerView.setAdapter(null);
                    activityWeakReference.get().mEmptyView.setVisibility(View.VISIBLE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fetches one of the book lists or a book search off the main thread, then fills the grid or
     * closes the activity on failure.
     */
    private static class DownloadBooks extends AsyncTask<Integer, Void, ArrayList<BookSummary>>{
        private WeakReference<BooksDisplayActivity> bookWeakReference;
        /*
         *  Weak reference to activity
         */
        DownloadBooks(BooksDisplayActivity context){
            bookWeakReference=new WeakReference<>(context);
        }
        @Override
        protected void onPreExecute() {
            // Shows the progress bar plus a short "Loading" toast. The toast uses the application
            // context so it does not depend on this activity's window.
            bookWeakReference.get().mProgressBar.setVisibility(View.VISIBLE);
            Toast.makeText(bookWeakReference.get().
                    getApplicationContext(), "Loading", Toast.LENGTH_SHORT).show();
        }

        @Override
        protected ArrayList<BookSummary> doInBackground(Integer... integers) {
            //Begin fetching data from internet
            if(bookWeakReference.get()==null)
                return null;
            // Each list type builds BooksFetch with the activity's base context. Only the search
            // type passes the activity itself. A type matching no case returns null and ends in
            // the error path.
            switch(mType){
                case BooksUtility.BOOKS_TYPE_EBOOK_MOST : return new BooksFetch(bookWeakReference
                        .get().getBaseContext(),
                        BooksUtility.BOOKS_TYPE_EBOOK_MOST,integers[0]).getBooksSummaryFromJson();
                case BooksUtility.BOOKS_TYPE_ABOOK_MOST : return new BooksFetch(bookWeakReference
                        .get().getBaseContext(),
                        BooksUtility.BOOKS_TYPE_ABOOK_MOST,integers[0]).getBooksSummaryFromJson();
                case BooksUtility.BOOKS_TYPE_CBOOK_MOST : return new BooksFetch(bookWeakReference
                        .get().getBaseContext(),
                        BooksUtility.BOOKS_TYPE_CBOOK_MOST,integers[0]).getBooksSummaryFromJson();
                case BooksUtility.BOOKS_TYPE_MBOOK_MOST : return new BooksFetch(bookWeakReference
                        .get().getBaseContext(),
                        BooksUtility.BOOKS_TYPE_MBOOK_MOST,integers[0]).getBooksSummaryFromJson();
                case BooksUtility.BOOKS_TYPE_SEARCH_BOOK:return new BooksFetch(bookWeakReference.get(),
                        BooksUtility.BOOKS_TYPE_SEARCH_BOOK,integers[0]).getBooksSummaryFromJson();
                case BooksUtility.BOOKS_TYPE_EBOOK_NEW : return new BooksFetch(bookWeakReference
                        .get().getBaseContext(),
                        BooksUtility.BOOKS_TYPE_EBOOK_NEW,integers[0]).getBooksSummaryFromJson();
                case BooksUtility.BOOKS_TYPE_ABOOK_NEW : return new BooksFetch(bookWeakReference
                        .get().getBaseContext(),
                        BooksUtility.BOOKS_TYPE_ABOOK_NEW,integers[0]).getBooksSummaryFromJson();
                case BooksUtility.BOOKS_TYPE_CBOOK_NEW : return new BooksFetch(bookWeakReference
                        .get().getBaseContext(),
                        BooksUtility.BOOKS_TYPE_CBOOK_NEW,integers[0]).getBooksSummaryFromJson();
                case BooksUtility.BOOKS_TYPE_MBOOK_NEW : return new BooksFetch(bookWeakReference
                        .get().getBaseContext(),
                        BooksUtility.BOOKS_TYPE_MBOOK_NEW,integers[0]).getBooksSummaryFromJson();

            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BookSummary> bookSummaries) {
            try {
                BooksDisplayActivity activity=bookWeakReference.get();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                // Any non-null list, even an empty one, installs an adapter. Only a null result
                // counts as failure.
                if (bookSummaries != null) {
                    //Remove the progress bar and set the adapter to recyclerview
                    bookWeakReference.get().mProgressBar.setVisibility(View.GONE);
                    // Search results get the activity as the adapter's context, while the other
                    // lists get the base context, mirroring the contexts used for the fetch.
                    if(mType==BooksUtility.BOOKS_TYPE_SEARCH_BOOK)
                    bookWeakReference.get().recyclerView.setAdapter(
                            new BooksAdapter(
                                    bookWeakReference.get(),bookSummaries,
                                    mType));
                        else bookWeakReference.get().recyclerView.setAdapter(
                             new BooksAdapter(bookWeakReference.get().getBaseContext(),
                                    bookSummaries,mType));
                }
                else{
                    // A failed fetch closes the screen and shows an "Error" toast, so the user
                    // returns to the previous screen instead of seeing an empty grid.
                    bookWeakReference.get().finish();
                    //Show error and exit activity
                    Toast.makeText(bookWeakReference.get().
                            getBaseContext(),
                            "Error",Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
