/*
 * Shows the chapter files of one audio book as a vertical list and passes a tapped position to the
 * hosting activity for playback. The file list arrives once in the fragment arguments, is saved as
 * JSON in the default shared preferences under the item's identifier, and is then read back from
 * there on every onCreateView, so a recreated view still gets its list. onAttach casts the
 * activity to AudioPlayCallback, which recyclerViewListClicked later calls. onCreateView must fill
 * mFiles before onViewCreated builds the adapter from it.
 */
package tk.norroria.openresources.BookDetails.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import tk.norroria.openresources.BookDetails.dataStructure.AudioBookFile;
import tk.norroria.openresources.BookDetails.recyclerView.AudioBookPlayerAdapter;
import tk.norroria.openresources.R;

public class AudioBookPlayerContentFragment extends Fragment implements AudioBookPlayerAdapter.RecyclerViewClickListener {

    private RecyclerView recyclerView;
    ArrayList<AudioBookFile> mFiles;

    private static final String LOG_TAG = AudioBookPlayerContentFragment.class.getSimpleName();
    AudioPlayCallback audioPlayCallback;
    /**
     * Position last sent for playback. It starts at -1 so that the first tap on any row is
     * forwarded, while a repeated tap on the same row is ignored.
     */
    private int index = -1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_audio_player_content, container, false);
        try {
            // The list in the arguments is written to preferences under the item's identifier, then
            // removed. A later onCreateView finds no argument and reads the item's stored copy
            // instead. Missing arguments or a failed cast are only logged.
            saveData(view.getContext(), (ArrayList<AudioBookFile>) getArguments().getSerializable("a_book_content_array_key"));
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // apply() updates the in-memory preferences at once, so this read already sees the list
        // that saveData has just stored.
        mFiles = loadData(view.getContext());

        recyclerView = view.findViewById(R.id.fragment_audio_player_content_recyclerView);
        LinearLayoutManager llm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(llm);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // mFiles is never null here, because loadData returns an empty list when nothing is
        // stored.
        recyclerView.setAdapter(new AudioBookPlayerAdapter(mFiles, getContext(), this));
    }

    private void saveData(Context context, ArrayList<AudioBookFile> mFiles) {

        if (mFiles != null) {
            Gson gson = new Gson();
            String jsonFiles = gson.toJson(mFiles);
            Log.d("TAG", "jsonFiles = " + jsonFiles);

            SharedPreferences preferences =
                    PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            SharedPreferences.Editor editor = preferences.edit();
            // The key is the fixed prefix followed by the identifier argument, so each item has
            // its own entry. loadData must build exactly the same key.
            editor.putString("fragment_audio_book_player_content_shared_pref_key" + getArguments().getString("identifier"), jsonFiles);
            editor.apply();
        }
        // With the list removed, getSerializable returns null on later calls, so saveData writes
        // nothing and only the stored copy is loaded.
        if(getArguments()!=null)
            getArguments().remove("a_book_content_array_key");
    }

    private ArrayList<AudioBookFile> loadData(Context context) {

        SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        Gson gson = new Gson();
        String jsonFiles = preferences.getString("fragment_audio_book_player_content_shared_pref_key" + getArguments().getString("identifier"), "");
        Type type = new TypeToken<List<AudioBookFile>>(){}.getType();
        // When the key is absent, the default empty string is passed to Gson, which returns null
        // rather than an empty list.
        List<AudioBookFile> lst= gson.fromJson(jsonFiles, type);
        // Nothing stored yet
        if (lst == null)
            return new ArrayList<>();
        // The list is copied into an ArrayList because Gson's declared type only guarantees a
        // List.
        return new ArrayList<>(lst);
    }

    /**
     * Puts the identifier and the file list in the arguments. onCreateView reads the list, and
     * both preference methods read the identifier.
     */
    public static AudioBookPlayerContentFragment newInstance(String mIdentifier, ArrayList<AudioBookFile> mFiles) {
        AudioBookPlayerContentFragment fragment = new AudioBookPlayerContentFragment();
        Bundle args = new Bundle();
        args.putString("identifier", mIdentifier);
        args.putSerializable("a_book_content_array_key", mFiles);
        fragment.setArguments(args);
        return fragment;
    }

    public interface AudioPlayCallback{
        void playRequest(int index);
    }

    @Override
    public void recyclerViewListClicked(View v, final int position) {

            // A tap is forwarded only when its position differs from the last one sent.
            if(index!=position){
                index = position;
                // getActivity() must be non-null here. The play request and the toast are posted
                // to the activity's UI thread.
                Objects.requireNonNull(getActivity()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        audioPlayCallback.playRequest(position);
                        Toast.makeText(v.getContext(), "End", Toast.LENGTH_SHORT).show();
                    }
                });
            }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host activity that does not implement AudioPlayCallback fails here, on attach,
            // with a generic message instead of failing later on a tap.
            audioPlayCallback = (AudioPlayCallback) getActivity();
        }
        catch (ClassCastException ex){
            throw new ClassCastException("Error in retrieving data. Please try again");
        }
    }
}
