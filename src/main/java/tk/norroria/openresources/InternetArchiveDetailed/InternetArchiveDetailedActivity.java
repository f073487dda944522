/*
 * Shows the details of one Internet Archive item, whose identifier arrives as an Intent extra.
 * onCreate sets up the toolbar, progress bar and bottom navigation, then needs storage permission
 * and a connection before it starts DownloadDetailedData. That task fetches the details off the
 * main thread and stores them in mIAD. It then sets the title, reveals the navigation bar and
 * shows the details fragment. Until mIAD is set the navigation listener ignores taps, and a failed
 * fetch or lost connection leads to a retry dialog that can repeat without limit.
 */
package tk.norroria.openresources.InternetArchiveDetailed;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import java.lang.ref.WeakReference;
import java.util.Objects;

import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.InternetArchiveDetails;
import tk.norroria.openresources.InternetArchiveDetailed.fragment.FragmentDetails;
import tk.norroria.openresources.InternetArchiveDetailed.fragment.FragmentMedia;
import tk.norroria.openresources.InternetArchiveDetailed.fragment.FragmentReviews;
import tk.norroria.openresources.InternetArchiveDetailed.navigationbarBehavior.BottomNavigationBehavior;
import tk.norroria.openresources.R;
import tk.norroria.openresources.helper.AlertUtils;
import tk.norroria.openresources.helper.fetchUtility.InternetArchiveSearchFetch;
import tk.norroria.openresources.helper.permissionUtility.PermissionHelper;
import tk.norroria.openresources.main.MainActivity;

public class InternetArchiveDetailedActivity extends AppCompatActivity {
    //UI Components
    private BottomNavigationView navigationView;
    /**
     * Made visible by the fetch task's onPreExecute and hidden again only after a successful
     * result.
     */
    private ProgressBar mProgressBar;
    //Book Details
    private String mIdentifier = "Empty";
    /**
     * Null until a fetch succeeds; the navigation listener and every fragment factory below read
     * it, so it must be set before any tab can open.
     */
    private InternetArchiveDetails mIAD;
    //Fragments
    private FragmentMedia mFragmentMedia = null;
    private FragmentDetails mFragmentDetails = null;
    private FragmentReviews mFragmentReviews = null;

    /**
     * Swaps whatever is in frame_container and records the swap on the back stack;
     * commitAllowingStateLoss lets onPostExecute commit even after the activity's state has been
     * saved, where a plain commit would throw.
     */
    private void loadFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Returns false while mIAD is null, so the tapped item is not marked selected and nothing is
     * loaded.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = item -> {

        if (mIAD != null) {
            switch (item.getItemId()) {
                case R.id.menu_navigation_bar_description:
                    if (mFragmentDetails == null)
                        mFragmentDetails = FragmentDetails.newInstance(mIAD);
                    loadFragment(mFragmentDetails);
                    return true;
                case R.id.menu_navigation_bar_media:
                    if (mFragmentMedia == null)
                        mFragmentMedia = FragmentMedia.newInstance(mIAD);
                    loadFragment(mFragmentMedia);
                    return true;
                case R.id.menu_navigation_bar_comments:
                    if (mFragmentReviews == null)
                        mFragmentReviews = FragmentReviews.newInstance(mIAD);
                    loadFragment(mFragmentReviews);
                    return true;
            }
        }

        return false;
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internet_archive_detailed);

        // Only a fresh start checks the launching Intent for extras; on recreation the same
        // Intent still carries the identifier.
        if (savedInstanceState == null) {
            //Retrieving identifier from previous activity
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                Toast.makeText(this, "Error", Toast.LENGTH_SHORT).show();
                onBackPressed();
            } else
                mIdentifier = extras.getString(Utility.INTENT_IDENTIFIER);
        } else
            mIdentifier = getIntent().getStringExtra(Utility.INTENT_IDENTIFIER);

        //ToolBar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so requireNonNull only guards
        // against a layout without one.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        mProgressBar = findViewById(R.id.progressbar);
        //Bottom Navigation Bar
        navigationView = findViewById(R.id.navigation);
        navigationView.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // The cast requires the navigation view's parent in the layout to be a CoordinatorLayout;
        // the behavior is attached through these params.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) navigationView
                .getLayoutParams();
        layoutParams.setBehavior(new BottomNavigationBehavior());

        //Run BackGround Thread to fetch details
        if (!PermissionHelper.INSTANCE.checkStoragePermission(this)) {
            PermissionHelper.INSTANCE.requestStoragePermission(this, 1);
        } else {
            if (Utility.isConnectedToInternet(getApplicationContext())) {
                DownloadDetailedData downloadDetailedData = new DownloadDetailedData(this);
                downloadDetailedData.execute(mIdentifier);
            } else {
                alertWindowForConnection();
            }
        }
    }

    /**
     * Retry checks connectivity again and either starts a fresh task or reopens this same dialog,
     * so offline retries loop until the user goes back; each callback returns null.
     */
    private void alertWindowForConnection() {
        AlertUtils.INSTANCE.alertWindow(this, R.string.connection_error_warning, R.string.retry, R.string.go_back,
                () -> {
                    if (Utility.isConnectedToInternet(getApplicationContext())) {
                        DownloadDetailedData downloadDetailedData = new DownloadDetailedData(this);
                        downloadDetailedData.execute(mIdentifier);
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow is handled like the back key and finishes the activity.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else
            return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty grantResults array counts as a denial.
            if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                DownloadDetailedData downloadDetailedData = new DownloadDetailedData(InternetArchiveDetailedActivity.this);
                downloadDetailedData.execute(mIdentifier);
            } else {
                Toast.makeText(InternetArchiveDetailedActivity.this, "This is required to uses this functionality",
                        Toast.LENGTH_SHORT).show();
                // On denial MainActivity is started, but this activity is not finished here.
                startActivity(new Intent(InternetArchiveDetailedActivity.this, MainActivity.class));
            }
        }
    }

    private void closeProgressBar() {
        mProgressBar.setVisibility(View.GONE);
    }

    private void setProgressBar() {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Finishing directly means the back key closes the screen instead of popping the fragments
        // that loadFragment put on the back stack.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Static and holding only a WeakReference, so a running task does not keep a destroyed
     * activity in memory.
     */
    private static class DownloadDetailedData extends AsyncTask<String, Void, InternetArchiveDetails> {
        private WeakReference<InternetArchiveDetailedActivity> activityWeakReference;

        DownloadDetailedData(InternetArchiveDetailedActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected InternetArchiveDetails doInBackground(String... params) {
            InternetArchiveDetailedActivity activity = activityWeakReference.get();
            if (activity != null && !activity.isFinishing()) {
                // Runs on a background thread; params[0] is the identifier passed to execute.
                InternetArchiveSearchFetch internetArchiveSearchFetch = new InternetArchiveSearchFetch(activityWeakReference.get().getApplicationContext(), 12, params[0]);
                return internetArchiveSearchFetch.getDetailsFromInternetArchive();
            }
            // A null result here is shown as a connection error only if the activity is still
            // alive and not finishing in onPostExecute.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            (activityWeakReference.get()).setProgressBar();
        }

        @Override
        protected void onPostExecute(InternetArchiveDetails mIAD) {
            InternetArchiveDetailedActivity activity = activityWeakReference.get();
            if (activity != null && !activity.isFinishing()) {
                //Filling in the variables which will be used to fill data in
                if (mIAD != null) {
                    activityWeakReference.get().mIAD = mIAD;
                    String title = mIAD.getTitle();
                    // Titles over 30 characters keep their first 27 plus "...": a 40-character
                    // title becomes 27 + 3 = 30 characters.
                    if (title.length() > 30)
                        title = title.substring(0, 27) + "...";
                    Objects.requireNonNull(activityWeakReference.get().getSupportActionBar()).setTitle(title);

                    // The navigation bar stays hidden until a successful fetch, which is when mIAD
                    // first becomes non-null.
                    activityWeakReference.get().navigationView.setVisibility(View.VISIBLE);

                    // This details fragment is a new instance, not mFragmentDetails, so the first
                    // tap on the description item builds yet another one.
                    activityWeakReference.get().loadFragment(FragmentDetails.newInstance(activityWeakReference.get().mIAD));
                    activityWeakReference.get().closeProgressBar();

                } else {
                    // A null result from the fetch is treated as a connection problem and offers
                    // retry or go back.
                    activityWeakReference.get().alertWindowForConnection();
                }
            }
        }
    }
}
