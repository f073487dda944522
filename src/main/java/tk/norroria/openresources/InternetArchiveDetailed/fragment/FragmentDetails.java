/*
 * Shows an item's descriptive text in eight TextViews. newInstance copies eight values out of an
 * InternetArchiveDetails into the fragment's argument Bundle under string keys. onCreateView reads
 * each one back by the same key into its view, so a key renamed in one method must be renamed in
 * the other. Keeping the values in arguments rather than in fields lets them survive when the
 * framework recreates the fragment.
 */
package tk.norroria.openresources.InternetArchiveDetailed.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.InternetArchiveDetails;
import tk.norroria.openresources.R;

public class FragmentDetails extends Fragment {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_internet_archive_details, container, false);

        TextView topic, collection, uploader, description, fileCount, fileSize, creator, curation;

        // Without arguments no view is returned at all, so the fragment shows nothing.
        if (getArguments() != null) {
            topic = view.findViewById(R.id.detailed_fragment_topic);
            collection = view.findViewById(R.id.detailed_fragment_collection);
            uploader = view.findViewById(R.id.detailed_fragment_uploader);
            description = view.findViewById(R.id.detailed_fragment_description);
            fileCount = view.findViewById(R.id.detailed_fragment_file_count);
            fileSize = view.findViewById(R.id.detailed_fragment_file_size);
            creator = view.findViewById(R.id.detailed_fragment_creator);
            curation = view.findViewById(R.id.detailed_fragment_curation);


            // Bundle.getString gives null for a key that was never put.
            topic.setText(getArguments().getString("topic"));
            collection.setText(getArguments().getString("collection"));
            uploader.setText(getArguments().getString("uploader"));
            description.setText(getArguments().getString("description"));
            fileCount.setText(getArguments().getString("file_count"));
            fileSize.setText(getArguments().getString("file_size"));
            creator.setText(getArguments().getString("creator"));
            curation.setText(getArguments().getString("curation"));

            return view;
        }
        return null;
    }

    public static FragmentDetails newInstance(InternetArchiveDetails details) {
        FragmentDetails fragment = new FragmentDetails();
        Bundle bundle = new Bundle();
        // The "topic" key is filled from the item's subject.
        bundle.putString("topic", details.getSubject());
        bundle.putString("collection", details.getCollection());
        bundle.putString("description", details.getDescription());
        bundle.putString("uploader", details.getUploader());
        bundle.putString("creator", details.getCreator());
        // The int count becomes text, e.g. 12 becomes "12".
        bundle.putString("file_count", details.getFileCount() + "");
        // Concatenation turns a null size into the text "null" rather than leaving the value null.
        bundle.putString("file_size", details.getSize() + "");
        bundle.putString("curation", details.getCuration());
        fragment.setArguments(bundle);
        return fragment;
    }
}
