/*
 * Feeds one RecyclerView in one of four modes picked by the constructor: rows of the system
 * download list read from a Cursor, Internet Archive search results that grow page by page, the
 * files of one archive item under a "download all" header, or the reviews of an item. The mode
 * flags steer onCreateViewHolder, getItemViewType, onBindViewHolder and getItemCount alike, and
 * each of them tests the flags in the same order: cursor, review, media, then search. In download
 * mode each row is classed as running, interrupted or completed from the Downloader status, and
 * Handler pollers tagged on the row's progress bar move it between those states until the row is
 * bound again. In search mode, binding the eighth row from the end starts a DownloadNext task that
 * fetches the next page and appends it through loadMore. The context is cast to MainActivity for
 * search paging, to DownloadManagementActivity for reloads and to Activity for the pollers, so
 * each mode needs the matching screen as its context.
 */
package tk.norroria.openresources.InternetArchiveDetailed.recycleviewAdapter;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;

import java.lang.ref.WeakReference;
import java.util.List;

import tk.norroria.openresources.BookDetails.BookDetailsActivity;
import tk.norroria.openresources.BookDetails.BooksUtility;
import tk.norroria.openresources.DownloadManagement.DownloadManagementActivity;
import tk.norroria.openresources.DownloadManagement.Downloader;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.File;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.InternetArchiveSummary;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.Review;
import tk.norroria.openresources.InternetArchiveDetailed.InternetArchiveDetailedActivity;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.R;
import tk.norroria.openresources.helper.fetchUtility.InternetArchiveSearchFetch;
import tk.norroria.openresources.main.MainActivity;
import tk.norroria.openresources.movie.MovieWatchingActivity;

/**
 * The mode is fixed at construction: each constructor sets at most one of isCursor,
 * isForFragmentMedia or isForFragmentReview, and a context with none of them set is the search
 * mode.
 */
public class InternetArchiveAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Name of the preferences file holding LOCAL_FILE_KEY, which DeleteFileHandler reads to skip
     * its confirmation dialog and its checkbox writes.
     */
    private static final String MY_PREFS_NAME = "local_file_download_pref";


    private static final String LOG_TAG = InternetArchiveAdapter.class.getSimpleName();
    /**
     * Each list stays null unless its own constructor fills it, and getItemCount and
     * onBindViewHolder only touch the list of the active mode.
     */
    private List<InternetArchiveSummary> mIAS = null;
    private List<File> mFiles = null;
    private List<Review>  mReviews = null;
    private boolean isForFragmentMedia = false;
    private boolean isForFragmentReview = false;
    private boolean isCursor = false;
    // Archive Formats
    private final String[] archiveFormat = {
            "7z",
            "tar.gz",
            "rar",
            "zip",
            "tar.bz2",
            "zipx",
            "gz",
            "tar"
    };

    // Image Formats
    private final String[] imageFormat = {
            "jpg",
            "jpeg",
            "png",
            "Spectrogram",
            "gif",
            "thumbnail",
            "tile",
            "tiff",
            "bitmap",
            "image"
    };

    // Textual Code Formats
    private final String[] codeFormat = {
            "metadata",
            "torrent",
            "bittorrent",
            "core",
            "dublin",
            "marc",
            "scan"
    };

    // audio formats
    private final String[] audioFormat = {
            "vorbis",
            "vbr",
            "mp3",
            "ogg",
            "aac",
            "wma",
            "peaks"
    };

    // video formats
    private final String[] videoFormat = {
            "mpeg4",
            "3gp",
            "h.264",
            "h.265",
            "mp4",
            "wmv",
            "webm",
            "flv",
            "avi",
            "cinepack",
            "video"
    };

    // details docs general
    private final String[] doc = {
            "text",
            "doc",
            "docx",
            "xml",
            "ppt",
            "word",
            "document",
            "excel",
            "power",
            "point"
    };

    // Book
    private final String[] bookFormat = {
            "djvu",
            "epub",
            "mobi"
    };

    /**
     * Shown by DownloadNext while a further search page loads; only the search constructor sets
     * it.
     */
    private ProgressBar progressBar;

    /**
     * Number of the last search page fetched. DownloadNext pre-increments it, so the first
     * load-more asks for page 2, the next for page 3.
     */
    private int page = 1;
    /**
     * mIdentifier, mUploadTime and mDownloadCount are set only in media mode, where they build
     * download URLs and are passed on as intent extras.
     */
    private Context mContext;
    private String mIdentifier, mUploadTime, mDownloadCount;
    /**
     * Shared by the status checks and pollers of download mode; only the cursor constructor
     * creates it.
     */
    private Downloader downloader;
    private Cursor mCursor;
    /**
     * Used by updateProgressBar to rebind every row once a download reaches its total size.
     */
    private RecyclerView mRecyclerView;

    /**
     * Download-list mode. Rows are read straight from the cursor by position, so the row count and
     * contents follow whatever cursor the caller passes in.
     */
    public  InternetArchiveAdapter(Context context,Cursor cursor,RecyclerView recyclerView){
        mContext = context;
        isCursor = true;
        mCursor = cursor;
        mRecyclerView = recyclerView;
        downloader =  new Downloader(context);
    }

    /**
     * Search-results mode. loadMore calls addAll on this list, so the list passed in has to accept
     * additions.
     */
    public InternetArchiveAdapter(Context context, List<InternetArchiveSummary> IAS, ProgressBar progressBar) {

        mIAS = IAS;
        mContext = context;
        this.progressBar = progressBar;
    }

    /**
     * Media mode. The identifier names both the download URL path and the local subfolder; upload
     * and downloads are only handed on as extras when a file is opened.
     */
    public InternetArchiveAdapter(Context context, List<File> Files,String identifier,String upload,String downloads) {
        mFiles = Files;
        mContext = context;
        mUploadTime = upload;
        isForFragmentMedia = true;
        mIdentifier = identifier;
        mDownloadCount=downloads;
    }


    /**
     * Review mode. The boolean only selects this overload; its value is never read.
     */
    public InternetArchiveAdapter(Context context,  List<Review> mReviews, boolean isReview) {
        mContext = context;
        this.mReviews=mReviews;
        isForFragmentReview = true;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The cursor check comes first, so a download-list adapter never inflates the media or
        // search layouts.
        View v;
        if(isCursor){
            v = LayoutInflater.from(parent.getContext()) .inflate(R.layout.recycler_download_item, parent, false);
            return new ViewHolderDownloadCursor(v);
        } else if(isForFragmentReview){
            v = LayoutInflater.from(parent.getContext()) .inflate(R.layout.fragment_internet_archive_reviews_item, parent, false);
            return new ViewHolderFragmentReview(v);
        } else if(isForFragmentMedia){
            // Type 3 comes from getItemViewType for position 0 in media mode and selects the
            // "download all" header layout.
            if(viewType == 3) {
                v = LayoutInflater.from(parent.getContext()) .inflate(R.layout.fragment_internet_archive_media_item_download, parent, false);
                return new ViewHolderFragmentMediaFirstItem(v);
            } else{
                v = LayoutInflater.from(parent.getContext()) .inflate(R.layout.fragment_internet_archive_media_item, parent, false);
                return new ViewHolderFragmentMedia(v);
            }
        } else {
            v = LayoutInflater.from(parent.getContext()) .inflate(R.layout.recycler_item_layout, parent, false);
            return new ViewHolderMain(v);
        }
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 in media mode is the header; every other row in every mode gets type 1.
        if(isForFragmentMedia && (position == 0) ){
            return 3;
        } else
            return 1;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        if(isCursor){
            ViewHolderDownloadCursor holder = (ViewHolderDownloadCursor) viewHolder;
            // The cursor has to be moved to the row before any column is read, because getString
            // and getLong read from the current position.
            mCursor.moveToPosition(i);
            holder.mFileName.setText(mCursor.getString(mCursor.getColumnIndex(DownloadManager.COLUMN_TITLE)));
            // The MIME type is matched by substring, so for example "application/pdf" contains
            // "pdf" and gets the PDF icon.
            holder.mIcon.setImageResource(getAppropriateFileIconFromFormat(mCursor.getString(mCursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE))));
            // The id lives on the holder so that the click listeners and pollers set up below read
            // the download this row shows now, not the one it showed when they were created.
            holder.downloadId = mCursor.getLong(mCursor.getColumnIndex(DownloadManager.COLUMN_ID));
            // The progress bar's tag is the handler of the poller that serves the row; clearing it
            // stops the poller of the download the row showed before.
            holder.mProgressBar.setTag(null);

            holder.mCancelButton.setClickable(true);

            // The status array holds the status name in [0] and a detail text in [1]. When the
            // array is empty none of the three state methods runs.
            if(downloader.getStatusByDownloadId(holder.downloadId).length>0 && downloader.getStatusByDownloadId(holder.downloadId)[0].equals("STATUS_RUNNING")){
                // running
                downloadRunning(holder);
            } else if(downloader.getStatusByDownloadId(holder.downloadId).length>0 && downloader.getStatusByDownloadId(holder.downloadId)[0].equals("STATUS_SUCCESSFUL")){
                // completed
                downloadCompleted(holder);
            } else if(downloader.getStatusByDownloadId(holder.downloadId).length>0){
                // interrupted
                downloadInterrupted(holder);
            }

        } else if(isForFragmentReview){
            ViewHolderFragmentReview holder = (ViewHolderFragmentReview) viewHolder;
            Review review = mReviews.get(i);
            // With reviewer "sam" the row shows "@sam".
            String reviewer = "@"+review.getReviewer();
            holder.mReviewer.setText(reviewer);
            holder.mSubject.setText(review.getTitle());
            holder.mBody.setText(review.getBody());
            holder.mDate.setText(review.getDate());

            // With 3.5 stars the loops add three full stars and a half star; with 4.0 there is no
            // half star. Any fraction, such as 3.2, also counts as a half star.
            float stars = review.getStars();
            int fullstars =  (int) stars;
            boolean halfStar= stars != fullstars;
            // recycled holders still carry the stars of the previous review
            holder.mStarContainer.removeAllViews();
            for(int x=0;x<fullstars;x++){
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(R.drawable.ic_star);
                holder.mStarContainer.addView(imageView);
            }
            if(halfStar){
                ImageView imageView = new ImageView(mContext);
                imageView.setImageResource(R.drawable.ic_star_half);
                holder.mStarContainer.addView(imageView);
            }

        } else if(isForFragmentMedia) {
            // The header takes position 0, so the row at position i shows mFiles.get(i-1).
            if(i>0) {
                ViewHolderFragmentMedia holder = (ViewHolderFragmentMedia) viewHolder;

                // Offset by one because the header row is not in mFiles.
                final File file = mFiles.get(i - 1);
                holder.mFile_Name.setText(file.getName());
                holder.mFile_Size.setText(file.getSize());
                // The same icon choice decides below whether an open button is shown and which
                // screen it opens.
                final int formatIcon = getAppropriateFileIconFromFormat(file.getFormat());
                holder.mFile_Icon.setImageResource(formatIcon);

                holder.mDownload_Button.setImageResource(R.drawable.arrow_down);
                holder.mDownload_Button.setOnClickListener(view -> {
                    // For identifier "abc" and file "x.mp3" the link is the base download URL
                    // followed by "abc/x.mp3".
                    final String downloadLink = Utility.getBASE_DOWNLOAD_URL() + mIdentifier + "/" + file.getName();
                    Downloader downloader = new Downloader(mContext);
                    // The file is saved under "/Open Resources/<identifier>/", the same folder the
                    // bulk download uses.
                    downloader.download(downloadLink, file.getName(), file.getSize(),getSubPathFolder(mIdentifier));
                    Log.i(LOG_TAG,downloadLink);
                });


                String name = file.getName();

                // The open button is set up only for video, PDF, text, audiobook, book and music
                // icons, and even then not when the name contains "djvu", "txt" or "xml".
                if (!name.contains("djvu") && !name.contains("txt") && !name.contains("xml") &&
                        (formatIcon == R.drawable.ic_file_video || formatIcon == R.drawable.ic_file_pdf || formatIcon == R.drawable.ic_note ||
                                formatIcon == R.drawable.ic_audiobook ||formatIcon == R.drawable.ic_book ||formatIcon == R.drawable.ic_file_music)) {
                    holder.mOpen_Button.setImageResource(R.drawable.ic_open_in_new);

                    holder.mOpen_Button.setOnClickListener(view -> {
                        // The icon picks the target: video goes to the movie screen, PDF opens the
                        // book screen as "cbook", book and text as "ebook", audiobook and music as
                        // "abook" with IS_RADIO_FILES set.
                        switch (formatIcon) {
                            case R.drawable.ic_file_video: {
                                Intent movieCls = new Intent(mContext, MovieWatchingActivity.class);
                                movieCls.putExtra("identifier", mIdentifier);
                                movieCls.putExtra("uploaded_time", mUploadTime);
                                movieCls.putExtra("class", "class_B_films");
                                mContext.startActivity(movieCls);
                            }
                            break;
                            case R.drawable.ic_file_pdf: {

                                Intent book = new Intent(mContext, BookDetailsActivity.class);
                                book.putExtra("identifier", mIdentifier);
                                book.putExtra("books_type", "cbook");
                                book.putExtra("downloads", mDownloadCount);
                                book.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(book);
                            }
                            break;
                            case R.drawable.ic_book:
                            case R.drawable.ic_note: {

                                Intent book = new Intent(mContext, BookDetailsActivity.class);
                                book.putExtra("identifier", mIdentifier);
                                book.putExtra("books_type", "ebook");
                                book.putExtra("downloads", mDownloadCount);
                                book.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(book);

                            }
                            break;
                            case R.drawable.ic_audiobook:
                            case R.drawable.ic_file_music: {
                                Intent book = new Intent(mContext, BookDetailsActivity.class);
                                book.putExtra("identifier", mIdentifier);
                                book.putExtra("books_type", "abook");
                                book.putExtra(BooksUtility.IS_RADIO_FILES, true);
                                book.putExtra("downloads", mDownloadCount);
                                book.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mContext.startActivity(book);
                            }
                            break;
                        }

                    });
                }


            } else  {
                // Header row: one button that queues every file of the item at once.
                ViewHolderFragmentMediaFirstItem holder = (ViewHolderFragmentMediaFirstItem) viewHolder;
                holder.mdownloadAllBtnLabel.setText(R.string.fragment_media_download_all_label);
                holder.mdownloadAllBtn.setImageResource(R.drawable.ic_download_multiple);

                holder.mdownloadAllBtn.setOnClickListener(view -> {
                    Downloader downloader = new Downloader(mContext);
                    // Here the index runs over mFiles directly, with no header offset, so urls[x]
                    // and titles[x] describe the same file.
                    String [] urls = new String[mFiles.size()];
                    String [] titles = new String[mFiles.size()];
                    for(int x = 0; x < mFiles.size() ; x++){
                        File file = mFiles.get(x);
                        final String downloadLink = Utility.getBASE_DOWNLOAD_URL() + mIdentifier + "/" + file.getName();
                        urls[x] = downloadLink;
                        titles[x] = file.getName();
                    }
                    downloader.bulkDownload(urls,titles,getSubPathFolder(mIdentifier), mIdentifier);
                });


            }
        }else if(viewHolder.getItemViewType() == 1) {

            final ViewHolderMain holder = (ViewHolderMain) viewHolder;
            final InternetArchiveSummary recyclerItem = mIAS.get(i);

            holder.mItemReviewsCount.setText(recyclerItem.getNumberOfReviews());
            holder.mItemReviewsIcon.setImageResource(R.drawable.ic_comment);
            holder.mItemRatingsCount.setText(recyclerItem.getRatings());
            holder.mItemRatingsIcon.setImageResource(R.drawable.ic_star);
            holder.mItemDownloadCount.setText(recyclerItem.getDownloads());
            holder.mItemDownloadIcon.setImageResource(R.drawable.ic_eye);
            holder.mItemIcon.setImageResource(findAppropriateIcon(recyclerItem.getMediaType()));
            holder.mItemUploader.setText(recyclerItem.getCreator());
            holder.mItemTitle.setText(recyclerItem.getTitle());
            // Decoded images are cached on disk but not in memory; a failed load shows the
            // broken-image drawable.
            RequestOptions options = new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                    .error(R.drawable.image_broken_variant)
                    .skipMemoryCache(true);
            // The thumbnail blinks as a loading sign until onResourceReady clears the animation.
            holder.mItemImage.startAnimation(getAnimationForItemImage());
            Glide.with(mContext)
                    .load(Utility.getBASE_IMAGE_URL() + recyclerItem.getIdentifier())
                    .apply(options)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onResourceReady(Drawable resource, Object model,
                                                       Target<Drawable> target,
                                                       DataSource dataSource,
                                                       boolean isFirstResource) {
                            holder.mItemImage.setAnimation(null);

                            // Returning false lets Glide place the drawable into the ImageView
                            // itself.
                            return false;
                        }

                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model,
                                                    Target<Drawable> target, boolean isFirstResource) {
                            // On failure the blink animation is not cleared, and returning false
                            // lets Glide show the error drawable.
                            return false;
                        }
                    })
                    .into(holder.mItemImage);

            // Stored on the holder so the click listener opens the item this row shows at the time
            // of the click.
            holder.ITEM_IDENTIFIER = recyclerItem.getIdentifier();

            holder.mItemAge.setText(recyclerItem.getAge());

            Log.i("AgeResult",recyclerItem.getAge() + " for " + recyclerItem.getTitle() );
            holder.mCardView.setOnClickListener(view -> {

                Intent intent = new Intent(mContext, InternetArchiveDetailedActivity.class);
                intent.putExtra("identifier", holder.ITEM_IDENTIFIER);
                mContext.startActivity(intent);

            });

            // Only an exact match triggers: with 50 items the fetch starts when row 42 binds, and
            // after 20 more arrive the next trigger is row 62.
            if (i == getItemCount() - 8) {
                if(Utility.isConnectedToInternet(mContext)) {
                    // Query and filter are joined into one search string for the next page.
                    String query = ((MainActivity) mContext).getQuery();
                    String filter = ((MainActivity) mContext).getFilter();
                    new DownloadNext(mContext, InternetArchiveAdapter.this).execute(query + filter);
                } else{
                    Toast.makeText(mContext,mContext.getString(R.string.connection_error),Toast.LENGTH_SHORT).show();
                }
            }
        }
    }




    private Animation getAnimationForItemImage(){
        // Fades from fully visible to invisible over 1000 ms, then reverses, without end, giving a
        // two-second blink cycle.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(1000); //You can manage the blinking time with this parameter
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        return anim;
    }

//*********************************************************************************************** Load more
    private void loadMore(List<InternetArchiveSummary> internetArchiveSummaries) {
        // Called from onPostExecute, so the list grows on the main thread, where RecyclerView
        // reads it.
        mIAS.addAll(internetArchiveSummaries);
        // New items are appended, so the inserted range starts at the old size. With 50 items and
        // 20 new ones it covers positions 50 to 69.
        notifyItemRangeInserted(mIAS.size()- internetArchiveSummaries.size(), internetArchiveSummaries.size());

    }


    /**
     * Interrupted rows show a restart button and a delete button; restart queues the same URL
     * again under a new download id.
     */
    private void downloadInterrupted(ViewHolderDownloadCursor holder) {
        holder.mCancelButton.setImageResource(R.drawable.ic_restart);
        holder.mCancelButton.setVisibility(View.VISIBLE);
        holder.mDeleteButton.setVisibility(View.VISIBLE);
        holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Downloader downloader = new Downloader(mContext);
                DeleteFileHandler(downloader,holder.downloadId);
            }
        });

        holder.mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                holder.mProgressDetails.setText("Starting ...");
                holder.mDeleteButton.setVisibility(View.INVISIBLE);
                Downloader downloader = new Downloader(mContext);
                // The URL is read before the entry is removed from the download database, because
                // after removal it can no longer be looked up by this id. The list is then read
                // again, so the row follows the restarted download.
                final String url = downloader.findURLbyDownloadId(holder.downloadId);
                downloader.removeFromDownloadDatabase(holder.downloadId);
                // The folder name is the first path segment of the URL after the base:
                // base+"abc/x.mp3" becomes "abc/x.mp3" and then "abc". The third argument takes
                // the place the media rows fill with the file size.
                holder.downloadId = downloader.download(url, holder.mFileName.getText().toString(), "open resources",getSubPathFolder(url.replace(Utility.getBASE_DOWNLOAD_URL(), "").split("/")[0]));
                // Reloads the whole list from the download management screen so every row is
                // rebound from fresh data.
                ReloadAdapter();
            }
        });

        // The detail text of an interrupted row is the status array's second entry.
        holder.mProgressBar.setVisibility(View.INVISIBLE);
        if(downloader.getStatusByDownloadId(holder.downloadId).length>0) {
            holder.mProgressDetails.setText(downloader.getStatusByDownloadId(holder.downloadId)[1]);
            if(downloader.getStatusByDownloadId(holder.downloadId)[0].equals("STATUS_RUNNING")){
                downloadRunning(holder);
            } else{

                // Check if download is running, until the row is bound again or the screen is
                // destroyed
                final Handler handler = new Handler();
                // Tagging the bar marks this poller as the current one for the row.
                holder.mProgressBar.setTag(handler);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Stops when the row was bound again (the tag was cleared or replaced) or
                        // the screen is gone, so no stale poller touches a reused row.
                        if (holder.mProgressBar.getTag() != handler || ((Activity) mContext).isDestroyed()) {
                            return;
                        }
                        try {
                            // An empty status array throws inside the try; the catch prints it and
                            // nothing is posted again, so the polling ends.
                            if(downloader.getStatusByDownloadId(holder.downloadId)[0].equals("STATUS_RUNNING")) {
                                downloadRunning(holder);
                            } else {
                                // Checks again every second until the download runs again.
                                handler.postDelayed(this, 1000); // Rerun check over here
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 1000);
            }
        }



    }





    /**
     * Completed rows hide the cancel button, show delete, and open the file when the name is
     * tapped.
     */
    private void downloadCompleted(ViewHolderDownloadCursor holder) {
        Downloader downloader = new Downloader(mContext);
        holder.mCancelButton.setVisibility(View.GONE);
        holder.mDeleteButton.setVisibility(View.VISIBLE);
        holder.mDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DeleteFileHandler(downloader,holder.downloadId);
            }
        });

        holder.mProgressBar.setVisibility(View.GONE);
        // Entry [1] of the progress array is the total size in bytes, so the row shows the
        // finished file's size.
        holder.mProgressDetails.setText(Utility.bytes2String(downloader.getProgress(holder.downloadId)[1]));

        holder.mFileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                downloader.openDownloadedFile(mContext,holder.downloadId);
            }
        });
    }


    /**
     * Asks for confirmation only while LOCAL_FILE_KEY is false; when it is true, it deletes
     * without asking. The checkbox writes the preference as soon as it changes, before either dialog
     * button is pressed, so ticking it and then cancelling still stores true.
     */
    private void DeleteFileHandler(Downloader downloader,long downloadId){
        SharedPreferences prefs = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false, so the dialog appears until the user ticks the checkbox once.
        boolean shouldDelete = prefs.getBoolean("LOCAL_FILE_KEY",false);

        if(!shouldDelete) {
            // The inflated layout supplies the "don't ask again" checkbox shown inside the dialog.
            View dialogView = View.inflate(mContext, R.layout.layout_checkbox, null);

            CheckBox checkBox = dialogView.findViewById(R.id.checkbox);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    SharedPreferences.Editor editor = mContext.getSharedPreferences(MY_PREFS_NAME, Context.MODE_PRIVATE).edit();
                    editor.putBoolean("LOCAL_FILE_KEY", isChecked);
                    editor.apply();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage(" Are you sure? ");
            builder.setView(dialogView);

            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Removal then reload: the list is read again so the deleted row disappears.
                    downloader.removeFromDownloadDatabase(downloadId);
                    ReloadAdapter();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            AlertDialog dialog = builder.create();
            // Keeps a stray tap outside the dialog from dismissing it.
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();
        } else {
            downloader.removeFromDownloadDatabase(downloadId);
            ReloadAdapter();
        }



    }

    /**
     * Needs the context to be a DownloadManagementActivity; any other context fails the cast with
     * a ClassCastException.
     */
    private void ReloadAdapter() {
        ((DownloadManagementActivity)mContext).ReloadAdapter();
    }


    /**
     * Resets the bar to 0 of 100 and hides delete; the cancel button stops the download and
     * switches this row to the interrupted layout at once, without a reload.
     */
    private void downloadRunning(ViewHolderDownloadCursor holder) {
            holder.mProgressDetails.setText(mContext.getResources().getString(R.string.download_running_message));
            holder.mProgressBar.setIndeterminate(false);
            holder.mProgressBar.setMax(100);
            holder.mProgressBar.setProgress(0);
            holder.mProgressBar.setVisibility(View.VISIBLE);
            holder.mDeleteButton.setVisibility(View.GONE);

            holder.mCancelButton.setImageResource(R.drawable.ic_close_circle);
            holder.mCancelButton.setVisibility(View.VISIBLE);
            holder.mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Downloader downloader = new Downloader(mContext);
                    downloader.cancelDownload(holder.downloadId);

                    downloadInterrupted(holder);
                }
            });

        // Starts a new poller and puts its handler in the bar's tag, which stops any earlier
        // poller of this bar.
        updateProgressBar(holder.mProgressBar, holder.mProgressDetails,holder.downloadId);

        // A download that finished before the first poll is shown as completed right away.
        if(downloader.getStatusByDownloadId(holder.downloadId).length>0 && downloader.getStatusByDownloadId(holder.downloadId)[0].equals("STATUS_SUCCESSFUL")){
            // completed
            holder.mProgressBar.setProgress(100);
            downloadCompleted(holder);
        }



    }



    /**
     * For identifier "abc" the path is "/Open Resources/abc/".
     */
    private String getSubPathFolder(String identifier){
        return  "/Open Resources/"+identifier+"/";
    }




    /**
     * Polls every 600 ms while the status array is non-empty. progress holds the percent in [0],
     * the total bytes in [1] and the bytes so far in [2]. While the total exceeds the bytes so
     * far, the bar and the "downloaded of total" text are updated and the check repeats. Once the
     * bytes so far reach the total, the bar is filled and the whole list rebinds, so this holder
     * is redrawn in its new state. An empty status array ends the polling with no change, and so
     * does a bar that was bound again or a destroyed screen.
     * mRecyclerView is set only by the cursor constructor.
     */
    private void updateProgressBar(final ProgressBar mProgressBar, final TextView mProgressDetails, final long downloadId) {
        final Handler handler = new Handler();
        mProgressBar.setTag(handler);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mProgressBar.getTag() == handler && !((Activity) mContext).isDestroyed()
                        && downloader.getStatusByDownloadId(downloadId).length > 0) {
                    long progress[] = downloader.getProgress(downloadId);
                    // With a total of 1,000,000 bytes and 400,000 so far the bar takes the percent
                    // from [0] and polling continues; at 1,000,000 of 1,000,000 the else branch
                    // fills the bar and stops.
                    if(progress[1]>progress[2]){
                        mProgressBar.setProgress((int) progress[0]);
                        String text = getFormattedUpdates(progress[2], progress[1]);
                        mProgressDetails.setText(text);
                        handler.postDelayed(this,600);
                    } else{
                        mProgressBar.setProgress(mProgressBar.getMax());
                        mRecyclerView.getAdapter().notifyDataSetChanged();
                    }
                }
            }
        }, 600);
    }




    /**
     * Builds a folder named companionDetails inside the public Downloads directory. mkdirs also
     * returns false when the folder already exists, so the error log does not by itself mean
     * failure; the path is returned either way.
     */
    public String getPublicDownloadStorageDir(String companionDetails) {
        // Get the directory inside the public downloads directory.
        java.io.File file = new java.io.File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), companionDetails);
        if (!file.mkdirs()) {
            Log.e("InternetArchiveAdapter", "Directory not created");
        }
        Log.i("InternetArchiveAdapter",file.getPath());
        return file.getPath();
    }



    /**
     * Maps an Internet Archive media type to an icon; an unknown type gets the question-mark icon.
     * A null type makes the string switch throw a NullPointerException.
     */
    private int findAppropriateIcon(String mediaType) {
        switch (mediaType){
            case "movies" :return R.drawable.ic_file_video;
            case "software" :return R.drawable.ic_file_software;
            case "audio" :return R.drawable.ic_file_music;
            case "image" :return R.drawable.ic_image;
            case "texts" :return R.drawable.ic_note;
            case "account" :return R.drawable.ic_account_box;
            case "collection" :return R.drawable.ic_file_multiple;
            case "etree" :return R.drawable.ic_microphone;
            case "data" :return R.drawable.ic_folder;
            case "web" :return R.drawable.ic_file_xml;
            default:return R.drawable.ic_file_question;
        }
    }





    /**
     * Matching is by substring on the lowercased format, and the first group that matches wins, so
     * order matters. "JPEG Thumbs ZIP" becomes "jpeg thumbs zip" and hits "zip" in the archive
     * group before the image group is tried; "VBR MP3" passes every earlier group and hits "vbr"
     * in the audio group.
     */
    private int getAppropriateFileIconFromFormat(String format) {
        if(format!=null) {
            format = format.toLowerCase();
            if(format.contains("audiobook")){
                return R.drawable.ic_audiobook;
            }

            if(format.contains("pdf")){
                return R.drawable.ic_file_pdf;
            }

            for (String aBookFormat : bookFormat) {
                if (format.contains(aBookFormat)) {
                    return R.drawable.ic_book;
                }
            }

            for (String anArchiveFormat : archiveFormat) {
                if (format.contains(anArchiveFormat)) {
                    return R.drawable.ic_zip_box;
                }
            }



            for (String anImageFormat : imageFormat) {
                if (format.contains(anImageFormat)) {
                    return R.drawable.ic_image;
                }
            }

            for (String acodeFormat : codeFormat) {
                if (format.contains(acodeFormat)) {
                    return R.drawable.ic_file_xml;
                }
            }
           for (String aFormat : videoFormat) {
                if (format.contains(aFormat)) {
                    return R.drawable.ic_file_video;
                }
            }

            for (String aFormat : audioFormat) {
                if (format.contains(aFormat)) {
                    return R.drawable.ic_file_music;
                }
            }

            for (String aFormat : doc) {
                if (format.contains(aFormat)) {
                    return R.drawable.ic_note;
                }
            }

        }
        // Reached for a null format or one that matches no group.
        return R.drawable.ic_file_question;
    }







    /**
     * Media mode counts every file plus the header at position 0.
     */
    @Override
    public int getItemCount() {
        // In media mode the count is one more than the file count: three files give four rows.
        if(isCursor){
            return mCursor.getCount();
        } else if(isForFragmentReview){
            return mReviews.size();
        } else if(isForFragmentMedia){
            return mFiles.size() + 1;
        } else {
            return mIAS.size();
        }
    }


    /**
     * Builds the "downloaded of total" detail text, each size formatted by Utility.bytes2String.
     */
    public static String getFormattedUpdates(long downloaded, long total){
        return Utility.bytes2String(downloaded) + " of " + Utility.bytes2String(total) ;
    }


    /**
     * Fetches the next search page off the main thread and hands it to loadMore. The context is
     * held weakly, the adapter strongly.
     */
    private static class DownloadNext extends AsyncTask<String,Void,List<InternetArchiveSummary>>{

        private WeakReference<Context> contextWeakReference;
        private InternetArchiveAdapter mAdapter;

        DownloadNext(Context context,InternetArchiveAdapter adapter){
            this.contextWeakReference = new WeakReference<>(context);
            mAdapter = adapter;
        }

        @Override
        protected void onPreExecute() {
            // Uses the search-mode progress bar, which only the search constructor sets.
            mAdapter.progressBar.setVisibility(View.VISIBLE);

        }

        @Override
        protected List<InternetArchiveSummary> doInBackground(String... strings) {




            // The page counter is raised before the request, so the adapter remembers the page
            // even when it comes back empty.
            InternetArchiveSearchFetch Archive = new InternetArchiveSearchFetch(contextWeakReference.get(), 1,strings[0],++mAdapter.page + "");

            List<InternetArchiveSummary> internetArchiveSummaries = Archive.getInternetArchiveDataFromJson();
            Log.i(LOG_TAG,"size of list: " +internetArchiveSummaries.size() );
            return  internetArchiveSummaries;
        }

        @Override
        protected void onPostExecute(List<InternetArchiveSummary> internetArchiveSummaries){
            // An empty page means the search has no more results; a toast says so and nothing is
            // added.
            if(internetArchiveSummaries.size()>0) {
                mAdapter.loadMore(internetArchiveSummaries);
            } else{
                Toast.makeText(contextWeakReference.get(),"No more",Toast.LENGTH_SHORT).show();
            }
            // The bar is hidden whether or not rows were added.
            mAdapter.progressBar.setVisibility(View.GONE);

        }
    }




}
