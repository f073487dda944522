/*
 * Shows news summaries fetched in the background, with pull-to-refresh, a channel filter, a
 * settings dialog and a switch for a scheduled notification job. Fetches go through
 * startNewsFetching, which checks connectivity or else shows a retry/back dialog. DownloadNewsData
 * calls loadingStarting before its work and loadingCompleted after installing a NewsAdapter or a
 * null adapter. The recycler's adapter is also the load state: null means nothing is shown, so
 * onResume fetches again and loadingCompleted switches to the empty view. Menu item fields are set
 * only in onPrepareOptionsMenu, so most uses check them for null first.
 */
package tk.norroria.openresources.News;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Objects;

import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.News.dataStructure.NewsCard;
import tk.norroria.openresources.News.dataStructure.SettingsPacket;
import tk.norroria.openresources.News.fragment.NewsChannelPicker;
import tk.norroria.openresources.News.fragment.SettingsFragment;
import tk.norroria.openresources.News.recyclerview.NewsAdapter;
import tk.norroria.openresources.R;
import tk.norroria.openresources.helper.AlertUtils;
import tk.norroria.openresources.helper.fetchUtility.NewsFetch;
import tk.norroria.openresources.helper.serviceUtility.ServiceTool;
import tk.norroria.openresources.movie.MoviesUtility;
import tk.norroria.openresources.movie.MovieWatchingActivity;

public class NewsActivity extends AppCompatActivity implements NewsChannelPicker.NewsChannelPickerDialog,
        SettingsFragment.SettingsDialogListener {

    /**
     * The same ID is used to schedule and to cancel, so cancelJob reaches the job that scheduleJob
     * created.
     */
    public static final int JOB_ID = 123;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private SwipeRefreshLayout swipeRefreshLayout;
    private MenuItem clearFilterMenuItem, notificationMenuItem, filterMenuItem;

    /**
     * Only onCreate reads the extras. A new intent reaching a live instance is stored for later
     * getIntent calls but does not start playback itself.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        Toolbar toolbar = findViewById(R.id.movies_toolbar);
        setSupportActionBar(toolbar);
        View layout = findViewById(R.id.layout_included_tv_news);

        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.tv_news_title_label);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The progress bar and the list both live inside the included layout, which
        // loadingCompleted hides when there are no results.
        progressBar = layout.findViewById(R.id.progressbar);

        recyclerView = layout.findViewById(R.id.movies_recyclerView_tv);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        swipeRefreshLayout = findViewById(R.id.news_swipeRefresh);
        // Clearing the adapter first means a failed fetch leaves it null, so loadingCompleted
        // shows the empty view. The no-argument fetch also drops any channel filter.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            recyclerView.setAdapter(null);
            startNewsFetching();
        });

        Bundle bundle = getIntent().getExtras();

        // opened from a notification: play the video directly
        if (bundle != null && bundle.containsKey("identifier") && bundle.containsKey("videoUrl")) {
            // Bundle.getString gives null for a missing key, so uploaded_time is passed even when
            // the notification left it out.
            Intent watchIntent = new Intent(this, MovieWatchingActivity.class);
            watchIntent.putExtra("video", bundle.getString("videoUrl"));
            watchIntent.putExtra("class", "class_A_news");
            watchIntent.putExtra("identifier", bundle.getString("identifier"));
            watchIntent.putExtra("uploaded_time",bundle.getString("uploaded_time"));
            watchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(watchIntent);
        } else {
            startNewsFetching();
        }
    }

    /**
     * An unfiltered fetch has nothing to clear, so the clear-filter item is hidden before it
     * starts.
     */
    private void startNewsFetching() {
        if (Utility.isConnectedToInternet(this)) {
            if (clearFilterMenuItem != null) {
                clearFilterMenuItem.setVisible(false);
            }
            this.fetchNews();
        } else {
            alertWindowForConnection();
        }
    }

    /**
     * Retry checks the connection again and reopens this same dialog while still offline; back
     * finishes the activity.
     */
    private void alertWindowForConnection() {
        AlertUtils.INSTANCE.alertWindow(this, R.string.connection_error_warning,
                R.string.retry, R.string.go_back,
                () -> {
                    if (Utility.isConnectedToInternet(getApplicationContext())) {
                        fetchNews();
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

    /**
     * The activity is held weakly so a pending fetch does not keep a closed screen alive. A null
     * query means the unfiltered summary list.
     */
    private static class DownloadNewsData extends AsyncTask<Integer, Void, ArrayList<NewsCard>> {

        private WeakReference<NewsActivity> activityWeakReference;
        private String mQuery;

        DownloadNewsData(NewsActivity activity, String query) {
            this.activityWeakReference = new WeakReference<>(activity);
            this.mQuery = query;
        }

        @Override
        protected void onPreExecute() {
            // AsyncTask runs this on the calling thread inside execute, so the spinner is already
            // on when execute returns.
            this.activityWeakReference.get().loadingStarting();
        }


        @Override
        protected ArrayList<NewsCard> doInBackground(Integer... integers) {

            NewsActivity activity = activityWeakReference.get();
            if (activity == null || activity.getBaseContext() == null)
                return null;

            // Both callers pass page 1. The query form is used only when a channel was picked.
            NewsFetch newsFetch = (mQuery == null) ? new NewsFetch(activity.getBaseContext(), MoviesUtility.NEWS_SUMMARY_TYPE, integers[0]) :
                    new NewsFetch(activity.getBaseContext(), MoviesUtility.NEWS_SUMMARY_TYPE, integers[0], mQuery);
            return newsFetch.getNewsSummaryDataFromJson();
        }

        @Override
        protected void onPostExecute(ArrayList<NewsCard> newsCards) {

            NewsActivity activity = this.activityWeakReference.get();
            // A finishing activity gets no adapter and no loadingCompleted call.
            if (activity == null || activity.isFinishing())
                return;

            // A null or empty result sets a null adapter, which loadingCompleted reads as "no
            // results".
            if (newsCards != null && newsCards.size() > 0) {
                Log.i(NewsActivity.class.getSimpleName(), "I got size:" + newsCards.size());
                this.activityWeakReference.get().recyclerView.
                        setAdapter(new NewsAdapter(this.activityWeakReference.get(),
                                newsCards, this.activityWeakReference.get().progressBar, mQuery));
            } else {
                this.activityWeakReference.get().recyclerView.setAdapter(null);
            }

            this.activityWeakReference.get().loadingCompleted();
        }
    }


    private void fetchNews() {

        new DownloadNewsData(this, null).execute(1);

    }

    /**
     * Hides the filter items so no filter or clear can start mid-load. It also resets the
     * container to visible in case an earlier empty result hid it behind the empty view.
     */
    public void loadingStarting() {

        swipeRefreshLayout.setRefreshing(true);
        recyclerView.setVisibility(View.GONE);
        if (filterMenuItem != null && filterMenuItem.isVisible())
            filterMenuItem.setVisible(false);

        if (clearFilterMenuItem != null && clearFilterMenuItem.isVisible())
            clearFilterMenuItem.setVisible(false);

        findViewById(R.id.layout_included_tv_news_emptyview).setVisibility(View.GONE);
        findViewById(R.id.layout_included_tv_news).setVisibility(View.VISIBLE);
    }

    /**
     * A non-null adapter is the only success signal; on failure the empty view replaces the list
     * and both filter items are hidden.
     */
    public void loadingCompleted() {

        swipeRefreshLayout.setRefreshing(false);
        if (recyclerView.getAdapter() != null) {
            recyclerView.setVisibility(View.VISIBLE);
            if (filterMenuItem != null && !filterMenuItem.isVisible())
                filterMenuItem.setVisible(true);
        } else {
            Toast.makeText(this, "No Results", Toast.LENGTH_SHORT).show();
            findViewById(R.id.layout_included_tv_news).setVisibility(View.GONE);
            findViewById(R.id.layout_included_tv_news_emptyview).setVisibility(View.VISIBLE);
            if (filterMenuItem != null && filterMenuItem.isVisible())
                filterMenuItem.setVisible(false);
            if (clearFilterMenuItem != null && clearFilterMenuItem.isVisible())
                clearFilterMenuItem.setVisible(false);
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_news, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs whenever the menu is prepared, so both filter items start hidden each time and are
     * shown again only by loadingCompleted or onChannelPicked. The bell icon is changed only when
     * the service is on; otherwise the menu resource's icon stays.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        clearFilterMenuItem = menu.findItem(R.id.menu_filter_clear);
        clearFilterMenuItem.setVisible(false);
        notificationMenuItem = menu.findItem(R.id.menu_notification_service);

        if (NewsUtil.isNewsNotificationServiceActivated(this))
            notificationMenuItem.setIcon(R.drawable.bell_ring);

        filterMenuItem = menu.findItem(R.id.menu_filter);
        filterMenuItem.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                this.onBackPressed();
                return true;

            case R.id.menu_filter:
                // Refused during a load, since a pick would start a second fetch alongside the
                // current one.
                if (!swipeRefreshLayout.isRefreshing()) {
                    this.showChannelPicker();
                } else {
                    Toast.makeText(NewsActivity.this, getString(R.string.please_wait)
                            , Toast.LENGTH_SHORT).show();
                }
                return true;

            // Clearing the filter and refreshing share one path, an unfiltered reload from page 1.
            case R.id.menu_filter_clear:
            case R.id.menu_refresh:
                if (!swipeRefreshLayout.isRefreshing()) {
                    recyclerView.setAdapter(null);
                    startNewsFetching();
                } else {
                    Toast.makeText(NewsActivity.this, getString(R.string.please_wait)
                            , Toast.LENGTH_SHORT).show();
                }
                return true;

            case R.id.menu_notification_service:
                if (notificationMenuItem != null) {

                    // Turning on stores the flag only once the job is scheduled. If scheduling
                    // fails, the flag stays off and the icon is left unchanged.
                    if (NewsUtil.isNewsNotificationServiceActivated(this)) {
                        // The flag is cleared and the job with JOB_ID cancelled, then the outline
                        // icon marks the service as off.
                        NewsUtil.changeNewsNotificationService(this, false);
                        ServiceTool.cancelJob(this, JOB_ID);
                        notificationMenuItem.setIcon(R.drawable.bell_ring_outline);

                    } else {
                        boolean result = ServiceTool.scheduleJob(this, NewsUtil.getDefaultNotificationJobSettings(this), JOB_ID);
                        if (result) {
                            NewsUtil.changeNewsNotificationService(this, true);
                            notificationMenuItem.setIcon(R.drawable.bell_ring);
                            Toast.makeText(this, "Notification on", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                return true;


            case R.id.menu_settings:
                this.showSettingsPopupMenu();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * An existing dialog with the same tag is removed first so repeated taps do not stack copies.
     */
    private void showSettingsPopupMenu() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(getString(R.string.news_channel_settings));

        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        SettingsFragment settingsFragment = SettingsFragment.newInstance();
        settingsFragment.show(fragmentManager, getString(R.string.news_channel_settings));

    }

    private void showChannelPicker() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment fragment = fragmentManager.findFragmentByTag(getString(R.string.new_channel_picker));

        if (fragment != null) {
            fragmentManager.beginTransaction().remove(fragment).commit();
        }

        NewsChannelPicker channelPicker = NewsChannelPicker.newInstance();
        channelPicker.show(fragmentManager, getString(R.string.new_channel_picker));

    }

    @Override
    public void onChannelPicked(String channel) {

        // A null channel means nothing was picked, so the current list stays.
        if (channel != null) {
            startNewsFetching(channel);
            // Shown only after the fetch starts, because loadingStarting runs inside execute and
            // hides this item; swapping the two lines would leave it hidden.
            clearFilterMenuItem.setVisible(true);
        }
    }

    /**
     * Unlike the no-argument form, this leaves the clear-filter item alone so onChannelPicked can
     * show it.
     */
    private void startNewsFetching(String query) {
        if (Utility.isConnectedToInternet(this))
            new DownloadNewsData(this, query).execute(1);
        else
            alertWindowForConnection();

    }

    @Override
    public void onSettingsChanged(SettingsPacket settingsPacket) {

        // The job is replaced only while notifications are on, by cancelling and rescheduling
        // under the same ID with the new settings.
        if (NewsUtil.isNewsNotificationServiceActivated(this)) {
            if (settingsPacket != null) {
                ServiceTool.cancelJob(this, JOB_ID);
                ServiceTool.scheduleJob(this, settingsPacket, JOB_ID);
            }
        }

        // The settings are saved whether or not the service is active.
        if (settingsPacket != null)
            NewsUtil.saveNotificationJobSettings(this, settingsPacket);
    }


    @Override
    public void onBackPressed() {
        // The Up button and the connection dialog's back choice both end here.
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // After onCreate, onResume runs too. A fetch started in onCreate has already set
        // refreshing through onPreExecute, so this does not start a second one; after the
        // notification branch the adapter is still null and refreshing is off, so the list loads
        // here.
        if (recyclerView != null && recyclerView.getAdapter() == null && !swipeRefreshLayout.isRefreshing())
            startNewsFetching();
    }
}
