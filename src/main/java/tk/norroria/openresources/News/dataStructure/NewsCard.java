/*
 * Holds one news item as strings fixed at construction, with no setters. NewsUtil compares cards
 * only by identifier when deciding which ones are new, so the other fields play no part there.
 */
package tk.norroria.openresources.News.dataStructure;

public class NewsCard {
    private String mIdentifier;
    private String mTitle;
    private String mUploader;
    private String mUploaded_Time;
    private String mThumbnail;
    private String mVideoUrl;
    private String mDiscription;

    /**
     * Parameter order differs from the assignment order below; callers pass the identifier first
     * and the description last.
     */
    public NewsCard(String identifier, String title, String uploader, String uploaded_Time, String thumbnail,
                    String videoUrl, String discription) {
        mTitle = title;
        mIdentifier = identifier;
        mUploader = uploader;
        mUploaded_Time = uploaded_Time;
        mThumbnail = thumbnail;
        mVideoUrl = videoUrl;
        mDiscription = discription;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getUploader() {
        return mUploader;
    }

    public String getUploaded_Time() {
        return mUploaded_Time;
    }

    public String getThumbnail() {
        return mThumbnail;
    }

    public String getVideoUrl() {
        return mVideoUrl;
    }

    public String getmDiscription() {
        return mDiscription;
    }

    public String getIdentifier() {
        return mIdentifier;
    }
}
