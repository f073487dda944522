/*
 * Collects everything known about one item in a single object built by one constructor call, after
 * which values are only read. The three detail fragments each take their slice through their
 * newInstance methods: FragmentDetails copies the descriptive text, FragmentMedia the file list,
 * identifier and upload date, and FragmentReviews the review list. The two lists are stored and
 * returned as the same ArrayList objects, so a caller that changes one changes this object too.
 */
package tk.norroria.openresources.InternetArchiveDetailed.DataStructure;

import java.util.ArrayList;

public class InternetArchiveDetails {
    private String mIdentifier;
    private int mFileCount;
    private String mSize;
    private String mMediaType;
    private String mCollection;
    private String mTitle;
    private String mDescription;
    private String mSubject;
    private String mCreator;
    private String mUploader;
    private String mCuration;
    private String mUploadDate;
    private ArrayList<File> mFiles;

    private ArrayList<Review> mReviews;

    /**
     * The parameter order differs from the field order and most neighbours are Strings, so a
     * misplaced argument still compiles; the file count is the only int.
     */
    public InternetArchiveDetails(String identifier, ArrayList<File> files, String uploadDate, int fileCount, String size, String mediaType, String collection, String title, String description, String subject, String creator, String uploader, String curation, ArrayList<Review> reviews) {
        mUploadDate = uploadDate;
        mIdentifier = identifier;
        mFileCount = fileCount;
        mSize = size;
        mFiles = files;
        mMediaType = mediaType;
        mCollection = collection;
        mTitle = title;
        mDescription = description;
        mSubject = subject;
        mCreator = creator;
        mUploader = uploader;
        mCuration = curation;
        mReviews = reviews;
    }

    public String getUploadDate() {
        return mUploadDate;
    }

    public int getFileCount() {
        return mFileCount;
    }

    public String getSize() {
        return mSize;
    }

    public String getMediaType() {
        return mMediaType;
    }

    public String getCollection() {
        return mCollection;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public String getSubject() {
        return mSubject;
    }

    public String getCreator() {
        return mCreator;
    }

    public String getUploader() {
        return mUploader;
    }

    public String getCuration() {
        return mCuration;
    }

    public ArrayList<Review> getReviews() {
        return mReviews;
    }

    public String getIdentifier() {
        return mIdentifier;
    }

    public ArrayList<File> getFiles() {
        return mFiles;
    }

}
