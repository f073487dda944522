/*
 * Carries the settings chosen in the search filter dialog as raw text: a year range, a rating
 * range, a download count, a media type and a language. Nothing is parsed or checked here, so any
 * value may be empty or non-numeric, and FragmentSearchFilter always passes an empty download
 * count.
 */
package tk.norroria.openresources.InternetArchiveDetailed.DataStructure;

public class Filter {
    private String mEdittextYearStart, mEdittextYearEnd, mEdittextRatingMin, mEdittextRatingMax, mEdittextDownloads, mSpinnerMediaType, mSpinnerLanguage;

    /**
     * All seven parameters are Strings, in the order year start, year end, rating min, rating max,
     * downloads, media type, language, so swapping two still compiles.
     */
    public Filter(String mEdittextYearStart, String mEdittextYearEnd, String mEdittextRatingMin, String mEdittextRatingMax, String mEdittextDownloads, String mSpinnerMediaType, String mSpinnerLanguage) {
        this.mEdittextYearStart = mEdittextYearStart;
        this.mEdittextYearEnd = mEdittextYearEnd;
        this.mEdittextRatingMin = mEdittextRatingMin;
        this.mEdittextRatingMax = mEdittextRatingMax;
        this.mEdittextDownloads = mEdittextDownloads;
        this.mSpinnerMediaType = mSpinnerMediaType;
        this.mSpinnerLanguage = mSpinnerLanguage;
    }

    public String getYearStart() {
        return mEdittextYearStart;
    }

    public String getYearEnd() {
        return mEdittextYearEnd;
    }

    public String getRatingMin() {
        return mEdittextRatingMin;
    }

    public String getRatingMax() {
        return mEdittextRatingMax;
    }

    public String getDownloads() {
        return mEdittextDownloads;
    }

    public String getMediaType() {
        return mSpinnerMediaType;
    }

    public String getLanguage() {
        return mSpinnerLanguage;
    }

}
