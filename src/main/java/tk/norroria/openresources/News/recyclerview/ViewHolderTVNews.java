/*
 * Caches the card, the text fields and the thumbnail of one news row so the adapter can fill them
 * without repeated view lookups. The duration field is looked up here, but the adapter always sets
 * it to empty text.
 */
package tk.norroria.openresources.News.recyclerview;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.R;

class ViewHolderTVNews extends RecyclerView.ViewHolder {
    CardView mCard;
    TextView mTitle, mUploader, mUploaded_Time, mDuration;
    ImageView mThumbnail;

    ViewHolderTVNews(View v) {
        super(v);
        mCard = v.findViewById(R.id.cardView_news);
        mTitle = v.findViewById(R.id.title);
        mUploader = v.findViewById(R.id.uploader);
        mUploaded_Time = v.findViewById(R.id.uploaded_time);
        mThumbnail = v.findViewById(R.id.thumbnail);
        mDuration = v.findViewById(R.id.duration);
    }
}
