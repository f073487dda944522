/*
 * Holds the views of one file row in a media list: its name, size and icon, plus the download and
 * open buttons. Each is looked up once when the row is created, so binding code can set them
 * without searching the view tree again.
 */
package tk.norroria.openresources.InternetArchiveDetailed.recycleviewAdapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.R;

class ViewHolderFragmentMedia extends RecyclerView.ViewHolder {
    TextView mFile_Name;
    TextView mFile_Size;
    ImageView mFile_Icon;
    ImageView mDownload_Button;
    ImageView mOpen_Button;

    ViewHolderFragmentMedia(View itemView) {
        super(itemView);
        mFile_Name = itemView.findViewById(R.id.media_fragment_file_name);
        mFile_Icon = itemView.findViewById(R.id.media_fragment_file_icon);
        mFile_Size = itemView.findViewById(R.id.media_fragment_file_size);
        mDownload_Button = itemView.findViewById(R.id.media_fragment_file_download_btn);
        mOpen_Button = itemView.findViewById(R.id.media_fragment_file_open_btn);
    }
}
