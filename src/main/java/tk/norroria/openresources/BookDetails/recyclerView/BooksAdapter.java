/*
 * Backs two kinds of list with one adapter. The first is cards of book summaries that open a
 * details screen and load more pages as the user scrolls. The second is rows of downloadable files
 * for one book, given as e-book links, complete-map files or audio files. The constructor sets
 * flags that every later call reads: isBookFiles picks the layout and view holder, and
 * isAudioFiles or isCMFiles picks which file list is bound and counted. In search mode a tap
 * starts IdentifyBookType, which writes SearchedBookType back while a Handler polls it, and
 * DownloadMoreBooks appends fetched pages to mBooks.
 */
package tk.norroria.openresources.BookDetails.recyclerView;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.snackbar.Snackbar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tk.norroria.openresources.BookDetails.BookDetailsActivity;
import tk.norroria.openresources.BookDetails.BooksUtility;
import tk.norroria.openresources.BookDetails.dataStructure.AudioBookFile;
import tk.norroria.openresources.BookDetails.dataStructure.BookSummary;
import tk.norroria.openresources.BookDetails.dataStructure.EBookLink;
import tk.norroria.openresources.BookDisplay.BooksDisplayActivity;
import tk.norroria.openresources.DownloadManagement.Downloader;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.File;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.R;
import tk.norroria.openresources.helper.fetchUtility.BooksFetch;

public class BooksAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for Glide, downloads, toasts and starting BookDetailsActivity; in search mode it holds
     * the activity's base context.
     */
    private Context mContext;

    //For EBookLink
    private ArrayList<EBookLink> mFiles;
    /**
     * True for every file-list constructor and false only for the book summary constructor; both
     * onCreateViewHolder and onBindViewHolder branch on it first.
     */
    private boolean isBookFiles = false;
    /**
     * Result of the search-mode type lookup: null while pending, empty when the lookup failed,
     * otherwise the type passed to BookDetailsActivity.
     */
    private String SearchedBookType= null;
    //For Complete Map Files
    private ArrayList<File> mCMFiles;
    private boolean isCMFiles = false;
    //For Audio Files
    private ArrayList<AudioBookFile> mAFiles;
    private boolean isAudioFiles = false;


    //For Books Listing
    private ArrayList<BookSummary> mBooks;
    private BooksDisplayActivity mInstance; // a search reads its next page through the activity

    private String mIdentifier;
    /**
     * One of the BooksUtility list types; it picks the type string used on tap and the feed that
     * DownloadMoreBooks requests.
     */
    private int mType;
    public static final String LOG_TAG = BooksAdapter.class.getSimpleName();
    /**
     * Starts at 1 and is incremented before each paging request. With 50 rows, binding position 44
     * asks for page 2; after 50 more rows arrive, position 94 asks for page 3. The counter rises
     * even when a fetch returns nothing.
     */
    private int page = 1;

    //This is for EBook Files
    private String mEbookName;
    /**
     * Every link is downloaded under the one file name ebookName, with the link text as the
     * download title.
     */
    public BooksAdapter(Context context,String identifier, String ebookName, ArrayList<EBookLink> files){
        mContext = context;
        mFiles = files;
        isBookFiles = true;
        mIdentifier = identifier;
        mEbookName = ebookName;
        Log.i(BooksAdapter.class.getSimpleName(), "File size: "+files.size() );
    }
    //This is for Complete Map Files
    public BooksAdapter(Context context,String identifier, ArrayList<File> CMFiles, boolean isCMFiles){
        // Passing false for isCMFiles leaves isBookFiles set while mFiles stays null, so
        // getItemCount reports 0 rows.
        mContext = context;
        mCMFiles = CMFiles;
        this.isCMFiles = isCMFiles;
        mIdentifier = identifier;
        isBookFiles = true;
    }
    //This is for Audio Files
    public BooksAdapter(Context context,String identifier, ArrayList<AudioBookFile> afiles, boolean isAudioFiles, int check){
        // The check parameter is never read. It gives this constructor an erased signature
        // different from the ArrayList<File> one, which Java would otherwise reject as a clash.
        mContext = context;
        mAFiles = afiles;
        this.isAudioFiles = isAudioFiles;
        mIdentifier = identifier;
        isBookFiles = true;
        Log.i(BooksAdapter.class.getSimpleName(), "File size:" + afiles.size() );
    }

    //This is for main Activity

    public BooksAdapter(Context context, ArrayList<BookSummary> files, int type){
        // For the search type the context must be a BooksDisplayActivity, or the cast throws
        // ClassCastException. The activity is kept for paging, and its base context serves
        // everything else.
        mBooks = files;
        mType = type;
        if(mType == BooksUtility.BOOKS_TYPE_SEARCH_BOOK){
            mInstance = (BooksDisplayActivity)context;
            mContext = mInstance.getBaseContext();
        }else {
            mContext = context;
        }
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each adapter has one view type, so the layout depends only on isBookFiles, which is
        // fixed at construction.
        if(!isBookFiles) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_books_item, parent, false);
            return new ViewHolderBooks(view);
        }else{
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_book_details_item, parent, false);
            return new ViewHolderBookFiles(view);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        //Binding for Books
        if(!isBookFiles) {
            ViewHolderBooks mHolder = (ViewHolderBooks) holder;
            final BookSummary book = mBooks.get(position);
            mHolder.title.setText(book.getTitle());
            mHolder.creator.setText(book.getCreator());
            mHolder.downloads.setText(book.getDownloads());
            mHolder.lang.setText(book.getLang());
            mHolder.age.setText(book.getAge());
            mHolder.card.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // For list types this returns the type at once. For search it returns null and
                    // starts the asynchronous lookup that the polling below waits on.
                    String bookType = getBookType(mType,book.getIdentifier());
                    if(mType != BooksUtility.BOOKS_TYPE_SEARCH_BOOK) {
                        openBookFile(book, bookType);
                    }else {
                        Toast.makeText(v.getContext(), "Please wait", Toast.LENGTH_SHORT).show();
                        // Polls every 2 seconds until the lookup sets SearchedBookType, then opens
                        // the book once, or with an empty type (no result) tells that it failed.
                        // getBookType clears the value left from an earlier tap.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                if(SearchedBookType != null) {
                                    //Removing callbacks from thread to avoid leaks
                                    handler.removeCallbacksAndMessages(null);
                                    Log.i(LOG_TAG, "Identified Type: "+SearchedBookType);
                                    if(SearchedBookType.isEmpty())
                                        Toast.makeText(v.getContext(), "Something went wrong in fetch", Toast.LENGTH_SHORT).show();
                                    else
                                        openBookFile(book, SearchedBookType);
                                }
                                else{
                                    handler.postDelayed(this, 2000);
                                }
                            }
                        }, 2000);


                    }
                }
            });

            // RESOURCE keeps the decoded image in Glide's disk cache, and skipMemoryCache keeps
            // covers out of the memory cache.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE).skipMemoryCache(true);

            // The cover URL is the base image URL followed directly by the book identifier.
            Glide.with(mContext).load(Utility.getBASE_IMAGE_URL()+book.getIdentifier()).apply(options).into(mHolder.headerImage);


            // Increasing value of page and loading the next page when nearing the end of the list
            if(position == getItemCount() - 6)
                new DownloadMoreBooks(mContext, this).execute(++page,mType);
        }
        //Binding for EBookLinks
        else{
            // Each bind creates a new Downloader, which that row's click handler uses.
            ViewHolderBookFiles  mHolder  = (ViewHolderBookFiles) holder;
            final Downloader downloader = new Downloader(mContext);
            //For Audio Files
            if(isAudioFiles){
                final AudioBookFile file = mAFiles.get(position);

                mHolder.bookIcon.setImageResource(getIconType(file.getName()));
                // Appends the first word of the format in brackets, so format "VBR MP3" gives
                // "Title(VBR)".
                String fileTitle = file.getTitle()+"("+file.getFormat().split(" ")[0]+")";
                mHolder.bookTitle.setText(fileTitle);
                mHolder.bookDownload.setOnClickListener(v -> {
                    // The URL is the download base, then the identifier, "/" and the file name;
                    // the file is stored under getSubPathFolder(mIdentifier).
                    String fileUrl = Utility.getBASE_DOWNLOAD_URL()+ mIdentifier+"/"+file.getName();
                    long dmResult = downloader.download(fileUrl, file.getName(),file.getTitle(), getSubPathFolder(mIdentifier));
                    // A result of -99 from Downloader gets the "Downloaded in Downloads folder"
                    // toast; any other value is reported as a download that has started.
                    if(dmResult == -99){
                        String message = "Downloaded in Downloads folder";
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }else {
                        String message = "Downloading " + file.getName();
                        Toast.makeText(v.getContext(), message, Toast.LENGTH_SHORT).show();
                    }

                });
                //Show snack bar for long click
                mHolder.card.setOnLongClickListener(v -> {
                    // A size BooksFetch could not read ("" or "Not available") is shown as it is.
                    String msg = "File: "+file.getAlbum()+"\nSize: "+ (file.getSize().matches("\\d+") ? Utility.bytes2String(Long.parseLong(file.getSize())) : file.getSize());
                    Snackbar.make(v, msg,Snackbar.LENGTH_LONG).show();
                    return true;
                });
            }

            //For Complete Map Files
            else if(isCMFiles){
                // Complete-map rows use the file name as the title, the download name and the
                // download title.
                final File file = mCMFiles.get(position);
                mHolder.bookIcon.setImageResource(getIconType(file.getName()));
                String fileTitle = file.getName();
                mHolder.bookTitle.setText(fileTitle);
                mHolder.bookDownload.setOnClickListener(v -> {
                    String fileUrl = Utility.getBASE_DOWNLOAD_URL()+mIdentifier+"/"+file.getName();
                    long dmResult = downloader.download(fileUrl, file.getName(), file.getName(),getSubPathFolder(mIdentifier));
                    if(dmResult == -99){
                        String message = "Downloaded in Downloads folder";
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }else {
                        String message = "Downloading " + file.getName();
                        Toast.makeText(v.getContext(), message, Toast.LENGTH_SHORT).show();
                    }

                });
                //Show snack bar for long click
                mHolder.card.setOnLongClickListener(v -> {
                    // A size made only of digits is treated as a byte count and formatted by
                    // bytes2String; any other text is shown as it is.
                    String msg = "File: "+file.getName()+"\n"+"Size: "+ (file.getSize().matches("\\d+") ? Utility.bytes2String(Long.parseLong(file.getSize())) : file.getSize());
                    Snackbar.make(v, msg,Snackbar.LENGTH_LONG).show();
                    return true;
                });

                Log.i(BooksAdapter.class.getSimpleName(), "Title: "+file.getName());
            }

            //For Regular Book Files
            else {

                final EBookLink link = mFiles.get(position);
                mHolder.bookIcon.setImageResource(getIconType(link.getText()));
                mHolder.bookTitle.setText(link.getText());
                mHolder.card.setOnLongClickListener(v -> {
                    Snackbar.make(v, "File: "+link.getText(),Snackbar.LENGTH_LONG).show();

                    return true;
                });
                mHolder.bookDownload.setOnClickListener(v -> {
                    // A link without "://" gets Utility.SCHEME and "//" in front, so "host/path"
                    // becomes SCHEME + "//host/path"; a link that already has "://" is used
                    // unchanged.
                    String fileUrl = link.getLink().contains("://") ? link.getLink() : Utility.SCHEME + "//" + link.getLink();
                    long dmResult = downloader.download(fileUrl, mEbookName,link.getText(), getSubPathFolder(mIdentifier));
                    if(dmResult == -99){
                        String message = "Downloaded in Downloads folder";
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }else {
                        String message = "Downloading " + link.getText();
                        Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
                    }
                    Log.i(LOG_TAG, link.getText());
                });
                Log.i(BooksAdapter.class.getSimpleName(), "Title: "+link.getText());
            }
        }
    }

    /**
     * Starts BookDetailsActivity with the identifier, the type and the download count as extras
     * under the keys identifier, books_type and downloads.
     */
    private void openBookFile(final BookSummary book, String bookType) {
        Intent intent = new Intent(mContext,BookDetailsActivity.class);
        intent.putExtra("identifier",book.getIdentifier());
        intent.putExtra("books_type",bookType);
        intent.putExtra("downloads",book.getDownloads());

        // Needed because mContext can be a non-activity context, such as the base context in
        // search mode, and Android requires this flag to start an activity from one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent); }

    /**
     * The most-downloaded and newest variants of each kind map to the same string. Search clears
     * the last result, starts IdentifyBookType and returns null; any unknown type also returns
     * null.
     */
    private String getBookType(int type, String sIdentifier){

        switch (type){
            case BooksUtility.BOOKS_TYPE_EBOOK_MOST:
            case BooksUtility.BOOKS_TYPE_EBOOK_NEW: return "ebook";
            case BooksUtility.BOOKS_TYPE_ABOOK_MOST:
            case BooksUtility.BOOKS_TYPE_ABOOK_NEW: return "abook";
            case BooksUtility.BOOKS_TYPE_MBOOK_MOST:
            case BooksUtility.BOOKS_TYPE_MBOOK_NEW: return "mbook";
            case BooksUtility.BOOKS_TYPE_CBOOK_MOST:
            case BooksUtility.BOOKS_TYPE_CBOOK_NEW: return "cbook";

            case BooksUtility.BOOKS_TYPE_SEARCH_BOOK:
                // The type is identified asynchronously and stored in SearchedBookType
                SearchedBookType = null;
                new IdentifyBookType(this).execute(sIdentifier);
                return null;

            default: return null;
        }
    }

    /**
     * For identifier "abc" this gives "/Open Resources/Books/abc/".
     */
    private String getSubPathFolder(String identifier){
        return "/Open Resources/Books/"+identifier+"/";
    }
    /**
     * Picks an icon by substring match on the lower-cased name, and the first match wins, so order
     * matters. "Text PDF" matches "text" before "pdf" and gets the note icon. "images_jp2.zip"
     * skips the zip icon and, with no later match, gets the question icon.
     */
    private int getIconType(String name){
        String fileName = name.toLowerCase();
        if(fileName.contains("htm")) return R.drawable.ic_html5;
        else if(fileName.contains("txt") || fileName.contains("text")) return R.drawable.ic_note_text;
        else if(fileName.contains("epub") || fileName.contains("kindle")) return R.drawable.ic_book;
        else if (fileName.contains("jpg")) return R.drawable.ic_image;
        else if(fileName.contains("pdf")) return R.drawable.ic_file_pdf;
        else if(fileName.contains("zip") && !fileName.contains("jp2")) return R.drawable.ic_zip_box;
        else if(fileName.contains("gz")) return R.drawable.ic_zip_box;
        else if(fileName.contains("torrent")) return R.drawable.ic_magnet;
        else if(fileName.contains("cbz")) return R.drawable.ic_cbz;
        else if(fileName.contains("mp3")) return R.drawable.ic_file_music;
        else return R.drawable.ic_file_question;

    }

    /**
     * Checks the flags in the order audio, complete map, summaries, then e-book links, and returns
     * 0 for a null list.
     */
    @Override
    public int getItemCount() {
        //book files if it is of Audio type
        if(isAudioFiles) return mAFiles != null ? mAFiles.size() : 0;
        //book files for complete map filetype
        else if(isCMFiles) return mCMFiles != null ? mCMFiles.size() : 0;
        //Normal Book details files
        else if(!isBookFiles) return mBooks != null ? mBooks.size() : 0;
        else return mFiles != null ? mFiles.size(): 0;
    }

    /**
     * Fetches one more page of summaries for the adapter's list type in the background, then
     * appends it to the adapter's list on the main thread.
     */
    private static class DownloadMoreBooks extends AsyncTask<Integer,Void,ArrayList<BookSummary>>{

        private WeakReference<Context> contextWeakReference;
        private BooksAdapter mBookAdapter;
        DownloadMoreBooks(Context context, BooksAdapter bookAdapter){
            contextWeakReference = new WeakReference<>(context);
            mBookAdapter = bookAdapter;
        }


        @Override
        protected ArrayList<BookSummary> doInBackground(Integer... params) {
            // If the context has been collected, nothing is fetched, and onPostExecute adds
            // nothing.
            if(contextWeakReference.get() == null)  return null;
             //Param 0: page number; Param 1: type
            switch (params[1]){
                case BooksUtility.BOOKS_TYPE_EBOOK_MOST: return new BooksFetch(contextWeakReference.get(),BooksUtility.BOOKS_TYPE_EBOOK_MOST,params[0]).getBooksSummaryFromJson();
                case BooksUtility.BOOKS_TYPE_ABOOK_MOST: return new BooksFetch(contextWeakReference.get(),BooksUtility.BOOKS_TYPE_ABOOK_MOST,params[0]).getBooksSummaryFromJson();
                case BooksUtility.BOOKS_TYPE_CBOOK_MOST: return new BooksFetch(contextWeakReference.get(),BooksUtility.BOOKS_TYPE_CBOOK_MOST,params[0]).getBooksSummaryFromJson();
                case BooksUtility.BOOKS_TYPE_MBOOK_MOST: return new BooksFetch(contextWeakReference.get(),BooksUtility.BOOKS_TYPE_MBOOK_MOST,params[0]).getBooksSummaryFromJson();
                // Search fetches use the adapter's BooksDisplayActivity instead of the weakly held
                // context.
                case BooksUtility.BOOKS_TYPE_SEARCH_BOOK: return new BooksFetch(mBookAdapter.mInstance,BooksUtility.BOOKS_TYPE_SEARCH_BOOK,params[0]).getBooksSummaryFromJson();

                case BooksUtility.BOOKS_TYPE_EBOOK_NEW: return new BooksFetch(contextWeakReference.get(),BooksUtility.BOOKS_TYPE_EBOOK_NEW,params[0]).getBooksSummaryFromJson();
                case BooksUtility.BOOKS_TYPE_ABOOK_NEW: return new BooksFetch(contextWeakReference.get(),BooksUtility.BOOKS_TYPE_ABOOK_NEW,params[0]).getBooksSummaryFromJson();
                case BooksUtility.BOOKS_TYPE_CBOOK_NEW: return new BooksFetch(contextWeakReference.get(),BooksUtility.BOOKS_TYPE_CBOOK_NEW,params[0]).getBooksSummaryFromJson();
                case BooksUtility.BOOKS_TYPE_MBOOK_NEW: return new BooksFetch(contextWeakReference.get(),BooksUtility.BOOKS_TYPE_MBOOK_NEW,params[0]).getBooksSummaryFromJson();
            }
            // An unlisted type yields null, which leaves the list as it is.
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<BookSummary> bookSummaries) {
            if(bookSummaries != null) {
                mBookAdapter.mBooks.addAll(bookSummaries);
                // Notifies only the appended range: 50 rows plus 50 new ones gives start 100 - 50
                // = 50 and count 50.
                mBookAdapter.notifyItemRangeInserted(mBookAdapter.mBooks.size() - bookSummaries.size(), bookSummaries.size());
            }
        }
    }

    /**
     * Looks up the type of one identifier for type 7 lists. A failed lookup sets SearchedBookType
     * to "", so the click handler stops polling.
     */
    private static class IdentifyBookType extends AsyncTask<String,Void, String>{

        /**
         * Held weakly, so a pending lookup does not keep the adapter alive.
         */
        private WeakReference<BooksAdapter> adapterWeakReference;

        IdentifyBookType(BooksAdapter adapter){
            adapterWeakReference = new WeakReference<>(adapter);
        }

        @Override
        protected String doInBackground(String... params) {
            // Returns null for any adapter that is not in search mode, and onPostExecute stores
            // that null as "".
            if(adapterWeakReference.get().mType != BooksUtility.BOOKS_TYPE_SEARCH_BOOK) return null;
            // The fetch is built with "ebook" and the identifier, and getBookTypeFromJson supplies
            // the returned type.
            return new BooksFetch(adapterWeakReference.get().mContext,"ebook",params[0]).getBookTypeFromJson();
        }

        @Override
        protected void onPostExecute(String booktype) {

            // If the adapter has been collected, nothing is stored.
            if(adapterWeakReference.get() == null ) return;
            adapterWeakReference.get().SearchedBookType= booktype != null ? booktype : "";

        }
    }


}
