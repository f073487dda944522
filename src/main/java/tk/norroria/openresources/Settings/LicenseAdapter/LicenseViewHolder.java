/*
 * Caches the clickable container and the title text of one license row, so binding does not look
 * the views up again.
 */
package tk.norroria.openresources.Settings.LicenseAdapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.R;

public class LicenseViewHolder extends RecyclerView.ViewHolder {
    public LinearLayout item;
    public TextView name;

    public LicenseViewHolder(View itemView) {
        super(itemView);
        // Both ids must exist in layout_license_item, or these fields stay null and binding fails.
        item=itemView.findViewById(R.id.license_item);
        name=itemView.findViewById(R.id.license_title);
    }
}
