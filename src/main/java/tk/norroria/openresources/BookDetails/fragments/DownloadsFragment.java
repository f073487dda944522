/*
 * Shows the downloadable files of one item as a list. A factory puts the file list, the item
 * identifier and a type in the arguments. The first onCreateView moves the list out of the
 * arguments into the default shared preferences as JSON, under a key made of a per-type prefix and
 * the identifier. loadData then reads that JSON back, and a BooksAdapter matching the type is
 * bound to the list. On a later recreation the arguments no longer hold the list, so saveData is
 * skipped and the stored JSON is used. The type string is mapped to a number by the same switch in
 * three places; "abook", "cbook" and "ebook" are handled.
 */
package tk.norroria.openresources.BookDetails.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import tk.norroria.openresources.BookDetails.dataStructure.AudioBookFile;
import tk.norroria.openresources.BookDetails.dataStructure.EBookLink;
import tk.norroria.openresources.BookDetails.recyclerView.BooksAdapter;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.File;
import tk.norroria.openresources.R;

public class DownloadsFragment extends Fragment {
    /**
     * The newInstance factories set it and also keep it in the arguments, from which onCreateView
     * takes it back when the system recreates the fragment with the empty constructor. If it is
     * null, the switch below throws, the catch absorbs that, and loadData shows a toast and
     * returns null.
     */
    private String type;


    public String getType() {
        return type;
    }

    /**
     * Used by the factories so the field is already set before the first onCreateView.
     */
    public void setType(String type) {
        this.type = type;
    }


    public DownloadsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_book_details_download, container, false);
        // A type set through setType takes precedence; the argument is only read when the field is
        // empty, as after a recreation.
        if (type == null && getArguments() != null)
            type = getArguments().getString("type");
        // Exceptions from the type switch and from saveData are printed and swallowed, so loadData
        // still runs.
        try {
            int type;
            switch (this.type) {
                case "abook":
                    type = 2;
                    break;
                case "cbook":
                    type = 1;
                    break;
                case "ebook":
                    type = 0;
                    break;
                default:
                    type = -1;
                    break;
            }
            Serializable object;
            // Each type reads its own argument key. After the first save that key is removed, so
            // later calls get null here and saveData does nothing, leaving the stored JSON in
            // place.
            switch (type) {
                case 2:
                    object = getArguments().getSerializable("a_book_file_array");
                    saveData(view.getContext(), object);
                    break;
                case 1:
                    object = getArguments().getSerializable("CM_files_book");
                    saveData(view.getContext(), object);
                    break;
                case 0:
                    object = getArguments().getSerializable("E_Book_files_book");
                    saveData(view.getContext(), object);
                    break;
                default:
                    break;
            }



        } catch (Exception e){
            e.printStackTrace();
        }
        // Runs after saveData so it reads what was just written; apply() updates the in-memory
        // preferences at once, even before the write reaches disk.
        Object bookFiles = loadData(view.getContext());

        // requireNonNull throws if there are no arguments; each factory sets them.
        String identifier = Objects.requireNonNull(getArguments()).getString("identifier");


        // Only the e-book factory stores a title, so the other types get "".
        String title = getArguments().getString("title") != null? getArguments().getString("title"):"";

        RecyclerView rV = view.findViewById(R.id.fragment_recyclerView);
        LinearLayoutManager LM = new LinearLayoutManager(getActivity());
        rV.setLayoutManager(LM);

        // bookFiles is null when loadData found no type, so the list is left without an adapter.
        if (bookFiles != null) {
            int type;
            switch (this.type) {
                case "abook":
                    type = 2;
                    break;
                case "cbook":
                    type = 1;
                    break;
                case "ebook":
                    type = 0;
                    break;
                default:
                    type = -1;
                    break;
            }
            switch (type) {
                case 2:
                    // The unchecked casts match the element type that loadData decoded for the
                    // same type number.
                    BooksAdapter BA = new BooksAdapter(getContext(), identifier, (ArrayList<AudioBookFile>) bookFiles, true, 1);
                    rV.setAdapter(BA);
                    break;
                case 1:
                    BooksAdapter BACM = new BooksAdapter(getContext(), identifier, (ArrayList<File>) bookFiles, true);
                    rV.setAdapter(BACM);
                    break;
                case 0:
                    BooksAdapter BAE = new BooksAdapter(getContext(), identifier, title, (ArrayList<EBookLink>) bookFiles);
                    rV.setAdapter(BAE);
                    break;
                default:
                    throw new IllegalArgumentException("Type argument missing");
            }
        }
        return view;
    }

    /**
     * Each factory sets the type both on the field and in the arguments, so it survives recreation
     * through the arguments.
     */
    public static DownloadsFragment newInstanceForEBook(ArrayList<EBookLink> eBookLinks, String identifier, String BookTitle){
        DownloadsFragment fragment = new DownloadsFragment();
        fragment.setType("ebook");
        Bundle args = new Bundle();
        args.putString("type", "ebook");
        args.putString("title", BookTitle);
        args.putString("identifier", identifier);
        // The list travels as a Serializable in the arguments until the first onCreateView moves
        // it into shared preferences.
        args.putSerializable("E_Book_files_book", eBookLinks);
        fragment.setArguments(args);
        return fragment;
    }

    public static DownloadsFragment newInstanceForCMBook (ArrayList<File> cmFiles, String identifier){
        DownloadsFragment fragment = new DownloadsFragment();
        fragment.setType("cbook");
        Bundle args = new Bundle();
        args.putString("type", "cbook");
        args.putSerializable("CM_files_book", cmFiles);
        args.putString("identifier", identifier);
        fragment.setArguments(args);
        return fragment;
    }

    public static DownloadsFragment newInstanceForAudioBook(ArrayList<AudioBookFile> audioBookFiles, String identifier){
        DownloadsFragment fragment = new DownloadsFragment();
        fragment.setType("abook");
        Bundle args = new Bundle();
        args.putString("type", "abook");
        args.putSerializable("a_book_file_array", audioBookFiles);
        args.putString("identifier", identifier);
        fragment.setArguments(args);
        return fragment;
    }


    // Stores the file list as JSON in the default shared preferences and drops it from the arguments
    private void saveData(Context context, Serializable files){


        // files is null once the list has been removed from the arguments, and nothing is written
        // then.
        if (files != null) {

            Gson mGson = new Gson();
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
            SharedPreferences.Editor editor = sharedPreferences.edit();
            int type;
            switch (this.type) {
                case "abook":
                    type = 2;
                    break;
                case "cbook":
                    type = 1;
                    break;
                case "ebook":
                    type = 0;
                    break;
                default:
                    type = -1;
                    break;
            }
            // Example: type "cbook" with identifier "abc" writes the JSON under
            // "fragment_cm_books_shared_pref_keyabc".
            switch (type) {
                case 2:
                    // There is one key per type and item, so showing another item of the same
                    // type leaves this list in place.
                    editor.putString("fragment_audio_books_shared_pref_key" + getArguments().getString("identifier"),mGson.toJson((ArrayList<AudioBookFile>) files));
                    // apply() writes to disk in the background.
                    editor.apply();
                    // Removing the list keeps it out of the arguments, which are saved with the
                    // fragment's state; from now on the preferences hold the only copy.
                    if (getArguments()!=null)
                    getArguments().remove("a_book_file_array");
                    break;
                case 1:
                    editor.putString("fragment_cm_books_shared_pref_key" + getArguments().getString("identifier"),mGson.toJson((ArrayList<File>) files));
                    editor.apply();
                    if (getArguments()!=null)
                    getArguments().remove("CM_files_book");
                    break;
                case 0:
                    editor.putString("fragment_e_books_shared_pref_key" + getArguments().getString("identifier"),mGson.toJson((ArrayList<EBookLink>) files));
                    editor.apply();
                    if (getArguments()!=null)
                    getArguments().remove("E_Book_files_book");
                    break;
                default:
                    // An unknown type throws here, and the catch in onCreateView absorbs it.
                    throw new IllegalArgumentException("Type argument missing");
            }

        }
    }

    /**
     * Reads the JSON stored by saveData for this type and identifier, decodes it with Gson and
     * returns it as a new ArrayList whose element type matches the type.
     */
    private Object loadData(Context context){
        Type fileType;
        String json;
        List listFileList;
        // The application context is used, the same one saveData writes through.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        Gson mGson = new Gson();
        // Without a type the stored key cannot be built, so a toast is shown and null is returned.
        if (type!=null){
            int type;
            switch (this.type) {
                case "abook":
                    type = 2;
                    break;
                case "cbook":
                    type = 1;
                    break;
                case "ebook":
                    type = 0;
                    break;
                default:
                    type = -1;
                    break;
            }
            switch (type){
                case 2:
                    // The anonymous TypeToken subclass keeps the generic element type, which
                    // erasure would otherwise lose, so Gson builds AudioBookFile objects rather
                    // than generic maps.
                    fileType = new TypeToken<List<AudioBookFile>>() {
                    }.getType();
                    // The default "" is returned when nothing is stored under this identifier.
                    json = sharedPreferences.getString("fragment_audio_books_shared_pref_key" + getArguments().getString("identifier"), "");

                    listFileList = mGson.fromJson(json, fileType);
                    return new ArrayList<>((List<AudioBookFile>) listFileList);
                case 1:
                    // Fully qualified, but the same File class that is imported above.
                    fileType = new TypeToken<List<tk.norroria.openresources.InternetArchiveDetailed.DataStructure.File>>(){}.getType();
                    json = sharedPreferences.getString("fragment_cm_books_shared_pref_key" + getArguments().getString("identifier"), "");

                    listFileList = mGson.fromJson(json, fileType);
                    return new ArrayList<>((List<File>)listFileList);
                case 0:
                    fileType = new TypeToken<List<EBookLink>>() {
                    }.getType();
                    json = sharedPreferences.getString("fragment_e_books_shared_pref_key" + getArguments().getString("identifier"), "");

                    listFileList = mGson.fromJson(json, fileType);
                    return new ArrayList<>((List<EBookLink>)listFileList);
                // An unknown type falls through to the null return below.
                default:
                    break;
            }

            return null;
        }else {
            Toast.makeText(context,"Internal Error",Toast.LENGTH_SHORT).show();
        }
        return null;
    }
}
