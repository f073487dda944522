/*
 * Caches the download-all button and its label from one row layout, found once at construction so
 * later binding reuses them.
 */
package tk.norroria.openresources.InternetArchiveDetailed.recycleviewAdapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.R;

class ViewHolderFragmentMediaFirstItem extends RecyclerView.ViewHolder {
    ImageView mdownloadAllBtn;
    TextView mdownloadAllBtnLabel;

    ViewHolderFragmentMediaFirstItem(View itemView) {
        super(itemView);
        mdownloadAllBtn = itemView.findViewById(R.id.media_fragment_download_multiple);
        mdownloadAllBtnLabel = itemView.findViewById(R.id.media_fragment_download_all_label);
    }
}
