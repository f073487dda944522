/*
 * Fetches archive search listings or one film's metadata as JSON and turns it into summary or
 * detail objects, checking the file cache before using the network. Each constructor picks a URL
 * and downloads synchronously. The cached or downloaded text ends up in mJsonString, which the
 * caller then parses with getFilmSummaryFromJson or getDetailedFilmDataFromJson. The parser must
 * match the constructor that was used. Android rejects network calls on the main thread, so the
 * constructors belong on a background thread.
 */
package tk.norroria.openresources.helper.fetchUtility;

import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.norroria.openresources.BookDisplay.BooksDisplayActivity;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.File;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.Review;
import tk.norroria.openresources.TabLayoutViewer.dataStructure.MovieSummary;
import tk.norroria.openresources.TabLayoutViewer.dataStructure.VideoData;
import tk.norroria.openresources.TabLayoutViewer.tabUtility;
import tk.norroria.openresources.movie.MoviesUtility;

public class DataFetch {
    /**
     * Lower-case substrings compared against each file's lower-cased format in
     * getDetailedFilmDataFromJson.
     */
    public static final String videoFormat[] =
            {"mpeg4", "3gp", "h.264", "h.265", "mp4", "avi"};
    private final String LOG_TAG = DataFetch.class.getSimpleName();
    /**
     * Fields only so DownloadFrom's finally block can close them; each download reassigns them.
     */
    private HttpURLConnection urlConnection = null;
    private BufferedReader reader = null;
    /**
     * Stays empty until a cache hit or a download fills it. Parsing an empty string throws
     * JSONException, so both parse methods then return null.
     */
    String mJsonString = "";
    private Context mContext;
    String mIdentifier;


    // To fetch film summaries (search results or a film category page)
    public DataFetch(Context mContext, int START_REQUEST, int page) {
        // Nothing is fetched when the context is null or the request type matches none of the
        // listed constants; mJsonString then stays empty.
        this.mContext = mContext;
        if (mContext != null) {
            if (START_REQUEST == MoviesUtility.MOVIE_TYPE_SEARCH_MOVIES) {
                // The search case needs the context to be a BooksDisplayActivity, which supplies
                // the query; any other context fails with ClassCastException. mContext then
                // becomes that activity's base context, which is used for cache access.
                String request = ((BooksDisplayActivity) mContext).getQuery();
                this.mContext = ((BooksDisplayActivity) mContext).getBaseContext();
                download_Film_Summary(MoviesUtility.getMovieSearchURL(request), page);
            } else if (START_REQUEST == MoviesUtility.FILM_SILENT_SUMMARY_TYPE) {
                download_Film_Summary(tabUtility.getSILENT_FILMS_URL(), page);
            } else if (START_REQUEST == MoviesUtility.FILM_COMEDY_SUMMARY_TYPE) {
                download_Film_Summary(tabUtility.getComedyFilmsUrl(), page);
            } else if (START_REQUEST == MoviesUtility.FILM_PRELINGER_SUMMARY_TYPE) {
                download_Film_Summary(tabUtility.getPrelingerFilmsUrl(), page);
            } else if (START_REQUEST == MoviesUtility.FILM_OTHER_SUMMARY_TYPE) {
                download_Film_Summary(tabUtility.getOthersFilmsUrl(), page);
            }
        }
    }
    //To Fetch Detailed Film Data
    public DataFetch(Context mContext,int START_REQUEST,String identifier){

        this.mContext=mContext;
        this.mIdentifier=identifier;
        // Any other request type leaves the object unfetched.
        if(START_REQUEST==MoviesUtility.FILM_DETAIL_TYPE)
        download_Film_Details();
    }


    private void download_Film_Summary(String URL_String, int page) {
        try {
            if (mContext != null) {

                URL url;
                String cacheKey;

                // The page number is appended directly, so URL_String must end with a page
                // parameter waiting for its value.
                String newUrl = URL_String + page;
                // The key is the text after the first "q=", with the fixed field/sort tail
                // replaced by "_params_" and "/", "." and ":" replaced by "_". For example,
                // "...q=abc+AND+mediatype%3A(movies)&fl[]=avg_rating,...,title&sort[]=-downloads&page=3"
                // becomes "abc_params_&page=3". A URL without "q=" throws
                // ArrayIndexOutOfBoundsException, which the MalformedURLException handler does not
                // catch.
                cacheKey = newUrl.split("q=")[1].replace(
                        "+AND+mediatype%3A(movies)&fl[]=avg_rating,creator,description,downloads," +
                                "identifier,language,publicdate,rights,title&sort[]=-downloads", "_params_")
                        .replace("/", "_").replace(".", "_").replace(":", "_");


                Log.i(LOG_TAG, "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n" + cacheKey + "\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
                // The network is used only on a cache miss.
                if (!CheckIfDataCachedLoadIt(cacheKey)) {
                    url = new URL(newUrl);
                    Log.i(mContext.getClass().getSimpleName(), tabUtility.getSILENT_FILMS_URL());
                    DownloadFrom(url, cacheKey);
                }

            }

        } catch (MalformedURLException e) {
            e.printStackTrace();

        }

    }

    /**
     * Returns true and fills mJsonString when CacheHelper has an entry younger than its age limit.
     * On false, mJsonString is left unchanged.
     */
    boolean CheckIfDataCachedLoadIt(String cacheKey) {
        String temp = CacheHelper.retrieve(mContext, cacheKey);

        if (temp != null) {
            mJsonString = temp;
            Log.i(LOG_TAG, "Loaded from Cache");
            return true;
        } else {
            Log.i(LOG_TAG, "Temp is null");
            return false;
        }
    }

    private void download_Film_Details(){

        String archive_url=MoviesUtility.getBaseMetadataUrl() +mIdentifier;
        // The identifier alone is the cache key, so one film's metadata maps to one cache file.
        String cacheKey=mIdentifier;


            Log.i(LOG_TAG, archive_url);


        try {
           if(! CheckIfDataCachedLoadIt(cacheKey)) {
               URL url = new URL(archive_url);
               DownloadFrom(url, cacheKey);
           }


        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

    }
    //Parse and extract details to use in Activity
    public ArrayList<MovieSummary> getFilmSummaryFromJson() {
        // Expects {"response":{"docs":[...]}}. Malformed text, a missing key, or a doc without
        // identifier, title or publicdate makes the whole result null. A missing or unreadable
        // downloads value only leaves that item's count as "0".
        try {
            JSONObject object = new JSONObject(mJsonString);
            object = object.getJSONObject("response");
            JSONArray jsonArray = object.getJSONArray("docs");
            int i = 0;
            int length = jsonArray.length();
            ArrayList<MovieSummary> data = new ArrayList<>();

            while (i < length) {
                object = jsonArray.getJSONObject(i);

                // Despite its name, this holds the shortened download count, such as "12K", or "0"
                // when the count is absent or not positive.
                String thumbnailUrl = "0";
                try {
                    double downloads = object.getDouble("downloads");
                    if (downloads > 0)
                        thumbnailUrl = getShortNotation(downloads);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String identifier = object.getString("identifier");
                String title = object.getString("title");
                String pubDate = InternetArchiveSearchFetch.calculateAge(object.getString("publicdate"), mContext);

                data.add(new MovieSummary(thumbnailUrl, identifier, pubDate, title));
                i += 1;
            }
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Divides by 1024 for each unit step, then rounds. 1500 goes through the loop once, giving
     * 1.46, so the result is "1K". 1024 exactly fails both tests' strict comparisons for looping,
     * so it returns "1024".
     */
    private String getShortNotation(double downloads) {
        String units[] = {"", "K", "M", "G", "T"};
        int unitCount = 0;
        if (downloads < 1024) {
            return Math.round(downloads) + units[0];
        } else {
            while (downloads > 1024) {
                downloads = downloads / 1024;
                unitCount += 1;

            }
            return Math.round(downloads) + units[unitCount];
        }

    }

    /**
     * Reads the whole body line by line, re-adding "\n" after each line, and stores it in
     * mJsonString. It caches the body under cacheKey only when the key is non-empty. An HTTP error
     * status makes getInputStream throw IOException; that error, like any other, is logged and
     * leaves mJsonString unchanged. An empty body is neither stored nor cached.
     */
    void DownloadFrom(URL url, String cacheKey) {

        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            InputStream inputstream = urlConnection.getInputStream();
            StringBuffer stringBuffer = new StringBuffer();
            if (inputstream == null) {
                return;
            }
            reader = new BufferedReader(new InputStreamReader(inputstream));
            String line;
            while ((line = reader.readLine()) != null) {
                stringBuffer.append(line + "\n");
            }
            if (stringBuffer.length() == 0)
                return;
            mJsonString = stringBuffer.toString();

            Log.i(LOG_TAG, "Saving to cache");
            if(cacheKey.length() >0){
                CacheHelper.save(mContext, cacheKey, mJsonString);}


            return;
        } catch (Exception e) {
            Log.e(LOG_TAG, "Error", e);
            return;
        } finally {
            // finally runs on every return path, including the early returns, so the connection
            // and reader are released each time.
            if (urlConnection != null)
                urlConnection.disconnect();

            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    Log.e(LOG_TAG, "Error closing stream", e);
                }
            }
        }
    }

    /**
     * Reads "files" filtered to video formats, "metadata" with defaults for absent fields, and the
     * optional top-level "reviews". A missing "files", "metadata", identifier or title, or a file
     * entry without name, source, format or size, makes the method return null.
     */
    public VideoData getDetailedFilmDataFromJson() {
        try {
            JSONObject jObject = new JSONObject(mJsonString);

            JSONArray jArray = jObject.getJSONArray("files");
            ArrayList<File> Files_list = new ArrayList<>();
            JSONObject object0;

            for (int i = 0; i < jArray.length(); i++) {
                object0 = jArray.getJSONObject(i);
                String format = object0.getString("format").toLowerCase();
                // Matching is by substring, so a format like "h.264 HD" matches "h.264". The
                // stored format keeps its original case.
                for (String item : videoFormat) {
                    if (format.contains(item)) {
                        Files_list.add(new File(object0.getString("name"),
                                object0.getString("source"),
                                object0.getString("format"),
                                object0.getString("size")));
                    }

                }
            }

            // Keeps the top-level object, because jObject is about to be narrowed to "metadata"
            // and reviews sit at the top level.
            JSONObject root = jObject;
            jObject = jObject.getJSONObject("metadata");
            String creator;
            String runtime;
            String identifier = jObject.getString("identifier");
            String pubDate = "0";
            if (jObject.has("publicdate")) {

                pubDate = jObject.getString("publicdate");
            }
            if (jObject.has("creator"))
                creator = jObject.getString("creator");
            else {
                creator = "unknown";
            }
            String description = "None";
            if (jObject.has("description")) {
                // The flags overload of fromHtml exists from API 24 (N). Both branches reduce HTML
                // markup to plain text.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    description = jObject.getString("description");
                    description = Html.fromHtml(description, Html.FROM_HTML_MODE_LEGACY).toString();

                } else {
                    // older SDKs have no flags parameter
                    description = jObject.getString("description");
                    description = Html.fromHtml(description).toString();
                }

            }

            String keywords;
            String year = "";
            String licenseUrl = "Public Domain";


            if (jObject.has("year"))
                year = jObject.getString("year");

            if (jObject.has("licenseurl"))
                licenseUrl = jObject.getString("licenseurl");

            String title = jObject.getString("title");
            String sponsor;

            if (jObject.has("sponsor"))
                sponsor = jObject.getString("sponsor");
            else
                sponsor = "unknown";

            if (jObject.has("runtime"))
                runtime = jObject.getString("runtime");
            else
                runtime = "";
            if (jObject.has("subject"))
                keywords = jObject.getString("subject");
            else
                keywords = "";

            ArrayList<Review> reviews = new ArrayList<>();
            if (root.has("reviews")) {

                jArray = root.getJSONArray("reviews");
                JSONObject object;
                for (int i = 0; i < jArray.length(); i++) {

                    object = jArray.getJSONObject(i);

                    String reviewbody, reviewtitle, reviewer, reviewdate;
                    float stars;
                    reviewbody = object.getString("reviewbody");
                    reviewtitle = object.getString("reviewtitle");
                    reviewer = object.getString("reviewer");
                    reviewdate = object.getString("reviewdate");
                    // stars arrives as a string and is parsed. Text that is not a number raises
                    // NumberFormatException, which the JSONException handler does not catch.
                    stars = Float.parseFloat(object.getString("stars"));
                    reviews.add(new Review(reviewbody, reviewtitle, reviewer, reviewdate, stars));

                }
            }

            VideoData videoData = new VideoData(runtime, title, creator, year, description,
                    pubDate, keywords, licenseUrl, reviews, sponsor, Files_list, identifier);

            return videoData;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * data[0] is the text before the first ":". data[1] is the third ":"-segment's space-separated
     * words except the last, each followed by a space. For example, "a:b:c d e" gives ["a", "c d
     * "]. Input with fewer than two colons throws ArrayIndexOutOfBoundsException.
     */
    String[] getData(String s) {
        int i = 0;
        String data[] = new String[2];
        String b = s.split(":")[0];
        data[0] = b;
        b = "";
        String a[] = s.split(":")[2].split(" ");


        for (i = 0; i < a.length - 1; i++) {
            b = b + a[i] + " ";

        }
        data[1] = b;


        return data;
    }
}
