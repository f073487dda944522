/*
 * Shows a list of file names in a framework DialogFragment and reports the chosen one to the
 * hosting activity. newInstance packs the list and the currently selected index into the
 * arguments; onCreateView reads them, builds a FilePickerAdapter with this dialog as its click
 * listener and scrolls to that index. A tap sends the file name and its position, while the cancel
 * button sends null and 0; both paths then dismiss the dialog.
 */
package tk.norroria.openresources.BookDetails.fragments;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tk.norroria.openresources.BookDetails.recyclerView.FilePickerAdapter;
import tk.norroria.openresources.R;

public class FilePickerDialogFragment extends DialogFragment implements FilePickerAdapter.RecyclerViewClickListener {
    /**
     * Stays null until onCreateView finds arguments.
     */
    private ArrayList<String> data;
    /**
     * Remains 0 when no arguments were given.
     */
    private int previousPosition = 0;

    /**
     * Implemented by the hosting activity; a null name means the user cancelled.
     */
    public interface FilePickerListener {
        void onFinishPickingFile(String name, int previousPosition);
    }

    @Override
    public void recyclerViewListClicked(View v, int position) {
        // position indexes into data and becomes the previousPosition reported back, so the next
        // dialog can open at it.
        SendFileName(data.get(position), position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        final View v = inflater.inflate(R.layout.fragment_file_picker_dialog, container, false);
        RecyclerView recyclerView = v.findViewById(R.id.fragment_file_picker_recyclerView);
        (v.findViewById(R.id.fragmentDialog_cancel_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendFileName(null, 0);
            }
        });
        //Get the array of files from arguments
        Bundle bundle = getArguments();
        // Without arguments, as when newInstance got a null list, the list gets no adapter and
        // only the cancel button works.
        if (bundle != null) {
            data = bundle.getStringArrayList("book_file_picker_array");
            previousPosition = bundle.getInt("book_file_picker_array_position");
            recyclerView.setLayoutManager(new LinearLayoutManager(v.getContext()));
            FilePickerAdapter filePickerAdapter = new FilePickerAdapter(v.getContext(), data, this);
            recyclerView.setAdapter(filePickerAdapter);
            // Scrolls so the previously chosen file is in view when the dialog opens.
            recyclerView.getLayoutManager().scrollToPosition(previousPosition);
        }
        return v;
    }

    private void SendFileName(String name, int previousPosition) {
        // The cast throws ClassCastException if the activity does not implement
        // FilePickerListener; null only means the dialog is detached.
        FilePickerListener listener = (FilePickerListener) getActivity();
        if (listener != null) {
            listener.onFinishPickingFile(name, previousPosition);
        }
        dismiss();
    }

    /*
     * The method provides a static way to get a new instance of the fragment, it pass over the book file picker array to show on recyclerView
     * @param fileName The file String arraylist which shall be displayed on recyclerView.
     * @param position The index of selected file.
     */
    public static FilePickerDialogFragment newInstance(ArrayList<String> fileName, int position) {
        FilePickerDialogFragment f = new FilePickerDialogFragment();
        // A null list leaves the fragment without arguments, so the position is dropped too.
        if (fileName != null) {
            Bundle bundle = new Bundle();
            bundle.putStringArrayList("book_file_picker_array", fileName);
            bundle.putInt("book_file_picker_array_position", position);
            f.setArguments(bundle);
        }
        return f;
    }
}
