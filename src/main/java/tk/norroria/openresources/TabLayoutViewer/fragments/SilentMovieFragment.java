/*
 * Shows silent films in a two-column grid, loading one page of summaries in the background and
 * offering download and share actions from a long-press menu. onCreateView wires up the grid and
 * starts DownloadSilentMovies. That task shows the progress bar, fetches summaries via DataFetch,
 * then either installs a TabLayoutAdapter or shows an error. A menu pick reads the chosen summary
 * from that adapter. Download starts FetchDownloadUrl, which scrapes the film's listing page and
 * passes the name picked by tabUtility.getFileName to Downloader; share opens a text chooser.
 * Results reach the fragment through weak references and are dropped once it is gone or being
 * removed.
 */
package tk.norroria.openresources.TabLayoutViewer.fragments;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tk.norroria.openresources.DownloadManagement.Downloader;
import tk.norroria.openresources.R;
import tk.norroria.openresources.TabLayoutViewer.adapter.recyclerAdapter.TabLayoutAdapter;
import tk.norroria.openresources.TabLayoutViewer.dataStructure.MovieSummary;
import tk.norroria.openresources.TabLayoutViewer.tabUtility;
import tk.norroria.openresources.helper.fetchUtility.DataFetch;
import tk.norroria.openresources.movie.MoviesUtility;

public class SilentMovieFragment extends Fragment {
    private ProgressBar mProgressBar;
    private RecyclerView recyclerView;
    /**
     * Item from the latest context-menu pick, set before the switch reads it.
     */
    private MovieSummary movieSummary;
    /**
     * Page passed to DataFetch by the load started in onCreateView. Setting it later only affects
     * the next time the view is created.
     */
    public int page_no=1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_film, container, false);
        recyclerView = view.findViewById(R.id.movies_recyclerView_film);


        // Two items per row.
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getContext(),2);
        recyclerView.setLayoutManager(gridLayoutManager);

        mProgressBar=view.findViewById(R.id.film_progressbar);
        // Must follow the mProgressBar assignment: execute runs onPreExecute at once on this
        // thread, and that makes the bar visible.
        new DownloadSilentMovies(this).execute(page_no);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Lets the grid raise a context menu; the chosen action comes back through
        // onContextItemSelected.
        registerForContextMenu(recyclerView);
    }

    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        if (!isMenuVisible()) return super.onContextItemSelected(item); // the pick belongs to the shown tab

        try {

            // Until DownloadSilentMovies installs an adapter, getAdapter returns null and this
            // throws. The catch logs that and hands the item to the superclass.
            int position = ((TabLayoutAdapter) recyclerView.getAdapter()).getPosition();

            // A later selection replaces it; FetchDownloadUrl keeps the identifier it was given.
            movieSummary = ((TabLayoutAdapter) recyclerView.getAdapter()).getData(position);
        } catch (Exception e) {
            Log.d(SilentMovieFragment.class.getSimpleName(), e.getLocalizedMessage(), e);
            return super.onContextItemSelected(item);
        }
        switch (item.getItemId()) {
            case R.id.action_context_download:
                new FetchDownloadUrl(this).execute(movieSummary.getIdentifier());
                // Shown as soon as the task is queued, before the listing page is read.
                Toast.makeText(getContext(), "downloading", Toast.LENGTH_SHORT).show();
                return true;
            case R.id.action_context_share:
                shareVideo(movieSummary);
                return true;

            default:
                return super.onContextItemSelected(item);
        }

    }
    /**
     * An instance method, so FetchDownloadUrl reaches it through its fragment reference. For
     * example, identifier abc gives /Open Resources/Silent Film/abc/.
     */
    private String getSubPathFolder(@NonNull String identifier){
        return "/Open Resources/Silent Film/"+ identifier +"/";
    }

    /**
     * Sends plain text: the title as the subject, and a body of the title, a newline and a line
     * naming the app.
     */
    private void shareVideo(@NonNull MovieSummary movieSummary) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, movieSummary.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, movieSummary.getTitle() + "\n" +
                "get more videos from " +getResources().getString(R.string.app_name));
        startActivity(Intent.createChooser(intent, "Share via"));

    }

    /**
     * Turns a film identifier into video links by scraping its listing page, then starts the
     * download on the UI thread.
     */
    private static class FetchDownloadUrl extends AsyncTask<String, Void,
            ArrayList<String>> {
        /**
         * Weak, so a slow scrape does not keep a closed fragment alive.
         */
        private WeakReference<SilentMovieFragment> activityWeakReference;
        /**
         * Written in doInBackground and read in onPostExecute to build the URL and the folder.
         */
        private String identifier;

        FetchDownloadUrl(SilentMovieFragment mFragment) {
            activityWeakReference = new WeakReference<>(mFragment);
        }

        @Nullable
        @Override
        protected ArrayList<String> doInBackground(String... strings) {
            ArrayList<String> urlAll = new ArrayList<>();
            identifier = strings[0];

            // Listing page is the base URL, then the identifier, then "/"; identifier abc gives
            // <base>abc/.
            String url = tabUtility.getBaseDownloadUrl() + strings[0] + "/";
            try {
                org.jsoup.nodes.Document document = Jsoup.connect(url).get();
                Elements links = document.select("a[href]");

                // Keeps the href of each link whose lowercased text contains any
                // DataFetch.videoFormat entry, in page order. A link that matches two entries is
                // added twice.
                for (Element link : links) {
                    String temp = link.text().toLowerCase();
                    for (String extension : DataFetch.videoFormat) {
                        if (temp.contains(extension)) {
                            urlAll.add(link.attr("href"));
                        }
                    }
                }

                // Can be empty when no link matches. That differs from the null returned after an
                // IOException.
                return urlAll;

            } catch (IOException e) {
                e.printStackTrace();
            }


            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<String> filmHref) {
            SilentMovieFragment mFragment = activityWeakReference.get();

            // Stops when the fragment has been collected or is being removed, because its context
            // and folder helper are used below.
            if (mFragment == null || mFragment.isRemoving()) return;
            // getFileName reduces the href list, or the null from a failed fetch, to a single
            // name. A null name leads to the Server Error toast.
            String fileName = tabUtility.getFileName(filmHref);
            if (fileName != null) {
                // The remote path and the saved file both end in fileName.
                new Downloader(activityWeakReference.get().getContext()).download(tabUtility.getBaseDownloadUrl() + identifier +
                        "/" + fileName, fileName, "", activityWeakReference.get().getSubPathFolder(identifier));
            } else {
                Toast.makeText(activityWeakReference.get().getContext(), "Server Error", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Loads one page of silent-film summaries and fills the grid, showing the progress bar while
     * it runs.
     */
    private static class DownloadSilentMovies extends AsyncTask<Integer,Void,ArrayList<MovieSummary>> {
        private  WeakReference<SilentMovieFragment> silentMovieFragmentWeakReference;
        DownloadSilentMovies(SilentMovieFragment mFragment) {
            silentMovieFragmentWeakReference=new WeakReference<>(mFragment);
        }

        @Override
        protected void onPreExecute() {
            silentMovieFragmentWeakReference.get().mProgressBar.setVisibility(View.VISIBLE);
        }

        @Nullable
        @Override
        protected ArrayList<MovieSummary> doInBackground(Integer... integers) {
            // FILM_SILENT_SUMMARY_TYPE is passed both to DataFetch and to the adapter below. Keep
            // the two values the same.
            SilentMovieFragment mFragment = silentMovieFragmentWeakReference.get();
            // No fetch is made once the fragment has been collected.
            if (mFragment == null) return null;
            DataFetch dataFetch=new DataFetch(mFragment.getContext(),MoviesUtility.FILM_SILENT_SUMMARY_TYPE,integers[0]);
            return dataFetch.getFilmSummaryFromJson();
        }

        @Override
        protected void onPostExecute(@Nullable ArrayList<MovieSummary> movieSummaries) {

            SilentMovieFragment mFragment = silentMovieFragmentWeakReference.get();
            // isRemoving covers a fragment that is still referenced but is leaving the screen; its
            // views are not updated then.
            if (mFragment == null || mFragment.isRemoving()) {
                return;
            }

            // On null the progress bar shown in onPreExecute is hidden and an error is shown.
            if(movieSummaries!=null) {

                silentMovieFragmentWeakReference.get().mProgressBar.setVisibility(View.GONE);

                // Each load builds a new adapter, replacing any earlier one. It gets the progress
                // bar and the same summary type that was given to DataFetch.
                silentMovieFragmentWeakReference.get().recyclerView.setAdapter(
                        new TabLayoutAdapter(silentMovieFragmentWeakReference.get().getContext(), silentMovieFragmentWeakReference.get().mProgressBar,
                                movieSummaries, MoviesUtility.FILM_SILENT_SUMMARY_TYPE));


            } else {
                mFragment.mProgressBar.setVisibility(View.GONE);
                Toast.makeText(mFragment.mProgressBar.getContext(), "Internal Problem", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
