/*
 * Holds the state of one collapsible heading row: text of the form label plus count, a chevron
 * icon, and a callback that reloads content on collapse. The constructor formats the text and
 * registers the instance as the count listener for its heading. A later count change therefore
 * rewrites the displayed text. A binder must set headingTxt and toggleIcon before onResolved,
 * onExpand, onCollapse or a count change runs.
 */
package tk.norroria.openresources.ItemsManagement.ItemStorageUtility;

import android.content.Context;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import tk.norroria.openresources.R;

public class ItemHeadingView implements CommunicationBetweenParentAndHeading.OnCustomItemCountChangeListener {

    Context mContext;
    int mParentPosition;
    String mHeading;

    private RefreshItemsListInContentView refreshItemsListInContentView;

    TextView headingTxt;
    ImageView toggleIcon;

    LinearLayout toggleView;

    public ItemHeadingView(Context mContext, String heading, int itemCount, RefreshItemsListInContentView refreshItemsListInContentView){
        this.mContext = mContext;
        // For example "Books" with 3 items becomes "Books (3) ".
        this.mHeading = ItemStorageUtility.getFormattedHeading(heading, itemCount);
        this.refreshItemsListInContentView = refreshItemsListInContentView;

        // Registration is keyed by the raw heading ("Books"), not by the formatted text.
        CommunicationBetweenParentAndHeading.getInstance(heading).setListener(this);
    }

    public void onResolved(){
        toggleIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_chevron_down));
        headingTxt.setText(mHeading);
    }

    public void onExpand(){
        toggleIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_chevron_up));
    }

    public void onCollapse(){
        toggleIcon.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_chevron_down));
        refreshItemsListInContentView.OnCollapseReLoadContent();
    }


        private void ItemCountStatusFromParent(int newItemNumber){
        // The label is recovered from the shown text by taking the part before the first space.
        // For example "Books (3) " becomes "Books", and a count of 5 gives "Books (5) ". A label
        // with a space, such as "My Books", comes back as "My".
        String labelText = headingTxt.getText().toString().split(" ")[0];
        headingTxt.setText(ItemStorageUtility.getFormattedHeading(labelText, newItemNumber));
    }



    @Override
    public void ItemCountChanged(int itemCount) {
        ItemCountStatusFromParent(itemCount);
    }

    public interface RefreshItemsListInContentView{
        void OnCollapseReLoadContent();
    }

}
