/*
 * Caches the views of one review row: the reviewer, date, subject and body texts, plus the
 * LinearLayout holding the stars. All are resolved by id once when the holder is built and reused
 * on every rebind.
 */
package tk.norroria.openresources.InternetArchiveDetailed.recycleviewAdapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.R;

class ViewHolderFragmentReview extends RecyclerView.ViewHolder {
    TextView mReviewer;
    TextView mDate;
    TextView mSubject;
    TextView mBody;
    LinearLayout mStarContainer;

    ViewHolderFragmentReview(View itemView) {
        super(itemView);

        mReviewer = itemView.findViewById(R.id.review_fragment_reviewer);
        mBody = itemView.findViewById(R.id.review_fragment_body);
        mSubject = itemView.findViewById(R.id.review_fragment_subject);
        mDate = itemView.findViewById(R.id.review_fragment_date);

        mStarContainer = itemView.findViewById(R.id.review_fragment_stars);

    }
}
