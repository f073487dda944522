/*
 * Caches the icon, title, download button and card of one file row. BooksAdapter binds them: the
 * button starts a download, and a long press on the card shows file details.
 */
package tk.norroria.openresources.BookDetails.recyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.R;

class ViewHolderBookFiles extends RecyclerView.ViewHolder {
    ImageView bookIcon;
    TextView bookTitle;
    ImageView bookDownload;
    LinearLayout card;

    ViewHolderBookFiles(View v){
        super(v);
        bookIcon = v.findViewById(R.id.fragment_book_icon);
        bookTitle = v.findViewById(R.id.fragment_book_title);
        bookDownload = v.findViewById(R.id.fragment_book_download);
        card = v.findViewById(R.id.fragment_book_card);
    }

}
