/*
 * Shows the "other" film listing in a two-column grid and lets the user share a film or download
 * its video from the card's context menu. onCreateView starts DownloadOtherMovies for page 1; its
 * result becomes a TabLayoutAdapter of FILM_OTHER_SUMMARY_TYPE, which then fetches later pages
 * itself. A menu pick reads the long-pressed position from the adapter. Share opens a text
 * chooser, and download runs FetchDownloadUrl, which collects video links from the item's download
 * page and hands one to Downloader. Both tasks hold the fragment weakly and drop their result once
 * it is gone or being removed.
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
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import tk.norroria.openresources.DownloadManagement.Downloader;
import tk.norroria.openresources.R;
import tk.norroria.openresources.TabLayoutViewer.adapter.recyclerAdapter.TabLayoutAdapter;
import tk.norroria.openresources.TabLayoutViewer.dataStructure.MovieSummary;
import tk.norroria.openresources.TabLayoutViewer.tabUtility;
import tk.norroria.openresources.helper.fetchUtility.DataFetch;
import tk.norroria.openresources.movie.MoviesUtility;

public class OthersMovieFragment extends Fragment {

    private ProgressBar mProgressBar;
    private  RecyclerView recyclerView;
    private MovieSummary movieSummary;

    /**
     * Read only once, for the first request; the adapter counts later pages in its own field.
     */
    public int page_no=1;//movies from page 1 will be loaded

    public OthersMovieFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.layout_film,container,false);

        recyclerView=view.findViewById(R.id.movies_recyclerView_film);
        GridLayoutManager gridLayoutManager=new GridLayoutManager(getContext(),2);
        recyclerView.setLayoutManager(gridLayoutManager);
        mProgressBar=view.findViewById(R.id.film_progressbar);

        // The list stays empty with no adapter until this task's onPostExecute installs one.
        new DownloadOtherMovies(this).execute(page_no);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerForContextMenu(recyclerView);//another way is to register for contextMenu in viewHolder
    }
    @Override
    public boolean onContextItemSelected(@NonNull MenuItem item) {
        // Returning the super result leaves the item unhandled, so the fragment of the visible tab
        // can claim it.
        if (!isMenuVisible()) return super.onContextItemSelected(item); // the pick belongs to the shown tab
        // Before the first page arrives, getAdapter() is null and getPosition throws
        // NullPointerException. A position outside the list throws in getData. Either error is
        // logged and the item is passed on.
        try {
            int position = ((TabLayoutAdapter) recyclerView.getAdapter()).getPosition();
            // A later selection replaces it; FetchDownloadUrl keeps the identifier it was given.
            movieSummary=  ((TabLayoutAdapter) recyclerView.getAdapter()).getData(position);

        } catch (Exception e) {
            Log.d(SilentMovieFragment.class.getSimpleName(), e.getLocalizedMessage(), e);
            return super.onContextItemSelected(item);
        }


        switch (item.getItemId())
        {
            case R.id.action_context_share:
                shareVideo(movieSummary);
                return true;
            case R.id.action_context_download:
                // The toast appears at once, before any link is found; the download itself starts
                // only in FetchDownloadUrl.onPostExecute.
                new FetchDownloadUrl(this).execute(movieSummary.getIdentifier());
                Toast.makeText(getContext(), "download", Toast.LENGTH_SHORT).show();
                return  true;
            default:
                return super.onContextItemSelected(item);
        }

    }

    //holds the fragment weakly so a finished task does not leak it
    private static  class DownloadOtherMovies extends AsyncTask<Integer,Void,ArrayList<MovieSummary>>
    {
        private WeakReference<OthersMovieFragment> movieFragmentWeakReference;

        DownloadOtherMovies(OthersMovieFragment movieFragment) {
            movieFragmentWeakReference = new WeakReference<>(movieFragment);
        }

        @Override
        protected ArrayList<MovieSummary> doInBackground(Integer... integers) {

            // FILM_OTHER_SUMMARY_TYPE matches the adapter created below, so later pages come from
            // the same listing.
            OthersMovieFragment movieFragment = movieFragmentWeakReference.get();
            // Once the fragment is gone there is no context to fetch with; onPostExecute then
            // returns early for the same reason.
            if (movieFragment == null) return null;
            DataFetch mDataFetch=new DataFetch(movieFragment.getContext(),MoviesUtility.FILM_OTHER_SUMMARY_TYPE, integers[0]);
            return mDataFetch.getFilmSummaryFromJson();
        }


        @Override
        protected void onPostExecute(ArrayList<MovieSummary> movieSummaries) {
            OthersMovieFragment movieFragment = movieFragmentWeakReference.get();
            // Skips the UI update once the fragment is gone or leaving. On a null result the bar
            // is hidden, an error is shown and no adapter is set.
            if (movieFragment == null || movieFragment.isRemoving()) return;
            if (movieSummaries != null) {
                //once data fetched dismiss progress bar
                movieFragmentWeakReference.get().mProgressBar.setVisibility(View.GONE);

                // The fetched list becomes the adapter's backing list, so the pages it loads later
                // are appended to this same list.
                movieFragmentWeakReference.get().recyclerView.setAdapter(new TabLayoutAdapter(movieFragmentWeakReference.get().getContext(),movieFragmentWeakReference.get().mProgressBar,movieSummaries,MoviesUtility.FILM_OTHER_SUMMARY_TYPE));

            } else {
                movieFragment.mProgressBar.setVisibility(View.GONE);
                Toast.makeText(movieFragment.mProgressBar.getContext(), "Internal Problem", Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * identifier is written in doInBackground and read in onPostExecute. AsyncTask runs these in
     * that order, so the value from the background thread is visible on the main thread.
     */
    private static class FetchDownloadUrl extends AsyncTask<String,Void,ArrayList<String>>
    {
        private WeakReference<OthersMovieFragment> activityWeakReference;
        private String identifier;

        FetchDownloadUrl(OthersMovieFragment movieFragment) {
            activityWeakReference=new WeakReference<>(movieFragment);
        }

        @Override
        protected ArrayList<String> doInBackground(String... strings) {

            ArrayList<String> downloadUrl=new ArrayList<>();
            identifier=strings[0];

            // The page URL is the base download URL, the identifier and a trailing slash.
            String path=tabUtility.getBaseDownloadUrl()+ strings[0] +"/";
            try {
                Document document= Jsoup.connect(path).get();

                //collect links whose text names a video file
                Elements  links= document.select("a[href]");
                for (Element link :links)
                {
                    // Matching is done on the lower-cased link text, not on the href that is
                    // stored.
                    String s=link.text().toLowerCase();

                    for(String video_format:DataFetch.videoFormat)
                    {
                        // A link whose text contains several of the formats is added once for each
                        // match, so the list can hold the same href more than once.
                        if(s.contains(video_format)) {
                            downloadUrl.add(link.attr("href"));
                        }

                    }
                }

                // Returns an empty list when no link text matches; null is returned only after an
                // IOException.
                return downloadUrl;

            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;

        }

        @Override
        protected void onPostExecute(ArrayList<String> strings) {
            //start downloading url code

            OthersMovieFragment fragment=activityWeakReference.get();
            if (fragment == null || fragment.isRemoving()) return;

            // strings is null after an IOException. When no file name comes back, a "Server Error"
            // toast is shown instead of starting a download.
            String file_name_download= tabUtility.getFileName(strings);
            if(file_name_download!=null)
                new Downloader(activityWeakReference.get().getContext()).download(tabUtility.getBaseDownloadUrl()+identifier+"/"+file_name_download,file_name_download,"",getSubPathFolder(identifier));
            else
                Toast.makeText(activityWeakReference.get().getContext(), "Server Error", Toast.LENGTH_SHORT).show();



        }
    }

    /**
     * Uses a literal "/" rather than the platform separator; identifier abc gives /Open
     * Resources/Others Film/abc/.
     */
    private static String getSubPathFolder(String identifier) {
        return "/Open Resources/" + "Others Film"+"/"+identifier+"/";

    }
    /**
     * The shared text is the title, a "Link:" line and a line naming the app from the app_name
     * string; the identifier is not included.
     */
    private void shareVideo(MovieSummary movieSummary) {
        Intent intent=new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT,movieSummary.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT,movieSummary.getTitle()+"\nLink:\n"+"get more videos from "+getResources().getString(R.string.app_name));
        startActivity(Intent.createChooser(intent,"Share via"));
    }
}
