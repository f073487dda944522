/*
 * One review of an item, with body, title, reviewer and date as text and a star rating as a float;
 * FragmentReviews receives lists of these through its arguments.
 */
package tk.norroria.openresources.InternetArchiveDetailed.DataStructure;

public class Review {

    private String mBody;
    private String mTitle;
    private String mReviewer;
    private String mDate;
    private float mStars;

    /**
     * Body comes before title, and the first four are all Strings, so swapped arguments still
     * compile.
     */
    public Review(String body, String title, String Reviewer, String date, float stars) {
        mBody = body;
        mTitle = title;
        mReviewer = Reviewer;
        mDate = date;
        mStars = stars;
    }

    public String getBody() {
        return mBody;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getReviewer() {
        return mReviewer;
    }

    public String getDate() {
        return mDate;
    }

    public float getStars() {
        return mStars;
    }
}
