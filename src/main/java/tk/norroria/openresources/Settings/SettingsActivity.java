package tk.norroria.openresources.Settings;

import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Objects;

import tk.norroria.openresources.R;
import tk.norroria.openresources.Settings.LicenseAdapter.LicenseAdapter;
import tk.norroria.openresources.Settings.dataStructure.Credits;

/**
 * Shows the preferences (the font) and the licences of the libraries the app ships; a tapped
 * library opens its licence in a dialog.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.settings_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // On recreation the framework restores the preference fragment itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_preferences_container, new PreferencesFragment())
                    .commit();
        }

        // The adapter opens the licence dialog through the activity's fragment manager, so it
        // gets the activity as its context.
        RecyclerView recyclerView = findViewById(R.id.settings_license_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new LicenseAdapter(this, getCredits()));
    }

    /**
     * Pairs the library names with their licence texts, both string arrays in the same order.
     */
    private ArrayList<Credits> getCredits() {
        String[] names = getResources().getStringArray(R.array.license_names);
        String[] texts = getResources().getStringArray(R.array.license_texts);
        ArrayList<Credits> credits = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            credits.add(new Credits(names[i], texts[i]));
        }
        return credits;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The framework preference screen from R.xml.preferences_settings.
     */
    public static class PreferencesFragment extends PreferenceFragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences_settings);
        }
    }
}
