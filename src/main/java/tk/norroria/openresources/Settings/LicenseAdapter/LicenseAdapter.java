/*
 * Binds a list of Credits to RecyclerView rows that show each credit's name, and opens a
 * LicenseDetailsFragment dialog for a row when it is tapped. Rows are inflated from
 * layout_license_item and held by LicenseViewHolder. Each click first removes any dialog already
 * shown under the tag "fragment_license", then shows the new one, so at most one license dialog is
 * added by this adapter at a time. The Context passed in must be an Activity, because the click
 * path casts it to get the FragmentManager.
 */
package tk.norroria.openresources.Settings.LicenseAdapter;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import tk.norroria.openresources.R;
import tk.norroria.openresources.Settings.LicenseDetailsFragment;
import tk.norroria.openresources.Settings.dataStructure.Credits;

public class LicenseAdapter extends RecyclerView.Adapter<LicenseViewHolder> {
    private Context mContext;
    private ArrayList<Credits> mLicenses;

    /**
     * Keeps the given list by reference, so getItemCount and binding always read the caller's
     * current list.
     */
    public LicenseAdapter(Context context, ArrayList<Credits> creditsArrayList){
        mContext=context;
        mLicenses=creditsArrayList;
    }

    @Override
    public LicenseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater=LayoutInflater.from(parent.getContext());
        View view=inflater.inflate(R.layout.layout_license_item,parent,false);
        return new LicenseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final LicenseViewHolder holder,  int position) {
        holder.name.setText(mLicenses.get(position).getName());
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the holder's position when the click happens, not the bound position, so
                // the dialog matches what the row shows now even if items moved after binding.
                ShowLicenseDetailsInDialog(mLicenses.get(holder.getAdapterPosition()));
            }
        });
    }

    private void ShowLicenseDetailsInDialog(Credits credits){
        //Replaces any license dialog already shown with a new one
        FragmentManager fm=((Activity)mContext).getFragmentManager();
        Fragment fragment=fm.findFragmentByTag("fragment_license");
        if(fragment!=null){
            fm.beginTransaction().remove(fragment).commit();
        }
        LicenseDetailsFragment.getInstance(credits).show(fm,"fragment_license");
    }

    @Override
    public int getItemCount() {
        return mLicenses.size();
    }

}
