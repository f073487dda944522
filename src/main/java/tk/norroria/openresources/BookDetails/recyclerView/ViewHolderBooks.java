/*
 * Caches the views of one book summary card, looked up once when BooksAdapter inflates
 * layout_books_item, so binding can fill them directly. The card is the tap target that opens the
 * book, headerImage receives the cover loaded by Glide, and the text views show the title,
 * creator, downloads, language and age.
 */
package tk.norroria.openresources.BookDetails.recyclerView;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.R;

public class ViewHolderBooks extends RecyclerView.ViewHolder  {

    public CardView card;
    public ImageView headerImage;
    public TextView title;
    public TextView creator;
    public TextView downloads;
    public TextView lang;
    public TextView age;

    public ViewHolderBooks(View view) {
        super(view);
        card = view.findViewById(R.id.layout_books_item_id);
        headerImage = view.findViewById(R.id.card_books_Item_header_imageView);
        title = view.findViewById(R.id.card_books_Item_title_textView);
        creator = view.findViewById(R.id.card_books_Item_creator_textView);
        downloads  = view.findViewById(R.id.card_books_Item_downloads_textView);
        lang = view.findViewById(R.id.card_books_Item_language_textView);
        age = view.findViewById(R.id.card_books_Item_age_textView);
    }

}
