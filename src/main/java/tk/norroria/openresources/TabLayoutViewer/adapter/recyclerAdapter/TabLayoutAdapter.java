/*
 * Shows a grid of film summaries and grows it page by page as the user scrolls. onBindViewHolder
 * fills each card and wires three actions: a tap opens the player, a long-press records the
 * position that the hosting fragment later reads through getPosition and getData, and the bookmark
 * icon toggles a stored record. When the sixth row from the end binds, it starts DownloadMovies
 * for page+1. That task fetches in the background with the adapter's film type, clears loading on
 * the main thread and hands the result to loadMore, which appends it and advances page. The
 * loading flag keeps at most one page fetch in flight.
 */
package tk.norroria.openresources.TabLayoutViewer.adapter.recyclerAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tk.norroria.openresources.BookDisplay.BooksDisplayActivity;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.ItemsManagement.ItemStorageUtility.ItemStorageUtility;
import tk.norroria.openresources.R;
import tk.norroria.openresources.TabLayoutViewer.dataStructure.MovieSummary;
import tk.norroria.openresources.TabLayoutViewer.tabUtility;
import tk.norroria.openresources.helper.fetchUtility.DataFetch;
import tk.norroria.openresources.movie.MovieWatchingActivity;
import tk.norroria.openresources.movie.MoviesUtility;

/**
 * Every row uses the same layout and view type, so each holder passed to bind and recycle is a
 * ViewHolderFilm and is cast without a check.
 */
public class TabLayoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context mContext;
    /**
     * Set only for MOVIE_TYPE_SEARCH_MOVIES and null otherwise; when set, DataFetch receives this
     * activity instead of the weakly held base context.
     */
    private BooksDisplayActivity mInstance;
    private ArrayList<MovieSummary> mMovies;
    private ProgressBar mProgressBar;
    /**
     * This is the last page already added. It starts at 1 because the hosting fragment fetches
     * page 1 before it builds this adapter.
     */
    private int page=1;
    /**
     * True while the next page is being fetched, and after an empty page, which ends the list.
     */
    private boolean loading;
    /**
     * Listing type given to every DataFetch built here, so the extra pages come from the same
     * listing as the list the fragment passed in.
     */
    private int FILM_TYPE;

    /**
     * Adapter position of the card last long-pressed. The long-click listener writes it and the
     * fragment reads it when a context menu item is picked; it stays 0 until the first long-press.
     */
    private int position;

    /**
     * For the search type the context must be a BooksDisplayActivity, or the cast throws
     * ClassCastException. Its base context is then used for Glide, intents and storage. The list
     * is stored as given, so loadMore appends to the caller's list.
     */
    public TabLayoutAdapter(Context mContext, ProgressBar mProgressBar, ArrayList<MovieSummary> mMovies, int Type) {
        this.FILM_TYPE=Type;
        if(FILM_TYPE==MoviesUtility.MOVIE_TYPE_SEARCH_MOVIES)
        {
            mInstance=(BooksDisplayActivity)mContext;
            this.mContext=mInstance.getBaseContext();
        }
        else
         this.mContext = mContext;

        this.mProgressBar = mProgressBar;
        this.mMovies = mMovies;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list, for example position 0 on
     * an empty list.
     */
    public MovieSummary getData(int position)
    {
        return mMovies.get(position);
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_film_item,parent,false);

        return new ViewHolderFilm(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final ViewHolderFilm holder1=(ViewHolderFilm)holder;
        final  MovieSummary movieSummary=mMovies.get(position);

        // The title goes through MoviesUtility formatting first, then titleFormatting caps it at
        // 30 characters plus an ellipsis.
        holder1.mTitle.setText(titleFormatting(MoviesUtility.getStringArrayFormatted(movieSummary.getTitle())));

        holder1.mAge.setText(movieSummary.getAge());
        holder1.mDownloads.setText(movieSummary.getDownloads());

        // The thumbnail URL is the base thumb URL with the identifier appended directly; no
        // separator is added here.
        Glide.with(mContext).load(tabUtility.getBASE_THUMB_IMAGE_URL()+movieSummary.getIdentifier()).into(holder1.mHeader);

        holder1.mCardLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                //to track the current position for showing context_Menu item
                setPosition(holder1.getAdapterPosition());
                return false;
                //returning false to propagate for above function to context menu function
            }
        });

        holder1.mCardLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_NEW_TASK is needed because mContext can be a base context rather
                // than an activity, which is always the case for the search type.
                Intent intent=new Intent(mContext, MovieWatchingActivity.class);
                intent.putExtra("identifier",movieSummary.getIdentifier());
                intent.putExtra("uploaded_time",movieSummary.getAge());
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("class","class_B_films");
                mContext.startActivity(intent);
            }
        });



        // Storage is read on every bind, so a recycled holder shows the bookmark state of the row
        // it now holds, not the row it held before.
        if(ItemStorageUtility.isBookmarkedForItemWithIdentifier(mContext,movieSummary.getIdentifier()))
        {
            holder1.isBookMarked=true;
            holder1.mBookMark.setImageResource(R.drawable.ic_bookmark_check);

        }
        else
        {
            //reset state left over from a recycled holder
            holder1.isBookMarked=false;
            holder1.mBookMark.setImageResource(R.drawable.ic_bookmark);
        }

        //to handle bookmark
        holder1.mBookMark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder's flag decides the toggle, not a new storage read; bind synced the
                // flag with storage.
                if(holder1.isBookMarked)
                {
                    holder1.mBookMark.setImageResource(R.drawable.ic_bookmark);

                    //removing the stored bookmark
                    ItemStorageUtility.deleteData(mContext,movieSummary.getIdentifier());
                    holder1.isBookMarked=false;//convert to not bookmarked

                }
                else
                {
                    //change bookmark
                    holder1.mBookMark.setImageResource(R.drawable.ic_bookmark_check);
                    holder1.isBookMarked=true;

                    // Inserts a record keyed by the identifier with the title, an image URL built
                    // from the identifier, the current time in milliseconds as text and the age;
                    // the other arguments are fixed literals.
                    ItemStorageUtility.insertData(mContext,"Bookmark","Movies",movieSummary.getIdentifier(),movieSummary.getTitle(),"NA",
                            "NA","NA","", Utility.getBASE_IMAGE_URL()+movieSummary.getIdentifier(),System.currentTimeMillis()+"","no","NA","NA","NA",movieSummary.getAge());

                }
            }
        });


        // Only an exact match triggers this, and only when no page is being fetched. With 50 rows
        // and page 1, binding position 44 requests page 2. With fewer than 6 rows the target is
        // negative, so it never fires.
        if(position==getItemCount()-6 && !loading)
        {
            loading=true;
            new DownloadMovies(mContext,this).execute(page+1);//download the next page; page advances when it arrives
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Drops the long-click listener before the holder is reused; the next bind installs a new
        // one.
        ViewHolderFilm holder1=(ViewHolderFilm)holder;
        holder1.mCardLayout.setOnLongClickListener(null);
        super.onViewRecycled(holder1);
    }

    /**
     * A 40-character title becomes its first 30 characters plus "...", 33 characters in all; 30
     * characters or fewer pass through unchanged.
     */
    private String titleFormatting(String s) {
        if(s.length()>30)
            return s.substring(0,30)+"...";

        return s;
    }

    @Override
    public int getItemCount() {
        return mMovies.size();
    }

    /**
     * Runs only from onPostExecute, on the main thread. The insert range starts at the old size:
     * 50 rows plus 20 new ones notifies an insertion of 20 items at 50.
     */
    private void loadMore(ArrayList<MovieSummary> newMovies)
    {
        page++;
        mMovies.addAll(newMovies);
        notifyItemRangeInserted(mMovies.size()-newMovies.size(),newMovies.size());
        // onPostExecute has already cleared loading before calling this method, so the value set
        // here is the final one.
        loading=newMovies.isEmpty();

    }


    //ASYNC TO DOWNLOAD MORE DATA
    private static  class DownloadMovies extends AsyncTask<Integer,Void,ArrayList<MovieSummary>>
    {
        private WeakReference<Context> contextWeakReference;
        private TabLayoutAdapter mAdapter;

        DownloadMovies(Context context,TabLayoutAdapter Adapter) {
            contextWeakReference = new WeakReference<>(context);
            mAdapter=Adapter;
        }

        @Override
        protected void onPreExecute() {
            // The progress bar belongs to the hosting fragment; it is hidden again only when a
            // non-null page arrives.
            mAdapter.mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<MovieSummary> doInBackground(Integer... integers) {
            // Returns null once the context is gone, and onPostExecute handles that like a failed
            // fetch.
            if (contextWeakReference.get() != null) {



                DataFetch mDataFetch;
                if(mAdapter.FILM_TYPE==MoviesUtility.MOVIE_TYPE_SEARCH_MOVIES)
                {
                  // Search listings pass the activity kept at construction instead of the weakly
                  // held base context.
                  mDataFetch=new DataFetch(mAdapter.mInstance,mAdapter.FILM_TYPE,integers[0]);
                }
                else
                {
                   mDataFetch=new DataFetch(contextWeakReference.get(), mAdapter.FILM_TYPE,integers[0]);
                }
                return mDataFetch.getFilmSummaryFromJson();
            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<MovieSummary> books) {
            mAdapter.loading=false;//on null the same page is asked for again on the next bind
            // A null result shows an "Internal Problem" toast and leaves page and the list
            // unchanged.
            if (books != null) {
                mAdapter.loadMore(books);
                mAdapter.mProgressBar.setVisibility(View.GONE);

            }
            else
                Toast.makeText(contextWeakReference.get(), "Internal Problem", Toast.LENGTH_SHORT).show();
        }
    }
}
