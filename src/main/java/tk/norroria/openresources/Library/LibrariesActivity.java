/*
 * Lists the items of one collection named by the intent extras (title, collection and request
 * type) and fetches each page in the background. DownloadLibBooks reads the activity's query,
 * collection, action and character when it runs, passes them to BooksFetch, and shows the result
 * through a new LibraryAdapter, or shows the empty view when nothing comes back. The filter
 * buttons and the letter strip change action, and sometimes character, then fetch again. A search
 * pushes the current adapter, action and query onto three parallel stacks, and Back pops them to
 * restore the previous list before it closes anything.
 */
package tk.norroria.openresources.Library;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Stack;

import tk.norroria.openresources.BookDetails.BooksUtility;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.Library.dataStructure.LibBook;
import tk.norroria.openresources.Library.recyclerView.AlphaAdapter;
import tk.norroria.openresources.Library.recyclerView.LibraryAdapter;
import tk.norroria.openresources.R;
import tk.norroria.openresources.helper.AlertUtils;
import tk.norroria.openresources.helper.fetchUtility.BooksFetch;
import tk.norroria.openresources.helper.radioUtility.radioUtility;

/***
 * Using a Stack(can only push and pop) to restore the previous query's data.
 **/

public class LibrariesActivity extends AppCompatActivity implements AlphaAdapter.AlphaItemClickListener {

    public static final String LOG_TAG = LibrariesActivity.class.getSimpleName();
    private RecyclerView mRecyclerViewBooks, mRecyclerViewAlpha;
    private LinearLayoutManager layoutManager;
    private ProgressBar progressBar;
    private View mEmptyView,mainView;
    /**
     * Starts as the collection listing, so the first fetch shows the latest items.
     */
    private int action = LibUtility.ACTION_COLLECTION;
    private FloatingActionsMenu mFilterMenu;
    /**
     * query stays null until a search arrives, and character stays null until a letter is tapped.
     * BooksFetch receives both as they stand.
     */
    private String title,collection,query, character;
    /**
     * Hold the adapter (list and page) shown before each search, with the action and query it was
     * fetched with. handleIntent pushes them and onBackPressed pops them.
     */
    private Stack<LibraryAdapter> mFilesStack = new Stack<>();
    /**
     * Must stay the same depth as mFilesStack, because onBackPressed pops all three stacks
     * whenever mFilesStack is not empty.
     */
    private Stack<Integer> mActionStack = new Stack<>();
    private Stack<String> mQueryStack = new Stack<>();
    /**
     * Stays null until the first non-empty fetch, so a search before that pushes nothing onto the
     * stacks.
     */
    private LibraryAdapter mAdapter;

    public ProgressBar getProgressBar(){
        return  progressBar;
    }


    private int position = 0; // Saving scroll location so that it can be restored when back is pressed

    /**
     * Compared with equals in onPostExecute, so it must be non-null by the time a fetch finishes.
     */
    private String REQUEST_TYPE="";
    /**
     * Makes sure the filter buttons are built once, on the first non-empty result, and never added
     * twice.
     */
    private boolean isFilterAdded = false;

    // Index which store info such that user clicked which filter
    // 0 for Latest,1 for Most-viewed,2 for title
    private int fab_clicked_index = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Getting intent extras
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            title = extras.getString(LibUtility.LIBRARY_TITLE_TAG);
            collection = extras.getString(LibUtility.LIBRARY_COLLECTION);
            REQUEST_TYPE = extras.getString(LibUtility.REQUEST_TYPE);
            // At this point both stacks are empty and the filter menu isn't built, so
            // onBackPressed reaches super.onBackPressed and finishes the screen.
            if(collection == null || collection.length() == 0)
                onBackPressed();
        }else {
            finish();
            Toast.makeText(getBaseContext(), "Internal Error", Toast.LENGTH_SHORT).show();
        }
        // Bundle.getString returns null when the extra is missing, so a missing request type also
        // finishes the activity.
        if(REQUEST_TYPE == null){
            finish();
            Toast.makeText(getApplicationContext(),"Internal error",Toast.LENGTH_SHORT).show();
        }
        try{
            setContentView(R.layout.activity_libraries); // Inflated layout
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, "Internal Error: LAoC",Toast.LENGTH_SHORT).show();
            onBackPressed();
        }
        setSupportActionBar(findViewById(R.id.layout_toolbar));
        if(getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(title);
        }

        // Finding Progress bar
        progressBar = findViewById(R.id.progressbar);
        mEmptyView = findViewById(R.id.emptyView);
        mEmptyView.setVisibility(View.INVISIBLE); // Keeping empty view hidden
        mainView = findViewById(R.id.mainLayout_id);
        mainView.setVisibility(View.VISIBLE);

        // Setting up recycler view for books
        mRecyclerViewBooks = findViewById(R.id.libraries_recyclerView);
        layoutManager = new LinearLayoutManager(this);
        mRecyclerViewBooks.setLayoutManager(layoutManager);

        // Setting recycler view for alphas
        mRecyclerViewAlpha = findViewById(R.id.libraries_recyclerView_alpha);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        mRecyclerViewAlpha.setLayoutManager(linearLayoutManager);
        // Passing this as the listener routes every letter tap to OnAlphaItemClick.
        AlphaAdapter mAlphaAdapter = new AlphaAdapter(getBaseContext(),getAlphaContent(),this);
        mRecyclerViewAlpha.setAdapter(mAlphaAdapter);

        // The first page is fetched only with a connection. Otherwise the dialog offers a retry,
        // which checks again.
        if(Utility.isConnectedToInternet(getBaseContext()))
            fetchData();
        else
            alertWindowForConnection();
    }

    /**
     * Maps the request string to the type code BooksFetch expects. Null or unrecognised strings
     * give 0.
     */
    public int getRequestType(){
        if(REQUEST_TYPE == null)
            return 0;
        switch (REQUEST_TYPE){
            case LibUtility.TYPE_LIBRARY_INTENT:
                return BooksUtility.BOOKS_TYPE_LIB_BOOK;
            case LibUtility.TYPE_RADIO_INTENT:
                return radioUtility.RADIO_TYPE_FILE;
        }
        return 0;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }


    /**
     * Search button is pressed
     */
    private void handleIntent(Intent intent) {
        // Check if it's search request
        if(Intent.ACTION_SEARCH.equals(intent.getAction())){
            // Keeps the old query so Back can restore the query that the pushed adapter was
            // fetched with.
            String previousQuery = query;
            query = intent.getStringExtra(SearchManager.QUERY);

            // Collapsing the FAB menu if we pressed search and it is expanded
            if(mFilterMenu != null && mFilterMenu.isExpanded()){
                mFilterMenu.collapse();
            }

            if(Utility.isConnectedToInternet(this)){
                // Check if the query string is longer than three letters
                if(query.length()>3){
                    // The pushes happen only when a list is shown, so the stacks never hold a null
                    // adapter.
                    if(mAdapter != null) {
                        mFilesStack.push(mAdapter);
                        mActionStack.push(action);
                        mQueryStack.push(previousQuery);
                    }
                    action = LibUtility.ACTION_QUERY;
                    // Records the scroll position before the list is cleared, so onBackPressed can
                    // scroll the restored list back to it.
                    position = layoutManager.findFirstVisibleItemPosition();
                    // Clears the old list so it isn't shown while the search results load.
                    mRecyclerViewBooks.setAdapter(null);
                    fetchData();
                }else{
                    Toast.makeText(getApplicationContext(),"Insufficient keywords",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(LibrariesActivity.this,getResources().getString(R.string.connection_error),Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_libraries,menu);
        SearchManager searchManager = (SearchManager)getSystemService(SEARCH_SERVICE);
        final MenuItem menu_item = menu.findItem(R.id.searchItem_id);
        final SearchView searchView = (SearchView) menu_item.getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        ImageView imageView = searchView.findViewById(R.id.search_close_btn);
        // The close button clears the query and collapses the search view without fetching again,
        // so the current list stays.
        imageView.setOnClickListener(v -> {
            query = "";
            EditText editText = findViewById(R.id.search_src_text);
            editText.setText("");
            searchView.setQuery("",false);
            searchView.onActionViewCollapsed();
            menu.findItem(R.id.searchItem_id).collapseActionView();

        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back, so it also pops the search stacks first.
        if(item.getItemId() == android.R.id.home)
            onBackPressed();
        return true;
    }

    /**
     * Alert window if connection is not there
     */
    private void alertWindowForConnection(){
        // The retry callback calls this method again while there is still no connection, so the
        // dialog keeps coming back until a fetch starts or the user goes back. Each callback
        // returns null to satisfy the callback's return type.
        AlertUtils.INSTANCE.alertWindow(
                this,
                R.string.connection_error_warning,
                R.string.retry,
                R.string.go_back,
                () -> {
                    if(Utility.isConnectedToInternet(getApplicationContext()))
                        fetchData();
                    else
                        alertWindowForConnection();
                    return null;
                },
                () -> {
                    onBackPressed();
                    return null;
                });
    }

    /**
     * Returns the uppercase letters from A to Z
     * @return ArrayList which contains all the letters
     */
    private ArrayList<String> getAlphaContent(){
        ArrayList<String> alpha = new ArrayList<>();
        // Character codes 65 to 90 are 'A' to 'Z', which gives 26 entries.
        for(char c = 65;c<=90;c++){
            alpha.add(""+ c);
        }
        return alpha;
    }

    /**
     * Sets the adapter to recycler view
     */
    private void setUpAdapter(ArrayList<LibBook> files){
        // A new adapter is made for each result. The previous adapter survives only if a search
        // pushed it onto mFilesStack.
        mAdapter = new LibraryAdapter(getBaseContext(),files,this); // Assigning adapter to recycler view
        mRecyclerViewBooks.setAdapter(mAdapter);

        // Building the Filter controls
        if(!isFilterAdded){
            isFilterAdded = true;
            SetUpFilterButtonsAndControls(getApplicationContext());
        }
    }

    /**
     * Calls asynctask to fetch data
     */
    private void fetchData(){
        // Always asks for page 1, which doInBackground reads as integers[0].
        new DownloadLibBooks(this).execute(1);
    }

    public String getQuery(){
        return query;
    }

    public String getCollection() {
        return collection;
    }

    public int getAction() {
        return action;
    }

    public String getCharacter(){
        return character;
    }
    /**
     * Fetches titles starting with the tapped letter. Unlike a search, this pushes nothing, so
     * Back does not return to the unfiltered list.
     */
    @Override
    public void OnAlphaItemClick(String alpha, int index) {
        character = alpha;
        mRecyclerViewBooks.setAdapter(null);
        action = LibUtility.ACTION_TITLE_FILTER_BY_APLHA;
        fetchData();
    }

    @Override
    public void onBackPressed() {
        // Restores the adapter, action and query from before the last search, then scrolls to the
        // saved position.
        if(!mFilesStack.empty()){
            mAdapter = mFilesStack.pop();
            action = mActionStack.pop();
            query = mQueryStack.pop();
            mRecyclerViewBooks.setAdapter(mAdapter);
            mRecyclerViewBooks.scrollToPosition(position);
        }else if(mFilterMenu != null && mFilterMenu.isExpanded())
            mFilterMenu.collapse();
        else
            super.onBackPressed();
    }

    /**
     * Builds the filter buttons at runtime and adds them to the filter menu
     * @param context app context for creating button at runtime
     */
    private void SetUpFilterButtonsAndControls(final Context context){
        // Each of the three buttons clears the list, sets action, fetches again, collapses the
        // menu and records its index so setColorTOFAB can mark it.
        final FloatingActionButton fabNewest = new FloatingActionButton(context);
        fabNewest.setTitle(getString(R.string.fab_newest));
        fabNewest.setColorNormalResId(R.color.colorItem);
        fabNewest.setContentDescription(getString(R.string.filter_newest));
        fabNewest.setColorPressedResId(R.color.colorCardBackground);
        fabNewest.setOnClickListener(v -> {
            // Only the title filter shows the letter strip, so the newest and most-viewed filters
            // hide it.
            mRecyclerViewAlpha.setVisibility(View.GONE);
            mRecyclerViewBooks.setAdapter(null);
            action = LibUtility.ACTION_COLLECTION;
            fetchData();
            mFilterMenu.collapse();
            fab_clicked_index = 0;
            setColorTOFAB();
        });

        final FloatingActionButton fabMostViewed = new FloatingActionButton(context);
        fabMostViewed.setTitle(getString(R.string.fab_most_viewed));
        fabMostViewed.setColorNormalResId(R.color.colorItem);
        fabMostViewed.setContentDescription(getString(R.string.filter_most_viewed));
        fabMostViewed.setColorPressedResId(R.color.colorCardBackground);
        fabMostViewed.setOnClickListener(v -> {
            mRecyclerViewAlpha.setVisibility(View.GONE);
            mRecyclerViewBooks.setAdapter(null);
            action = LibUtility.ACTION_MOST_VIEWED;
            fetchData();
            mFilterMenu.collapse();
            fab_clicked_index = 1;
            setColorTOFAB();
        });


        final FloatingActionButton fabTitle = new FloatingActionButton(context);
        fabTitle.setTitle(getString(R.string.fab_title));
        fabTitle.setColorNormalResId(R.color.colorItem);
        fabTitle.setColorPressedResId(R.color.colorCardBackground);
        fabTitle.setContentDescription(getString(R.string.filter_title));
        fabTitle.setOnClickListener(v -> {
            mRecyclerViewAlpha.setVisibility(View.VISIBLE);
            mRecyclerViewBooks.setAdapter(null);
            action = LibUtility.ACTION_TITLE;
            fetchData();
            mFilterMenu.collapse();
            fab_clicked_index = 2;
            setColorTOFAB();
        });

        // The buttons are added in the order newest, most viewed, title, which matches the 0, 1
        // and 2 of fab_clicked_index.
        mFilterMenu = findViewById(R.id.FAB_multiple_actions);
        mFilterMenu.setVisibility(View.VISIBLE);
        mFilterMenu.addButton(fabNewest);
        mFilterMenu.addButton(fabMostViewed);
        mFilterMenu.addButton(fabTitle);
        setColorTOFAB();
    }

    /**
     * Marks the clicked fab with a checked radio icon and gives the rest their letter icons
     */
    private void setColorTOFAB(){
        // The menu is null until the first non-empty result builds it, so there is nothing to mark
        // before then.
        if(mFilterMenu == null)
            return;
        for(int i = 0;i < 3;i++){
            // Reads the menu's children by position, so their order must match fab_clicked_index.
            FloatingActionButton button = (FloatingActionButton) mFilterMenu.getChildAt(i);
            if(i == fab_clicked_index)
                button.setIcon(R.drawable.radiobox_marked);
            else{
                switch (i){
                    case 0:
                        button.setIcon(R.drawable.ic_alpha_n);
                        break;
                    case 1:
                        button.setIcon(R.drawable.ic_alpha_m);
                        break;
                    case 2:
                        button.setIcon(R.drawable.ic_alpha_t);
                        break;
                }
            }
        }
    }

    /**
     * Holds the activity only through a WeakReference, so a pending task does not keep a closed
     * activity in memory.
     */
    private static class DownloadLibBooks extends AsyncTask<Integer,Void, ArrayList<LibBook>>{

        private WeakReference<LibrariesActivity> activityWeakReference;

        DownloadLibBooks(LibrariesActivity activity){
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        protected void onPreExecute() {
            // Shows the progress bar and hides the empty view while the fetch runs.
            activityWeakReference.get().progressBar.setVisibility(View.VISIBLE);
            activityWeakReference.get().mEmptyView.setVisibility(View.GONE);
        }

        @Override
        protected ArrayList<LibBook> doInBackground(Integer... integers) {
            LibrariesActivity activity = activityWeakReference.get();
            // If the activity is already gone, the task returns null. onPostExecute then sees the
            // missing activity and does nothing.
            if(activity == null)
                return null;
            // Reads the activity's fields on the background thread when the task runs, so changes
            // made after execute() but before this point still apply.
            BooksFetch booksFetch = new BooksFetch(activity.getBaseContext(),
                    activity.query,
                    activity.collection,
                    activity.getRequestType(),
                    integers[0],
                    activity.action,
                    activity.getCharacter());
            return booksFetch.getLibBookFromJson();
        }

        @Override
        protected void onPostExecute(ArrayList<LibBook> files) {
            try{
                LibrariesActivity activity = activityWeakReference.get();
                // Skips all UI work if the activity was collected or is finishing.
                if(activity == null || activity.isFinishing())
                    return;
                activityWeakReference.get().progressBar.setVisibility(View.GONE);
                // Setting adapter to recycler view
                if(files != null && files.size()>0){
                    Log.i(LOG_TAG,"Size: "+files.size());
                    activityWeakReference.get().setUpAdapter(files);
                    activityWeakReference.get().mainView.setVisibility(View.VISIBLE);
                    activityWeakReference.get().mEmptyView.setVisibility(View.GONE);
                }else{
                    Log.i(LOG_TAG,"Size: 0");
                    activityWeakReference.get().mEmptyView.setVisibility(View.VISIBLE);
                    if(activityWeakReference.get().REQUEST_TYPE.equals(LibUtility.TYPE_LIBRARY_INTENT))
                        activityWeakReference.get().mEmptyView.findViewById(R.id.libraries_emptyView_note)
                                .setVisibility(View.VISIBLE);
                    activityWeakReference.get().mRecyclerViewBooks.setAdapter(null);
                    activityWeakReference.get().mainView.setVisibility(View.GONE);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
