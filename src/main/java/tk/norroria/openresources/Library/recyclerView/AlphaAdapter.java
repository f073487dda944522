/*
 * Shows one tile per string in the letter list, each drawn as a rectangle with the text over the
 * accent colour, and reports taps to a listener. The adapter reads the list it was given and never
 * copies it, so changes the caller makes to that list show up only after the caller notifies the
 * adapter.
 */
package tk.norroria.openresources.Library.recyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;

import java.util.ArrayList;

import tk.norroria.openresources.R;

public class AlphaAdapter extends RecyclerView.Adapter<ViewHolderAlpha>{

    private ArrayList<String> mAlpha;
    private Context mContext;
    /**
     * Static, so every AlphaAdapter shares one listener, and constructing a new adapter replaces
     * the listener for all existing ones.
     */
    private static AlphaItemClickListener itemClickListener;

    public AlphaAdapter(Context mContext, ArrayList<String> mAlpha,AlphaItemClickListener itemClickListener) {
        this.mAlpha = mAlpha;
        this.mContext=mContext;
        AlphaAdapter.itemClickListener = itemClickListener;
    }

    @NonNull
    @Override
    public ViewHolderAlpha onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_libraries_recyclerview_alpha_item,parent,false);
        return new ViewHolderAlpha(view);

    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolderAlpha holder, final int position) {

        // The text drawable is rebuilt on every bind from the string at this position and the
        // accent colour, so recycled holders never keep an old letter.
        TextDrawable drawable=TextDrawable.builder().buildRect(mAlpha.get(position),mContext.getResources().getColor(R.color.colorAccent));
        holder.image.setImageDrawable(drawable);

        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The letter is looked up by the holder's current adapter position, while the
                // second argument is the position captured when the row was bound.
                itemClickListener.OnAlphaItemClick(mAlpha.get(holder.getAdapterPosition()),position);

            }
        });
    }

    @Override
    public int getItemCount() {
        return mAlpha.size();
    }


    /**
     * Implemented by the screen that owns the letter list, which gets the tapped string and its
     * position.
     */
    public interface AlphaItemClickListener
    {
        void OnAlphaItemClick(String alpha,int position);
    }


}
