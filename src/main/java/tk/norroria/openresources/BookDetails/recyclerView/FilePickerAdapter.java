/*
 * Lists plain strings, one text row each. A tap on a row's text goes to the listener given at
 * construction, together with the row's current position. The list is used by reference, so
 * changes the caller makes show once the adapter is notified.
 */
package tk.norroria.openresources.BookDetails.recyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tk.norroria.openresources.BookDetails.fragments.ViewHolderFilePickerFragment;
import tk.norroria.openresources.R;

public class FilePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<String> mFiles;
    /**
     * Each adapter reports taps to its own listener.
     */
    private RecyclerViewClickListener itemListener;



    public FilePickerAdapter(Context context, ArrayList<String> files, RecyclerViewClickListener listener){
        mContext = context;
        mFiles = files;
        itemListener = listener;
    }


    /**
     * This is a separate type from AudioBookPlayerAdapter's listener of the same shape, so a class
     * must implement each one it wants to receive.
     */
    public interface RecyclerViewClickListener{
        //Method in interface is public so we don't have to manually provide it
        void recyclerViewListClicked(View v, int position);
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_file_picker_dialog_recyclerview_item,parent,false);
        return new ViewHolderFilePickerFragment(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        ViewHolderFilePickerFragment mHolder = (ViewHolderFilePickerFragment)holder;
        mHolder.name.setText(mFiles.get(position));
        mHolder.name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition is read at tap time, so the reported index follows the list
                // even if rows have moved since binding.
                itemListener.recyclerViewListClicked(v,mHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        return mFiles.size();
    }


}
