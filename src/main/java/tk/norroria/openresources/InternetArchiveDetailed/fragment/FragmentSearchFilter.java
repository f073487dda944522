/*
 * Shows a dialog for editing search filter values and reports the result to the hosting activity
 * through SearchFilterListener. newInstance copies an existing Filter into the arguments, and
 * onCreateView fills the four text boxes and two spinners from those arguments or, when there are
 * none, from defaults. Spinner listeners keep mMediaType and mLanguage current, while the text
 * boxes are read only when Apply is pressed. Apply builds a new Filter, Cancel sends mFilter,
 * which only ApplyFilter sets, and both then dismiss the dialog.
 */
package tk.norroria.openresources.InternetArchiveDetailed.fragment;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.jaredrummler.materialspinner.MaterialSpinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.Filter;
import tk.norroria.openresources.R;

public class FragmentSearchFilter extends DialogFragment {

    /**
     * List order sets the spinner indices, with "All" at index 0 as the default. Restoring from
     * arguments looks values up here by exact string, case included.
     */
    private List<String> mMediaTypeList = new ArrayList<>(Arrays.asList("All", "Movies", "Texts", "Audio", "Web", "Data", "Software", "Image", "Concert", "collection"));
    private List<String> mLanguageList = new ArrayList<>(Arrays.asList("All", "English", "Handwritten English", "French", "German", "Chinese"));
    private EditText mEdittextYearStart, mEdittextYearEnd, mEdittextRatingMin, mEdittextRatingMax;

    private Button mApplyBtn, mCancelBtn;

    private String mYearMin;
    private String mYearMax;
    private String mRatingMax;
    private String mRatingMin;
    private MaterialSpinner mSpinnerMediaType;
    private MaterialSpinner mSpinnerLanguage;
    /**
     * Stays null until ApplyFilter assigns it, so close() reports null unless ApplyFilter ran
     * first.
     */
    private Filter mFilter = null;
    /**
     * Both defaults are used when the user never picks a spinner item.
     */
    private String mLanguage = mLanguageList.get(0);
    private String mMediaType = mMediaTypeList.get(0);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_search_dialog_filter, container);

        mEdittextRatingMax = view.findViewById(R.id.fragment_search_filter_ratings_max);
        mEdittextRatingMin = view.findViewById(R.id.fragment_search_filter_ratings_min);
        mEdittextYearStart = view.findViewById(R.id.fragment_search_filter_Year_start);
        mEdittextYearEnd = view.findViewById(R.id.fragment_search_filter_Year_end);

        mApplyBtn = view.findViewById(R.id.fragmentDialog_set_btn);
        mCancelBtn = view.findViewById(R.id.fragmentDialog_cancel_btn);


        mSpinnerMediaType = view.findViewById(R.id.spinner_mediaType);
        mSpinnerMediaType.setItems(mMediaTypeList);

        mSpinnerLanguage = view.findViewById(R.id.spinner_language);
        mSpinnerLanguage.setItems(mLanguageList);
        mSpinnerLanguage.setDropdownMaxHeight(500);

        Bundle args = getArguments();
        if (args == null) {
            // If the current year is N, the start box shows N-2 and the end box shows N.
            int currYear = Calendar.getInstance().get(Calendar.YEAR);
            mEdittextYearEnd.setText(currYear + "");
            mEdittextYearStart.setText((currYear - 2) + "");
            mEdittextRatingMin.setText(R.string.fragment_search_filter_ratings_min);
            mEdittextRatingMax.setText(R.string.fragment_search_filter_ratings_max);

            // Index 0 is "All" in both lists, matching the field defaults.
            mSpinnerMediaType.setSelectedIndex(0);
            mSpinnerMediaType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                    mMediaType = item;
                }
            });

            mSpinnerLanguage.setSelectedIndex(0);
            mSpinnerLanguage.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                    mLanguage = item;
                }
            });

        } else {
            mEdittextYearEnd.setText(args.getString("endYear"));
            mEdittextYearStart.setText(args.getString("startYear"));
            mEdittextRatingMin.setText(args.getString("minRating"));
            mEdittextRatingMax.setText(args.getString("maxRating"));

            // indexOf gives -1 for a value not in the list, such as null when the key is missing.
            mSpinnerMediaType.setSelectedIndex(mMediaTypeList.indexOf(args.getString("mediatype")));
            // Set directly so that Apply keeps the restored value even if no item is picked.
            mMediaType = args.getString("mediatype");
            mSpinnerMediaType.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                    mMediaType = item;
                }
            });

            mSpinnerLanguage.setSelectedIndex(mLanguageList.indexOf(args.getString("language")));
            mLanguage = args.getString("language");
            mSpinnerLanguage.setOnItemSelectedListener(new MaterialSpinner.OnItemSelectedListener<String>() {
                @Override
                public void onItemSelected(MaterialSpinner view, int position, long id, String item) {
                    mLanguage = item;
                }
            });


        }

        mApplyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApplyFilter();
            }
        });
        mCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });

        // Asks for the soft keyboard to be shown when the dialog window appears.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        getDialog().setTitle("Filter");
        return view;
    }

    private void close() {
        // Throws ClassCastException if the hosting activity does not implement
        // SearchFilterListener.
        SearchFilterListener listener = (SearchFilterListener) getActivity();
        listener.onFinishUserDialog(mFilter);
        dismiss();
    }

    /**
     * Reads the text boxes as typed, with no parsing or range check. For example, start "2010",
     * end "2015", min "1", max "5", media type "Texts" and language "All" give new Filter("2010",
     * "2015", "1", "5", "", "Texts", "All"), with the download count always empty.
     */
    private void ApplyFilter() {
        mYearMax = mEdittextYearEnd.getText().toString();
        mYearMin = mEdittextYearStart.getText().toString();
        mRatingMax = mEdittextRatingMax.getText().toString();
        mRatingMin = mEdittextRatingMin.getText().toString();
        mFilter = new Filter(mYearMin, mYearMax, mRatingMin, mRatingMax, "", mMediaType, mLanguage);

        SearchFilterListener listener = (SearchFilterListener) getActivity();
        listener.onFinishUserDialog(mFilter);
        dismiss();
    }

    /**
     * Implemented by the hosting activity; it receives the new Filter from Apply or mFilter from
     * Cancel.
     */
    public interface SearchFilterListener {
        void onFinishUserDialog(Filter filter);
    }

    /**
     * A null filter leaves the fragment without arguments, which selects the defaults in
     * onCreateView. "downloads" is stored, but onCreateView never reads it.
     */
    public static FragmentSearchFilter newInstance(Filter filter) {
        FragmentSearchFilter fragment = new FragmentSearchFilter();
        if (filter != null) {
            Bundle bundle = new Bundle();
            bundle.putString("downloads", filter.getDownloads());
            bundle.putString("language", filter.getLanguage());
            bundle.putString("mediatype", filter.getMediaType());
            bundle.putString("maxRating", filter.getRatingMax());
            bundle.putString("minRating", filter.getRatingMin());
            bundle.putString("startYear", filter.getYearStart());
            bundle.putString("endYear", filter.getYearEnd());
            fragment.setArguments(bundle);
        }
        return fragment;
    }
}
