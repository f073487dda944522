package tk.norroria.openresources.movie;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Calendar;

import tk.norroria.openresources.InternetArchiveDetailed.Utility;

import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.File;

public class MoviesUtility {

    public static final String VIDEO = "video";
    public static final String MOVIES_SEARCH_BASE = Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(";
    /**
     * Closes the parenthesis opened by MOVIES_SEARCH_BASE and ends with "page=", so the page
     * number goes last. It asks for 100 rows per page, most downloaded first.
     */
    public static final String MOVIES_SEARCH_FILTER = ")+AND+mediatype%3A(movies)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,rights,title&sort[]=-downloads&rows=100&output=json&page=";
    private static final String BASE_METADATA_URL = Utility.ARCHIVE_BASE + "/metadata/";

    //for recent news
    public static final String NEWS_PROGRAM = "program";
    public static final int NEWS_SUMMARY_NOTIFICATION = 111;
    public static final String IS_MOVIE_QUERY = "is_movie_query";
    public static final String NEWS_TITLE = "title";
    public static final String NEWS_CONTRIBUTOR = "contributor";
    public static final String NEWS_LANGUAGE = "language";
    public static final String NEWS_TIMES = "times";
    public static final String NEWS_SOURCE = "source";
    public static final String NEWS_CC = "cc";
    public static final String NEWS_PUBLIC_DATE = "publicdate";
    public static final String NEWS_DESCRIPTION = "description";
    public static final String NEWS_OUTPUT = "json";
    public static final String NEWS_ROWS = "50";
    public static final String NEWS_RUNTIME = "runtime";
    public static final String NEWS_SORT_LATEST = "-publicdate"; //Sort by date - Newest First
    private static final String NEWS_BASE_URL = Utility.ARCHIVE_BASE + "/details/tv?";
    public static final String NEWS_QUERY_PARAM = "today news";
    public static final String NEWS_METADATA = "metadata";

    public static final String SNIP = "snip";
    public static final String UPLOADED_TIME = "uploaded_time";
    public static final String IDENTIFIER = "identifier";
    public static final String THUMB = "thumb";
    public static final String CREATOR = "creator";

    //intent
    public static final String INTENT_CLASS = "class";
    public static final String INTENT_CLASS_FILMS_TYPE = "class_B_films";
    public static final String INTENT_CLASS_NEWS_TYPE = "class_A_news";
    public static final String MOVIE_QUERY = "movie_query";
    public static final String TITLE = "title";

    /**
     * Detail codes repeat their summary digit (2 gives 22, 4 gives 44). All codes must stay
     * distinct to pick the right fragment.
     */
    public static final int MOVIE_TYPE_SEARCH_MOVIES = 888;
    //handle which type of detail fragment to load
    // silent film
    public static final int FILM_SILENT_SUMMARY_TYPE = 2;
    public static final int FILM_DETAIL_TYPE = 66;
    public static final int FILM_SILENT_DETAIL_TYPE = 22;
    // Prelinger films
    public static final int FILM_PRELINGER_SUMMARY_TYPE = 4;
    public static final int FILM_PRELINGER_DETAIL_TYPE = 44;
    //for comedy movies
    public static final int FILM_COMEDY_SUMMARY_TYPE = 3;
    public static final int FILM_COMEDY_DETAIL_TYPE = 33;
    // other missing type
    public static final int FILM_OTHER_SUMMARY_TYPE = 5;
    public static final int FILM_OTHER_DETAIL_TYPE = 55;
    // general news info
    public static final int NEWS_SUMMARY_TYPE = 1;
    public static final int NEWS_DETAIL_TYPE = 11;



    /**
     * Builds the advanced search URL for movies matching the given query part;
     * the page number is appended by the caller
     */
    public static String getMovieSearchURL(String QueryPart) {

        // QueryPart is inserted as is, with no encoding here, between the parentheses.
        return MOVIES_SEARCH_BASE + QueryPart + MOVIES_SEARCH_FILTER;
    }

    /**
     * QUERY FOR LATEST NEWS ON THE BASIS OF DATE
     * range from seven days ago to today, date format YYYY-MM-DD
     */
    public static String getDateRange() {
        // Uses the device's default time zone, so the range follows local dates.
        Calendar mCalendar = Calendar.getInstance();
        int mTodayYear = mCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, hence the +1 when formatting.
        int mTodayMonth = mCalendar.get(Calendar.MONTH);
        int mTodayDay = mCalendar.get(Calendar.DATE);


        // add() carries across month and year ends, so the start year can be one less than the end
        // year.
        mCalendar.add(Calendar.DAY_OF_YEAR, -7);
        int mYear = mCalendar.get(Calendar.YEAR);
        int mMonth = mCalendar.get(Calendar.MONTH);
        int mDay = mCalendar.get(Calendar.DATE);
        // Gives "publicdate:[YYYY-MM-DD+TO+YYYY-MM-DD]", eight calendar days counting today. The
        // "+" stands for spaces in the query.
        return "publicdate:[" + mYear + "-" + getFormatted(mMonth + 1) + "-" + getFormatted(mDay) + "+TO+" + mTodayYear + "-" + getFormatted(mTodayMonth + 1) + "-" + getFormatted(mTodayDay) + "]";

    }

    /**
     * Pads single digits to two: 3 gives "03", 12 stays "12".
     */
    private static String getFormatted(int mIndexOfMonth) {
        String mFormatted = mIndexOfMonth + "";
        if (mFormatted.length() == 1) {
            return "0" + mFormatted;
        } else {
            return mFormatted;
        }
    }

    /*
    All API response return some value as JsonArray if multiple same value is present is not in proper format
    so these helper method is use to pull out proper value and make one
    * JsonArray format contain array value like ["Doe, Jane"," Roe, Richard"];*/
    public static String getStringArrayFormatted(String x) {
        // Only input with more than one element is changed. Anything else, including a one-element
        // array such as ["Doe"], comes back unchanged with its brackets.
        if (x.contains("\",\"")) {
            // Assumes the text starts with [" and ends with "], and strips both.
            int len = x.length() - 2;
            x = x.substring(2, len);
            String y[] = x.split("\",\"");
            x = "";
            ArrayList<String> added = new ArrayList<>();
            for (String s : y) {
                // Skips any element equal to an earlier one, so ["A","B","A"] becomes "A; B".
                if (!added.contains(s)) {
                    x = x.concat(added.isEmpty() ? s : "; " + s);
                    added.add(s);
                }
            }
            return x;
        } else {
            return x;
        }
    }

    /**
     * returns the name of the first file in the list, or null when the list is empty
     */
    public static String getFileName(ArrayList<File> mFileDetailArrayList) {
        // A null list throws. Callers must handle the null returned for an empty list.
        if (mFileDetailArrayList.size() > 0) {
            return mFileDetailArrayList.get(0).getName();
        } else {
            // The exception is caught at once, so it only prints a stack trace and never reaches
            // the caller.
            try {
                throw new FileNotFoundException("Not playable file format");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * "https://archive.org/metadata/";
     */
    public static String getBaseMetadataUrl() {
        return BASE_METADATA_URL;
    }

    /**
     * "https://archive.org/details/tv?";
     */
    public static String getNewsBaseUrl() {
        return NEWS_BASE_URL;
    }
}
