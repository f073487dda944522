/*
 * A dialog preference that stores a font choice as a string and shows a font picker layout.
 * setFont both caches the value in memory and writes it to the preference store.
 */
package tk.norroria.openresources.Settings;

import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import tk.norroria.openresources.R;

public class FontPreference extends DialogPreference {

    private int mDialogLayoutResId = R.layout.pref_settings_font_picker;
    String mFont;

    public FontPreference(Context context) {
        super(context, null);
    }

    public FontPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FontPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FontPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public String getFont() {
        return mFont;
    }

    public void setFont(String mFont) {
        this.mFont = mFont;
        this.persistString(mFont);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        // The XML default is read as an int. However, onSetInitialValue does not use defaultValue.
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        // When restoring, the cached mFont is the fallback, and it is null on first use. Otherwise
        // the literal "default" is stored.
        setFont(restoreValue ? this.getPersistedString(mFont) : "default");
    }

    @Override
    public int getDialogLayoutResource() {
        return mDialogLayoutResId;
    }
}
