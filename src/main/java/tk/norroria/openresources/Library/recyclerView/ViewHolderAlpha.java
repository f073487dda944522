/*
 * Caches the image view that shows a letter tile and the row view that takes its click, found once
 * when the holder is built. AlphaAdapter fills the image and attaches the click handler to the row
 * on each bind.
 */
package tk.norroria.openresources.Library.recyclerView;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.R;

public class ViewHolderAlpha extends RecyclerView.ViewHolder {

    public ImageView image;
    public View view;

    public ViewHolderAlpha(@NonNull View itemView) {
        super(itemView);

        image=itemView.findViewById(R.id.alpha_item_image);
        view=itemView.findViewById(R.id.alpha_item_id);

    }
}
