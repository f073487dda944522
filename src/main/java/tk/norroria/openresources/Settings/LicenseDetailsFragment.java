/*
 * A dialog that shows a single license's name and full text. getInstance packs both strings from a
 * Credits object into the fragment arguments under the SettingsUtility keys. onCreateView reads
 * them back into the views and wires the done button to dismiss the dialog.
 */
package tk.norroria.openresources.Settings;

import android.app.DialogFragment;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import tk.norroria.openresources.R;
import tk.norroria.openresources.Settings.dataStructure.Credits;

public class LicenseDetailsFragment extends DialogFragment {
    TextView name, licenseString;
    Button doneBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_license_dialog, container);
        // Without arguments, the layout is returned empty and the done button gets no listener.
        if (getArguments() != null) {
            name = view.findViewById(R.id.fragment_license_name);
            name.setText(getArguments().getString(SettingsUtility.LICENCE_NAME));
            licenseString = view.findViewById(R.id.fragment_license_string);
            licenseString.setText(getArguments().getString(SettingsUtility.LICENSE_STRING));
            // Long license texts scroll inside the text view itself.
            licenseString.setMovementMethod(new ScrollingMovementMethod());
            doneBtn = view.findViewById(R.id.fragmentDialog_cancel_btn);
            doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }
        return view;
    }

    public static LicenseDetailsFragment getInstance(final Credits credits) {
        LicenseDetailsFragment fragment = new LicenseDetailsFragment();
        Bundle args = new Bundle();
        // Passing the values through arguments lets them survive when the system recreates the
        // fragment.
        args.putString(SettingsUtility.LICENCE_NAME, credits.getName());
        args.putString(SettingsUtility.LICENSE_STRING, credits.getLicenseString());
        fragment.setArguments(args);

        return fragment;
    }
}
