/*
 * Shows the main-screen cards: each row is inflated from one layout and given an icon and label. A
 * tap opens a screen picked by a type code that UI_Utility.getResourceType works out from the
 * card's label. The list passed to the constructor is kept by reference, so getItemCount and
 * onBindViewHolder read it directly, and changes to it appear only after the adapter is notified.
 */
package tk.norroria.openresources.main.recyclerViewAdapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tk.norroria.openresources.Library.LibrariesActivity;
import tk.norroria.openresources.News.NewsActivity;
import tk.norroria.openresources.R;
import tk.norroria.openresources.TabLayoutViewer.TabLayoutActivity;
import tk.norroria.openresources.main.UI_Utility;
import tk.norroria.openresources.main.dataStructure.UiCardItem;

public class uiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Used for the UI_Utility lookups and, inside the click listeners, to start activities and
     * show toasts.
     */
    private Context mContext;
    private ArrayList<UiCardItem> mData;

    public uiAdapter(Context context, ArrayList<UiCardItem> uiCardItems) {
        mContext = context;
        mData = uiCardItems;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false applies the parent's layout params while leaving
        // RecyclerView to add the view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_view_container_item, parent, false);
        return new ViewHolderMainScreen(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {


        // This cast works only because onCreateViewHolder returns nothing but
        // ViewHolderMainScreen; adding another view type would need a type check here.
        ViewHolderMainScreen viewHolder = (ViewHolderMainScreen) holder;
        final UiCardItem mCurrentItem = mData.get(position);
        // Index 0 is used as the icon's drawable resource id and index 2 as the type code for the
        // click switch; index 1 is not read here.
        final int[] arrayResourceType = UI_Utility.getResourceType(mContext, mCurrentItem.getLabel());

        viewHolder.mItemIcon.setImageResource(arrayResourceType[0]);
        final String label = mCurrentItem.getLabel();
        viewHolder.mItemLabel.setText(label);


        // The listener is replaced on every bind, so a recycled holder opens the screen for the
        // item it currently shows, using the label and type captured in this bind.
        viewHolder.mLinearLayout.setOnClickListener(v -> {

            // index 2 holds the kind of screen the card opens
            switch (arrayResourceType[2]) {
                // Any other type, TYPE_TV_QUOTES and TYPE_UNKNOWN included, falls to the default
                // toast.
                case UI_Utility.TYPE_TV_NEWS:
                    Intent intent = new Intent(mContext, NewsActivity.class);
                    mContext.startActivity(intent);
                    break;

                case UI_Utility.TYPE_TV_MOVIES:
                    // TabLayoutActivity also serves the four book kinds; only the intent_type
                    // string differs between these cases.
                    Intent intent1 = new Intent(mContext, TabLayoutActivity.class);
                    intent1.putExtra("intent_type", "intent_type_movies");
                    mContext.startActivity(intent1);
                    break;

                case UI_Utility.TYPE_LIBRARY:
                    Intent intent2 = new Intent(mContext, LibrariesActivity.class);
                    intent2.putExtra("LIBRARY_TITLE", mCurrentItem.getLabel());
                    // The collection is found from the label, so the label both titles the screen
                    // and selects its content.
                    intent2.putExtra("LIBRARY_COLLECTION", UI_Utility.getCollection(mContext, mCurrentItem.getLabel()));
                    intent2.putExtra("REQUEST_TYPE", "LIBRARY_INTENT");
                    mContext.startActivity(intent2);
                    break;

                // Same extras as TYPE_LIBRARY; only REQUEST_TYPE differs.
                case UI_Utility.TYPE_RADIO:
                    Intent intent3 = new Intent(mContext, LibrariesActivity.class);
                    intent3.putExtra("LIBRARY_TITLE", mCurrentItem.getLabel());
                    intent3.putExtra("LIBRARY_COLLECTION", UI_Utility.getCollection(mContext, mCurrentItem.getLabel()));
                    intent3.putExtra("REQUEST_TYPE", "RADIO_INTENT");
                    mContext.startActivity(intent3);
                    break;

                case UI_Utility.TYPE_BOOK_E_BOOk:
                    Intent intent5 = new Intent(mContext, TabLayoutActivity.class);
                    intent5.putExtra("intent_type", "intent_type_book_e_book");
                    mContext.startActivity(intent5);
                    break;
                case UI_Utility.TYPE_BOOK_AUDIO:
                    Intent intent6 = new Intent(mContext, TabLayoutActivity.class);
                    intent6.putExtra("intent_type", "intent_type_book_audio");
                    mContext.startActivity(intent6);
                    break;
                case UI_Utility.TYPE_BOOK_MAGAZINE:
                    Intent intent7 = new Intent(mContext, TabLayoutActivity.class);
                    // Magazines and comics send the m_book and c_book values; the receiving
                    // activity must match these exact strings.
                    intent7.putExtra("intent_type", "intent_type_book_m_book");
                    mContext.startActivity(intent7);
                    break;
                case UI_Utility.TYPE_BOOK_COMICS:
                    Intent intent8 = new Intent(mContext, TabLayoutActivity.class);
                    intent8.putExtra("intent_type", "intent_type_book_c_book");
                    mContext.startActivity(intent8);
                    break;
                default:
                    Toast.makeText(mContext, "card Clicked", Toast.LENGTH_SHORT).show();
                    break;
            }

        });
    }

    @Override
    public int getItemCount() {
        // The count follows the list size, so an empty list shows no cards.
        return mData.size();
    }

}
