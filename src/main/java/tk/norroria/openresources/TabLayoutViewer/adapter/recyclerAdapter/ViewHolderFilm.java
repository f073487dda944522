/*
 * Holds the views of one film card and gives the card a context menu with share and download
 * entries. The adapter fills these views and the isBookMarked flag on each bind. The hosting
 * fragment handles the chosen entry in onContextItemSelected, using the position the adapter
 * stored on long-press.
 */
package tk.norroria.openresources.TabLayoutViewer.adapter.recyclerAdapter;

import android.view.ContextMenu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.R;

public class ViewHolderFilm extends RecyclerView.ViewHolder implements View.OnCreateContextMenuListener {

    public ImageView mHeader;
    public TextView mTitle;
    public TextView mDownloads;
    public TextView mAge;
    public CardView mCardLayout;
    public ImageView mBookMark;
    /**
     * Mirrors the stored bookmark state of the row now bound; the adapter sets it on every bind
     * and flips it on each icon tap.
     */
    public boolean isBookMarked=false;

    public ViewHolderFilm(@NonNull View itemView) {
        super(itemView);

        mHeader=itemView.findViewById(R.id.cardView_header_image);
        mTitle=itemView.findViewById(R.id.cardView_Title);

        mDownloads=itemView.findViewById(R.id.cardView_downloads);
        mAge=itemView.findViewById(R.id.cardView_age);
        mCardLayout=itemView.findViewById(R.id.cardView_Film_Item);


        mBookMark=itemView.findViewById(R.id.cardView_bookmark);

        // The menu is attached to the card itself, so a long-press on the card opens it after the
        // adapter's long-click listener returns false.
        mCardLayout.setOnCreateContextMenuListener(this);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
       // Both items use group 0 and order 0, so they appear in the order they are added: share
       // first, then download.
       menu.setHeaderTitle("└(^o^ )Ｘ( ^o^)┘  ~(˘▾˘~)");
       menu.add(0,R.id.action_context_share,0,R.string.menu_context_share);
       menu.add(0,R.id.action_context_download,0,R.string.menu_context_download);
    }
}
