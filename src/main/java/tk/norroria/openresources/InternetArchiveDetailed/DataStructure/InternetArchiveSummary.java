/*
 * Holds one search result's short description and formats some values for display as they are
 * read. Ratings and review count are stored as numbers but returned as text, and the creator comes
 * back with a "by " prefix.
 */
package tk.norroria.openresources.InternetArchiveDetailed.DataStructure;

public class InternetArchiveSummary {

    private String mTitle, mMediaType, mDownloads, mCreator, mAge, mIdentifier;
    private float mRatings;
    private int mNumberOfReviews;

    public InternetArchiveSummary(String title, String mediaType, String downloads, float ratings, int numberOfReviews, String creator, String age, String identifier) {
        mTitle = title;
        mMediaType = mediaType;
        mDownloads = downloads;
        mRatings = ratings;
        mNumberOfReviews = numberOfReviews;
        mCreator = creator;
        mAge = age;
        mIdentifier = identifier;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public String getDownloads() {
        return mDownloads;
    }

    /**
     * Float concatenation gives Java's float text, e.g. 4.5f becomes "4.5" and 4f becomes "4.0".
     */
    public String getRatings() {
        return mRatings + "";
    }

    public String getNumberOfReviews() {
        return mNumberOfReviews + "";
    }

    public String getCreator() {
        // A null creator yields "by null".
        return "by " + mCreator;
    }

    public String getAge() {
        return mAge;
    }

    public String getIdentifier() {
        return mIdentifier;
    }
}
