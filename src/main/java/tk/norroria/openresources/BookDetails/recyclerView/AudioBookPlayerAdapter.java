/*
 * Shows a list of audio book files, each row with a title and a play length, and passes row taps
 * to a listener supplied by the caller. onCreateViewHolder inflates one row layout.
 * onBindViewHolder fills the row from the shared list and wires the tap. The private helpers turn
 * a length in seconds into a clock string.
 */
package tk.norroria.openresources.BookDetails.recyclerView;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import tk.norroria.openresources.BookDetails.dataStructure.AudioBookFile;
import tk.norroria.openresources.R;

public class AudioBookPlayerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private ArrayList<AudioBookFile> mFiles;
    /**
     * Each adapter reports taps to its own listener.
     */
    private RecyclerViewClickListener itemListener;

    /**
     * The list is kept by reference, so binding and getItemCount see later changes the caller
     * makes to it.
     */
    public AudioBookPlayerAdapter(ArrayList<AudioBookFile> mFiles, Context mContext, RecyclerViewClickListener listener){
        this.mFiles = mFiles;
        this.mContext = mContext;
        itemListener = listener;
    }

    public interface RecyclerViewClickListener{
        //Method in interface is public so we don't have to manually provide it
        void recyclerViewListClicked(View v, int position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_audio_book_item, parent, false);
        return new ViewHolderAudioContentItem(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolderAudioContentItem mHolder = (ViewHolderAudioContentItem)holder;

        AudioBookFile file = mFiles.get(position);

        mHolder.title.setText(file.getTitle());
        mHolder.time.setText(getFormattedAudioLength(file.getLength()));
        mHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not captured at bind time, so it
                // stays correct after items move without a rebind.
                itemListener.recyclerViewListClicked(v, mHolder.getAdapterPosition());
            }
        });
    }

    /**
     * Only a string containing a dot is parsed as a number of seconds; any other string is shown
     * unchanged.
     */
    private String getFormattedAudioLength(String actualLength){
        if(actualLength.contains(".")){
            return calculateTime(actualLength);
        }else{
            return actualLength;
        }
    }

    /**
     * Drops the fraction, then splits the seconds into fields. For example, 3725.4 gives 3725 s,
     * which is 1 hour, 62 - 60 = 2 minutes and 3725 - 62*60 = 5 seconds, so "01:02:05". 125.0 has
     * no hours and gives "02:05". Hours are counted within a day, so 90000 s shows hour 01.
     */
    private String calculateTime(String actualLength){
        String time;

        long seconds = Double.valueOf(Double.parseDouble(actualLength)).longValue();

        int day = (int)TimeUnit.SECONDS.toDays(seconds);
        String hours = String.valueOf(TimeUnit.SECONDS.toHours(seconds) - (day * 24));
        String minute = String.valueOf(TimeUnit.SECONDS.toMinutes(seconds) - (TimeUnit.SECONDS.toHours(seconds)*60));
        String second = String.valueOf(TimeUnit.SECONDS.toSeconds(seconds) - (TimeUnit.SECONDS.toMinutes(seconds)*60));

        if(Integer.parseInt(hours) != 0){
            time = getTimeValueFormat(hours)+":"+getTimeValueFormat(minute)+":"+getTimeValueFormat(second);
        }else{
            time = getTimeValueFormat(minute)+":"+getTimeValueFormat(second);
        }
        return time;
    }

    /**
     * Pads a one-character field to two characters: "5" becomes "05", and "12" is kept as it is.
     */
    private String getTimeValueFormat(String time){
        if(time.length() == 1){
            return "0"+time;
        }else{
            return time;
        }
    }

    @Override
    public int getItemCount() {
        return mFiles.size();
    }


}
