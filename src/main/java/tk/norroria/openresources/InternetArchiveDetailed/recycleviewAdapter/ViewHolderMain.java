/*
 * Holds the views of one item card in a RecyclerView: the image and icon, title, uploader and age,
 * plus the download, rating and review icons with their counts. The fields are public so adapter
 * code outside the class can fill them, and the constructor resolves each one by id from the
 * inflated row only once.
 */
package tk.norroria.openresources.InternetArchiveDetailed.recycleviewAdapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import tk.norroria.openresources.R;

//Create ViewHolder ClassImpl
public class ViewHolderMain extends RecyclerView.ViewHolder {
    /**
     * Not set by the constructor, so it stays null until the code using the holder assigns it; it
     * is public and mutable, so each reuse of the holder for another item can replace it.
     */
    public String ITEM_IDENTIFIER;
    public ImageView mItemImage, mItemIcon,
            mItemDownloadIcon, mItemRatingsIcon, mItemReviewsIcon;
    public TextView mItemTitle, mItemUploader,
            mItemAge, mItemDownloadCount, mItemRatingsCount, mItemReviewsCount;
    public CardView mCardView;

    public ViewHolderMain(View itemView) {
        super(itemView);

        // get references from the individual View elements
        mItemImage = itemView.findViewById(R.id.recyclerView_Item_Image);
        mItemTitle = itemView.findViewById(R.id.recyclerView_Item_Title);
        mItemUploader = itemView.findViewById(R.id.recyclerView_Item_uploader);
        mItemIcon = itemView.findViewById(R.id.recyclerView_Item_Icon);
        mItemDownloadIcon = itemView.findViewById(R.id.recyclerView_Item_Download_Icon);
        mItemDownloadCount = itemView.findViewById(R.id.recyclerView_Item_Download_Count);
        mItemRatingsIcon = itemView.findViewById(R.id.recyclerView_Item_Ratings_Icon);
        mItemRatingsCount = itemView.findViewById(R.id.recyclerView_Item_Ratings_Count);
        mItemReviewsIcon = itemView.findViewById(R.id.recyclerView_Item_Reviews_Icon);
        mItemReviewsCount = itemView.findViewById(R.id.recyclerView_Item_Reviews_Count);
        mCardView = itemView.findViewById(R.id.recyclerView_Item);
        mItemAge = itemView.findViewById(R.id.recyclerView_Item_Age);
    }

}
