/*
 * Holds the archive endpoints and key strings used by the tab screens, plus a helper that picks a
 * playable file name. Every search URL asks the advancedsearch endpoint for 50 JSON rows with the
 * fields downloads, identifier, publicdate and title. Each search URL ends in "page=", so callers
 * append a page number. All URLs are built from Utility.ARCHIVE_BASE, so changing that base moves
 * every endpoint here.
 */
package tk.norroria.openresources.TabLayoutViewer;

import java.io.FileNotFoundException;
import java.util.ArrayList;

import tk.norroria.openresources.InternetArchiveDetailed.Utility;

public class tabUtility {

    /**
     * Prefix for thumbnail image requests.
     */
    private static final String BASE_THUMB_IMAGE_URL=Utility.ARCHIVE_BASE+"/services/img/";
    /**
     * Lists silent_films items, newest publicdate first. For example, getSILENT_FILMS_URL()+"2"
     * asks for the second page of 50.
     */
    private static final String SILENT_FILMS_URL=Utility.ARCHIVE_BASE+"/advancedsearch.php?"+
                                                    "q=(silent_films)+AND+collection%3A(silent_films)+AND+mediatype%3A(movies)&fl[]"+
                                                    "=downloads,identifier,publicdate,title&sort[]=-publicdate&rows=50&output=json&page=";
    /**
     * Unlike the other film queries, this one has no collection filter and sorts by descending
     * download count rather than by date.
     */
    private static final String OTHERS_FILMS_URL=Utility.ARCHIVE_BASE+"/advancedsearch.php?"+
                                                    "q=(movies)+AND+mediatype%3A(movies)&fl[]"+
                                                    "=downloads,identifier,publicdate,title&sort[]=-downloads&rows=50&output=json&page=";

    /**
     * This one is public, unlike its siblings, so it can be read directly as well as through
     * getPrelingerFilmsUrl.
     */
    public static final String PRELINGER_FILMS_URL=Utility.ARCHIVE_BASE+"/advancedsearch.php?"+
                                                    "q=(prelinger)+AND+collection%3A(prelinger)+AND+mediatype%3A(movies)&fl[]"+
                                                    "=downloads,identifier,publicdate,title&sort[]=-publicdate&rows=50&output=json&page=";
    /**
     * Lists comedy_films items, newest publicdate first, 50 per page.
     */
    private static final String COMEDY_FILMS_URL=Utility.ARCHIVE_BASE+"/advancedsearch.php?"+
                                                    "q=(comedy_films)+AND+collection%3A(comedy_films)+AND+mediatype%3A(movies)&fl[]"+
                                                    "=downloads,identifier,publicdate,title&sort[]=-publicdate&rows=50&output=json&page=";
    public static final String FILE_NAME="name";
    public static final String FILE_SOURCE="source";
    public static final String META_DATA="metadata";
    public static final String FILE_SIZE="size";
    public static final String FILE_FORMAT="format";
    //Movie fields starts here
    public static final String FILM_RESPONSE="response";
    public static final String FILM_DOCS="docs";
    /**
     * These four names match the fl[] fields requested by the search URLs above.
     */
    public static final String FILM_DOWNLOADS="downloads";
    public static final String FILM_TITLE="title";
    public static final String FILM_IDENTIFIER="identifier";
    public static final String FILM_PUBLIC_DATE="publicdate";
    /**
     * Holds the same string as FILM_PUBLIC_DATE. Likewise TITLE equals FILM_TITLE and IDENTIFIER
     * equals FILM_IDENTIFIER.
     */
    public static final String PUBLIC_DATE="publicdate";
    public static final String SUBJECT="subject";
    public static final String FILES="files";
    public static final String DESCRIPTION="description";
    public static final String TITLE="title";
    public static final String IDENTIFIER="identifier";
    public static final String CREATOR="creator";
    public static final String PUBLICATION_YEAR="year";
    public static final String LICENSE_URL="licenseurl";
    public static final String RUNTIME="runtime";
    public static final String FORMAT="format";
    public static final String SPONSOR="sponsor";
    public static final String REVIEWS="reviews";
    public static final String REVIEWS_TITLE="reviewtitle";
    public static final String REVIEWS_BODY="reviewbody";
    public static final String REVIEWS_STARS="stars";
    public static final String REVIEWS_REVIEWER="reviewer";
    public static final String REVIEWS_DATE="reviewdate";
    /**
     * A fixed separator string. Every use of it must match it exactly.
     */
    public static final String LIMITER="!@#$%^&*()";
    //Download of File start here
    private static final String BASE_DOWNLOAD_URL =Utility.ARCHIVE_BASE+"/download/";

    public static String getBASE_THUMB_IMAGE_URL() {
        return BASE_THUMB_IMAGE_URL;
    }

    public static String getSILENT_FILMS_URL() {
        return SILENT_FILMS_URL;
    }

    public static String getOthersFilmsUrl(){
        return OTHERS_FILMS_URL;
    }

    public static String getPrelingerFilmsUrl(){
        return PRELINGER_FILMS_URL;
    }

    public static String getComedyFilmsUrl(){
        return COMEDY_FILMS_URL;
    }

    public static String getBaseDownloadUrl(){
        return BASE_DOWNLOAD_URL;
    }

    /**
     * With more than one name, returns the first that contains "mp4" anywhere, e.g.
     * ["a.ogv","a.mp4"] gives "a.mp4". If none matches, it logs a stack trace and returns null. A
     * single name is returned without checking. A null or empty list gives null.
     */
    public static String getFileName(ArrayList<String> filefound) {
        if(filefound == null || filefound.isEmpty())
            return null;
        if(filefound.size()>1){
            for(String file:filefound){
                // The check is a case-sensitive substring test. For example, "a_mp4.ogv" matches
                // but "a.MP4" does not.
                if(file.contains("mp4"))
                    return file;
            }
            // The exception is thrown and caught right here only to log its stack trace. Callers
            // never see it and only get null.
            try{
                throw new FileNotFoundException("No Playable file");
            }catch (FileNotFoundException e){
                e.printStackTrace();
                return null;
            }
        }
        // A single entry is returned even if it is not an mp4. For example, ["a.ogv"] gives
        // "a.ogv".
        return filefound.get(0);
    }
}
