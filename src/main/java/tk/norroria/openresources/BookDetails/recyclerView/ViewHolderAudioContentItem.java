/*
 * Holds one audio row's title and time views and the layout that AudioBookPlayerAdapter makes
 * clickable. They are looked up once when the row is created, so binding does not search the view
 * tree.
 */
package tk.norroria.openresources.BookDetails.recyclerView;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.R;

public class ViewHolderAudioContentItem extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView time;
    public View layout;

    public ViewHolderAudioContentItem(View v){
        super(v);
        title = v.findViewById(R.id.fragment_audio_book_player_title);
        time = v.findViewById(R.id.fragment_audio_book_player_time);
        layout = v.findViewById(R.id.fragment_audio_book_player_layout);
    }
}
