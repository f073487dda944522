/*
 * Holds constants and helpers shared by the item-detail screens: Intent and bundle keys,
 * shared-preference keys, search filter names and media types, and the URLs built from a base
 * host. The base host comes from the openresources.server system property when set, otherwise from
 * fixed hosts, and the host and scheme strings are cut from it. It also checks for an active
 * network and formats byte counts for display.
 */
package tk.norroria.openresources.InternetArchiveDetailed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class Utility {

    /**
     * Read by InternetArchiveDetailedActivity.onCreate to find the item identifier in the
     * launching Intent.
     */
    public static final String INTENT_IDENTIFIER = "identifier";

    /**
     * Binary units, each 1024 times the last; kept as doubles because 1024^4 (about 1.1e12) would
     * overflow an int.
     */
    private static final double SPACE_KB = 1024;
    private static final double SPACE_MB = 1024 * SPACE_KB;
    private static final double SPACE_GB = 1024 * SPACE_MB;
    private static final double SPACE_TB = 1024 * SPACE_GB;


    public static final String CREATOR_KEY = "creator";
    public static final String IDENTIFIER_KEY = "identifier";
    public static final String COLLECTION_KEY = "collection";
    public static final String DESCRIPTION_KEY = "description";
    public static final String TOPIC_KEY = "topic";
    public static final String FILE_COUNT_KEY = "file_count";
    public static final String FILE_SIZE_KEY = "file_size";
    public static final String FILE_ARRAY_KEY = "files";
    public static final String UPLOADER_KEY = "uploader";
    public static final String UPLOAD_DATE_KEY = "upload_date_key";
    public static final String CURATION_KEY = "curation";
    public static final String REVIEWS_KEY = "reviews";
    public static final String LOCAL_FILE_KEY = "LOCAL_FILE_KEY";
    public static final String STATUS_RUNNING = "STATUS_RUNNING";
    public static final String STATUS_SUCCESS = "STATUS_SUCCESSFUL";
    public static final String FRAGMENT_MEDIA_SHARED_PREF_KEY = "fragment_media_shared_pref";
    public static final String FRAGMENT_AUDIO_BOOK_PLAYER_SHARED_PREF_KEY = "fragment_audio_book_player_shared_pref_key";

    public static final String FRAGMENT_AUDIO_BOOK_PLAYER_CONTENT_SHARED_PREF_KEY =
            "fragment_audio_book_player_content_shared_pref_key";


    /*
        Media Type Filters for Search
    */
    public static final String MEDIATYPE_AUDIO = "audio";
    public static final String MEDIATYPE_TEXTS = "texts";
    public static final String MEDIATYPE_ACCOUNT = "account";
    public static final String MEDIATYPE_MOVIES = "movies";
    public static final String MEDIATYPE_COLLECTION = "collection";
    public static final String MEDIATYPE_DATA = "data";
    public static final String MEDIATYPE_WEB = "web";
    public static final String MEDIATYPE_SOFTWARE = "software";
    public static final String MEDIATYPE_IMAGE = "image";

    public static final String MEDIATYPE_CONCERT = "etree"; // internet archive's media type for live music
    public static final String FILTER_MediaType = "mediatype";
    public static final String FILTER_YearStart = "startYear";
    public static final String FILTER_Downloads = "downloads";
    public static final String FILTER_YearEnd = "endYear";
    public static final String FILTER_RatingMin = "minRating";
    public static final String FILTER_RatingMax = "maxRating";
    public static final String FILTER_Language = "language";
    public static final int TITLE_LENGTH_LIMIT = 31;


    // Setting "openresources.server" (a base such as http://127.0.0.1:18089) stands in for both
    // hosts below; unset, the real hosts are used.
    private static final String SERVER = System.getProperty("openresources.server");
    public static final String ARCHIVE_BASE = SERVER != null ? SERVER : "https://archive.org";
    public static final String GUTENBERG_BASE = SERVER != null ? SERVER : "https://www.gutenberg.org";
    // The archive host without its scheme, and the scheme alone for links given without one
    public static final String ARCHIVE_HOST = ARCHIVE_BASE.substring(ARCHIVE_BASE.indexOf("//") + 2);
    public static final String SCHEME = ARCHIVE_BASE.substring(0, ARCHIVE_BASE.indexOf("//"));

    //Base Query URL for searching internet archive
    private static final String BASE_QUERY_URL = ARCHIVE_BASE + "/advancedsearch.php?";
    private static final String BASE_IMAGE_URL = ARCHIVE_BASE + "/services/img/";
    private static final String BASE_DOWNLOAD_URL = ARCHIVE_BASE + "/download/";
    //Fields requested by the search query
    private static final String BASE_QUERY_FIELDS = "avg_rating" + "," + "downloads" + "," + "identifier" + "," + "mediatype" + "," + "name" + "," + "num_reviews" + "," + "publicdate" + "," + "publisher" + "," + "title" + "," + "creator";
    private static final String BASE_QUERY_ROWS_COUNT = "50";
    private static final String BASE_QUERY_OUTPUT = "json";
    //Base Metadata URL for internet archive item details
    private final static String BASE_METADATA_URL = ARCHIVE_BASE + "/metadata/";


    // method for checking connection with internet
    public static boolean isConnectedToInternet(Context context) {
        // getting the status of active connections
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = null;
        if (connectivityManager != null)
            networkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as connected; a missing
        // ConnectivityManager or no active network gives false.
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }


    /**
     * Picks the largest unit the value reaches and divides by it, keeping at most two fraction
     * digits: 1536 is below SPACE_MB, so it becomes 1536 / 1024 = "1.5 KB". Values below 1024,
     * including negatives, stay in bytes; any exception from formatting falls back to the raw
     * count with " Bytes".
     */
    public static String bytes2String(long sizeInBytes) {

        NumberFormat nf = new DecimalFormat();
        nf.setMaximumFractionDigits(2);

        try {
            double bytes = sizeInBytes;
            if (bytes < SPACE_KB) {
                return nf.format(sizeInBytes) + " Byte(s)";
            } else if (bytes < SPACE_MB) {
                return nf.format(bytes / SPACE_KB) + " KB";
            } else if (bytes < SPACE_GB) {
                return nf.format(bytes / SPACE_MB) + " MB";
            } else if (bytes < SPACE_TB) {
                return nf.format(bytes / SPACE_GB) + " GB";
            } else {
                return nf.format(bytes / SPACE_TB) + " TB";
            }
        } catch (Exception e) {
            return sizeInBytes + " Bytes";
        }

    }

    /**
     * For identifier "abc" this gives ARCHIVE_BASE + "/download/abc/", with a trailing slash.
     */
    public static String generateBookWebLink(String identifier) {
        return getBASE_DOWNLOAD_URL() + identifier + "/";
    }

    public static String getBASE_QUERY_URL() {
        return BASE_QUERY_URL;
    }

    public static String getBASE_QUERY_FIELDS() {
        return BASE_QUERY_FIELDS;
    }

    public static String getBASE_QUERY_ROWS_COUNT() {
        return BASE_QUERY_ROWS_COUNT;
    }

    public static String getBASE_QUERY_OUTPUT() {
        return BASE_QUERY_OUTPUT;
    }

    public static String getBASE_DOWNLOAD_URL() {
        return BASE_DOWNLOAD_URL;
    }

    /**
     * Unlike the other getters this one is an instance method, so callers need a Utility object to
     * reach it.
     */
    public String getBASE_METADATA_URL() {
        return BASE_METADATA_URL;
    }

    public static String getBASE_IMAGE_URL() {
        return BASE_IMAGE_URL;
    }
}
