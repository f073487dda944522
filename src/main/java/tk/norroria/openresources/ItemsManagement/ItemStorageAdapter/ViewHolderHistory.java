/*
 * Holds the views of one history card, looked up once from its layout, including a delete image
 * that acts as a button. Its string fields are filled from the bound row by the adapter for later
 * use by the click handlers.
 */
package tk.norroria.openresources.ItemsManagement.ItemStorageAdapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.R;

public class ViewHolderHistory extends RecyclerView.ViewHolder {
    public FrameLayout card;
    /**
     * The adapter uses delete as a button that removes the history rows with this card's
     * identifier.
     */
    public ImageView cover,delete;
    public TextView title,creator,added;
    /**
     * These are null until onBindViewHolder sets them, and each rebind of a reused holder
     * overwrites them.
     */
    public String  filename,downloadId, identifier,bookType,downloadsCount,uploadedTime;
    public LinearLayout viewForeground;
    public ViewHolderHistory(@NonNull View itemView) {
        super(itemView);
        card=itemView.findViewById(R.id.item_storage_items_Card);
        cover=itemView.findViewById(R.id.storage_item_image);
        delete=itemView.findViewById(R.id.imageView_history_delete_button);
        title=itemView.findViewById(R.id.storage_item_title);
        creator=itemView.findViewById(R.id.storage_item_creator);
        added=itemView.findViewById(R.id.storage_item_added);
        viewForeground=itemView.findViewById(R.id.view_foreground);
    }
}
