package tk.norroria.openresources.BookDetails;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import tk.norroria.openresources.BookDetails.dataStructure.AudioBook;
import tk.norroria.openresources.BookDetails.dataStructure.AudioBookFile;
import tk.norroria.openresources.BookDetails.dataStructure.BookDetails;
import tk.norroria.openresources.BookDetails.dataStructure.CMBook;
import tk.norroria.openresources.BookDetails.dataStructure.EBook;
import tk.norroria.openresources.BookDetails.dataStructure.EBookLink;
import tk.norroria.openresources.BookDetails.fragments.AudioBookPlayerContentFragment;
import tk.norroria.openresources.BookDetails.fragments.AudioBookPlayerFragment;
import tk.norroria.openresources.BookDetails.fragments.DetailsFragment;
import tk.norroria.openresources.BookDetails.fragments.DownloadsFragment;
import tk.norroria.openresources.BookDetails.fragments.FilePickerDialogFragment;
import tk.norroria.openresources.DownloadManagement.Downloader;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.InternetArchiveDetailed.recycleviewAdapter.InternetArchiveAdapter;
import tk.norroria.openresources.ItemsManagement.ItemStorageUtility.ItemStorageUtility;
import tk.norroria.openresources.ItemsManagement.database.ItemStorageContract;
import tk.norroria.openresources.R;
import tk.norroria.openresources.TabLayoutViewer.adapter.ViewPagerAdapter;
import tk.norroria.openresources.helper.AlertUtils;
import tk.norroria.openresources.helper.fetchUtility.BooksFetch;
import tk.norroria.openresources.helper.permissionUtility.PermissionHelper;

/**
 * Details screen for one item, chosen by the "books_type" extra: "ebook", "mbook", "cbook" or
 * "abook". A sliding panel holds a WebView reader, a PDF reader with download progress, or an
 * audio player.
 */
public class BookDetailsActivity extends AppCompatActivity implements FilePickerDialogFragment.FilePickerListener, AudioBookPlayerContentFragment.AudioPlayCallback {
    private static final String LOG_TAG = BookDetailsActivity.class.getSimpleName();
    // The below values are used to get different book type details from server
    private String mType;
    // This is id of archive.org eBooks
    private String id = "";
    // This is the identifier of archive.org book
    private String mIdentifier;
    // Download links of the eBook
    private ArrayList<EBookLink> files;
    // Panel showing the reader or the player
    private LinearLayout mSecondScreen;
    // For toggling second screen status
    private boolean isOPen = false;
    // scroll distance of the panel animation
    private int maxHeight;
    // for checking if eBook is already loaded
    private boolean isCalledLoadBook = false;
    // The Url for open book or Download
    private String url = "";
    //previous picked file for showing as default in dialog
    private int previousPosition = 0;
    // Url Loader
    private WebView webView;
    // receiver for editing views when file download is complete
    private BroadcastReceiver onDownloadComplete;
    private boolean isDownloading = false;
    private ProgressBar progressBar;
    private TextView progressDetails;
    // For the downloads views
    private String downloadCount;
    private String downloadsText;
    private boolean isBookmarked = false;
    // For Showing updated Progress bar
    private Runnable progressUpdateRunnable;
    // for updating UI and rotation in ebook
    private boolean isRotationPortrait;
    // for determining is screen is normal or night mode
    private boolean isScreenModeSunny;
    // stores where file is saved on the device
    private String filePath = "";
    // checkout's if file is already in local storage or not for opening it from local storage
    private boolean isFileInLocalStorage = false;
    // PDF reader controls
    private View mBookControls;
    // whether to retry with the plain text file when the page fails to load
    private boolean showRedirect = true;
    private boolean isAudioBookLoaded = false;
    // used for delaying in updating progress of pdf file download
    Handler handler = new Handler();
    //UI elements
    private TextView description;
    private ImageView bookCover;
    private ProgressBar mProgressBar;
    // For checking if this is radio link
    private static boolean isRadioFiles = false;
    // this is for handling response of download click when file downloading is in progress
    private static boolean shouldCallReadPDF = true;
    // delay for updating progress bar
    final int delay;
    // This stores details
    private BookDetails mBooks;
    // details tabs
    private TabLayout tabLayout;
    private ViewPager viewPager;

    // aduio play list
    private static ArrayList<AudioBookFile> mAudioFilteredPlaylist;
    private TabLayout audioTabLayout;
    private ViewPager audioViewPager;
    // Inclued layout
    private View mIncludedLayout;
    private boolean isFileReadProblem;


    /**
     * delay is the base poll interval in milliseconds for the download progress.
     */
    public BookDetailsActivity() {
        super();
        delay = 600;
        isFileReadProblem = false;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        Bundle args = intent.getExtras();
        if(args!=null){
            mIdentifier = args.getString("identifier");
            mType = args.getString("books_type");
            // finish() does not return from onCreate, so it returns here itself.
            if(mIdentifier==null || mType==null){
                finish();
                Toast.makeText(this,"Identifier not received",Toast.LENGTH_SHORT).show();
                return;
            }else {
                if(mType.equals("ebook")) {
                    //Building up the webpage url
                    try {
                        // Takes the five characters that end three before the end of the
                        // identifier as the numeric book id. For "xyz12345678" this gives "12345"
                        // and the URL ".../xyz12345678/12345-h/12345-h.htm". Identifiers shorter
                        // than 8 characters throw here, which sets isFileReadProblem and blocks
                        // the in-app reader.
                        id = mIdentifier.substring(mIdentifier.length() - 8, mIdentifier.length() - 3);
                        url = Utility.getBASE_DOWNLOAD_URL() + mIdentifier + "/" + id + "-h/" + id + "-h.htm";
                    }catch (Exception e){
                        isFileReadProblem = true;
                        Toast.makeText(getApplicationContext(), "File can't be read, Please try downloading...", Toast.LENGTH_SHORT).show();
                    }
                }
                downloadCount = args.getString("downloads");
                downloadsText = "Views: "+downloadCount;
                isRadioFiles = args.getBoolean(BooksUtility.IS_RADIO_FILES);
            }
        }else{
            finish();
            Toast.makeText(this,"Something went wrong in intent",Toast.LENGTH_SHORT).show();
            return;
        }


        setContentView(R.layout.activity_book_details);
        // Default settings
        isRotationPortrait = true;
        isScreenModeSunny = true;

        // setting download views
        ((TextView)findViewById(R.id.book_details_views_textView)).setText(downloadsText);

        // Determine the downloads type of this book and render that layout
        switch (mType){
            case "ebook":  // for ebook
                mIncludedLayout = findViewById(R.id.included_layout_EBook);
                findViewById(R.id.included_layout_pdf).setVisibility(View.GONE);
                findViewById(R.id.included_layout_audio).setVisibility(View.GONE);
                webView = mIncludedLayout.findViewById(R.id.webview);
                break;
            case "mbook":  // Don't worry about the same Layout here
            case "cbook":  // In mbook and cbook download and open is common
                // Hide Webview layout
                mIncludedLayout = findViewById(R.id.included_layout_pdf);
                findViewById(R.id.included_layout_EBook).setVisibility(View.GONE);
                findViewById(R.id.included_layout_audio).setVisibility(View.GONE);
                mIncludedLayout.setVisibility(View.VISIBLE);

                // Initialising views
                mBookControls = mIncludedLayout.findViewById(R.id.book_controls);
                progressBar = mIncludedLayout.findViewById(R.id.progressbarBookDownload);
                progressBar.setMax(100);
                progressDetails = mIncludedLayout.findViewById(R.id.progressDetails);
                pdfView = mIncludedLayout.findViewById(R.id.pdfView);

                // Setting cancel button features
                Button cancelDownLoadButton = mIncludedLayout.findViewById(R.id.cancelDownloadBtn);
                // Only a running download is cancelled and removed. Any partly or fully saved file
                // is deleted regardless. shouldCallReadPDF is cleared and polling stopped, so
                // neither the receiver nor the runnable brings the reader back.
                cancelDownLoadButton.setOnClickListener(v -> {
                    Downloader downloader = new Downloader(v.getContext());
                    long downloadId = downloader.getDownloadStatusByURL(url);
                    String[] statuses = downloader.getStatusByDownloadId(downloadId);
                    if( downloadId> 0 && statuses.length>0 && statuses[0].equals("STATUS_RUNNING")){
                        downloader.cancelDownload(downloadId);
                        downloader.removeFromDownloadDatabase(downloadId);
                        progressBar.setProgress(0);
                        progressDetails.setText("");
                        Toast.makeText(v.getContext(),"Download cancelled",Toast.LENGTH_LONG).show();
                    }
                    isFileInLocalStorage = false;
                    try{
                        // filePath starts as "", so the length check skips deletion when no file
                        // has been chosen yet.
                        if( filePath.length() > 2 && (new File(filePath)).delete()) {
                            shouldCallReadPDF = false;
                            Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        Log.i(LOG_TAG, "Deleted Exception raised");
                    }
                    shouldCallReadPDF = false;
                    handler.removeCallbacks(progressUpdateRunnable);
                    closePanel();
                });


                break;
            case "abook":
                mIncludedLayout = findViewById(R.id.included_layout_audio);
                findViewById(R.id.included_layout_EBook).setVisibility(View.GONE);
                findViewById(R.id.included_layout_pdf).setVisibility(View.GONE);
                mIncludedLayout.setVisibility(View.VISIBLE);
                audioTabLayout = mIncludedLayout.findViewById(R.id.audio_tab_layout_id);
                audioViewPager = mIncludedLayout.findViewById(R.id.audio_viewpager_id);
                // Keeps the screen from sleeping while the audio book screen is shown
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
        }

        // Finding Views by Id's
        mProgressBar = findViewById(R.id.progressbar);
        tabLayout = findViewById(R.id.tab_layout_id);
        viewPager = findViewById(R.id.viewpager_id);
        bookCover = findViewById(R.id.book_details_cover_imageView);
        description = findViewById(R.id.book_details_description_textView);
        mSecondScreen = findViewById(R.id.secondScreen);

        // Setting Listener on Bottom Action
        ImageView openButton = findViewById(R.id.book_details_action_button);
        // specially for audio book
        if(mType.equals("abook")){
            openButton.setImageResource(R.drawable.ic_play_box_outline);
        }
        openButton.setOnClickListener(v->{
            if(!isOPen){
                Log.i(LOG_TAG,"Opened");
                switch (mType){
                    case "ebook":
                        if(!isCalledLoadBook && !isFileReadProblem ) {
                            // calling load book if book is not already loaded
                            Toast.makeText(getApplicationContext(), "Loading book", Toast.LENGTH_SHORT).show();
                            loadBook();
                            isCalledLoadBook = true;
                            openPanel();
                        }else if(isCalledLoadBook){
                            // the book is loaded already, so its panel is shown again
                            openPanel();
                        }else{
                            Toast.makeText(getApplicationContext(), "File can't be read, Please try downloading...", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case "mbook":
                    case "cbook":
                        // Re-armed on every open, since cancelling clears it.
                        shouldCallReadPDF = true;
                        if (!PermissionHelper.INSTANCE.checkStoragePermission(BookDetailsActivity.this)) {
                            PermissionHelper.INSTANCE.requestStoragePermission(BookDetailsActivity.this, 1);
                        } else {
                            prompt();
                        }
                        break;
                    case "abook":
                        if(!isAudioBookLoaded){
                            loadAudio();
                            isAudioBookLoaded = true;
                        }
                        openPanel();
                        break;
                    default:
                        Toast.makeText(this, "Internal Error",Toast.LENGTH_SHORT).show();
                }
            }else{
                Log.i(LOG_TAG,"closed");
                closePanel();
                isOPen = false;
            }
            // Runs on both opening and closing, and reads mBooks, so it needs the details fetch to
            // have completed.
            logDetailsInHistory();
        });

        // Setting Action for Bookmark Button
        ImageView bookMarkButton = findViewById(R.id.book_details_bookmark_button);
        if(ItemStorageUtility.isBookmarkedForItemWithIdentifier(getBaseContext(),mIdentifier)){
            isBookmarked = true;
            bookMarkButton.setImageResource(R.drawable.ic_bookmark_check);
        }
        // Operations to do for Bookmark functionality
        bookMarkButton.setOnClickListener(bookMarkView ->{
           if(isBookmarked){
               // it is done as we have to remove old bookmark
               isBookmarked = false;
               ItemStorageUtility.deleteData(getBaseContext(),mIdentifier);
               bookMarkButton.setImageResource(R.drawable.ic_bookmark);
           }else{
               // adding new bookmark
               isBookmarked = true;
               bookMarkButton.setImageResource(R.drawable.ic_bookmark_check);

               String category = isRadioFiles?"Radio":"Books";
               ItemStorageUtility.insertData(getBaseContext(),"Bookmark",category,
                       mIdentifier,mBooks.getTitle(),"",mBooks.getCreator(),"","",
                       Utility.getBASE_IMAGE_URL()+mIdentifier, ""+System.currentTimeMillis(),"no"
                       ,mType,downloadCount,"","");
           }
        });

        // Setting Action for Share button
        ImageView shareButton = findViewById(R.id.book_details_share_button);
        // Handling share button action
        shareButton.setOnClickListener((v)->{
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,mBooks.getTitle());
            shareIntent.putExtra(Intent.EXTRA_TEXT,mBooks.getTitle()+
                    "\nLink:"+ Utility.generateBookWebLink(mIdentifier) + "\nget more Books from "+
                    getResources().getString(R.string.app_name)+",\n"+
                    getResources().getString(R.string.app_download_url_google));

            startActivity(Intent.createChooser(shareIntent, "Share via"));
        });


        // The below are based on Book type
        mIncludedLayout.findViewById(R.id.action_back_to_detail_page).setOnClickListener(v->{
            switch (mType){
                case "ebook":
                    if(webView.canGoBack()){
                        webView.goBack();
                    }else{
                        switchNormalMode();
                        closePanel();
                        switchNormalMode();
                        closePanel();
                    }
                    break;

                case "mbook":
                case "cbook":
                    switchNormalMode();
                    closePanel();
                    break;
                case "abook":
                    closePanel();
                    break;
            }

        });

        // The audio layout has no rotation or colour controls.
        if(!mType.equals("abook")) {
            mIncludedLayout.findViewById(R.id.action_screen_rotation_change).setOnClickListener(v -> {
                if (isRotationPortrait) {
                    // switching provide full screen mode
                    isRotationPortrait = false;
                    switchToFullScreenMode();
                } else {
                    // switching back to normal screen mode and persistent bottom action
                    isRotationPortrait = true;
                    switchNormalMode();
                }
            });

            if(mType.equals("ebook")) {
                // Setup Screen Color Mode button click Listener
                mIncludedLayout.findViewById(R.id.action_screen_color_mode).setOnClickListener((v) -> {
                    if (isScreenModeSunny) {
                        // switching to night mode
                        isScreenModeSunny = false;
                        setNightMode();
                        ((ImageView) mIncludedLayout.findViewById(R.id.action_screen_color_mode)).setImageResource(R.drawable.ic_sunny_mode);
                        Toast.makeText(v.getContext(), "Night Mode Activated", Toast.LENGTH_SHORT).show();
                    } else {
                        // Switching back to sunny mode
                        isScreenModeSunny = true;
                        setSunnyMode();
                        ((ImageView) mIncludedLayout.findViewById(R.id.action_screen_color_mode)).setImageResource(R.drawable.ic_night_mode);
                        Toast.makeText(v.getContext(), "Day Mode Activated", Toast.LENGTH_SHORT).show();
                    }
                });
            }else if(mType.equals("cbook") || mType.equals("mbook")) {
                /*
                    Handling click event for other type of download book
                    This will open up book in other application
                    if other application is not found it just toast message.
                 */
                // Seting up open in Other app button click listener
                mIncludedLayout.findViewById(R.id.action_screen_open_in_app).setOnClickListener(v -> {
                    File pdfFile = new File(filePath);
                    Intent pdfOpenIntent = new Intent(Intent.ACTION_VIEW);
                    /* With API's > 21 file paths are shared as content URI's */
                    if (Build.VERSION.SDK_INT > 21) {
                        pdfOpenIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        Uri uri = null;
                        try {
                            uri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", pdfFile);

                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "File Path error", Toast.LENGTH_SHORT).show();
                        }
                        pdfOpenIntent.setDataAndType(uri, "application/pdf");
                        pdfOpenIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        pdfOpenIntent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                        pdfOpenIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    }
                    try {
                        startActivity(pdfOpenIntent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getApplicationContext(), "Please install PDF Reader", Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        // On a fresh start the panel stays closed
        if(savedInstanceState==null ) {
            closePanel();
            // Setting Status Bar Color
            setStatusColor();
        }

        /* Now, checking for all permission and their availability in order to avoid any crash
        *  or un expected behaviour later in downloading or saving files */
        // Firstly, checking storage permission
        if (!PermissionHelper.INSTANCE.checkStoragePermission(this)) {
            PermissionHelper.INSTANCE.requestStoragePermission(this, 1 );
        }else {
            // Starting Filling up UI content from internet
            if (Utility.isConnectedToInternet(getApplicationContext())) {
                fetchData();
            } else {
                alertWindowForConnection();
            }
        }



    }

    // This method will simply used for login the book identifier in history table but to maintain
    // consecutive entries i am checking if previous entry in database have same identifier. If yes entry is skiped
    private void logDetailsInHistory(){
        // Only the newest History row of this type is compared. Reading A, then B, then A again
        // still logs A twice.
        if(isLastInsertIsForThisBook("History", mType)){
            // There is no need to insert same book consecutive to avoid duplicate entries in db
            return;

        }
        // inserting value into table
        ItemStorageUtility.insertData(getBaseContext(),"History",
                mType,mIdentifier,mBooks.getTitle(),"",mBooks.getCreator(),"","",
                Utility.getBASE_IMAGE_URL()+mIdentifier, ""+System.currentTimeMillis(),"no"
                ,mType,downloadCount,"","");

    }

    /**
     * Returns true only when the last row returned for this category and type has the current
     * identifier. The order comes from the provider, since no sort order is given.
     */
    private boolean isLastInsertIsForThisBook(String category,String type){
        // Used for query info
        String[] columns = {
                "_id",
                "identifier"
        };
        String where = "category= ? AND type= ?";
        String args[] = {category,type};
        Cursor cursor = getContentResolver().query(ItemStorageContract.ItemStorageEntry.CONTENT_URI
                ,columns,where,args,null);
        if(cursor!=null && cursor.moveToLast()){
            String lastEntryIdentifier = cursor.getString(cursor.getColumnIndex(
                    "identifier"
            ));
            cursor.close();
            return lastEntryIdentifier.equals(mIdentifier);
        }
        if(cursor!=null) {
            cursor.close();
        }
        return false;
    }

    /**
     * Builds the list shown in the downloads tab and, as a side effect, refills the static
     * mAudioFilteredPlaylist used by the player. Entries with a null title are dropped, and an
     * empty title becomes "Audio file". Returns null for null input, leaving the playlist
     * untouched.
     */
    public static ArrayList<AudioBookFile> getFilteredFiles(ArrayList<AudioBookFile> files){
        if(files==null){
            // preventing null pointer inside mAudio
            return null;
        }
        // isRadioFiles is static and is set by the most recently created instance, so this static
        // method follows the latest intent.
        if(isRadioFiles){
            // Separate lists for mp3 and ogg files
            ArrayList<AudioBookFile> mp3Files = new ArrayList<>();
            ArrayList<AudioBookFile> oggFiles = new ArrayList<>();
            for (int i = 0; i < files.size(); i++) {
                AudioBookFile file = files.get(i);
                if (file.getTitle() == null) {
                    continue;
                }
                if (file.getName().toLowerCase().contains("mp3")) {
                    mp3Files.add(file);
                    if (file.getTitle().length() == 0) {
                        //Just In case if some strange thing happens
                        file.setTitle("Audio file");
                    }
                } else if (file.getName().toLowerCase().contains("ogg")) {
                    oggFiles.add(file);
                    if (file.getTitle().length() == 0) {
                        file.setTitle("Audio file");
                    }
                }

            }
            // Now sorting them in alpha order
            Collections.sort(mp3Files, (f1, f2) -> f1.getName().compareToIgnoreCase(f2.getName()));
            Collections.sort(oggFiles, new Comparator<AudioBookFile>() {
                @Override
                public int compare(AudioBookFile f1, AudioBookFile f2) {
                    return f1.getName().compareToIgnoreCase(f2.getName());
                }
            });
            mAudioFilteredPlaylist = new ArrayList<>();
            // if mp3 files is available only those get added
            if (mp3Files.size() == 0) {
                mp3Files.addAll(oggFiles);
            }
            mAudioFilteredPlaylist.addAll(mp3Files);
            return mp3Files;

        }else {
            // The playlist gets the 64kb files; 128kbps files are appended to the returned list
            ArrayList<AudioBookFile> lowerQualityFiles = new ArrayList<>();
            ArrayList<AudioBookFile> files128kbps = new ArrayList<AudioBookFile>();
            for (int i = 0; i < files.size(); i++) {
                AudioBookFile file = files.get(i);
                if(file.getTitle()==null){
                    continue;
                }
                // The format check is case-insensitive, and names containing "thumb" are skipped
                // even when their format matches.
                if (file.getFormat().toLowerCase().contains("128kbps") && !file.getName().toLowerCase().contains("thumb")) {
                    files128kbps.add(file);
                    if (file.getTitle().length() == 0) {
                        //Just In case if some strange thing happens
                        file.setTitle("Audio file");
                    }
                } else if (file.getName().contains("64kb.mp3")) {
                    lowerQualityFiles.add(file);
                    if (file.getTitle().length() == 0) {
                        file.setTitle("Audio file");
                    }
                }

            }

            Collections.sort(lowerQualityFiles, (f1, f2) -> f1.getName().compareToIgnoreCase(f2.getName()));
            // setting filtered files
            mAudioFilteredPlaylist = new ArrayList<>();
            // The playlist is copied before the 128kbps files are appended below, so those files
            // never reach the player through this list.
            mAudioFilteredPlaylist.addAll(lowerQualityFiles);

            // Sorting files
            Collections.sort(files128kbps, (f1, f2) -> f1.getName().compareToIgnoreCase(f2.getName()));
            lowerQualityFiles.addAll(files128kbps);
            return lowerQualityFiles;
        }
    }

    private void loadAudio(){

        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        // Relies on setUpAdapters having run getFilteredFiles first. When the filtered playlist
        // came out empty, the full downloads-tab list is used instead.
        boolean isPlaylistEmpty = mAudioFilteredPlaylist.size()==0;
        if(isPlaylistEmpty){
            mAudioFilteredPlaylist.addAll(filteredFile);
        }
        adapter.addFragment(AudioBookPlayerFragment.newInstance(mIdentifier,mAudioFilteredPlaylist),"Playing");
        adapter.addFragment(AudioBookPlayerContentFragment.newInstance(mIdentifier,mAudioFilteredPlaylist),"Contents");

        try {
            audioViewPager.setAdapter(adapter);
        }catch (Exception e){
            // Setting the adapter may fail; the screen is left in that case
            e.printStackTrace();
            Toast.makeText(this, "Internal Error: BDAlA",Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        // With two pages and a limit of 1, both the player and the contents fragment stay
        // attached, which playRequest depends on.
        audioViewPager.setOffscreenPageLimit(1);
        audioTabLayout.setupWithViewPager(audioViewPager);
    }


    /**
     * No PDF shows a message, one PDF opens directly, and several open a picker preselected on the
     * last choice. Any earlier picker is removed first, so two dialogs never stack.
     */
    private void prompt(){
        if(!shouldCallReadPDF){
            return;
        }

            ArrayList<String> pdfFiles = getPdfFile();
            if(pdfFiles == null || pdfFiles.size()==0){
                // Throws when there is no pdf file
                Toast.makeText(getBaseContext(),getString(R.string.no_readable_file),Toast.LENGTH_LONG).show();
            }else if(pdfFiles.size()>1){
                //Show a dialogFragment and let the user select
                FragmentManager fm = getFragmentManager();
                Fragment prev = fm.findFragmentByTag("fragment_file_picker_dialog");
                if(prev != null){
                    fm.beginTransaction().remove(prev).commitAllowingStateLoss();
                }
                FilePickerDialogFragment dialogFragment = FilePickerDialogFragment.newInstance(pdfFiles,previousPosition);
                dialogFragment.show(fm,"fragment_file_picker_dialog");
            }else {
                // Just open the file
                readPDF(pdfFiles.get(0));
            }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Both permission requests use code 1, so a grant always continues with fetchData, even
        // when it was requested from the open button. A denial leaves the screen.
        switch (requestCode) {
            case 1: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (Utility.isConnectedToInternet(getApplicationContext())) {
                        fetchData();
                    } else {
                        alertWindowForConnection();
                    }

                } else {
                    Toast.makeText(this,"This is required to uses this functionality",Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
            }
        }
    }

    // Opens the given PDF, downloading it first when needed
    private void readPDF(String fileName){
        if(!shouldCallReadPDF){
            return;
        }
        Log.i(LOG_TAG,"READ PDF Called");
        openPanel();
        String mPath = getSubPathFolder(mIdentifier);
        String destPath = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();

        // setting Url
        url = Utility.getBASE_DOWNLOAD_URL() + mIdentifier + "/" + fileName;
        Downloader downloader = new Downloader(BookDetailsActivity.this);
        // holds path of file
        filePath = destPath+mPath+fileName;
        Log.i(LOG_TAG,"Path:"+filePath);
        Log.i(LOG_TAG,"URL: "+url);
        // Checking if file is already in local storage
        boolean isFileExist = isFileDownloaded(downloader,filePath,url);

        if(isFileExist){
            //Handle book display purpose here
            loadPDF(filePath,0);
        }else{
            Log.i(LOG_TAG,"is file in local storage: " + (isFileInLocalStorage?"Yes":"No"));
            if(!isFileInLocalStorage) {
                // Download the file and show its progress
                if (Utility.isConnectedToInternet(BookDetailsActivity.this)) {
                    Toast.makeText(BookDetailsActivity.this, "connecting to server", Toast.LENGTH_SHORT).show();
                    setProgressBar();
                    downloadPDF(downloader,url,fileName,"Magazine");
                } else {
                    Toast.makeText(BookDetailsActivity.this, "Please connect to internet", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    /**
     * Returns null for types other than mbook and cbook. Any name containing "pdf" in any case is
     * listed.
     */
    private ArrayList<String> getPdfFile(){
        if(!(mType.equals("mbook") ||
                mType.equals("cbook"))){
            return null;
        }
        ArrayList<tk.norroria.openresources.InternetArchiveDetailed.DataStructure.File> files = ((CMBook)mBooks).getFiles();
        ArrayList<String> onlyPdfFiles = new ArrayList<>();

        for(tk.norroria.openresources.InternetArchiveDetailed.DataStructure.File file: files){
            if(file.getName().toLowerCase().contains("pdf")){
                onlyPdfFiles.add(file.getName());
            }
        }
        return onlyPdfFiles;
    }

    /**
     * Static, so the view is shared by all instances. Each mbook or cbook onCreate reassigns it.
     */
    private static PDFView pdfView;
    private void setProgressBar(){
        // Just hide the reader View Initially
        pdfView.setVisibility(View.GONE);
        // Hiding sub Inclued layoutindex
        mBookControls.setVisibility(View.INVISIBLE);
        // Display Progress details
        findViewById(R.id.progressDisplay).setVisibility(View.VISIBLE);
        //progress related views and details
        progressBar.setProgress(0);
        progressBar.setMax(100);
    }
    private void closeProgressBar(){
        // enabling pdf Viewer
        pdfView.setVisibility(View.VISIBLE);
        mBookControls.setVisibility(View.VISIBLE);
        // hiding progress details
        findViewById(R.id.progressDisplay).setVisibility(View.GONE);
    }
    /**
     * Reuses an existing download record for this URL when one is running. Any other record is
     * dropped so that a new download is started. The completion receiver opens the file through
     * readPDF once the matching download finishes.
     */
    private void downloadPDF(Downloader downloader, String url, final String fileName, String category){
        long downloadId = downloader.getDownloadStatusByURL(url);
        if(!isFileInLocalStorage){
            /*Handle the action in case is file currently downloading or is condition occurred in case
               where file is showing as downloaded but is not actually in storage
               This condition like where downloads data's are deleted manually.
            */
            String [] status = downloader.getStatusByDownloadId(downloadId);
            // A record that exists but is not running is cancelled and removed. This covers a
            // "successful" entry whose file is no longer on disk, since a present file is opened
            // by readPDF before this method is reached.
            if(downloadId>0 && status.length > 0 && (!status[0].equals("STATUS_RUNNING"))){
                // This cancel the previously initiated download that aint started and start new
                Log.i(LOG_TAG,"Removing old download id commented");
                downloader.cancelDownload(downloadId);
                downloader.removeFromDownloadDatabase(downloadId);
            }
            /*
                      Download file if file is not in local storage and is new or is downloading
                 */
            if(downloader.getStatusByDownloadId(downloadId).length <=0) {
                downloadId = downloader.download(url, fileName, category,getSubPathFolder(mIdentifier));
            }
            // -99: the file is already in place with no download record, so it is opened as it is
            if(downloadId==-99){
                loadPDF(filePath,0);
                return;
            }
            // With -444 no receiver is registered and isDownloading keeps its previous value.
            if(downloadId!=-444) {
                // Status for new or Already downloading
                isDownloading = true;
                Log.i(LOG_TAG, "Downloading file");
                final long finalDownloadId = downloadId;
                // onDestroy unregisters only the latest receiver, so an earlier one goes now
                if(this.onDownloadComplete != null) {
                    unregisterReceiver(this.onDownloadComplete);
                }
                this.onDownloadComplete = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // get the refid from the download manager
                        long referenceId = intent.getLongExtra(downloader.getExtraDownloadId(), -1);

                        // check if the broadcast message is for our Enqueued download
                        if (finalDownloadId == referenceId) {
                            // The cancel button clears shouldCallReadPDF, so a download finishing
                            // after a cancel does not reopen the reader.
                            if(shouldCallReadPDF) {
                                readPDF(fileName);
                                Toast.makeText(BookDetailsActivity.this, "Download Completed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                };
                // register the receiver
                registerReceiver(this.onDownloadComplete, new IntentFilter(downloader.getActionDownloadCompleted()));
                Log.i(LOG_TAG,"Listener attached");
            }
        }
        /*Status for already Downloaded
            While this code is executing we may encounter following cases
            1. Download is already completed and file is available for showing to the user
            2. The file is still downloading, in which case the progress is shown
            and the file is opened as it gets downloaded
         */

        Log.i(LOG_TAG,"Checking status");
        String[] status = downloader.getStatusByDownloadId(downloadId);
        if(isDownloading){
            Log.i(LOG_TAG,"File is new and is downloading");
            // display updated change to Circular Progress Bar passed to it as parameter
            showPDFDownloadProgress(progressBar, progressDetails, downloader,  downloadId);
        }else if(status.length>0 && status[0].equals("STATUS_RUNNING")){
            // display updated change to Circular Progress Bar passed to it as parameter
            Log.i(LOG_TAG,"File is either new or already downloading");
            showPDFDownloadProgress(progressBar, progressDetails, downloader, downloadId);
        }else if(status.length>0 && status[0].equals("STATUS_SUCCESSFUL")){
            //Convert this into call to read pdf if file is ready
            Log.i(LOG_TAG,"File is downloaded, Opening");
            if(shouldCallReadPDF){
                readPDF(fileName);
            }
        }else{
            // ops this case is not expected to occur
            Log.i(LOG_TAG,"Ops this condition happened");
        }

    }

    /**
     * For "abc" this gives "/Open Resources/abc/". The leading slash is needed because the
     * Downloads path is used without a trailing one.
     */
    private String getSubPathFolder(String folderName){
        return "/Open Resources/"+folderName+"/";
    }

    // This method displays the download progress an details regarding the download like percentage/ bytes downloaded etc
    private void showPDFDownloadProgress(ProgressBar mProgressBar, TextView mProgressDetails,
                                          Downloader downloader, final long downloadID) {
        if(mProgressBar==null){
            Log.i(LOG_TAG,"Progress bar is null");
            return;
        }
        Log.i(LOG_TAG,"Progressbar update initiated");
        // Stops the polling of an earlier download, which would otherwise repost itself for good
        handler.removeCallbacks(progressUpdateRunnable);
        // Method Needs to have access of downloader and download id
        progressUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                if(downloader.getStatusByDownloadId(downloadID).length > 0 ) {
                    // Value 0 is progress. 1 is total_size and 2 is downloaded size
                    long[] progresses = downloader.getProgress(downloadID);

                    /* To handle the case when file size is not available on server and so progressDownloaded is bigger if it is check if downloaded value
                     * more than total value in order to handle this issue we just avoid updating progress bar to the context
                     * and update the views to the context*/if (progresses[1] > progresses[2]) {
                        mProgressBar.setProgress((int) progresses[0]);
                        Log.i(LOG_TAG,"Progress: "+progresses[0]);
                    mProgressDetails.setText(InternetArchiveAdapter.getFormattedUpdates(progresses[2], progresses[1]));
                        handler.postDelayed(this,delay);
                    } else {
                        /* For Indeterminate type progress update */
                    mProgressDetails.setText(R.string.waiting_message);
                        // update after delay
                    handler.postDelayed(this,2*delay);
                        Log.i(LOG_TAG,"preparing");
                }
                }else if(downloader.getStatusByDownloadId(downloadID).length<=0){
                    // This condition occurred when touch is made right after starting of download its icon indicate downloadStatus
                    Log.i(LOG_TAG,"Looks like file downloading is not started yet");
                    // update after delay
                    handler.postDelayed(this,3*delay);
                }else{
                    Log.i(LOG_TAG,"Oh no this is unexpected");
                }
            }
        };
        //posting the first Runnable
        handler.postDelayed(progressUpdateRunnable,delay);
    }

    /**
     * Trusts the downloader only together with the file system. The file may have been deleted, or
     * the entry removed, after a successful download. Also sets isFileInLocalStorage to the
     * result.
     */
    private boolean isFileDownloaded(Downloader downloader, String destFilePath,String url){
        long id = downloader.getDownloadStatusByURL(url);
        if(id>0){
            String status[] = downloader.getStatusByDownloadId(id);
            // Checking this will make sure that file is in local storage not how the server says
            // as user can swipe the notification
            // after download or delete the file manually
            if(status.length>0 && status[0].equals("STATUS_SUCCESSFUL")){
                Log.i(LOG_TAG,"Downloader says downloaded");
                boolean isFileExist;
                Log.i(LOG_TAG,"File Path: "+destFilePath);
                File file = new File(destFilePath);
                isFileExist = file.exists()&&!file.isDirectory();
                isFileInLocalStorage = isFileExist;
                Log.i(LOG_TAG,"Local Storage says:"+(isFileExist?"true":"false"));
                return isFileExist;
            }
        }
        isFileInLocalStorage = false;
        return false;
    }

    /**
     * Hides the download progress and stops the polling runnable before handing the file to the
     * viewer.
     */
    private void loadPDF(String filePath,int defaultPageNumber){
        //Proceed to open book
        closeProgressBar();
        // Removing callbacks if exist.
        if(handler!=null) {
            handler.removeCallbacks(progressUpdateRunnable);
        }
        pdfView.fromFile(new File((filePath)))

                .enableDoubletap(true)
                .enableSwipe(true)
                .swipeHorizontal(false)
                .defaultPage(defaultPageNumber)
                .password(null)
                .onTap(new OnTapListener() {
                    @Override
                    public boolean onTap(MotionEvent e) {
                        // A tap toggles the controls. Shown controls hide again after 3000 ms.
                        if (mBookControls.isShown()){
                            mBookControls.setVisibility(View.INVISIBLE);
                        }else{
                            mBookControls.setVisibility(View.VISIBLE);
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mBookControls.setVisibility(View.INVISIBLE);
                                }
                            },3000);
                        }
                        return false;
                    }
                })
                .enableAnnotationRendering(true)
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        mBookControls.setVisibility(View.INVISIBLE);
                        Toast.makeText(BookDetailsActivity.this, "opening", Toast.LENGTH_SHORT).show();
                    }
                })
                .enableAntialiasing(true) // improve rendering a little bit on low-res screens
                .scrollHandle(null)
                /*
                             if you want to add a scrollbar, pass here the ScrollHandle Implementation
                             some default implementation is provided in lib: DefaultScrollHandle
                    */
                .pageFitPolicy(FitPolicy.BOTH)
                .load();
        // restting backgound color
        pdfView.setBackgroundColor(getResources().getColor(R.color.colorCardBackground));

    }

    private void setSunnyMode(){
        webView.setBackgroundColor(Color.WHITE);
        View view = mIncludedLayout.findViewById(R.id.book_controls);
        view.setBackgroundColor(getResources().getColor(R.color.colorCardBackground));
    }
    private void setNightMode(){
        webView.setBackgroundColor(getResources().getColor(R.color.colorAccent));
        View view = mIncludedLayout.findViewById(R.id.book_controls);
        view.setBackgroundColor(getResources().getColor(R.color.colorAccent));
    }

    /**
     * Full screen here means landscape orientation.
     */
    private void switchToFullScreenMode(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    private void switchNormalMode(){
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * This is only called when the activity handles orientation changes itself. The panel is
     * reopened in either orientation so that rotating from the reader keeps it on screen with
     * maxHeight measured again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Keeps the panel open across orientation changes
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            openPanel();
        }else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
            openPanel();
        }
    }

    // Preserve the WebView state across recreation
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if(webView!=null) {
            webView.saveState(outState);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if(webView!=null) {
            webView.restoreState(savedInstanceState);
        }
    }

    private void loadBook(){
        WebSettings settings = webView.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);

        // We Need to set custom client to web view
        CustomWebClient client = new CustomWebClient(this);
        webView.setWebViewClient(client);

        webView.loadUrl(url);
        webView.setVerticalScrollBarEnabled(true);
        webView.setHorizontalScrollBarEnabled(true);
    }

    /**
     * setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set and
     * FLAG_TRANSLUCENT_STATUS cleared.
     */
    private void setStatusColor(){
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(ContextCompat.getColor(this,R.color.colorCardBackground));
    }
    // this function refers to the FilePickerListener implementation by FilePickerDialogFragment
    @Override
    public void onFinishPickingFile(String fileName,int previousPosition) {
        if(fileName!=null){
            readPDF(fileName);
            this.previousPosition = previousPosition;
        }else{
            Toast.makeText(getBaseContext(),getString(R.string.file_not_picked_message),Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void playRequest(int position) {
        // Finds the "Playing" page, added first in loadAudio, by the pager tag format
        // "android:switcher:<pager id>:<position>" for position 0.
        AudioBookPlayerFragment fragment = (AudioBookPlayerFragment)getSupportFragmentManager().findFragmentByTag(
                "android:switcher:"+R.id.audio_viewpager_id+":"+"0");
        fragment.displayReceivedData(position);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through WebView history, and returning true keeps onBackPressed from
        // running.
        if(mType.equals("ebook")
                && (keyCode == KeyEvent.KEYCODE_BACK)
                && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onBackPressed() {
        // Back closes an open panel before leaving. The reader types are also returned to
        // portrait.
        if(mType.equals("abook") && isOPen){
            closePanel();
        }
        else if(mSecondScreen!=null && isOPen){
            Log.i(LOG_TAG,"Back pressed");
            // Invoke back press handler
            switchNormalMode();
            closePanel();
        }else{
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the receiver from the latest downloadPDF call, stops the download progress
        // polling and drops the keep-screen-on flag added for audio books.
        super.onDestroy();
        if(onDownloadComplete!=null) {
            unregisterReceiver(onDownloadComplete);
        }
        handler.removeCallbacks(progressUpdateRunnable);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    private void closePanel(){
        isOPen = false;
        findViewById(R.id.mainLayout_id).setVisibility(View.VISIBLE);
        // maxHeight is 0 until openPanel has run once, so the first close animates from 0 to 0.
        ObjectAnimator panelAnimator = ObjectAnimator.ofInt( mSecondScreen, "scrollY", 0, maxHeight).setDuration(300);
        panelAnimator.start();
        mSecondScreen.setVisibility(View.INVISIBLE);
    }

    private void openPanel(){
        isOPen = true;
        // Recomputed on each open so the slide matches the current screen height. With 1920 px the
        // panel scrolls from 1920 to 0 in 300 ms.
        maxHeight = getResources().getDisplayMetrics().heightPixels;
        findViewById(R.id.mainLayout_id).setVisibility(View.INVISIBLE);
        mSecondScreen.setVisibility(View.VISIBLE);
        ObjectAnimator panelAnimator = ObjectAnimator.ofInt(mSecondScreen, "scrollY", maxHeight, 0).setDuration(300);
        panelAnimator.start();
    }

    /**
     * Only these types are fetched, and any other value throws.
     */
    private void fetchData(){
        if(!(mType.equals("ebook") ||
                mType.equals("mbook") ||
                mType.equals("cbook") ||
                mType.equals("abook") ||
                mType.equals("book_search"))
                ){
            throw new IllegalArgumentException("Type argument missing");
        }
        new DownloadBooksDetails(this).execute(mIdentifier);
    }


    private void setUpAdapters(){
        if(mBooks != null) {
            ViewPagerAdapter vpAdapter = new ViewPagerAdapter(getSupportFragmentManager());
            vpAdapter.addFragment(DetailsFragment.newInstance(mBooks, mType), getString(R.string.Book_Label_Details));
         /* For View Pager */
            switch (mType) {
                // files may already hold the links from FetchDifferentBooks. The EBook's own files
                // are appended after them.
                case "ebook":
                    if (files == null) {
                        files = new ArrayList<>();
                    }
                    files.addAll(((EBook) (mBooks)).getFiles());
                    vpAdapter.addFragment(DownloadsFragment.newInstanceForEBook(files, mIdentifier,
                            mBooks.getTitle()), getString(R.string.Book_Label_Downloads));
                    break;
                case "mbook":
                case "cbook":
                    vpAdapter.addFragment(DownloadsFragment.newInstanceForCMBook(((CMBook) (mBooks)).getFiles(), mIdentifier),
                            getString(R.string.Book_Label_Downloads));
                    break;
                case "abook":
                    // filteredFile is kept for loadAudio, which falls back to it when the playlist
                    // is empty.
                    filteredFile = getFilteredFiles(((AudioBook)(mBooks)).getFiles());
                    vpAdapter.addFragment(DownloadsFragment.newInstanceForAudioBook(filteredFile, mIdentifier),
                            getString(R.string.Book_Label_Downloads));
                    break;
                default:
                    return;
            }
            viewPager.setAdapter(vpAdapter);
            viewPager.setOffscreenPageLimit(1);
            tabLayout.setupWithViewPager(viewPager);

        }
    }

    /**
     * Set by setUpAdapters for audio books only.
     */
    private ArrayList<AudioBookFile> filteredFile;
    private void alertWindowForConnection(){
        AlertUtils.INSTANCE.alertWindow(this, R.string.connection_error_warning, R.string.retry,
                R.string.go_back, ()->{
                    if(Utility.isConnectedToInternet(getApplicationContext()))
                        fetchData();
                    else
                        alertWindowForConnection();
                    return null;

                }, ()->{
                    onBackPressed();
                    return null;

                });
    }

    /**
     * Scrapes the Project Gutenberg page for the numeric id. It collects links titled "Download"
     * whose text does not mention html. It returns null on a network error, and the adapters are
     * still set up afterwards. The WeakReference avoids keeping a closed activity alive.
     */
    private static class FetchDifferentBooks extends AsyncTask<String,Void,ArrayList<EBookLink>>{
        private WeakReference<BookDetailsActivity> activityWeakReference;

        FetchDifferentBooks(BookDetailsActivity activity){
            activityWeakReference = new WeakReference<>(activity);
        }
        @Override
        protected ArrayList<EBookLink> doInBackground(String... params) {
            String url = Utility.GUTENBERG_BASE + "/ebooks/"+params[0];
            Document document;
            ArrayList<EBookLink> files = new ArrayList<>();
            try {
                document = Jsoup.connect(url).get();
                for (Element linkElement : document.select("a[href]")) {
                    if (linkElement.attr("title").equals("Download") && !linkElement.text().toLowerCase().contains("html")) {
                        String downloadUrl = linkElement.attr("href");

                        // Link text describes the file format
                        String fileFeature = linkElement.text();

                        // Creating new Files
                        EBookLink file = new EBookLink(downloadUrl, fileFeature);
                        files.add(file);
                    }
                }
                return files;
            } catch (IOException e) {
                e.printStackTrace();

            }
            return null;


        }

        @Override
        protected void onPostExecute(ArrayList<EBookLink> listOfFiles) {

            BookDetailsActivity activity = activityWeakReference.get();

            if(activity == null || activity.isFinishing()){
                return;
            }

            if (listOfFiles != null  ) {
                activityWeakReference.get().files = listOfFiles;
                Log.i(LOG_TAG,"Activity: File size : "+activityWeakReference.get().files.size());

            } else {
                // Show Error as Toast Error Happened
                Toast.makeText(activityWeakReference.get().getApplicationContext(),"Server Fetch Error", Toast.LENGTH_SHORT).show();
            }
            // Setting up Adapters here
            activityWeakReference.get().setUpAdapters();
        }
    }

    /**
     * Fetches details for the current type. mbook and cbook use the same "cbook" fetch. A null
     * result finishes the activity.
     */
    private static class DownloadBooksDetails extends AsyncTask<String,Void,BookDetails>{
        private WeakReference<BookDetailsActivity> activityWeakReference;
        DownloadBooksDetails(BookDetailsActivity activity){
            activityWeakReference = new WeakReference<>(activity);
        }
        @Override
        protected BookDetails doInBackground(String... params) {
            if(activityWeakReference.get().mType==null){
                return null;
            }
            BookDetails receivedDetails = null;
            switch (activityWeakReference.get().mType){
                case "ebook":
                    BooksFetch eBookFetcher = new BooksFetch(activityWeakReference.get().getBaseContext(),"ebook",
                            params[0]);
                    Log.i(LOG_TAG, "fetching ebooks details");
                    receivedDetails = eBookFetcher.getEBookDetailsFromJson();
                    break;
                case "mbook":
                case "cbook":
                    BooksFetch cmBookFetcher = new BooksFetch(activityWeakReference.get().getBaseContext(),"cbook",
                            params[0]);
                    receivedDetails = cmBookFetcher.getCMBookDetailsFromJson();
                    break;
                case "abook":
                    BooksFetch audioBookFetcher = new BooksFetch(activityWeakReference.get().getBaseContext(),"abook",
                            params[0]);
                    receivedDetails = audioBookFetcher.getAudioBookDetailsFromJson();
                    break;
                    default:
                        return null;

            }
            return receivedDetails;
        }

        @Override
        protected void onPostExecute(BookDetails books) {

            BookDetailsActivity activity = activityWeakReference.get();
            if(activity == null || activity.isFinishing()){
                return;
            }

            if(books!=null){
                activityWeakReference.get().mBooks = books;

                // managing progress display
                activityWeakReference.get().tabLayout.setVisibility(View.VISIBLE);
                activityWeakReference.get().viewPager.setVisibility(View.VISIBLE);
                activityWeakReference.get().mProgressBar.setVisibility(View.GONE);
                activityWeakReference.get().findViewById(R.id.upper_card_linearLayout).setVisibility(View.VISIBLE);

                /*Procedure to shorten text by setting to maxlength */
                // Setting up title
                String mTitle = books.getTitle();
                String mTitleShorten;
                final int TITLE_LENGTH = 50;
                final int CREATOR_LENGTH = 20;
                // Titles over 50 characters are cut to 50 plus "...".
                if(mTitle.length() > TITLE_LENGTH){
                    mTitleShorten = mTitle.substring(0,TITLE_LENGTH)+"...";
                }else{
                    mTitleShorten = mTitle;
                }

                //Setting up Creator
                String bookCreator = books.getCreator();
                String bookCreatorShorten;
                // long creator lists are cut to the first name
                if(bookCreator.length() > CREATOR_LENGTH){
                    String []bookCreators = bookCreator.split(",");
                    bookCreatorShorten = bookCreators[0]+",...Others";
                }else{
                    bookCreatorShorten = bookCreator;
                }

                // setting description
                String desc = mTitleShorten+"\n"+"by "+""+bookCreatorShorten;
                activityWeakReference.get().description.setText(desc);

                // Setting up cover image
                String coverUrl = Utility.getBASE_IMAGE_URL() + activityWeakReference.get().mIdentifier;
                Glide.with(activityWeakReference.get().getBaseContext()).load(coverUrl).into(activityWeakReference.get().bookCover);

                // eBooks wait for the Gutenberg links before building the tabs. The other types
                // build them at once.
                switch (activityWeakReference.get().mType){
                    case "ebook":
                        // this code finds different files from the server and saves it in the files array
                        new FetchDifferentBooks(activityWeakReference.get()).execute(activityWeakReference.get().id);
                        break;
                    case "cbook":
                    case "mbook":
                    case "abook":
                    case "book_search":
                        activityWeakReference.get().setUpAdapters();
                        break;
                    default:
                        break;
                }
            }else{
                activityWeakReference.get().finish();
                Toast.makeText(activityWeakReference.get().getBaseContext(),"Something went wrong in fetch",Toast.LENGTH_SHORT).show();
            }
        }
    }

    // This is a custom web client
    // It is created just to manage the webview WebResourceErrorListener and implement custom
    // assets in case of File Opening error
    private class CustomWebClient extends WebViewClient{
        private Activity activity;
        CustomWebClient(Activity a){
            activity = a;
        }
        /**
         * archive.org pages stay in the reader. Every other link is handed to an outside app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if(url.contains(Utility.ARCHIVE_HOST)) {
                return false;
            }
            Intent OpenIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
            activity.startActivity(OpenIntent);
            return true;
            // return true if u don't want web view to load this url

        }
        @Override
        public void onPageFinished(WebView view, String url) {
            return;

        }

        // This is just for showing that something error happened
        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // The first HTTP error retries with the plain text file of the same book.
            // Integer.parseInt drops leading zeros, so id "01234" loads "1234.txt". A non-numeric
            // id leaves the screen. showRedirect is then cleared, so the next error shows the
            // message page instead. WebView reports HTTP errors for sub-resources such as images
            // as well as for the page itself; only the page's own error counts.
            if(!request.isForMainFrame()){
                return;
            }
            if(showRedirect){
                Toast.makeText(view.getContext(),"Please wait...",Toast.LENGTH_SHORT).show();
                try {
                    webView.loadUrl(Utility.getBASE_DOWNLOAD_URL() + mIdentifier + "/" + Integer.parseInt(id) + ".txt");
                }catch (NumberFormatException e){
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),"Internal error, Please try downloading and open in other app", Toast.LENGTH_SHORT).show();
                    onBackPressed();
                }
                showRedirect = false;
            }else {
                // Shown after the plain text retry has also failed.
                webView.loadData(BooksUtility.HTML_PAGE_ERROR, "text/html; charset=utf-8","UTF-8");

            }

        }


    }
}
