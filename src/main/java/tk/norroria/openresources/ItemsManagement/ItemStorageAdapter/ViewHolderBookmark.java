/*
 * Holds the views of one bookmark card, looked up once from the inflated item layout. It also
 * holds string fields that the adapter fills from the bound row, so click handlers can read that
 * row's values later.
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

public class ViewHolderBookmark extends RecyclerView.ViewHolder {
    public FrameLayout card;
    public ImageView cover;
    public TextView title,creator,added,duration;
    /**
     * These are null until onBindViewHolder sets them, and each rebind of a reused holder
     * overwrites them.
     */
    public String  filename,downloadId, identifier,syncStatus,bookType,downloadsCount,videoUrl,uploadedTime;
    /**
     * The swipe callback reads this view from the holder.
     */
    public LinearLayout viewForeground;
    public ViewHolderBookmark(@NonNull View itemView) {
        super(itemView);
        card=itemView.findViewById(R.id.item_storage_items_Card);
        cover=itemView.findViewById(R.id.storage_item_image);
        duration=itemView.findViewById(R.id.storage_item_duration);
        title=itemView.findViewById(R.id.storage_item_title);
        creator=itemView.findViewById(R.id.storage_item_creator);
        added=itemView.findViewById(R.id.storage_item_added);
        viewForeground=itemView.findViewById(R.id.view_foreground);
    }
}
