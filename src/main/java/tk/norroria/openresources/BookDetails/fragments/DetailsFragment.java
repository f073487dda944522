/*
 * Shows the metadata of one book in a layout chosen by its type. newInstance copies the fields of
 * the given details object into string arguments under keys that depend on the type, and
 * onCreateView reads those keys back into the text views. Four types are handled: "ebook",
 * "abook", and "cbook" and "mbook", which share the CMBook class, the same argument keys and the
 * same layout. Because the values travel in the arguments, a fragment recreated by the system with
 * the empty constructor shows the same data. newInstance throws on any other type, while
 * onCreateView returns no view for one.
 */
package tk.norroria.openresources.BookDetails.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import tk.norroria.openresources.BookDetails.dataStructure.AudioBook;
import tk.norroria.openresources.BookDetails.dataStructure.BookDetails;
import tk.norroria.openresources.BookDetails.dataStructure.CMBook;
import tk.norroria.openresources.BookDetails.dataStructure.EBook;
import tk.norroria.openresources.R;

public class DetailsFragment extends Fragment {


    /**
     * The type given to newInstance. It travels in the arguments, so each instance, also one the
     * system recreates, reads its own in onCreateView.
     */
    private String mType;

    /**
     * The system needs a public no-argument constructor to recreate the fragment, which is why all
     * data goes through newInstance and the arguments.
     */
    public DetailsFragment() {
        // Required empty public constructor
    }



    /**
     * Precondition: bookDetails must be an instance of the class that belongs to the type ("ebook"
     * EBook, "cbook" or "mbook" CMBook, "abook" AudioBook), or the cast throws ClassCastException.
     */
    public static DetailsFragment newInstance(BookDetails bookDetails, String type) {
        DetailsFragment fragment = new DetailsFragment();
        Bundle args = new Bundle();
        // The type is stored first so that onCreateView can pick the branch and layout that match
        // the keys written below.
        args.putString("type", type);
        switch (type){
            // E-books keep a contributor, language, rights and source URL, none of which the other
            // types store.
            case "ebook":
                EBook eBook = (EBook) bookDetails;
                args.putString("contributor", eBook.getContributor());
                args.putString("creator", eBook.getCreator());
                args.putString("description", eBook.getDescription());
                args.putString("language", eBook.getLangauge());
                args.putString("publicdate",eBook.getPublicdate());
                args.putString("publisher", eBook.getPublisher());
                args.putString("rights", eBook.getRights());
                args.putString("source", eBook.getSourceUrl());
                args.putString("title", eBook.getTitle());
                break;
            // Comics and the other CMBook type fall through to the same branch, so both write
            // identical keys.
            case "mbook":
            case "cbook":
                CMBook cmBook = (CMBook)bookDetails;
                args.putString("creator", cmBook.getCreator());
                args.putString("description", cmBook.getDescription());
                args.putString("language", cmBook.getLanguage());
                args.putString("publicdate",cmBook.getPublicDate());
                // The CMBook uploader is stored under "publisher", the key the CM layout reads for
                // its publisher field.
                args.putString("publisher", cmBook.getUploader());
                args.putString("licenseurl", cmBook.getLicenseUrl());
                args.putString("title", cmBook.getTitle());
                args.putString("curation", cmBook.getCuration());
                args.putString("subject", cmBook.getSubject());
                break;
            // Audio books store the uploader under its own "uploader" key and add taper and
            // runtime, which only the audio layout shows.
            case "abook":
                AudioBook audioBook = (AudioBook) bookDetails;
                args.putString("title", audioBook.getTitle());
                args.putString("creator", audioBook.getCreator());
                args.putString("description", audioBook.getDescription());
                args.putString("taper", audioBook.getTaper());
                args.putString("publicdate", audioBook.getPublicDate());
                args.putString("uploader", audioBook.getUploader());
                args.putString("licenseurl", audioBook.getLicenseUrl());
                args.putString("source", audioBook.getSource());
                args.putString("curation", audioBook.getCuration());
                // The subjects value is stored under the singular "subject" key that onCreateView
                // reads.
                args.putString("subject", audioBook.getSubjects());
                args.putString("runtime", audioBook.getRuntime());
                break;
            default:
                // Any other type, including null, ends here before arguments are set, so no
                // fragment is returned.
                throw new IllegalArgumentException("type argument missing");
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int type;
        // Missing arguments or a missing type give a null view, so the fragment shows nothing.
        mType = getArguments() != null ? getArguments().getString("type") : null;
        if (mType==null) return null;
        // Maps the type string to a branch number: "ebook" 0, "cbook" 1, "mbook" 2, "abook" 3,
        // anything else -1.
        switch (mType){
            case "ebook":
                type = 0;
                break;
            case "cbook":
                type = 1;
                break;
            case "mbook":
                type = 2;
                break;
            case "abook":
                type = 3;
                break;
            default:
                type = -1;

        }

        // In every branch, a key that newInstance did not write for that type reads back as null,
        // which a TextView shows as empty text.
        switch (type) {
            // Audio book branch: inflates the audio layout and fills it from the keys written in
            // the "abook" branch of newInstance.
            case 3:
                View view1 = inflater.inflate(R.layout.fragment_a_book_details, container, false);
                String Title = getArguments().getString("title");
                TextView titleTxt = view1.findViewById(R.id.detailed_fragment_title);
                titleTxt.setText(Title);
                String Creator = getArguments().getString("creator");
                TextView creatorTxt = view1.findViewById(R.id.detailed_fragment_creator);
                creatorTxt.setText(Creator);
                String Taper = getArguments().getString("taper");
                TextView taperTxt = view1.findViewById(R.id.detailed_fragment_taper);
                taperTxt.setText(Taper);
                String Subject = getArguments().getString("subject");
                TextView subjTxt = view1.findViewById(R.id.detailed_fragment_subject);
                subjTxt.setText(Subject);
                String Uploader = getArguments().getString("uploader");
                TextView uploaderTxt = view1.findViewById(R.id.detailed_fragment_uploader);
                uploaderTxt.setText(Uploader);
                String source = getArguments().getString("source");
                TextView sourceTxt = view1.findViewById(R.id.detailed_fragment_source);
                sourceTxt.setText(source);
                String runTime = getArguments().getString("runtime");
                TextView runtimeTxt = view1.findViewById(R.id.detailed_fragment_runtime);
                runtimeTxt.setText(runTime);
                String desc = getArguments().getString("description");
                TextView descTxt = view1.findViewById(R.id.detailed_fragment_description);
                descTxt.setText(desc);
                String licence = getArguments().getString("licenseurl");
                TextView licTxt = view1.findViewById(R.id.detailed_fragment_license);
                licTxt.setText(licence);
                String curation = getArguments().getString("curation");
                TextView curationTxt = view1.findViewById(R.id.detailed_fragment_curation);
                curationTxt.setText(curation);
                String publicDate = getArguments().getString("publicdate");
                TextView publicDateTxt = view1.findViewById(R.id.detailed_fragment_publicDate);
                publicDateTxt.setText(publicDate);
                return view1;
            // E-book branch: the keys read here are the ones written in the "ebook" branch of
            // newInstance.
            case 0:
                View view = inflater.inflate(R.layout.fragment_e_books_details, container, false);
                String eTitle = getArguments().getString("title");
                TextView eTitleTxt = view.findViewById(R.id.detailed_fragment_title);
                eTitleTxt.setText(eTitle);
                String eCreator = getArguments().getString("creator");
                TextView eCreatorTxt = view.findViewById(R.id.detailed_fragment_creator);
                eCreatorTxt.setText(eCreator);
                String eContributor = getArguments().getString("contributor");
                TextView eContributorTxt = view.findViewById(R.id.detailed_fragment_contributor);
                eContributorTxt.setText(eContributor);
                String eLanguage = getArguments().getString("language");
                TextView eLanguageTxt = view.findViewById(R.id.detailed_fragment_lang);
                eLanguageTxt.setText(eLanguage);
                String eDesc = getArguments().getString("description");
                TextView edescTxt = view.findViewById(R.id.detailed_fragment_description);
                edescTxt.setText(eDesc);
                String eRights = getArguments().getString("rights");
                TextView ertTxt = view.findViewById(R.id.detailed_fragment_rights);
                ertTxt.setText(eRights);
                String eSource = getArguments().getString("source");
                TextView esourceTxt = view.findViewById(R.id.detailed_fragment_sourceUrl);
                esourceTxt.setText(eSource);
                String ePublicDate = getArguments().getString("publicdate");
                TextView epdTxt = view.findViewById(R.id.detailed_fragment_publicDate);
                epdTxt.setText(ePublicDate);
                return view;
            // Branches 1 and 2 share one layout, matching the shared CMBook branch in newInstance.
            case 2:
            case 1:
                View viewCm = inflater.inflate(R.layout.fragment_cm_book_details, container, false);
                String cmTitle = getArguments().getString("title");
                TextView cmTitleTxt = viewCm.findViewById(R.id.detailed_fragment_title);
                cmTitleTxt.setText(cmTitle);
                String cmCreator = getArguments().getString("creator");
                TextView cmCreatorTxt = viewCm.findViewById(R.id.detailed_fragment_creator);
                cmCreatorTxt.setText(cmCreator);
                // For these types "publisher" holds the uploader copied in newInstance.
                String cmPublisher = getArguments().getString("publisher");
                TextView cmPublisherTxt = viewCm.findViewById(R.id.detailed_fragment_publisher);
                cmPublisherTxt.setText(cmPublisher);
                String cmSubject = getArguments().getString("subject");
                TextView cmSubjectTxt = viewCm.findViewById(R.id.detailed_fragment_subject);
                cmSubjectTxt.setText(cmSubject);
                String cmLanguage = getArguments().getString("language");
                TextView cmLanguageTxt = viewCm.findViewById(R.id.detailed_fragment_lang);
                cmLanguageTxt.setText(cmLanguage);
                String cmDesc = getArguments().getString("description");
                TextView cmDescTxt = viewCm.findViewById(R.id.detailed_fragment_description);
                cmDescTxt.setText(cmDesc);
                String cmLicense = getArguments().getString("licenseurl");
                TextView cmLicTxt = viewCm.findViewById(R.id.detailed_fragment_license);
                cmLicTxt.setText(cmLicense);
                String cmCurationUrl = getArguments().getString("curation");
                TextView cmCurTxt = viewCm.findViewById(R.id.detailed_fragment_curation);
                cmCurTxt.setText(cmCurationUrl);
                String cmPublicDate = getArguments().getString("publicdate");
                TextView cmPdTxt = viewCm.findViewById(R.id.detailed_fragment_publicDate);
                cmPdTxt.setText(cmPublicDate);
                return viewCm;
            // An unknown type string reaches here as -1, and the fragment then has no view.
            default:
                return null;
        }
    }
}
