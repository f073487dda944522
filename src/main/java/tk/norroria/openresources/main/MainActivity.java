/*
 * Main screen with two modes: rows of category items, and a search list filled from an Internet
 * Archive search fetch. A search intent reaches handleIntent from onCreate or onNewIntent, and the
 * filter dialog's onFinishUserDialog rebuilds the filter clauses appended to the query.
 * DownloadData runs the fetch off the main thread and passes the list to loadDataToAdapter. The
 * included category layout and the swipe-refresh area swap visibility between modes, and the
 * search close button and back press return to the rows. The drawer opens other screens or runs
 * the rate, feedback and share actions.
 */
package tk.norroria.openresources.main;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.navigation.NavigationView;

import java.lang.ref.WeakReference;
import java.util.List;

import tk.norroria.openresources.AppInformation.AppInformationActivity;
import tk.norroria.openresources.BuildConfig;
import tk.norroria.openresources.DownloadManagement.DownloadManagementActivity;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.Filter;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.InternetArchiveSummary;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.InternetArchiveDetailed.fragment.FragmentSearchFilter;
import tk.norroria.openresources.InternetArchiveDetailed.recycleviewAdapter.InternetArchiveAdapter;
import tk.norroria.openresources.ItemsManagement.ItemsManagementActivity;
import tk.norroria.openresources.R;
import tk.norroria.openresources.Settings.SettingsActivity;
import tk.norroria.openresources.helper.AlertUtils;
import tk.norroria.openresources.helper.fetchUtility.InternetArchiveSearchFetch;
import tk.norroria.openresources.main.dataStructure.Feedback;
import tk.norroria.openresources.main.fragment.FragmentFeedback;
import tk.norroria.openresources.main.recyclerViewAdapter.uiAdapter;

/*Layout refers to main design structure of the app.
 * Items refers to adapter data structure where each object represents an item.*/
public class MainActivity extends AppCompatActivity implements FragmentFeedback.FeedbackListener,
        NavigationView.OnNavigationItemSelectedListener, FragmentSearchFilter.SearchFilterListener {

    private DrawerLayout drawerLayout;
    private NavigationView mNavigationView;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView mRecyclerView;
    private InternetArchiveAdapter mAdapter;
    /**
     * Text of the last search intent, stored even when that search was refused; it is empty before
     * any search, and while it is empty a new filter is only saved, not searched.
     */
    private String mQuery = "";
    private FloatingActionButton fab;
    private LinearLayout mEmptyView;
    private ProgressBar mProgressBar;
    /**
     * Last filter confirmed in the dialog, handed back to the dialog so it reopens with those
     * choices; null until the first confirmation.
     */
    private Filter mFilter;
    private static final String LOG_TAG = MainActivity.class.getSimpleName();

    /**
     * Holds all four category rows; onBackPressed reads its visibility to tell which mode is on
     * screen.
     */
    private View includeLayout;
    private Menu mMenu;
    private SearchView mSearchView;
    /**
     * Clauses such as ' AND year:1960', built in onFinishUserDialog and concatenated straight onto
     * mQuery for each fetch; the search close button clears them.
     */
    private String filter = "";

    public String getQuery(){return mQuery;}
    public String getFilter(){return filter;}
    /**
     * Wires the toolbar, drawer, filter button, the four category rows and the results list, then
     * handles the launching intent so that a search which started this activity runs at once.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.navigation_drawer);

        Toolbar toolbar=findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout=findViewById(R.id.drawer_layout);
        mNavigationView=findViewById(R.id.navigation_view);
        mNavigationView.setNavigationItemSelectedListener(this);

        ActionBarDrawerToggle actionBarDrawerToggle=new ActionBarDrawerToggle(this,drawerLayout,toolbar,R.string.open_drawer,R.string.close_drawer);
        drawerLayout.setDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();

        mProgressBar=findViewById(R.id.progressbar);
        closeProgressBar();//To make sure progressbar is closed.

        //Fab click listener, for selecting Media type, language, etc
        fab=findViewById(R.id.mainScreen_filter_fab);
        // An earlier filter dialog still under the tag is removed before a new one is shown, and
        // the new one starts from mFilter.
        fab.setOnClickListener(view -> {
            FragmentManager fm = getFragmentManager();
            Fragment prev = fm.findFragmentByTag("fragment_search_filter");
            if (prev != null) {
                fm.beginTransaction().remove(prev).commit();
            }
            FragmentSearchFilter searchFilter = FragmentSearchFilter.newInstance(mFilter);
            searchFilter.show(fm, "fragment_search_filter");
        });

        // Used by the results list; each category row below gets its own horizontal manager
        // because one layout manager can be attached to only one RecyclerView.
        LinearLayoutManager verticalLayoutManager=new LinearLayoutManager(this);

        // Set the layout for the RecyclerView to be a linear layout, which measures and
        // positions items within a RecyclerView into a linear list
        LinearLayoutManager moviesLinearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        LinearLayoutManager bookLinearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        LinearLayoutManager radioConcertLinearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        LinearLayoutManager libraryLinearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);

        includeLayout=findViewById(R.id.included_layout_EBook);
        RecyclerView tv_MoviesRecyclerView=includeLayout.findViewById(R.id.layout_container_tv_movies);
        tv_MoviesRecyclerView.setLayoutManager(moviesLinearLayoutManager);
        tv_MoviesRecyclerView.setAdapter(new uiAdapter(this,UI_Utility.getTVItems(getApplicationContext())));

        RecyclerView bookRecyclerView=includeLayout.findViewById(R.id.layout_container_books);
        bookRecyclerView.setLayoutManager(bookLinearLayoutManager);
        bookRecyclerView.setAdapter(new uiAdapter(this,UI_Utility.getBookItems(getApplicationContext())));

        RecyclerView radioConcertRecyclerView=includeLayout.findViewById(R.id.layout_container_radio_concert);
        radioConcertRecyclerView.setLayoutManager(radioConcertLinearLayoutManager);
        radioConcertRecyclerView.setAdapter(new uiAdapter(this,UI_Utility.getRadioAndConcertItems(getApplicationContext())));

        RecyclerView libraryRecyclerView=includeLayout.findViewById(R.id.layout_container_library);
        libraryRecyclerView.setLayoutManager(libraryLinearLayoutManager);
        libraryRecyclerView.setAdapter(new uiAdapter(this,UI_Utility.getLibraryItems(getApplicationContext())));

        mSwipeRefreshLayout=findViewById(R.id.mainScreen_swipeRefresh);
        // Pull to refresh repeats the fetch with the current query and filter; setProgressBar then
        // stops the refresh spinner and shows the progress bar instead.
        mSwipeRefreshLayout.setOnRefreshListener(() -> new DownloadData(MainActivity.this).execute(mQuery+filter));

        mRecyclerView=findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(verticalLayoutManager);
        mEmptyView=findViewById(R.id.search_emptyView);
        // Stays hidden until a search returns an empty list.
        mEmptyView.setVisibility(View.INVISIBLE);

        handleIntent(getIntent());
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()){
            case R.id.navigation_settings_id:
                Intent i=new Intent(this, SettingsActivity.class);
                startActivity(i);
                break;

            case R.id.navigation_app_info_id:
                Intent intent=new Intent(this, AppInformationActivity.class);
                intent.putExtra("intent_type","app_info_intent");
                startActivity(intent);
                break;

            case R.id.navigation_rate_app_id:
                RateAppMessagePopUp();
                break;

            case R.id.navigation_downloads_id:
                Intent downloadsIntent=new Intent(this, DownloadManagementActivity.class);
                startActivity(downloadsIntent);
                break;

            case R.id.navigation_bookmarks_id:
                Intent bookMarkIntent=new Intent(this, ItemsManagementActivity.class);
                startActivity(bookMarkIntent);
                break;

            case R.id.navigation_feedback_id:
                ShowFeedbackPopUp();
                break;

            case R.id.navigation_share_id:
                shareAppLink();
                break;

            default:break;
        }
        // Returning true for every item, known or not, marks the selection as handled; onResume
        // clears the checked state later.
        return true;
    }

    /**
     * When online, opens the app's store page; when offline, shows an alert whose retry action
     * calls this method again, so the user can keep retrying until connected or choose later.
     */
    private void RateAppMessagePopUp(){
        //Proceed to rate app if device is connected to internet.
        if(Utility.isConnectedToInternet(getApplicationContext())){
            Intent i=new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(getResources().getString(R.string.app_download_url_google)));
            // Limiting the intent to the Play Store package sends the link straight to that app
            // instead of offering a chooser.
            i.setPackage("com.android.vending");
            startActivity(i);
        }
        else{
            // Both callbacks return null only because the callback type needs a return value; the
            // later choice does nothing here.
            AlertUtils.INSTANCE.alertWindow(this, R.string.connection_error_warning, R.string.retry, R.string.later, () -> {
                RateAppMessagePopUp();
                return null;
            }, () -> null);
        }
    }

    /**
     * Removes any feedback dialog still under its tag, then shows a new one; what the user enters
     * comes back through onFinishUserFeedback.
     */
    private void ShowFeedbackPopUp(){
        FragmentManager fm = getFragmentManager();
        Fragment feedbackFragment = fm.findFragmentByTag("fragment_feedback");
        if (feedbackFragment != null) {
            fm.beginTransaction().remove(feedbackFragment).commit();
        }
        FragmentFeedback fragment=FragmentFeedback.getInstance(getApplicationContext());
        fragment.show(fm, "fragment_feedback");
    }

    /**
     * Shares the app name and store link as plain text through a chooser, so the user picks the
     * app that sends it.
     */
    private void shareAppLink(){
        Intent i=new Intent(android.content.Intent.ACTION_SEND);
        i.setType("text/plain");
        i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        i.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name)+"\n\nBrowse Internet Archive,Read books , watch latest news, and do more using ,\n"+
                getString(R.string.app_name)+",\n"+
                getResources().getString(R.string.app_download_url_google));
        startActivity(Intent.createChooser(i, "Share via"));
    }

    /**
     * Category mode: rows visible, swipe-refresh area gone; the method below does the reverse for
     * search mode.
     */
    private void setMainScreenItemsVisibility(){
        includeLayout.setVisibility(View.VISIBLE);
        mSwipeRefreshLayout.setVisibility(View.GONE);
    }

    private void removeMainScreenItemsVisibility(){
        includeLayout.setVisibility(View.GONE);
        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
    }

    //For multiple searches,ie when we go into search,do a search and do another search without using the back button.
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }

    /**
     * Acts only on search intents. The query must be longer than three characters, so 'cats' runs
     * and 'cat' only shows a toast, and the device must be online. mQuery is set before both
     * checks, so a refused query still becomes the one that later filter changes and refreshes
     * use.
     */
    private void handleIntent(Intent intent) {
            if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
                mQuery = intent.getStringExtra(SearchManager.QUERY);
                if(Utility.isConnectedToInternet(this)){
                    if(mQuery.length()>3) {
                        mRecyclerView.setVisibility(View.VISIBLE);
                        removeMainScreenItemsVisibility();
                        // Filter clauses go straight after the query text: 'cats' with ' AND
                        // year:1960' is fetched as 'cats AND year:1960'.
                        new DownloadData(MainActivity.this).execute(mQuery+filter);
                    }
                    else
                        Toast.makeText(getApplicationContext(),"Insufficient keywords",Toast.LENGTH_SHORT).show();
                }
                else
                    Toast.makeText(this,getResources().getString(R.string.connection_error),Toast.LENGTH_SHORT).show();
            }
    }

    /**
     * Keeps the menu for later collapsing, hides the filter button until results arrive, and binds
     * the search view to this activity's searchable configuration so submitted queries return as
     * ACTION_SEARCH intents.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        mMenu=menu;//Save menu to class variable
        setFilterIconInvisible();
        SearchManager searchManager=(SearchManager)getSystemService(SEARCH_SERVICE);
        MenuItem mSearchItem=menu.findItem(R.id.searchItem_id);//The search button
        mSearchView=(SearchView) mSearchItem.getActionView();
        //Assign searchable configuration defined in searchable.xml to our search view
        mSearchView.setSearchableInfo(searchManager.getSearchableInfo(this.getComponentName()));

        ImageView closeButton = mSearchView.findViewById(R.id.search_close_btn);
        // Replaces the default close action: drops the shown results and the filter clauses,
        // collapses the search and returns to the category rows.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Clear recyclerView and remove recieved data
                mRecyclerView.setAdapter(null);
                filter="";
                searchViewCloseButtonPressed();
                removeEmptyView();
                setMainScreenItemsVisibility();

            }
        });

        return true;
    }

    /**
     * Clears the text in both the inner edit field and the search view, collapses the view and the
     * menu item, and hides the filter button. It uses mMenu and mSearchView, so it can only run
     * after onCreateOptionsMenu has set them.
     */
    private void searchViewCloseButtonPressed(){
        EditText mQueryTextView=findViewById(R.id.search_src_text);
        mQueryTextView.setText("");
        mSearchView.setQuery("",false);
        mSearchView.onActionViewCollapsed();

        MenuItem mSearchMenuItem=mMenu.findItem(R.id.searchItem_id);
        mSearchMenuItem.collapseActionView();
        setFilterIconInvisible();
    }

    /**
     * The filter button is shown only from DownloadData.onPostExecute, so filtering is offered
     * once a search has finished.
     */
    private void setFilterIconVisible(){
        fab.show();
    }

    private void setFilterIconInvisible(){
        fab.hide();
    }


    /**
     * Rebuilds the filter clauses from a confirmed dialog and, when a query exists, re-runs the
     * search with them at once; a null filter changes nothing.
     */
    @Override
    public void onFinishUserDialog(Filter filter) {
        if(filter != null) {
            this.mFilter=filter;
            // Reset first so clauses from an earlier filter do not carry over.
            this.filter="";
            // 'All' adds no media type clause; Concert is replaced by Utility.MEDIATYPE_CONCERT,
            // and other types go in as written.
            if(!filter.getMediaType().equals("All"))
                this.filter+=" AND mediatype:"+ (filter.getMediaType().equals("Concert") ? Utility.MEDIATYPE_CONCERT : filter.getMediaType());
            if(!filter.getLanguage().equals("All"))
                this.filter+= " AND language:"+filter.getLanguage();

            // A result of 1 adds a year range, 0 a single year and -1 nothing: 1960 and 1970 give
            // ' AND year:[1960 TO 1970]', while 1960 and 1960 give ' AND year:1960'.
            int roll=checkYearRange(filter.getYearStart(),filter.getYearEnd());
            if(roll==1)
                this.filter+=" AND year:["+ filter.getYearStart()+" TO "+ filter.getYearEnd()+"]";
            else if(roll==0)
                this.filter+=" AND year:"+ filter.getYearEnd();

            // A result of 1 adds the full range, 2 only an upper bound from 0, 3 only a lower
            // bound up to 5, and 0 or -1 nothing: 2 and 4 give ' AND avg_rating:[2 TO 4]'.
            roll=checkRatingRange(filter.getRatingMin(),filter.getRatingMax());
            if(roll==1)
                this.filter+=" AND avg_rating:["+ filter.getRatingMin()+" TO "+ filter.getRatingMax()+"]";
            else if(roll==2)
                this.filter+=" AND avg_rating:[0 TO "+ filter.getRatingMax()+"]";
            else if(roll==3)
                this.filter+=" AND avg_rating:["+ filter.getRatingMin()+" TO 5]";

            // Without a query the clauses are only kept, and the next search appends them.
            if (mQuery.length() != 0){
                new DownloadData(MainActivity.this).execute(mQuery + this.filter);
            }

            Log.i(LOG_TAG, mQuery);
        }
    }

    /**
     * Returns 1 when 0 < S < E <= 5, 2 for negative S with E below 5, and 3 for positive S with E
     * above 5. Returns 0 for 0 and 5, for S equal to E from 0 to 5, for negative S with E of 5 or
     * more, and for S of 0 with E above 5. Returns -1 otherwise, for example 0 and 3 or 4 and 2,
     * and for non-numeric text.
     */
    private int checkRatingRange(String startRating, String endRating){
        try {
            int S=Integer.parseInt(startRating);
            int E=Integer.parseInt(endRating);

            if(S<E && S>0 && E<=5)
                return 1;
            else if(S==0 && E==5)
                return 0;
            else{
                if(S<0){
                    if(E>=5)
                        return 0;//Ignore range
                    else if(E<5)
                        return 2;
                } else{
                    if(E>5) {
                        if(S>0)
                            return 3;
                        else if(S==0)
                            return 0;
                    }
                    else if(S==E)
                        return 0;//Ignore range.
                }
            }
        } catch (Exception e) {
            // Non-numeric text makes parseInt throw; the trace is printed, and the -1 below adds
            // no rating clause.
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Any start year below 1950 gives -1, as do a start after the end and non-numeric text; equal
     * years give 0 and a rising range gives 1. For example, 1940 to 1960 gives -1, 1960 to 1960
     * gives 0 and 1960 to 1970 gives 1.
     */
    private int checkYearRange(String startYear, String endYear){
        try {
            int S=Integer.parseInt(startYear);
            int E=Integer.parseInt(endYear);

            if(S<1878 || S<0 || S<1950)
                return -1;
            else if(S>E)
                return -1;
            else if(S==E)
                return 0;
            else
                return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Adds the manufacturer, model, OS level and release, and app version below a separator in the
     * body, then offers email apps; a null feedback sends nothing.
     */
    @Override
    public void onFinishUserFeedback(Feedback feedback) {
        if(feedback != null){
            String manufacturer=Build.MANUFACTURER;
            String model=Build.MODEL;
            int version = Build.VERSION.SDK_INT;
            String versionRelease = Build.VERSION.RELEASE;
            // The same version the app information screen shows.
            String appVersion=BuildConfig.VERSION_NAME+"("+BuildConfig.VERSION_CODE+")";

            String title=feedback.getTitle();
            String mBody=feedback.getBody()+"\n\n-----------------------------------------------------------------\n\nType:"+feedback.getType()+
                    "\nPackage: tk.norroria.openresources\n"+
                    "Manufacturer: "+manufacturer+"\n"+
                    "Model: "+model+"\n"+
                    "Device OS:"+version+"/"+versionRelease+"\n"+
                    "App Version:"+appVersion;

            // ACTION_SENDTO with a mailto URI limits the chooser to apps that handle mailto links.
            Intent it = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto","feedback@mail.example", null));
            it.putExtra(Intent.EXTRA_SUBJECT, title);
            it.putExtra(Intent.EXTRA_TEXT, mBody);
            startActivity(Intent.createChooser(it, "Send email..."));
        }
    }

    /**
     * Holds the activity through a WeakReference so a running fetch does not keep a closed
     * activity in memory; each search or refresh makes a new task because an AsyncTask executes
     * only once.
     */
    private static class DownloadData extends AsyncTask<String,Void, List<InternetArchiveSummary>> {
        private WeakReference<MainActivity> activityWeakReference;

        DownloadData(MainActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected List<InternetArchiveSummary> doInBackground(String... search) {
            // Runs off the main thread. The query and filter clauses arrive together as one string
            // in search[0]. A fetch that starts after the activity is gone gives null, which
            // onPostExecute skips.
            MainActivity activity=activityWeakReference.get();
            if(activity == null) return null;
            InternetArchiveSearchFetch internetArchiveSearchFetch=new InternetArchiveSearchFetch(activity.getBaseContext(),1,search[0],"1");
            List<InternetArchiveSummary> internetArchiveSummaries=internetArchiveSearchFetch.getInternetArchiveDataFromJson();

            // The fetch must return a list, possibly empty but not null, because its size is read
            // here and again in loadDataToAdapter.
            Log.i(LOG_TAG,"size of list: "+internetArchiveSummaries.size());
            return internetArchiveSummaries;
        }

        /**
         * Runs on the main thread before the fetch; the reference is used without a null check, so
         * execute must be called while the activity exists.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Reset the adapter before loading new results.
            activityWeakReference.get().mRecyclerView.setAdapter(null);
            activityWeakReference.get().setProgressBar();
        }

        @Override
        protected void onPostExecute(List<InternetArchiveSummary> result) {
            MainActivity activity=activityWeakReference.get();
            //Only write the results if the activity is still there.
            if(activity != null && !activity.isFinishing()){
                // Results, progress bar and filter button are updated together on the main thread.
                activityWeakReference.get().loadDataToAdapter(result);
                activityWeakReference.get().closeProgressBar();
                activityWeakReference.get().setFilterIconVisible();
            }
        }
    }

    /**
     * A non-empty list gets a fresh adapter, which also receives the progress bar; an empty one
     * shows the empty view, with the list already cleared by onPreExecute.
     */
    private void loadDataToAdapter(List<InternetArchiveSummary> list){
        if(list.size() > 0) {
            mAdapter = new InternetArchiveAdapter(this, list,mProgressBar);
            mRecyclerView.setAdapter(mAdapter);
            removeEmptyView();
        }
        else
            setEmptyView();
    }

    private void removeEmptyView(){
        mRecyclerView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

    private void setEmptyView(){
        mEmptyView.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
    }

    private void closeProgressBar(){
            mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Also hides the empty view so an earlier no-results message does not sit under the progress
     * bar.
     */
    private void setProgressBar(){
        //Avoid unclosed swipe refresh
        mSwipeRefreshLayout.setRefreshing(false);
        mProgressBar.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
    }

//Make sure the layout is brought back to normal configuration when the user
//presses the back button.
    @Override
    public void onBackPressed() {
        // Back closes an open drawer first, then leaves search mode for the category rows; the
        // activity finishes only when the rows are already showing.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }
        else if(includeLayout.getVisibility() != View.VISIBLE) {
            // Unlike the close button, this path keeps the filter clauses, so the next search
            // still applies them.
            setMainScreenItemsVisibility();
            searchViewCloseButtonPressed();
            //Clear recyclerView and remove recieved data
            mRecyclerView.setAdapter(null);
            mRecyclerView.setVisibility(View.GONE);
        }
        else
            finish();//Exit the app.
    }

    @Override
    protected void onResume() {
        super.onResume();

        //Uncheck all navigation items so none stays ticked on return.
        for(int i=0;i<mNavigationView.getMenu().size();i++){
            mNavigationView.getMenu().getItem(i).setChecked(false);
        }
    }
}
