/*
 * Shows an item's files in a RecyclerView through InternetArchiveAdapter. newInstance puts the
 * file list, identifier and upload date into the arguments. onCreateView then runs saveData before
 * loadData, so the adapter gets the list as read back from preferences as Gson JSON, not the
 * argument object itself. Both steps build their key with prefKey from the "identifier" argument,
 * so they agree as long as that argument is unchanged. The identifier and upload date then go to
 * the adapter along with a fixed "NA".
 */
package tk.norroria.openresources.InternetArchiveDetailed.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.File;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.InternetArchiveDetails;
import tk.norroria.openresources.InternetArchiveDetailed.recycleviewAdapter.InternetArchiveAdapter;
import tk.norroria.openresources.R;

/**
 * Lists an item's files. The list from the arguments is saved to shared preferences under the
 * item's identifier and then read back, so it is still available after the argument is removed.
 */
public class FragmentMedia extends Fragment {


    /**
     * The framework recreates fragments through this no-argument constructor, so all state travels
     * in the arguments set by newInstance.
     */
    public FragmentMedia() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_internet_archive_container, container, false);


        // Any failure here, including missing arguments, is logged, and the item's last saved
        // list is used instead.
        try {
            saveData(view.getContext(), (ArrayList<File>) getArguments().getSerializable("files"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reads what was saved last for this item.
        ArrayList<File> files = loadData(view.getContext());

        // These defaults survive only when reading the arguments throws; a bundle that lacks a key
        // gives null instead.
        String identifier = "unknown";
        String dateUploadKey = "NA";

        try {
            identifier = getArguments().getString("identifier");
            dateUploadKey = getArguments().getString("upload_date_key");
        } catch (Exception e) {
            e.printStackTrace();
        }


        RecyclerView recyclerView = view.findViewById(R.id.fragment_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // A null identifier leaves the list without an adapter, so nothing is shown.
        if (identifier != null)
            recyclerView.setAdapter(new InternetArchiveAdapter(Objects.requireNonNull(getContext()), files, identifier, dateUploadKey, "NA"));

        return view;
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk later, so loadData
     * called right after already sees the new list.
     */
    private void saveData(Context context, ArrayList<File> files) {
        // A null list leaves the stored copy as it is.
        if (files != null) {
            Gson gson = new Gson();
            String jsonFiles = gson.toJson(files);
            Log.d("TAG", "jsonFiles = " + jsonFiles);

            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(prefKey(), jsonFiles);
            editor.apply();
        }
        // "files" is removed even when it was null, so later views of this fragment only load.
        if (getArguments() != null) {
            getArguments().remove("files");
        }
    }

    private ArrayList<File> loadData(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        String jsonFiles = sharedPreferences.getString(prefKey(), "");
        // The anonymous TypeToken subclass keeps the generic type List<File>, so Gson builds File
        // objects rather than maps.
        Type type = new TypeToken<List<File>>() {
        }.getType();
        List<File> list = new Gson().fromJson(jsonFiles, type);
        // Nothing saved yet: Gson yields null for an empty string
        if (list == null) {
            return new ArrayList<>();
        }
        return new ArrayList<>(list);
    }

    /**
     * One saved list per item, keyed by the identifier from the arguments.
     */
    private String prefKey() {
        // An identifier of "abc" gives the key "fragment_media_shared_prefabc". Without arguments
        // the key is the bare prefix, and a bundle without the identifier appends "null".
        return "fragment_media_shared_pref" + (getArguments() == null ? "" : getArguments().getString("identifier"));
    }

    public static FragmentMedia newInstance(InternetArchiveDetails details) {
        FragmentMedia fragment = new FragmentMedia();
        Bundle bundle = new Bundle();
        // The "identifier" key is also what prefKey reads, so it selects the stored list.
        bundle.putSerializable("files", details.getFiles());
        bundle.putString("identifier", details.getIdentifier());
        bundle.putString("upload_date_key", details.getUploadDate());
        fragment.setArguments(bundle);
        return fragment;
    }
}
