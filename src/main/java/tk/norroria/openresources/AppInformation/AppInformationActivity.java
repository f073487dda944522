/*
 * Shows an app-information screen, but only when the starting intent carries an "intent_type"
 * extra equal to "app_info_intent". onCreate checks the extras and calls loadAppInfo, which looks
 * up the included layout into mIncludedLayout before setupAppInfo fills its text views and wires
 * two profile links. Setting that field first is required, since setupAppInfo finds every child
 * view through it. The toolbar's up arrow and the back button both just finish the activity.
 */
package tk.norroria.openresources.AppInformation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.Objects;

import tk.norroria.openresources.BuildConfig;
import tk.norroria.openresources.R;

public class AppInformationActivity extends AppCompatActivity {

    /**
     * Stays null unless loadAppInfo runs, so it also marks whether a known page type was shown.
     */
    private View mIncludedLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_information);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Enables the up arrow that onOptionsItemSelected handles as android.R.id.home.
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);

        Bundle receivedBundle = getIntent().getExtras();

        // With no extras at all there is no page type to show, so the activity closes without any
        // message.
        if (receivedBundle == null){
            finish();
        }else {
            String pageLoadType = receivedBundle.getString("intent_type");

            if (pageLoadType != null) {
                switch (pageLoadType) {
                    case "app_info_intent": {
                        loadAppInfo();
                        break;
                    }
                    // An unknown page type closes the activity and shows an error toast;
                    // mIncludedLayout stays null, so the later visibility check does nothing.
                    default:{
                        finish();
                        Toast.makeText(getApplicationContext(), R.string.internal_error_message, Toast.LENGTH_SHORT).show();
                        break;
                    }
                }
                // the layout is only looked up for a known page type
                if (mIncludedLayout != null) {
                    mIncludedLayout.setVisibility(View.VISIBLE);
                }
            } else {
                // A missing "intent_type" value only shows this toast; nothing is made visible and
                // finish is not called here.
                Toast.makeText(getApplicationContext(), "Intent issue", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void loadAppInfo(){
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.app_info);
        mIncludedLayout = findViewById(R.id.included_layout_app_info);
        mIncludedLayout.setVisibility(View.VISIBLE);
        setupAppInfo();
    }

    private void setupAppInfo(){
        TextView appVersionTxt = mIncludedLayout.findViewById(R.id.textView_app_version);
        // Builds the label from the build constants, e.g. VERSION_NAME "3.4.1" and VERSION_CODE
        // 210030401 give "Version : 3.4.1(210030401)".
        appVersionTxt.setText("Version : ".concat(BuildConfig.VERSION_NAME).concat("(").concat(String.valueOf(BuildConfig.VERSION_CODE)).concat(")"));
        TextView copyRightTxt = mIncludedLayout.findViewById(R.id.textView_app_copyright);
        copyRightTxt.setText(R.string.copyright_string);
        TextView developerTxt = mIncludedLayout.findViewById(R.id.textView_app_developer);
        developerTxt.setText(getString(R.string.pt_asd));
        TextView contributionTxt = mIncludedLayout.findViewById(R.id.textView_app_thanks_to);
        contributionTxt.setText(getString(R.string.app_info_thanks_message));

        // Each link builds an ACTION_VIEW intent from a URL string resource, letting the system
        // choose the app that opens it.
        mIncludedLayout.findViewById(R.id.textView_app_developer_social_linkedIn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String profileUrl = getString(R.string.linkedIn_profile_url);
                Intent openLinkedInIntent = new Intent(Intent.ACTION_VIEW);
                openLinkedInIntent.setData(Uri.parse(profileUrl));
                startActivity(openLinkedInIntent);
            }
        });
        mIncludedLayout.findViewById(R.id.textView_app_developer_social_github).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String profileUrl = getString(R.string.gitHub_profile_url);
                Intent openGitHubIntent = new Intent(Intent.ACTION_VIEW);
                openGitHubIntent.setData(Uri.parse(profileUrl));
                startActivity(openGitHubIntent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {
        if (menuItem.getItemId() == android.R.id.home) {
            // Routes the up arrow through onBackPressed, which finishes this activity.
            onBackPressed();
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
