/*
 * Holds preference keys, theme ids and the bundle keys that LicenseDetailsFragment reads. It also
 * reads the stored font choice from the default shared preferences.
 */
package tk.norroria.openresources.Settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import tk.norroria.openresources.R;

public class SettingsUtility {

    private static final String MAIN_ACTIVITY_FONT_PREF_KEY = "main_activity_font_pref_key";
    private static final String MAIN_ACTIVITY_THEME_PREF_KEY = "main_activity_theme_pref_key";

    private static final int THEME_RED_VARIANT_1 = 1;
    private static final int THEME_PURPLE = 2;
    private static final int THEME_DARK = 3;
    private static final int THEME_GREEN = 4;

    /**
     * The Keys for sending data across to the license details fragment via Bundle
     */
    public final static String LICENCE_NAME = "license_name";
    public final static String LICENSE_STRING = "license_string";

    /**
     * The font choice is stored as a numeric string. A value of "2" is parsed and passed as 2,
     * while a non-numeric value throws NumberFormatException.
     */
    public static void CheckFontPreferences(Context context) {
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String preferredFont = sharedPreferences.getString(
                context.getResources().getString(R.string.key_font_style),
                "0");
        // "0" is the default font and needs no change
        if (!preferredFont.equals("0")) {
            setFont(Integer.parseInt(preferredFont));
        }
    }

    private static void setFont(int fontId) {
    }

    /**
     * apply writes the value in the background without reporting failure, unlike commit.
     */
    private static void setMainActivityPref(SharedPreferences sharedPreferences, String key, String string) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, string);
        editor.apply();
    }


}
