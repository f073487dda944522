/*
 * Builds search URLs from Utility.ARCHIVE_BASE and holds the intent keys and action codes the
 * library screen uses. Each URL has the form BASE_URL + "(query)+AND+collection%3A(collection)" +
 * a filter, and every filter picks a media type, the returned fields, a sort key and 25 rows of
 * JSON. Every filter ends in "page=", so the caller must append a page number. LibrariesActivity
 * keeps one of the ACTION_ codes in its action field and passes it on to BooksFetch with the
 * query, collection and letter.
 */
package tk.norroria.openresources.Library;

import tk.norroria.openresources.InternetArchiveDetailed.Utility;

public class LibUtility {

    public static final String LIBRARY_TITLE_TAG = "LIBRARY_TITLE";
    public static final String LIBRARY_COLLECTION = "LIBRARY_COLLECTION";
    /**
     * "%3A" in the query strings is the URL-encoded colon, so "collection%3A(x)" reads as
     * collection:(x).
     */
    private static final String BASE_URL = Utility.ARCHIVE_BASE + "/advancedsearch.php?q=";

    /**
     * REQUEST_TYPE is the intent extra key, and its value is one of the two TYPE_ strings below,
     * which choose text filters or audio and concert filters.
     */
    public static final String REQUEST_TYPE = "REQUEST_TYPE";
    public static final String TYPE_LIBRARY_INTENT = "LIBRARY_INTENT";
    public static final String TYPE_RADIO_INTENT = "RADIO_INTENT";


    /**
     * These are arbitrary, distinct codes for how the list is fetched. Their values matter only
     * because they differ from one another.
     */
    public static final int ACTION_QUERY = 51;
    public static final int ACTION_COLLECTION = 61;
    public static final int ACTION_MOST_VIEWED = 71;
    public static final int ACTION_TITLE = 81;
    public static final int ACTION_TITLE_FILTER_BY_APLHA = 82;

    /**
     * Goes in front of a letter and a filter. For "b" with TEXT_FILTER_TITLE it gives
     * "+AND+firstTitle:B+AND+mediatype%3A(texts)...".
     */
    public static final String FILTER_ALPHA = "+AND+firstTitle:";
    /**
     * The LATEST filters sort newest first. Texts and audio sort by -publicdate, while concerts
     * sort by -date.
     */
    private static final String TEXT_FILTER_LATEST = "AND+mediatype%3A(texts)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=-publicdate&rows=25&output=json&page=";
    private static final String AUDIO_FILTER_LATEST = "AND+mediatype%3A(audio)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=-publicdate&rows=25&output=json&page=";
    private static final String CONCERT_FILTER_LATEST = "AND+mediatype%3A(etree)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=-date&rows=25&output=json&page=";

    /**
     * The MOST_VIEWED filters sort on -downloads, so the most downloaded items come first.
     */
    public static final String AUDIO_FILTER_MOST_VIEWED = "AND+mediatype%3A(audio)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=-downloads&rows=25&output=json&page=";
    public static final String CONCERT_FILTER_MOST_VIEWED = "AND+mediatype%3A(etree)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=-downloads&rows=25&output=json&page=";
    public static final String TEXT_FILTER_MOST_VIEWED = "AND+mediatype%3A(texts)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=-downloads&rows=25&output=json&page=";

    /**
     * The TITLE filters sort on titleSorter, which gives alphabetical order by title.
     */
    public static final String TEXT_FILTER_TITLE = "AND+mediatype%3A(texts)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=titleSorter&rows=25&output=json&page=";
    public static final String AUDIO_FILTER_TITLE = "AND+mediatype%3A(audio)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=titleSorter&rows=25&output=json&page=";
    public static final String CONCERT_FILTER_TITLE = "AND+mediatype%3A(etree)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=titleSorter&rows=25&output=json&page=";
    public static final String TITLE_CONCERT_FILTER_MOST_VIEWED = "AND+mediatype%3A(etree)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=titleSorter&rows=25&output=json&page=";

    /**
     * Returns the query url for the latest items of a collection
     * based on its media type and name
     *
     * @param collection the collection of which we want to fetch the list
     * @param type resource type
     * @return null if type not found else the query url
     */
    public static String getCollectionUrl(String collection,String type){
        // Switching on a null type throws NullPointerException, so callers must always pass a
        // type.
        switch (type){
            case TYPE_LIBRARY_INTENT:
                return getQueryURL(collection,collection,TEXT_FILTER_LATEST);
            // Radio collections take the concert (etree) filter only for the "etree" collection,
            // and every other collection takes the audio filter. A null collection would throw
            // here at equals.
            case TYPE_RADIO_INTENT:
                // The concerts collection is etree
                if(collection.equals("etree"))
                    return getQueryURL(collection,collection,CONCERT_FILTER_LATEST);
                else
                    return getQueryURL(collection,collection,AUDIO_FILTER_LATEST);
            // An unknown type returns null, so callers must check before they fetch.
            default:
                return null;
        }
    }

    /**
     * Uses the same string for the search terms and for the collection restriction. Example:
     * ("etree", "etree", CONCERT_FILTER_LATEST) gives BASE_URL +
     * "(etree)+AND+collection%3A(etree)" +
     * "AND+mediatype%3A(etree)&...&sort[]=-date&rows=25&output=json&page=".
     */
    public static String getQueryURL(String query, String collection, String filter){
        // A null query falls back to the collection name, so a plain collection listing searches
        // for the collection itself.
        if(query == null)
            query = collection;
        return BASE_URL
                + "("+query+")+AND+collection%3A("+collection+")"
                + filter;
    }

    /**
     * Returns the query url for the most viewed items of a collection
     * based on its media type and name
     *
     * @param collection the collection of which we want to fetch the list
     * @param type resource type
     * @return null if type not found else the query url
     */
    public static String getMostViewedFromCollection(String collection,String type){
        // Follows the same branching as getCollectionUrl but uses the download-sorted filters. A
        // null type throws, and an unknown type gives null.
        switch (type){
            case TYPE_LIBRARY_INTENT:
                return getQueryURL(collection,collection,TEXT_FILTER_MOST_VIEWED);
            case TYPE_RADIO_INTENT:
                // The concerts collection is etree
                if(collection.equals("etree"))
                    return getQueryURL(collection,collection,CONCERT_FILTER_MOST_VIEWED);
                else
                    return getQueryURL(collection,collection,AUDIO_FILTER_MOST_VIEWED);
            default:
                return null;
        }
    }

    /**
     * Chains the letter filter in front of a sort filter. The mostViewed argument is the whole
     * sort filter, such as TEXT_FILTER_TITLE, and is not a flag.
     */
    public static String getQueryByAlpha(String query,String collection,
                                         String alpha, String mostViewed,
                                         String filterByAlpha){
        // The letter is upper-cased, so "m" and "M" give the same URL. A null alpha throws
        // NullPointerException.
        return getQueryURL(query,collection, filterByAlpha+alpha.toUpperCase()+"+"+mostViewed);
    }

}
