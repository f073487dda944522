/*
 * Shows a dialog for the news notification job: an interval spinner fed by
 * NewsUtil.getIntervalList and a radio group choosing the network type. onViewCreated restores the
 * saved spinner and radio positions. The update button saves those positions and passes a
 * SettingsPacket to the host through SettingsDialogListener; cancel passes null.
 */
package tk.norroria.openresources.News.fragment;

import android.app.job.JobInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.List;

import tk.norroria.openresources.News.NewsUtil;
import tk.norroria.openresources.News.dataStructure.SettingsPacket;
import tk.norroria.openresources.R;

public class SettingsFragment extends DialogFragment {
    private MaterialSpinner mIntervalSpinner;
    private List<String> mIntervalList = NewsUtil.getIntervalList();
    private RadioGroup networkOptions;
    private Button mUpdateBtn, mCancelButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View inflate = inflater.inflate(R.layout.fragment_news_settings, container, false);

        networkOptions = inflate.findViewById(R.id.networkOptions);

        mUpdateBtn = inflate.findViewById(R.id.fragment_news_modify_btn);
        mCancelButton = inflate.findViewById(R.id.fragment_news_cancel_btn);

        mIntervalSpinner = inflate.findViewById(R.id.fragment_news_spinner);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int[] settingsFromLocal = NewsUtil.getSettingsFromLocal(view.getContext());
        // One-element arrays let the lambdas below change values captured from this method; index
        // starts at the saved spinner position.
        final int[] index = {settingsFromLocal[0]};
        mIntervalSpinner.setItems(mIntervalList);
        mIntervalSpinner.setSelectedIndex(settingsFromLocal[0]);
        // The saved radio value is used as a child position in the group; getChildAt returns null
        // for an out-of-range position, and then no button is checked.
        RadioButton radioButton = (RadioButton) networkOptions.getChildAt(settingsFromLocal[1]);
        if (radioButton != null) radioButton.setChecked(true);

        mIntervalSpinner.setOnItemSelectedListener((view1, position, id, item) -> {
            index[0] = position;
        });

        // Stays NETWORK_TYPE_UNMETERED when neither known button is checked, since the default
        // case leaves it unchanged.
        final int[] networkType = {JobInfo.NETWORK_TYPE_UNMETERED};
        mUpdateBtn.setOnClickListener((v) -> {
            int radio = networkOptions.getCheckedRadioButtonId();
            switch (radio) {
                case R.id.networkTypeWifi:
                    networkType[0] = JobInfo.NETWORK_TYPE_UNMETERED;
                    break;
                case R.id.networkTypeMobileWifi:
                    networkType[0] = JobInfo.NETWORK_TYPE_ANY;
                    break;

                default: {
                    break;
                }

            }
            if (index[0] >= 0) {
                // Mobile-and-wifi is saved as child position 0 and anything else as 1, so the
                // group's child order must match for the restore above to pick the same button.
                NewsUtil.saveIndexInSettings(getContext(), index[0], (radio == R.id.networkTypeMobileWifi) ? 0 : 1);
            }
            // The listener gets null only on cancel.
            close(new SettingsPacket(networkType[0], NewsUtil.getLongInterval(mIntervalList.get(index[0]))));
        });

        mCancelButton.setOnClickListener((v) -> {
            close(null);
        });
    }

    /**
     * Without a host activity the dialog is neither notified nor dismissed; a host not
     * implementing SettingsDialogListener throws ClassCastException.
     */
    private void close(SettingsPacket packet) {
        SettingsDialogListener activity = (SettingsDialogListener) getActivity();
        if (activity != null) {
            activity.onSettingsChanged(packet);
            dismiss();
        }
    }

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    public interface SettingsDialogListener {
        void onSettingsChanged(SettingsPacket packet);
    }
}
