/*
 * Shows a dialog listing the uppercased channel codes from NewsUtil, filtered as the user types.
 * Tapping a row, or the empty-view button shown when no row matches, sets dataPicked and calls
 * close, which passes it to the hosting activity through NewsChannelPickerDialog and dismisses.
 * The host must implement that interface, since close casts getActivity() to it.
 */
package tk.norroria.openresources.News.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import tk.norroria.openresources.News.NewsUtil;
import tk.norroria.openresources.R;

public class NewsChannelPicker extends DialogFragment {
    EditText inputSearch;
    private ListView mListView;
    ArrayAdapter<String> mAdapter;
    private String dataPicked = null;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_news_channel_picker, container, false);
        mListView = inflate.findViewById(R.id.list_view);

        inputSearch = inflate.findViewById(R.id.inputSearch);
        return inflate;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new ArrayAdapter<>(view.getContext(), R.layout.fragment_news_channel_picker_item, R.id.channel_name,
                NewsUtil.getNewsList());
        mListView.setAdapter(mAdapter);
        mListView.setEmptyView(view.findViewById(R.id.emptyView_button_selector));
        // This button is the list's empty view, so it appears only when the filter matches
        // nothing; typed text under three characters after trimming is ignored and the host
        // receives null.
        view.findViewById(R.id.emptyView_button_selector).setOnClickListener((v) -> {
            String s = inputSearch.getText().toString().trim();
            if (s.length() > 2) {
                dataPicked = s;
            }
            hideKeyboard(inputSearch);
            close();

        });
        inputSearch.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                // ArrayAdapter's filter keeps entries whose text, or any word in it, starts with
                // the typed text, ignoring case, and applies the result asynchronously.
                mAdapter.getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        inputSearch.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                hideKeyboard(v);
            }
        });

        mListView.setOnItemClickListener((parent, view1, position, id) -> {
            // Reads the text shown in the row and trims it, dropping the trailing space some
            // channel codes carry.
            dataPicked = ((TextView) view1.findViewById(R.id.channel_name)).getText().toString().trim();
            hideKeyboard(inputSearch);
            close();
        });
    }

    /**
     * dismiss runs even without an activity, so the choice is then lost; a host that does not
     * implement NewsChannelPickerDialog throws ClassCastException.
     */
    private void close() {
        NewsChannelPickerDialog activity = (NewsChannelPickerDialog) getActivity();
        if (activity != null) {
            activity.onChannelPicked(dataPicked);
        }
        dismiss();
    }

    /**
     * Does nothing once the fragment is detached, since getActivity() then returns null.
     */
    public void hideKeyboard(View view) {
        if (getActivity() != null) {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static NewsChannelPicker newInstance() {
        return new NewsChannelPicker();
    }

    public interface NewsChannelPickerDialog {
        void onChannelPicked(String data);
    }
}
