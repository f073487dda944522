/*
 * Checks SettingsActivity: a preference list with one font entry, a licence list of 11 libraries,
 * the font preference opening an AlertDialog with a custom body, and a library tap opening a
 * licence DialogFragment that its cancel button removes. The activity uses the platform
 * FragmentManager and android.app.DialogFragment, so each step flushes pending transactions and
 * idles the main looper before reading views. No server is started because nothing here fetches
 * data.
 */
package tk.norroria.openresources.Settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import tk.norroria.openresources.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /**
     * Idling after setup runs the work posted during creation, so the preference and licence rows
     * are bound before callers look them up.
     */
    private static SettingsActivity open() {
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * The preference rows live in the ListView with id android.R.id.list inside the fragment
     * placed in settings_preferences_container.
     */
    private static ListView preferences(SettingsActivity a) {
        return a.getFragmentManager().findFragmentById(R.id.settings_preferences_container)
                .getView().findViewById(android.R.id.list);
    }

    @Test
    public void showsTheFontPreferenceAndTheLicences() {
        SettingsActivity a = open();
        ListView list = preferences(a);
        // Exactly one preference is listed.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Font style", ((TextView) list.getChildAt(0).findViewById(android.R.id.title)).getText().toString());

        RecyclerView licences = a.findViewById(R.id.settings_license_recyclerView);
        assertEquals(11, licences.getAdapter().getItemCount());
        RecyclerView.ViewHolder first = licences.findViewHolderForAdapterPosition(0);
        assertEquals("AndroidX", ((TextView) first.itemView.findViewById(R.id.license_title)).getText().toString());
    }

    @Test
    public void tappingTheFontPreferenceOpensItsDialog() {
        SettingsActivity a = open();
        ListView list = preferences(a);
        // The click passes the row view and its adapter id as a real tap would; idling then lets
        // the dialog show.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Font style", shadowOf(dialog).getTitle().toString());
        // the dialog body is pref_settings_font_picker's root
        ViewGroup custom = dialog.findViewById(android.R.id.custom);
        assertTrue(custom.getChildAt(0) instanceof LinearLayout);
    }

    @Test
    public void tappingALibraryShowsItsLicenceAndDoneClosesIt() {
        SettingsActivity a = open();
        RecyclerView licences = a.findViewById(R.id.settings_license_recyclerView);
        // Position 2 is the Glide entry, and the click goes to the license_item view inside the
        // row rather than to itemView.
        licences.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.license_item).performClick();
        // Committing the transaction is what makes the fragment findable under the
        // "fragment_license" tag.
        a.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();

        DialogFragment fragment = (DialogFragment) a.getFragmentManager().findFragmentByTag("fragment_license");
        assertTrue(fragment.getDialog().isShowing());
        assertEquals("Glide", ((TextView) fragment.getView().findViewById(R.id.fragment_license_name)).getText().toString());
        String licence = ((TextView) fragment.getView().findViewById(R.id.fragment_license_string)).getText().toString();
        assertTrue(licence.startsWith("BSD 2-Clause License"));
        assertTrue(licence.contains("Copyright 2014 Google, Inc."));

        fragment.getView().findViewById(R.id.fragmentDialog_cancel_btn).performClick();
        // The dismissal is also a fragment transaction, so it is flushed before isAdded can report
        // false.
        a.getFragmentManager().executePendingTransactions();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(fragment.isAdded());
    }
}
