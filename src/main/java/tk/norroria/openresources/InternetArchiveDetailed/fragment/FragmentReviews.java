/*
 * Shows an item's reviews as a vertical list with dividers through InternetArchiveAdapter, or
 * hides the list and shows the empty view when there are none. newInstance stores the review list
 * under "reviews", and onCreateView reads it back by that key.
 */
package tk.norroria.openresources.InternetArchiveDetailed.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.InternetArchiveDetails;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.Review;
import tk.norroria.openresources.InternetArchiveDetailed.recycleviewAdapter.InternetArchiveAdapter;
import tk.norroria.openresources.R;

public class FragmentReviews extends Fragment {

    private RecyclerView mRecyclerView;
    private ArrayList<Review> mReviews;

    private final String LOG_TAG = FragmentReviews.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_internet_archive_container, container, false);

        // getArguments() is null for an instance not made by newInstance, and this call then
        // throws NullPointerException.
        mReviews = (ArrayList<Review>) getArguments().getSerializable("reviews");
        mRecyclerView = view.findViewById(R.id.fragment_recyclerView);

        // A null list and an empty list both take the empty-view branch.
        if (mReviews != null && mReviews.size() > 0) {
            mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mRecyclerView.setAdapter(new InternetArchiveAdapter(getContext(), mReviews, false));
            // The view is inflated anew on each call, so the divider is added once per
            // RecyclerView and does not stack.
            DividerItemDecoration divider = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
            divider.setDrawable(ContextCompat.getDrawable(getContext(), R.drawable.divider));
            mRecyclerView.addItemDecoration(divider);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            (view.findViewById(R.id.fragment_emptyView)).setVisibility(View.VISIBLE);
        }

        Log.i(LOG_TAG, "Fragment loaded");

        return view;
    }

    public static FragmentReviews newInstance(InternetArchiveDetails details) {
        FragmentReviews fragment = new FragmentReviews();
        Bundle bundle = new Bundle();
        bundle.putSerializable("reviews", details.getReviews());
        fragment.setArguments(bundle);
        return fragment;
    }
}
