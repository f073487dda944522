/*
 * Caches the six views of one downloads-list row, looked up once in the constructor so that
 * rebinding a recycled row does not search the layout again. The class and its fields are
 * package-private, so only code in this package reads and sets them directly.
 */
package tk.norroria.openresources.InternetArchiveDetailed.recycleviewAdapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.R;

/**
 * One row of the downloads list. downloadId is set when the row is bound and replaced when an
 * interrupted download is restarted.
 */
class ViewHolderDownloadCursor extends RecyclerView.ViewHolder {

    TextView mFileName;
    ImageView mIcon;
    /**
     * Holds 0, the Java default for a long, until the row is first bound.
     */
    long downloadId;
    ImageView mCancelButton;
    Button mDeleteButton;
    ProgressBar mProgressBar;
    TextView mProgressDetails;

    ViewHolderDownloadCursor(View itemView) {
        super(itemView);
        mFileName = itemView.findViewById(R.id.download_item_fileName);
        mIcon = itemView.findViewById(R.id.download_item_icon);
        mCancelButton = itemView.findViewById(R.id.download_item_cancel_button);
        mDeleteButton = itemView.findViewById(R.id.download_item_delete_button);
        mProgressBar = itemView.findViewById(R.id.download_item_progressBar);
        mProgressDetails = itemView.findViewById(R.id.download_item_progressDetails);
    }
}
