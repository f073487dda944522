/*
 * Looks up the container, icon and label views of one inflated card once, when the holder is
 * created. The adapter can then fill them and attach a click listener on each bind without
 * searching the view tree again.
 */
package tk.norroria.openresources.main.recyclerViewAdapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.R;

public class ViewHolderMainScreen extends RecyclerView.ViewHolder {

    public LinearLayout mLinearLayout;
    public ImageView mItemIcon;
    public TextView mItemLabel;

    public  ViewHolderMainScreen(@NonNull View itemView) {
        super(itemView);

        mLinearLayout=itemView.findViewById(R.id.layout_view_container_item_id);
        mItemIcon=itemView.findViewById(R.id.item_icon);
        mItemLabel=itemView.findViewById(R.id.item_label);
    }
}
