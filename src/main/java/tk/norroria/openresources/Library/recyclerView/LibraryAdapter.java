/*
 * Binds LibBook entries into book cards, opens BookDetailsActivity on tap, and appends further
 * pages as the user scrolls. Paging state is the page counter plus the shared mFiles list. Binding
 * the sixth row from the end launches DownloadMoreItems with the next page number. That task shows
 * the activity's progress bar, fetches with the activity's current query, collection, request
 * type, action and character, then hides the bar and appends through loadMore. The activity's
 * request type also selects the book type and radio flag put into the detail intent.
 */
package tk.norroria.openresources.Library.recyclerView;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import tk.norroria.openresources.BookDetails.BookDetailsActivity;
import tk.norroria.openresources.BookDetails.BooksUtility;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.Library.LibrariesActivity;
import tk.norroria.openresources.Library.dataStructure.LibBook;
import tk.norroria.openresources.R;
import tk.norroria.openresources.helper.fetchUtility.BooksFetch;
import tk.norroria.openresources.helper.fetchUtility.InternetArchiveSearchFetch;
import tk.norroria.openresources.helper.radioUtility.radioUtility;

public class LibraryAdapter extends RecyclerView.Adapter<ViewHolderLibraryBook> {

    public static final String LOG_TAG=LibraryAdapter.class.getSimpleName();
    private Context mContext;
    private ArrayList<LibBook> mFiles;
    /**
     * Page 1 is taken as already held in the list passed in; the pre-increment in onBindViewHolder
     * makes the first extra request ask for page 2.
     */
    private int page=1;
    private LibrariesActivity activity;
    private ProgressBar progressBar;

    public LibraryAdapter(Context context, ArrayList<LibBook> files, LibrariesActivity activity)
    {

       this.activity=activity;
       // The bar is taken from the activity once, so DownloadMoreItems shows and hides the same
       // view on every page load.
       this.progressBar=activity.getProgressBar();
        this.mContext=context;
        this.mFiles=files;

    }

    public ArrayList<LibBook> getFiles()
    {
        return this.mFiles;
    }


    @NonNull
    @Override
    public ViewHolderLibraryBook onCreateViewHolder(@NonNull ViewGroup parent, int i) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.libraries_book_item,parent,false);
        return new ViewHolderLibraryBook(view);

    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolderLibraryBook holder, int i) {

        LibBook item=mFiles.get(i);

        // The cover URL is the shared image base with the item's identifier appended.
        Glide.with(mContext).load(Utility.getBASE_IMAGE_URL()+item.getIdentifier()).into(holder.book_cover);
        holder.book_title.setText(item.getTitle());
        holder.book_creator.setText(InternetArchiveSearchFetch.getFormattedCreator(item.getCreator()));
        holder.book_description.setText(getFormattedString(item.getDescription()));
        holder.book_ratings.setText(item.getRatings());
        holder.book_downloads.setText(getFormattedDownloads(item.getDownloads()));
        holder.book_lang.setText(getFormattedString(item.getLanguage()));
        holder.book_age.setText(InternetArchiveSearchFetch.calculateAge(item.getAge(),mContext));

        holder.item.setOnClickListener(v -> {

            Log.i(LOG_TAG,"ID:"+item.getIdentifier()+"\n"+"TYPE:"+getBookType()+"\n"+"Downloads:"+item.getDownloads());
            Intent intent= new Intent(mContext, BookDetailsActivity.class);
            intent.putExtra("identifier",item.getIdentifier());
            intent.putExtra("books_type",getBookType());
            intent.putExtra(BooksUtility.IS_RADIO_FILES,getIsRadioFile());
            intent.putExtra("downloads",getFormattedDownloads(item.getDownloads()));
            // The flag lets startActivity run from any Context, not only an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
        });

        // start loading the next page shortly before the end of the list is reached
        if(i==(getItemCount()-6))
            new DownloadMoreItems(activity,this).execute(++page);


    }

    /**
     * True only for the radio file request type; sent with the intent under the IS_RADIO_FILES
     * key.
     */
    private boolean getIsRadioFile()
    {
        return activity.getRequestType()== radioUtility.RADIO_TYPE_FILE;
    }

    private String getBookType()
    {

        // The library request type maps to "mbook" and the radio file type to "abook". Any
        // other type yields null, which is put into the intent as is.
        if(activity.getRequestType()==BooksUtility.BOOKS_TYPE_LIB_BOOK)
            return "mbook";
        else if(activity.getRequestType()==radioUtility.RADIO_TYPE_FILE)
            return "abook";
        return null;
    }

    /**
     * Long.parseLong throws on text that is not a whole number. If the byte string names "Byte",
     * the text before that word is kept; otherwise the final character is cut off.
     */
    private String getFormattedDownloads(String str)
    {

       String res= Utility.bytes2String(Long.parseLong(str));
       if(res.contains("Byte"))
            return res.split("Byte")[0];

       return res.substring(0,res.length()-1);
    }

    /**
     * Turns a JSON-like array string into a comma-separated list. For ["en","fr"], dropping the
     * first character and splitting on "," gives the parts "en and fr"]. The first part loses its
     * leading quote and the last loses its closing quote and bracket, giving en, fr. For ["en"]
     * there is one part, "en"], which is cut to en. Text without a bracket comes back as given.
     */
    private String getFormattedString(String str)
    {
        if(str.contains("["))
        {
            String[] array = str.substring(1).split("\",\"");
            if(array.length==1)
                return array[0].substring(1,array[0].length()-2);
            String described_by=array[0].substring(1);

            for(int i=1;i<array.length-1;i++)
                described_by=described_by.concat(", "+array[i]);

           described_by=described_by.concat(", "+array[array.length-1].substring(0,array[array.length-1].length()-2));
           return described_by;
        }

        return str;
    }

    @Override
    public int getItemCount() {
        return mFiles.size();
    }


    /**
     * Appends after the current items and notifies only the new range. With 20 rows and 20 new
     * books, the notice covers positions 20 to 39. The start is computed after addAll, so the new
     * count is subtracted from the new size.
     */
    private void loadMore(ArrayList<LibBook> files)
    {

        mFiles.addAll(files);
        notifyItemRangeInserted(mFiles.size()-files.size(),files.size());

    }



    /**
     * Static so it does not hold the adapter's outer instance implicitly. The activity is held
     * weakly; the adapter it appends to is held directly.
     */
    private static class DownloadMoreItems extends AsyncTask<Integer,Void, ArrayList<LibBook>>
    {

        private WeakReference<LibrariesActivity> activityWeakReference;
        private LibraryAdapter mAdapter;

         DownloadMoreItems(LibrariesActivity context,LibraryAdapter adapter)
        {
            this.activityWeakReference=new WeakReference<>(context);
            this.mAdapter=adapter;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread when execute is called, before any background work.
            mAdapter.progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected ArrayList<LibBook> doInBackground(Integer... integers) {

            // A null result makes onPostExecute skip appending.
            if(activityWeakReference.get().getBaseContext()==null)
                return null;

            // Each paging request rebuilds the fetch from the activity's present search state, so
            // a search changed in the meantime is what the next page uses.
            return new BooksFetch(this.activityWeakReference.get().getBaseContext(),
                    this.activityWeakReference.get().getQuery(),
                    this.activityWeakReference.get().getCollection(),
                    this.activityWeakReference.get().getRequestType(),integers[0],
                    this.activityWeakReference.get().getAction(),
                    this.activityWeakReference.get().getCharacter()).getLibBookFromJson();
        }

        @Override
        protected void onPostExecute(ArrayList<LibBook> libBooks) {

            // A null or empty list still hides the bar and appends nothing.
            mAdapter.progressBar.setVisibility(View.GONE);
            if(libBooks!=null) {
                mAdapter.loadMore(libBooks);
            }
        }

    }


}
