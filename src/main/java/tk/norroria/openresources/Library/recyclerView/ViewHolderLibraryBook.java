/*
 * Looks up the card and its cover and text views once, when the holder is created, so
 * LibraryAdapter can fill them on every bind without searching the layout again. The fields are
 * public and are written directly by the adapter.
 */
package tk.norroria.openresources.Library.recyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.R;

public class ViewHolderLibraryBook extends RecyclerView.ViewHolder {


    /**
     * The whole card is the tap target that opens the book details.
     */
    public CardView item;
    public ImageView book_cover;
    public TextView book_title,book_creator,book_description,book_ratings,book_downloads,book_lang,book_age;

    public ViewHolderLibraryBook(@NonNull View itemView) {
        super(itemView);

        item=itemView.findViewById(R.id.libraries_recyclerView_item);
        book_cover=itemView.findViewById(R.id.book_item_imageView);
        book_title=itemView.findViewById(R.id.book_item_title);
        book_creator=itemView.findViewById(R.id.book_item_creator);
        book_description=itemView.findViewById(R.id.book_item_description);
        book_ratings=itemView.findViewById(R.id.book_item_rating);
        book_downloads=itemView.findViewById(R.id.book_item_download);
        book_lang=itemView.findViewById(R.id.book_item_language);
        book_age=itemView.findViewById(R.id.book_item_age);

    }
}
