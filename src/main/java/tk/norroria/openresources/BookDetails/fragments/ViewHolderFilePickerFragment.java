/*
 * Holds one file-picker row and looks up its name TextView once, when the holder is created, so
 * binding can reuse it.
 */
package tk.norroria.openresources.BookDetails.fragments;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.R;

public class ViewHolderFilePickerFragment extends RecyclerView.ViewHolder{
    public TextView name;
    public ViewHolderFilePickerFragment(View v){
        super(v);
        name = v.findViewById(R.id.fragment_file_picker_recyclerView_item);
    }
}
