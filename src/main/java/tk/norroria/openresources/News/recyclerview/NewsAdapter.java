/*
 * Shows news cards in a list, opens a video screen when a card is tapped, and loads more pages as
 * the user scrolls. When binding reaches the tenth item from the end, a background task fetches
 * the next page. It filters by the search query when there is one. While it runs, it shows the
 * progress bar and tells the owning activity. Its results are appended to the same list the caller
 * passed in, and the inserted range is announced so only the new rows are laid out. The page
 * counter is kept on the adapter and raised before each request.
 */
package tk.norroria.openresources.News.recyclerview;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tk.norroria.openresources.News.NewsActivity;
import tk.norroria.openresources.News.dataStructure.NewsCard;
import tk.norroria.openresources.R;
import tk.norroria.openresources.helper.fetchUtility.NewsFetch;
import tk.norroria.openresources.movie.MovieWatchingActivity;
import tk.norroria.openresources.movie.MoviesUtility;

public class NewsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The application context is used for Glide and for starting the video screen, so it outlives
     * the activity that created the adapter.
     */
    private Context mContext;
    private ArrayList<NewsCard> mNews;
    /**
     * This is the last page requested. It starts at 1, so the first extra load asks for page 2.
     */
    private int page = 1;
    private NewsActivity activity;
    private ProgressBar progressBar;
    /**
     * When this is null the unfiltered news is fetched; otherwise it is passed to the fetch as a
     * search term.
     */
    private String query;


    public NewsAdapter(NewsActivity activity, ArrayList<NewsCard> news, ProgressBar progressBar, String query) {
        this.mContext = activity.getApplicationContext();
        // The list is kept by reference, so appended pages also appear in the caller's list.
        this.mNews = news;
        this.activity = activity;
        this.progressBar = progressBar;
        this.query = query;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_tv_news_item, parent, false);
        return new ViewHolderTVNews(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderTVNews news = (ViewHolderTVNews) holder;
        NewsCard card = mNews.get(position);
        news.mTitle.setText(card.getTitle());
        news.mUploader.setText(card.getUploader());
        news.mUploaded_Time.setText(card.getUploaded_Time());
        Glide.with(mContext).load(card.getThumbnail()).into(news.mThumbnail);

        // News items show no duration
        news.mDuration.setText("");

        news.mCard.setOnClickListener((view) -> {
            Intent intent = new Intent(mContext, MovieWatchingActivity.class);
            intent.putExtra("video", card.getVideoUrl());
            intent.putExtra("class", "class_A_news");
            intent.putExtra("identifier", card.getIdentifier());
            intent.putExtra("uploaded_time", card.getUploaded_Time());
            // Started from the application context, so a new task is required
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        });

        // Load the next page when nearing the end of the list
        if (position == getItemCount() - 10) {
            // With 30 items the request starts when position 20 is bound. A list of fewer than 10
            // items gives a negative target, so this never fires. The pre-increment means the page
            // passed is already the new page number.
            new DownloadMoreNews(mContext, this).execute(++page);
        }
    }

    @Override
    public int getItemCount() {
        return mNews.size();
    }

    /**
     * Runs from the task's onPreExecute on the main thread. It is paired with closeProgressBar in
     * onPostExecute.
     */
    private void setProgressBar() {
        activity.loadingStarting();
        this.progressBar.setVisibility(View.VISIBLE);
    }

    private void closeProgressBar(){
        activity.loadingCompleted();
        this.progressBar.setVisibility(View.GONE);
    }


    /**
     * The task is static so it holds no hidden outer reference. It keeps the context weakly and
     * the adapter strongly.
     */
    private static class DownloadMoreNews extends AsyncTask<Integer, Void, ArrayList<NewsCard>> {

        private WeakReference<Context> contextWeakReference;
        private NewsAdapter mAdapter;

        DownloadMoreNews(Context context, NewsAdapter adapter) {
            contextWeakReference = new WeakReference<>(context);
            this.mAdapter = adapter;
        }

        @Override
        protected void onPreExecute() {
            mAdapter.setProgressBar();
        }

        @Override
        protected ArrayList<NewsCard> doInBackground(Integer... integer) {
            // If the context is gone this returns null, and onPostExecute then only hides the
            // progress bar.
            if (contextWeakReference.get() == null) {
                return null;
            }
            NewsFetch fetch = (mAdapter.query == null) ? new NewsFetch(contextWeakReference.get(), MoviesUtility.NEWS_SUMMARY_TYPE, integer[0]) :
                    new NewsFetch(contextWeakReference.get(), MoviesUtility.NEWS_SUMMARY_TYPE, integer[0], mAdapter.query);
            return fetch.getNewsSummaryDataFromJson();
        }

        @Override
        protected void onPostExecute(ArrayList<NewsCard> newsCards) {
            mAdapter.closeProgressBar();
            if (newsCards != null) {
                mAdapter.mNews.addAll(newsCards);
                // The start index is the new size minus the added count. For example, 30 existing
                // plus 20 fetched inserts 20 rows at position 30.
                mAdapter.notifyItemRangeInserted(mAdapter.mNews.size() - newsCards.size(), newsCards.size());
            }
        }
    }
}
