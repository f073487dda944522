/*
 * Shows a tabbed pager with four book or four film categories, chosen by the "intent_type" extra,
 * and sends search queries on to BooksDisplayActivity. onCreate sets isBooks and mType from the
 * extra, sets the toolbar title, and then builds the pager only if the device is online. Otherwise
 * it shows a retry/back dialog that checks the connection again. For books, mType picks the tab
 * shown first. Searches submitted from the toolbar SearchView come back as ACTION_SEARCH intents
 * through onNewIntent, and isBooks decides which extras the search intent carries.
 */
package tk.norroria.openresources.TabLayoutViewer;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.Objects;

import tk.norroria.openresources.BookDetails.fragments.AudioBookFragment;
import tk.norroria.openresources.BookDetails.fragments.ComicsFragment;
import tk.norroria.openresources.BookDetails.fragments.EBookFragment;
import tk.norroria.openresources.BookDetails.fragments.MagazineFragment;
import tk.norroria.openresources.BookDisplay.BooksDisplayActivity;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.R;
import tk.norroria.openresources.TabLayoutViewer.adapter.ViewPagerAdapter;
import tk.norroria.openresources.TabLayoutViewer.fragments.ComedyMovieFragment;
import tk.norroria.openresources.TabLayoutViewer.fragments.OthersMovieFragment;
import tk.norroria.openresources.TabLayoutViewer.fragments.PrelingerMovieFragment;
import tk.norroria.openresources.TabLayoutViewer.fragments.SilentMovieFragment;
import tk.norroria.openresources.helper.AlertUtils;

public class TabLayoutActivity extends AppCompatActivity {
    TabLayout tabLayout;
    ViewPager viewPager;
    Toolbar toolbar;
    private String query;
    private boolean isBooks=true;
    /**
     * Holds "abook", "cbook", "ebook" or "mbook" for book requests and stays null for movies;
     * getCurrentItem turns it into a tab index.
     */
    private String mType;   //Type of Book Detail Request
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras=getIntent().getExtras();
        if(extras!=null){
            final String intentType=extras.getString("intent_type");
            // If extras exist but have no "intent_type", isBooks stays true and mType stays null,
            // so the eBook tab (index 0) opens.
            if(intentType!=null){
                switch (intentType){
                    case "intent_type_book_audio":isBooks=true;mType="abook";break;
                    case "intent_type_book_c_book":isBooks=true;mType="cbook";break;
                    case "intent_type_book_e_book":isBooks=true;mType="ebook";break;
                    case "intent_type_book_m_book":isBooks=true;mType="mbook";break;
                    case "intent_type_movies":isBooks=false;break;
                    // An unknown type falls back to the eBook defaults before finishing.
                    // onBackPressed only calls finish, so the rest of onCreate still runs before
                    // the activity closes.
                    default:isBooks=true;mType="ebook";onBackPressed();
                        Toast.makeText(this, "Internal Error", Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            isBooks=true;
            mType="ebook";
            onBackPressed();
            Toast.makeText(this, "Intent receiving failed", Toast.LENGTH_SHORT).show();
        }
        setContentView(R.layout.activity_tab_layout);

        toolbar=findViewById(R.id.tab_layout_toolbar);
        setSupportActionBar(toolbar);

        // setSupportActionBar just above installs the toolbar, which is what lets these
        // requireNonNull calls pass.
        if(isBooks){
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.Books_Label);
        }else{
            Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.Films_Label);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tabLayout=findViewById(R.id.tab_layout_id);
        viewPager=findViewById(R.id.viewpager_id);

        // Connectivity is checked once here. When offline, no adapter is set until the retry in
        // alertWindowForConnection finds a connection.
        if(Utility.isConnectedToInternet(getApplicationContext())){
            setUpAdapters();
            Toast.makeText(this, "Loading", Toast.LENGTH_SHORT).show();
        }else{
            alertWindowForConnection();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }


    /**
     * Only ACTION_SEARCH intents are handled. The query must be longer than three characters:
     * "cats" (4) opens BooksDisplayActivity, while "cat" (3) only shows "Insufficient keywords".
     */
    private void handleIntent(Intent intent) {
        if(Intent.ACTION_SEARCH.equals(intent.getAction())){
            //handle the search intent
            query=intent.getStringExtra(SearchManager.QUERY);
            if(Utility.isConnectedToInternet(this)){
                if(query.length()>3){
                    Intent searchIntent=new Intent(this, BooksDisplayActivity.class);
                    // Book and movie searches use different extra keys and flags, so the receiver
                    // can tell which kind of search it got.
                    if(isBooks){
                        searchIntent.putExtra("book_query",query);
                        searchIntent.putExtra("is_book_query",true);
                    }else{
                        searchIntent.putExtra("movie_query",query);
                        searchIntent.putExtra("is_movie_query",true);
                    }
                    startActivity(searchIntent);
                    Toast.makeText(getApplicationContext(),query,Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(getApplicationContext(),"Insufficient keywords",Toast.LENGTH_SHORT).show();
                }
            }else{
                Toast.makeText(this, getResources().getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    public String getQuery(){
        return query;
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Associate searchable configuration with the SearchView

        // Inflating MenuItem using a MenuInflater
        getMenuInflater().inflate(R.menu.menu_libraries,menu);
        SearchManager searchManager=(SearchManager)getSystemService(Context.SEARCH_SERVICE);
        final SearchView search=(SearchView)menu.findItem(R.id.searchItem_id).getActionView();
        // Ties the SearchView to this activity's searchable configuration, so submitted queries
        // arrive back here as ACTION_SEARCH intents.
        search.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        ImageView closeButton =search.findViewById(R.id.search_close_btn);
        // The close button clears the stored query and the text field, then collapses both the
        // SearchView and its menu item.
        closeButton.setOnClickListener(view -> {
            query="";
            ((EditText)findViewById(R.id.search_src_text)).setText("");
            search.setQuery("",false);
            //Stops the SearchView
            search.onActionViewCollapsed();
            //Collapses the Action menuItem;
            menu.findItem(R.id.searchItem_id).collapseActionView();
        });
        return  true;
    }

    private void setUpAdapters(){
        ViewPagerAdapter adapter=new ViewPagerAdapter(getSupportFragmentManager());
        // The order of addFragment calls fixes the tab indexes that getCurrentItem and the icon
        // setup below depend on.
        if(!isBooks){
            adapter.addFragment(new ComedyMovieFragment(),getString(R.string.Comedy_Movie_Label));
            adapter.addFragment(new SilentMovieFragment(),getString(R.string.Silent_Movie_Label));
            adapter.addFragment(new PrelingerMovieFragment(),getString(R.string.Prelinger_Movie_Label));
            adapter.addFragment(new OthersMovieFragment(),getString(R.string.Others_Movie_Label));
        }else{
            adapter.addFragment(new EBookFragment(),getString(R.string.EBook_Book_Label));
            adapter.addFragment(new AudioBookFragment(),getString(R.string.Audio_Book_Label));
            adapter.addFragment(new MagazineFragment(),getString(R.string.Magazine_Book_Label));
            adapter.addFragment(new ComicsFragment(),getString(R.string.Comics_Book_Label));
        }
        viewPager.setAdapter(adapter);
        // With four pages, a limit of 3 on each side keeps every tab's fragment alive once it is
        // created.
        viewPager.setOffscreenPageLimit(3);
        tabLayout.setupWithViewPager(viewPager);
        if(isBooks){
            // Applies only to books, where the request type picks the starting tab. Movies always
            // start on the first tab.
            viewPager.setCurrentItem(getCurrentItem());
            // Icons go to tabs 0 to 3 in the same order the book fragments were added: eBook,
            // audio, magazine, comics.
            Objects.requireNonNull(tabLayout.getTabAt(0)).setIcon(R.drawable.ic_book_open_page_variant);
            Objects.requireNonNull(tabLayout.getTabAt(1)).setIcon(R.drawable.ic_headphones);
            Objects.requireNonNull(tabLayout.getTabAt(2)).setIcon(R.drawable.ic_magazine);
            Objects.requireNonNull(tabLayout.getTabAt(3)).setIcon(R.drawable.ic_comics);
        }
    }

    /**
     * Matches the book tab order: "ebook" or null gives 0, "abook" 1, "mbook" 2 and "cbook" 3. Any
     * other value also gives 0.
     */
    private int getCurrentItem() {
        if(mType==null){
            return 0;
        }
        switch (mType) {
            case "abook":
                return 1;
            case "cbook":
                return 3;
            case "mbook":
                return 2;
            default:
                return 0;
        }
    }

    private void alertWindowForConnection(){
        // Retry checks the connection again and either builds the pager or opens this same dialog
        // again, so the dialog repeats until the device is online or the user goes back. Both
        // callbacks return null because the callback type requires a return value.
        AlertUtils.INSTANCE.alertWindow(this,
                R.string.connection_error_warning,
                R.string.retry,
                R.string.go_back,
                () -> {
                    if(Utility.isConnectedToInternet(getApplicationContext())){
                        setUpAdapters();
                    }else{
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
        if(item.getItemId()== android.R.id.home){
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
