/*
 * Holds the request URLs, keys, type codes, JSON field names and a text filter shared by the book
 * screens. Listing URLs end at "page=", so a caller appends only a page number. Search URLs are
 * built by wrapping a query between BOOK_QUERY_BASE and BOOK_QUERY_FILTER.
 * isContainingAdultContent screens text by lowercase substring match.
 */
package tk.norroria.openresources.BookDetails;

import java.util.ArrayList;
import java.util.Arrays;

import tk.norroria.openresources.InternetArchiveDetailed.Utility;

public class BooksUtility {
    /**
     * Each listing URL asks the advanced-search endpoint under Utility.ARCHIVE_BASE for one
     * collection and media type. It returns the seven fields in fl[] as JSON, 20 rows per page,
     * and stops at "page=", e.g. ABOOK_URL_MOST + 2 requests page 2.
     */
    public static final String ABOOK_URL_MOST = Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(librivoxaudio)+AND+collection%3A(librivoxaudio)+AND+mediatype%3A(audio)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=-downloads&rows=20&output=json&page=";
    /**
     * The _NEW variants differ from _MOST only in sort[]: a leading minus asks for descending
     * order. The _MOST URLs sort on downloads; the audio and magazine _NEW URLs sort on "date" and
     * the comic and text ones on "publicdate".
     */
    public static final String ABOOK_URL_NEW = Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(librivoxaudio)+AND+collection%3A(librivoxaudio)+AND+mediatype%3A(audio)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=-date&rows=20&output=json&page=";
    public static final String CBOOK_URL_MOST = Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(comics)+AND+collection%3A(comics)+AND+mediatype%3A(texts)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=-downloads&rows=20&output=json&page=";
    public static final String CBOOK_URL_NEW = Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(comics)+AND+collection%3A(comics)+AND+mediatype%3A(texts)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=-publicdate&rows=20&output=json&page=";
    public static final String EBOOK_URL_MOST = Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(gutenberg)+AND+collection%3A(gutenberg)+AND+mediatype%3A(texts)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=-downloads&rows=20&output=json&page=";
    public static final String EBOOK_URL_NEW = Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(gutenberg)+AND+collection%3A(gutenberg)+AND+mediatype%3A(texts)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=-publicdate&rows=20&output=json&page=";
    public static final String MBOOK_URL_MOST = Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(magazine_rack)+AND+collection%3A(magazine_rack)+AND+mediatype%3A(texts)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=-downloads&rows=20&output=json&page=";
    public static final String MBOOK_URL_NEW = Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(magazine_rack)+AND+collection%3A(magazine_rack)+AND+mediatype%3A(texts)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=-date&rows=20&output=json&page=";

    /**
     * Preference keys, one each for the audio, e-book and comic listing fragments.
     */
    public static final String FRAGMENT_AUDIO_BOOKS_SHARED_PREF_KEY = "fragment_audio_books_shared_pref_key";
    public static final String FRAGMENT_E_BOOKS_SHARED_PREF_KEY = "fragment_e_books_shared_pref_key";
    public static final String FRAGMENT_CM_BOOKS_SHARED_PREF_KEY = "fragment_cm_books_shared_pref_key";

    /**
     * BOOK_QUERY_BASE ends with an open parenthesis and BOOK_QUERY_FILTER begins with the matching
     * close, so they form a valid query only when joined around a search term.
     */
    public static final String BOOK_QUERY_BASE = Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(";
    /**
     * Limits results to texts and adds a loans__status__status condition. It requests the same
     * seven fields as the listing URLs and, like them, ends at "page=".
     */
    public static final String BOOK_QUERY_FILTER = ")+AND+mediatype%3A(texts)&and%5B%5D=loans__status__status%3A%22-1%22&fl[]=creator,description,downloads,identifier,language,publicdate,title&rows=20&output=json&page=";
    public static final String BOOK_QUERY = "book_query";
    public static final String IS_BOOK_QUERY = "is_book_query";


    public static final int TITLE_LENGTH_LIMITER = 17;

    public static final String TYPE_MBOOK = "mbook";
    public static final String TYPE_EBOOK = "ebook";
    public static final String TYPE_ABOOK = "abook";
    public static final String TYPE_CBOOK = "cbook";
    public static final String TYPE_BOOKS_SEARCH = "book_search";

    public static final String BOOKS_TYPE = "books_type";
    public static final int BOOKS_TYPE_LIB_BOOK = 555;
    public static final String A_BOOK_FILE_ARRAY_KEY = "a_book_file_array";
    public static final String E_BOOK_FILE_ARRAY_KEY = "E_Book_files_book";
    public static final String CM_BOOK_FILE_ARRAY_KEY = "CM_files_book";
    public static final String A_BOOK_PLAYER_ARRAY_KEY = "a_book_player_array_key";
    public static final String A_BOOK_CONTENT_ARRAY_KEY = "a_book_content_array_key";
    public static final String BOOK_FILE_PICKER_ARRAY = "book_file_picker_array";
    public static final String BOOK_FILE_PICKER_ARRAY_POSITION = "book_file_picker_array_position";
    public static final int BOOK_TYPE_SEARCH = 544;
    public static final int MOVIES_TYPE_SEARCH = 644;


    /**
     * Each kind's "most viewed" code is one digit and its "newly added" code repeats that digit,
     * e.g. e-book 1 and 11, so all eight differ from each other and from the search code 7.
     */
    public static final int BOOKS_TYPE_MBOOK_MOST = 4; //most viewed
    public static final int BOOKS_TYPE_EBOOK_MOST = 1; //most viewed
    public static final int BOOKS_TYPE_ABOOK_MOST = 2; //most viewed
    public static final int BOOKS_TYPE_CBOOK_MOST = 3; //most viewed
    public static final int BOOKS_TYPE_MBOOK_NEW = 44; //newly added
    public static final int BOOKS_TYPE_EBOOK_NEW = 11; //newly added
    public static final int BOOKS_TYPE_ABOOK_NEW = 22; //newly added
    public static final int BOOKS_TYPE_CBOOK_NEW = 33; //newly added
    public static final int BOOKS_TYPE_SEARCH_BOOK = 7; //search book
    /**
     * Self-contained notice page saying the file cannot be opened. The html element displays as a
     * table and body as a middle-aligned table-cell, with 100% height, which centres the text both
     * ways.
     */
    public static final String HTML_PAGE_ERROR = "<html>\n" +
            "  <head>\n" +
            "    <style>\n" +
            "    html, body {\n" +
            "    height: 100%;\n" +
            "      padding:15px;\n" +
            "}\n" +
            "html {\n" +
            "    display: table;\n" +
            "    margin: auto;\n" +
            "}\n" +
            "\n" +
            "body {\n" +
            "    display: table-cell;\n" +
            "    vertical-align: middle;\n" +
            "}\n" +
            "    </style>\n" +
            "  </head>\n" +
            "  <body>\n" +
            "    \t<p><strong>\u0295&bull;\u1d25&bull;\u0294 </strong></p>\n" +
            "\t\t<p>:: It Looks Like File can't be openned. Please download and Open in Other supported App.&nbsp;</p>\n" +
            "  </body>\n" +
            "</html>\n";


    public static String IS_RADIO_FILES = "is_radio_file_type";

    //Keys of the search and metadata JSON responses.
    public static final String RESPONSE = "response";
    public static final String DOCS = "docs";
    public static final String BOOK_TITLE = "title";
    public static final String BOOK_CREATOR = "creator";
    public static final String BOOK_DESCRIPTION = "description";
    public static final String BOOK_IDENTIFIER = "identifier";
    public static final String BOOK_DOWNLOADS = "downloads";
    public static final String BOOK_LICENSE_URL = "licenseurl";
    public static final String BOOK_SUBJECT = "subject";
    public static final String BOOK_PUBLIC_DATE = "publicdate";
    public static final String BOOK_UPLOADER = "uploader";
    public static final String BOOK_TAPER = "taper";
    /**
     * Same text as FILE_SOURCE, just as BOOK_FORMAT matches FILE_FORMAT, so the object a key is
     * applied to decides what it reads.
     */
    public static final String BOOK_SOURCE = "source";
    public static final String BOOK_CURATION = "curation";
    public static final String BOOK_RUNTIME = "runtime";
    public static final String BOOK_ITEM_SIZE = "item_size";
    public static final String BOOK_COUNT = "files_count";
    public static final String BOOK_FILES = "files";
    public static final String BOOK_METADATA = "metadata";
    public static final String BOOK_LANGUAGE = "language";
    public static final String BOOK_CONTRIBUTOR = "contributor";
    public static final String BOOK_RIGHTS = "rights";
    public static final String BOOK_PUBLISHER = "publisher";
    public static final String BOOK_FORMAT = "format";


    public static final String FILE_NAME = "name";
    public static final String FILE_SOURCE = "source";
    public static final String FILE_FORMAT = "format";
    public static final String FILE_SIZE = "size";
    public static final String FILE_TITLE = "title";
    public static final String FILE_ALBUM = "album";
    public static final String FILE_BITRATE = "bitrate";
    public static final String FILE_LENGTH = "length";

    /**
     * MP3 and PDF are typed CharSequence, so they can be passed straight to String.contains; HTML
     * and TEXT are plain Strings.
     */
    public final static CharSequence BOOK_FORMAT_MP3 = "mp3";
    public static final String AVG_RATINGS = "avg_rating";
    public static final String BOOK_FORMAT_HTML = "hypertext";
    public static final String BOOK_FORMAT_TEXT = "text";
    public static final CharSequence BOOK_FORMAT_PDF = "pdf";


    //Get Full url to search the book.
    public static String getBookSearchURL(String makeQuery) {
        // makeQuery goes in unchanged between the parentheses, e.g. "poe" gives
        // "...q=(poe)+AND+mediatype%3A(texts)...page="; the caller still appends the page number.
        return BOOK_QUERY_BASE + makeQuery + BOOK_QUERY_FILTER;
    }

//    Code for content filter
    public static boolean isContainingAdultContent(String content) {
        // Starts false, so null or empty content reports no listed word.
        boolean isContaining = false;
        if (content != null && content.length() != 0) {
            //Words that mark adult content
            ArrayList<String> badWordList = new ArrayList<>(Arrays.asList("xxx", "aki sora", "affairs", "saurus dx", "velvet kiss", "ecchi", "ookii onnanoko wa daisuki desu ka", "kago no tori", "virgin", "h mate", "erotic", "rebecca lord", "kemokko dobutsuen", "ojousama wa nigedashita"));
            // Every listed word is lowercase, so lowercasing the input makes the match ignore
            // case, e.g. "XXX Files" becomes "xxx files" and matches.
            content = content.toLowerCase();
            for (String element : badWordList) {
                // A plain substring test, so a listed word inside a longer one counts too, e.g.
                // "Virginia" contains "virgin"; the loop stops at the first hit.
                if (content.contains(element)) {
                    isContaining = true;
                    break;
                }
            }
        }
        return isContaining;
    }


}
