/*
 * onCreate reads four intent extras, and startFetching then either starts one of two background
 * tasks, chosen by the class extra, or shows a retry dialog when there is no connection. Each task
 * holds the activity weakly and fetches on a worker thread. Back on the main thread, the task
 * fills the text views and calls play with a url or null. play builds a VideoPlayer and sends its
 * state changes to onPlayerStateChanged, which drives the spinner, the status line and the
 * duration. onStart and onStop initialize and release that player once it exists.
 */
package tk.norroria.openresources.movie;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.lifecycle.Lifecycle;

import com.google.android.exoplayer2.ui.PlayerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.Review;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.News.dataStructure.NewsDetailed;
import tk.norroria.openresources.R;
import tk.norroria.openresources.TabLayoutViewer.dataStructure.VideoData;
import tk.norroria.openresources.TabLayoutViewer.tabUtility;
import tk.norroria.openresources.helper.AlertUtils;
import tk.norroria.openresources.helper.fetchUtility.DataFetch;
import tk.norroria.openresources.helper.fetchUtility.NewsFetch;

/**
 * Plays a film ("class_B_films": the first playable file of the item) or a TV news clip
 * ("class_A_news": the "video" extra) and shows the item's details fetched in the background.
 * The player is built once the details are in, then follows the screen: initialized when shown,
 * released when hidden.
 */
public class MovieWatchingActivity extends AppCompatActivity {

    //UI Components
    private PlayerView mPlayerView;
    /**
     * Shown while the details load and while the player is busy; showStatus and the ready state
     * hide it.
     */
    private ProgressBar mProgressBar;
    private TextView mStatus, mTitle, mDuration, mDetails, mDescription, mReviews;
    //Intent data
    private String mIdentifier, mUploadedTime, mClass, mVideoUrl;
    /**
     * Stays null until play gets a non-null url, so onStart and onStop skip the player while the
     * details are still loading or when there is nothing to play.
     */
    private VideoPlayer mVideoPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_watching);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        mPlayerView = findViewById(R.id.movie_player_view);
        mProgressBar = findViewById(R.id.progressbar);
        mStatus = findViewById(R.id.movie_status);
        mTitle = findViewById(R.id.movie_title);
        mDuration = findViewById(R.id.movie_duration);
        mDetails = findViewById(R.id.movie_details);
        mDescription = findViewById(R.id.movie_description);
        mReviews = findViewById(R.id.movie_reviews);

        Bundle extras = getIntent().getExtras();
        // Without extras there is no identifier to fetch, so the screen closes before
        // startFetching can run.
        if (extras == null) {
            Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        mIdentifier = extras.getString(MoviesUtility.IDENTIFIER);
        mUploadedTime = extras.getString(MoviesUtility.UPLOADED_TIME);
        mClass = extras.getString(MoviesUtility.INTENT_CLASS);
        mVideoUrl = extras.getString(MoviesUtility.VIDEO);

        startFetching();
    }

    private void startFetching() {
        if (Utility.isConnectedToInternet(getApplicationContext())) {
            // equals is called on the constant, so a null mClass does not throw; it takes the film
            // branch like any other value that is not the news type.
            if (MoviesUtility.INTENT_CLASS_NEWS_TYPE.equals(mClass))
                new DownloadNewsDetails(this).execute(mIdentifier);
            else
                new DownloadFilmDetails(this).execute(mIdentifier);
        } else {
            alertWindowForConnection();
        }
    }

    private void alertWindowForConnection() {
        // Retry checks the connection again and either restarts the fetch or shows the same dialog
        // again, so the user loops here until online or until choosing to go back.
        AlertUtils.INSTANCE.alertWindow(this, R.string.connection_error_warning, R.string.retry, R.string.go_back,
                () -> {
                    if (Utility.isConnectedToInternet(getApplicationContext())) {
                        startFetching();
                    } else {
                        alertWindowForConnection();
                    }
                    return null;
                },
                () -> {
                    onBackPressed();
                    return null;
                });
    }

    private void showFilmDetails(VideoData videoData) {
        // The film's values fill the placeholders of watch_film_details in this order. Reviews are
        // concatenated, one formatted watch_review each, so an empty review list leaves the
        // reviews view empty.
        setTitles(videoData.getTitle());
        mDetails.setText(getString(R.string.watch_film_details, videoData.getCreator(),
                videoData.getPublication_year(), videoData.getRuntime(), mUploadedTime,
                videoData.getSubject(), videoData.getLicence(), videoData.getSponsor()));
        mDescription.setText(videoData.getDescription());
        StringBuilder reviews = new StringBuilder();
        for (Review review : videoData.getReviews()) {
            reviews.append(getString(R.string.watch_review, review.getTitle(), review.getReviewer(),
                    review.getDate(), review.getStars(), review.getBody()));
        }
        mReviews.setText(reviews.toString());
    }

    private void showNewsDetails(NewsDetailed newsDetailed) {
        // The intent's url and upload time are written into the fetched object first, so the
        // uploaded time shown comes from the intent, not from the fetch.
        newsDetailed.setVideoUrl(mVideoUrl);
        newsDetailed.setUploaded_time(mUploadedTime);
        setTitles(newsDetailed.getProgram());
        mDetails.setText(getString(R.string.watch_news_details, newsDetailed.getContributor(),
                newsDetailed.getSource(), newsDetailed.getTimes(), newsDetailed.getDuration(),
                newsDetailed.getUploaded_time(), newsDetailed.getPublic_date(), newsDetailed.getLanguage()));
        mDescription.setText(newsDetailed.getDescription());
    }

    private void setTitles(String title) {
        mTitle.setText(title);
        // Only the action bar title is shortened; the body keeps the full text. A 40-character
        // title becomes its first 27 characters plus "...", which is 30 characters, the same as
        // the limit.
        if (title.length() > 30)
            title = title.substring(0, 27) + "...";
        Objects.requireNonNull(getSupportActionBar()).setTitle(title);
    }

    /**
     * A null url means there is nothing to play; the screen says so and no player is built.
     */
    private void play(String url) {
        if (url == null) {
            showStatus(R.string.watch_nothing_to_play);
            return;
        }
        ArrayList<String> urls = new ArrayList<>();
        // The player takes a list; here it always holds exactly one url.
        urls.add(url);
        mVideoPlayer = new VideoPlayer(this, mPlayerView, urls);
        // The activity is the owner of this observation, and each state change is handled by
        // onPlayerStateChanged.
        mVideoPlayer.getPlayerState().observe(this, this::onPlayerStateChanged);
        // When the details arrive while the screen is hidden, onStart initializes the player.
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED))
            mVideoPlayer.initializePlayer();
    }

    private void onPlayerStateChanged(PlayerState playerState) {
        // A state with no case here leaves the views as they are. Finished and both errors share
        // showStatus and differ only in the message.
        switch (playerState) {
            case PlayerBusy:
                mStatus.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.VISIBLE);
                break;
            case PlayerReady:
                mStatus.setVisibility(View.GONE);
                mProgressBar.setVisibility(View.GONE);
                // The duration is only known once the player is ready, so it is filled here rather
                // than with the details.
                mDuration.setText(mVideoPlayer.videoDuration());
                break;
            case PlayerFinished:
                showStatus(R.string.watch_finished);
                break;
            case SourceError:
                showStatus(R.string.watch_source_error);
                break;
            case SystemError:
                showStatus(R.string.watch_system_error);
                break;
        }
    }

    private void showStatus(int message) {
        // Only the views change; the player is left as it is.
        mProgressBar.setVisibility(View.GONE);
        mStatus.setText(message);
        mStatus.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Covers both a return to the screen after onStop released the player and details that
        // arrived while the screen was hidden.
        if (mVideoPlayer != null)
            mVideoPlayer.initializePlayer();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releasing on every stop frees the player while it is hidden; the next onStart
        // initializes it again.
        if (mVideoPlayer != null)
            mVideoPlayer.releasePlayer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // The toolbar's up button also comes here, so both simply close the screen.
        finish();
    }

    /**
     * Fetches the film's details; the playlist is the download URL of its first playable file.
     */
    private static class DownloadFilmDetails extends AsyncTask<String, Void, VideoData> {
        /**
         * A weak reference lets a closed activity be collected while the fetch is still running.
         */
        private WeakReference<MovieWatchingActivity> activityWeakReference;

        DownloadFilmDetails(MovieWatchingActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            activityWeakReference.get().mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected VideoData doInBackground(String... params) {
            MovieWatchingActivity activity = activityWeakReference.get();
            // A leaving activity skips the network fetch; the null it then returns is ignored in
            // onPostExecute by the same check.
            if (activity != null && !activity.isFinishing()) {
                return new DataFetch(activity.getApplicationContext(), MoviesUtility.FILM_DETAIL_TYPE,
                        params[0]).getDetailedFilmDataFromJson();
            }
            return null;
        }

        @Override
        protected void onPostExecute(VideoData videoData) {
            MovieWatchingActivity activity = activityWeakReference.get();
            // The activity is gone or closing, so there are no views left to update.
            if (activity == null || activity.isFinishing())
                return;
            if (videoData == null) {
                // As on the other detail screens, a null result is treated as a connection failure.
                activity.mProgressBar.setVisibility(View.GONE);
                activity.alertWindowForConnection();
                return;
            }
            activity.showFilmDetails(videoData);
            // With no playable file, play receives null and shows the nothing-to-play message.
            // Otherwise, for identifier "abc" and file "dir/my film.mp4", the url is the base
            // download url plus "abc/dir/my%20film.mp4"; "/" is left unencoded so subfolders stay
            // path segments.
            String fileName = MoviesUtility.getFileName(videoData.getFiles());
            activity.play(fileName == null ? null : tabUtility.getBaseDownloadUrl()
                    + videoData.getIdentifier() + "/" + Uri.encode(fileName, "/"));
        }
    }

    /**
     * Fetches the news item's details; the clip itself comes with the intent, so it plays even
     * when the details can't be read.
     */
    private static class DownloadNewsDetails extends AsyncTask<String, Void, NewsDetailed> {
        private WeakReference<MovieWatchingActivity> activityWeakReference;

        DownloadNewsDetails(MovieWatchingActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            activityWeakReference.get().mProgressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected NewsDetailed doInBackground(String... params) {
            MovieWatchingActivity activity = activityWeakReference.get();
            if (activity != null && !activity.isFinishing()) {
                // Same leaving check as the film task; a null result here still leads to playback
                // in onPostExecute.
                return new NewsFetch(activity.getApplicationContext(), MoviesUtility.NEWS_DETAIL_TYPE,
                        params[0]).getDetailedNewsFromJson();
            }
            return null;
        }

        @Override
        protected void onPostExecute(NewsDetailed newsDetailed) {
            MovieWatchingActivity activity = activityWeakReference.get();
            if (activity == null || activity.isFinishing())
                return;
            // A failed fetch only skips the details. Unlike the film task there is no connection
            // dialog, and the spinner stays until the player reports a state or play finds no url.
            if (newsDetailed != null)
                activity.showNewsDetails(newsDetailed);
            activity.play(activity.mVideoUrl);
        }
    }
}
