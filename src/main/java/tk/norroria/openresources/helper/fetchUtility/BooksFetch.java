/*
 * Builds search and item-metadata URLs, loads each response from a local cache or over HTTP, and
 * parses the JSON into the app's book models. Each constructor picks a URL from its arguments and
 * fetches it right away through download_book_summary or download_book_details. Both first call
 * CheckIsDataCached, which copies a cache hit into the static mJsonString; on a miss, DownloadFrom
 * fetches the body and saves it through CacheHelper. A caller then calls one of the get...FromJson
 * methods, which parse mJsonString and, for item details, read the static mIdentifier. A getter
 * must therefore run after its matching constructor and before any other BooksFetch loads
 * different data.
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

import tk.norroria.openresources.BookDetails.BooksUtility;
import tk.norroria.openresources.BookDetails.dataStructure.AudioBook;
import tk.norroria.openresources.BookDetails.dataStructure.AudioBookFile;
import tk.norroria.openresources.BookDetails.dataStructure.BookDetails;
import tk.norroria.openresources.BookDetails.dataStructure.BookSummary;
import tk.norroria.openresources.BookDetails.dataStructure.CMBook;
import tk.norroria.openresources.BookDetails.dataStructure.EBook;
import tk.norroria.openresources.BookDetails.dataStructure.EBookLink;
import tk.norroria.openresources.BookDisplay.BooksDisplayActivity;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.File;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.Library.LibUtility;
import tk.norroria.openresources.Library.dataStructure.LibBook;
import tk.norroria.openresources.helper.radioUtility.radioUtility;
import tk.norroria.openresources.movie.MoviesUtility;

public class BooksFetch
{
    private final String LOG_TAG=BooksFetch.class.getSimpleName();
    /**
     * Static, so every instance shares one response. The last cache hit or download wins, and the
     * get...FromJson methods parse whatever is here when they run. A failed or empty download
     * leaves it empty, so they return null rather than the previous page or item.
     */
    private static String mJsonString ="";
    /**
     * Static like mJsonString, so every instance shares it. The detail constructor sets it, and
     * the EBook, CMBook and AudioBook getters read it to build download links, fill the item
     * identifier, or find a per-item file array. Only the detail constructor assigns it, so after
     * a summary fetch it still holds the last detail identifier.
     */
    private static String mIdentifier ;
    /**
     * Kept as fields so that DownloadFrom's finally block can disconnect and close them; each
     * download replaces them.
     */
    private HttpURLConnection urlConnection = null;
    private BufferedReader reader = null;
    /**
     * Set only by the first constructor, which compares it with the BooksUtility type constants to
     * choose a query.
     */
    private int mType;
    /**
     * Passed to CacheHelper for every cache read and write, and to the InternetArchiveSearchFetch
     * formatting helpers. download_book_summary fetches nothing while it is null.
     */
    private Context mContext;

    /**
     * Builds a paged search URL for the given type and loads it from cache or network before
     * returning, so construction blocks until the download finishes. Each known type pairs one of
     * four collections (gutenberg, librivoxaudio, comics, magazine_rack) with one of two sort
     * fields. Every such URL asks for 20 rows of creator, description, downloads, identifier,
     * language, publicdate and title. A type that matches no branch fetches nothing and leaves
     * mJsonString as it was.
     */
    public BooksFetch(Context context,int type,int page)
    {
        mContext =context;
        mType=type;
        if(mType ==BooksUtility.BOOKS_TYPE_EBOOK_NEW)
        {
            // Every URL in this chain ends with page=, which download_book_summary completes with
            // the page number. The two variants for one collection differ only in their sort
            // field, and that field also keeps their cache keys apart.
            download_book_summary( Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(gutenberg)+AND+collection%3A(gutenberg)+AND+mediatype%3A(texts)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=-publicdate&rows=20&output=json&page=",page);
        }else if(mType==BooksUtility.BOOKS_TYPE_EBOOK_MOST)
        {
            download_book_summary( Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(gutenberg)+AND+collection%3A(gutenberg)+AND+mediatype%3A(texts)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=-downloads&rows=20&output=json&page=",page);
        }
        else if(mType==BooksUtility.BOOKS_TYPE_ABOOK_NEW)
        {
            download_book_summary( Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(librivoxaudio)+AND+collection%3A(librivoxaudio)+AND+mediatype%3A(audio)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=-date&rows=20&output=json&page=",page);
        }else if(mType==BooksUtility.BOOKS_TYPE_ABOOK_MOST)
        {
            download_book_summary( Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(librivoxaudio)+AND+collection%3A(librivoxaudio)+AND+mediatype%3A(audio)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=-downloads&rows=20&output=json&page=",page);
        }
        else if(mType==BooksUtility.BOOKS_TYPE_CBOOK_NEW)
        {
            download_book_summary( Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(comics)+AND+collection%3A(comics)+AND+mediatype%3A(texts)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=-publicdate&rows=20&output=json&page=",page);
        }else if(mType==BooksUtility.BOOKS_TYPE_CBOOK_MOST)
        {
            download_book_summary( Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(comics)+AND+collection%3A(comics)+AND+mediatype%3A(texts)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=-downloads&rows=20&output=json&page=",page);
        }else if(mType==BooksUtility.BOOKS_TYPE_MBOOK_NEW)
        {
            download_book_summary( Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(magazine_rack)+AND+collection%3A(magazine_rack)+AND+mediatype%3A(texts)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=-date&rows=20&output=json&page=",page);
        }else if(mType==BooksUtility.BOOKS_TYPE_MBOOK_MOST)
        {
            download_book_summary( Utility.ARCHIVE_BASE + "/advancedsearch.php?q=(magazine_rack)+AND+collection%3A(magazine_rack)+AND+mediatype%3A(texts)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=-downloads&rows=20&output=json&page=",page);
        }
        else if(mType==7)
        {
            // Type 7 takes its search URL from the activity's current query, so in this branch the
            // context passed in must be a BooksDisplayActivity, or the cast throws
            // ClassCastException.
            String mQueryUrl=BooksUtility.getBookSearchURL(((BooksDisplayActivity)mContext).getQuery());
            // From here on the instance holds the activity's base context, so the cache lookup,
            // the save and later date formatting use it instead of the activity.
            mContext=((BooksDisplayActivity)mContext).getBaseContext();
            Log.i(LOG_TAG,mQueryUrl);
            download_book_summary(mQueryUrl,page);
        }
    }

    /**
     * Fetches one item's metadata document by identifier. The static mIdentifier is assigned first
     * because download_book_details builds both the URL and the cache key from it. A null
     * identifier skips the fetch but still overwrites mIdentifier with null.
     */
    public BooksFetch(Context context,String directions,String identifier)
    {
        mContext =context;
        mIdentifier=identifier;
        if(mIdentifier!=null)
        {
            download_book_details();
        }
    }

    /**
     * Fetches a library or radio listing. intent chooses the side: BOOKS_TYPE_LIB_BOOK searches
     * texts, and RADIO_TYPE_FILE searches etree when collection is exactly "etree" and audio
     * otherwise. Any other intent fetches nothing. type then chooses the LibUtility action. Every
     * query URL here asks for 25 rows and adds avg_rating and publisher to the summary fields.
     */
    public BooksFetch(Context context, String query, String collection, int intent, int page, int type,String startAlphabet) {
        mContext=context;

        String appIntent="";
        if(intent== BooksUtility.BOOKS_TYPE_LIB_BOOK){
            appIntent="LIBRARY_INTENT";
        }
        else if(intent== radioUtility.RADIO_TYPE_FILE)
        {
            appIntent="RADIO_INTENT";
        }


        // An empty appIntent means intent matched neither constant, so no request is made and
        // mJsonString keeps its previous content.
        if(appIntent.length()>0)
        {
            // Free-text search: query and collection go to LibUtility.getQueryURL, and results are
            // sorted by downloads.
            if(type== LibUtility.ACTION_QUERY)
            {
                String mQueryUrl;
                if(appIntent.equals("LIBRARY_INTENT"))
                {
                    mQueryUrl= LibUtility.getQueryURL(query,collection,"AND+mediatype%3A(texts)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=-downloads&rows=25&output=json&page=");
                    download_book_summary(mQueryUrl,page);

                }
                else
                {
                    // In the radio branch collection must be non-null, because equals is called on
                    // it directly; the same holds for the title and alphabet actions below.
                    if(collection.equals("etree"))
                    {
                        mQueryUrl= LibUtility.getQueryURL(query,collection,"AND+mediatype%3A(etree)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=-downloads&rows=25&output=json&page=");
                        download_book_summary(mQueryUrl,page);
                    }
                    else
                    {
                        mQueryUrl= LibUtility.getQueryURL(query,collection, "AND+mediatype%3A(audio)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=-downloads&rows=25&output=json&page=");
                        download_book_summary(mQueryUrl,page);
                    }
                }
            }else if(type==LibUtility.ACTION_COLLECTION)
            {
                // Collection browsing and most-viewed lists get their whole URL from LibUtility,
                // keyed by the appIntent string rather than by a media-type fragment.
                download_book_summary(LibUtility.getCollectionUrl(collection,appIntent),page);
            }else if(type== LibUtility.ACTION_MOST_VIEWED)
            {
                download_book_summary(LibUtility.getMostViewedFromCollection(collection,appIntent),page);
            }else if(type==LibUtility.ACTION_TITLE)
            {

                // Sorted by titleSorter instead of downloads. getQueryURL receives collection in
                // both of its first two positions, so query plays no part in this action.
                String mQueryUrl;
                if(appIntent.equals("LIBRARY_INTENT"))
                {
                    mQueryUrl= LibUtility.getQueryURL(collection,collection,"AND+mediatype%3A(texts)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=titleSorter&rows=25&output=json&page=");
                    download_book_summary(mQueryUrl,page);
                }
                else
                {
                    if(collection.equals("etree"))
                    {
                        mQueryUrl= LibUtility.getQueryURL(collection,collection,"AND+mediatype%3A(etree)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=titleSorter&rows=25&output=json&page=");
                        download_book_summary(mQueryUrl,page);
                    }
                    else
                    {
                        mQueryUrl= LibUtility.getQueryURL(collection,collection,"AND+mediatype%3A(audio)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=titleSorter&rows=25&output=json&page=");
                        download_book_summary(mQueryUrl,page);
                    }
                }
            }else if(type==LibUtility.ACTION_TITLE_FILTER_BY_APLHA)
            {

                // Adds startAlphabet through getQueryByAlpha with a firstTitle clause. Only the
                // etree fragment sorts by titleSorter; texts and audio sort by downloads.
                String mQueryUrl;
                if(appIntent.equals("LIBRARY_INTENT"))
                {
                    mQueryUrl= LibUtility.getQueryByAlpha(query,collection,startAlphabet,"AND+mediatype%3A(texts)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=-downloads&rows=25&output=json&page=","+AND+firstTitle:");
                    download_book_summary(mQueryUrl,page);
                }
                else
                {
                    if(collection.equals("etree"))
                    {
                        mQueryUrl= LibUtility.getQueryByAlpha(query,collection,startAlphabet, "AND+mediatype%3A(etree)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=titleSorter&rows=25&output=json&page=","+AND+firstTitle:");
                        download_book_summary(mQueryUrl,page);
                    }
                    else
                    {
                        mQueryUrl= LibUtility.getQueryByAlpha(query,collection,startAlphabet, "AND+mediatype%3A(audio)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=-downloads&rows=25&output=json&page=","+AND+firstTitle:");
                        download_book_summary(mQueryUrl,page);
                    }
                }
            }
        }
    }

    /**
     * Loads the metadata for mIdentifier and uses the bare identifier as the cache key, so a
     * stored item is not fetched again while CacheHelper still returns it.
     */
    private void download_book_details()
    {
        // The URL is the metadata base with the identifier appended and no separator added, so
        // getBaseMetadataUrl must supply any trailing slash.
        String mUrl= MoviesUtility.getBaseMetadataUrl()+BooksFetch.mIdentifier;
        String fileName=BooksFetch.mIdentifier;
        Log.i(LOG_TAG,mUrl);
        try
        {
            // On a hit CheckIsDataCached has already filled mJsonString; only a miss reaches the
            // network.
            if(!CheckIsDataCached(fileName))
            {
                URL url=new URL(mUrl);
                DownloadFrom(url,fileName);
            }
        }catch (MalformedURLException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Appends page to url, derives a cache key from the query, and loads the data from cache or
     * network into mJsonString. A null context skips all of this and leaves mJsonString untouched,
     * as does a URL that fails to parse.
     */
    private void download_book_summary(String url,int page)
    {
        try
        {
            if(mContext!=null)
            {
                // The page number is added before the key is derived, so every page of a list gets
                // its own cache entry.
                url=url+page;
                // cache key: query part of the url with the common search parameters shortened
                String fileName=url.split("q=")[1].replace("+AND+collection%3A(librivoxaudio)+AND+mediatype%3A(audio)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=","params")
                        .replace("+AND+collection%3A(magazine_rack)+AND+mediatype%3A(texts)&fl[]=creator,description,downloads,identifier,language,publicdate,title&sort[]=","params")
                        .replace("AND+mediatype%3A(audio)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=","params")
                        .replace("AND+mediatype%3A(texts)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=","params")
                        .replace("+AND+mediatype%3A(texts)&and%5B%5D=loans__status__status%3A%22-1%22&fl[]=creator,description,downloads,identifier,language,publicdate,title","_filter_")
                        .replace("AND+mediatype%3A(etree)&fl[]=avg_rating,creator,description,downloads,identifier,language,publicdate,publisher,title&sort[]=","_params_").replace("/","_").replace(".","_").replace(":","_");
                Log.i(LOG_TAG,fileName);
                // For example, the most-downloaded audio list at page 3 yields the key
                // (librivoxaudio)params-downloads&rows=20&output=json&page=3. Splitting on q=
                // keeps the text after the first q=. The first replace collapses the collection,
                // media type, field list and sort[]= into params. The last three replaces turn any
                // /, . or : into _. The gutenberg and comics queries match none of the patterns,
                // so their keys keep the full field list.
                if(!CheckIsDataCached(fileName))
                {
                    URL completeUrl=new URL(url);
                    DownloadFrom(completeUrl,fileName);
                }

            }
        }catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Looks fileName up through CacheHelper; a non-null result is copied into the static
     * mJsonString and counts as a hit. A miss returns false without clearing mJsonString, so it
     * still holds the previous response until DownloadFrom runs.
     */
    private boolean CheckIsDataCached(String fileName) {
        String check=CacheHelper.retrieve(mContext,fileName);
        if(check!=null)
        {
            mJsonString=check;
            Log.i(LOG_TAG,"Loaded from Cache");
            return true;
        }else
            Log.i(LOG_TAG,"Temp is null");
        return false;
    }

    /**
     * Parses a search response into LibBook rows for the library and radio listings. Every doc
     * must have identifier: getString throws JSONException without it, and that one doc turns the
     * whole result into null. Every other field falls back to a default, "0" for avg_rating and
     * downloads and "" for text. creator falls back to publisher, which these library URLs
     * request.
     */
    public ArrayList<LibBook> getLibBookFromJson()
    {
        try
        {
            JSONObject jsonObject=new JSONObject(mJsonString);
            // The response must be an object holding response, which holds a docs array; any other
            // shape throws and the method returns null.
            JSONObject responseObject=jsonObject.getJSONObject("response");
            JSONArray jsonArray=responseObject.getJSONArray("docs");
            ArrayList <LibBook>mData=new ArrayList<LibBook>();
            for(int i=0;i<jsonArray.length();i++)
            {
                JSONObject object=jsonArray.getJSONObject(i);
                String avg_rating,creator,downloads,identifier,language,publicdate,title,description;
                if(object.has("avg_rating"))
                {
                    avg_rating=object.getString("avg_rating");
                }
                else
                    avg_rating="0";

                if(object.has("creator"))
                {
                    creator=object.getString("creator");
                    Log.i(LOG_TAG,"creator: "+creator);
                }
                else if(object.has("publisher"))
                {
                    creator=object.getString("publisher");
                    Log.i(LOG_TAG,"creator: "+creator);
                }
                else
                    creator="";
                if(object.has("downloads"))
                {
                    downloads=object.getString("downloads");
                }
                else
                    downloads="0";
                identifier=object.getString("identifier");
                if(object.has("language"))
                {
                    language=object.getString("language");
                }
                else
                    language="";
                if(object.has("publicdate"))
                {
                    publicdate=object.getString("publicdate");
                }
                else
                    publicdate="";
                // Line breaks are removed before the length check. A title still 45 characters
                // long afterwards becomes its first 30 characters plus ..., 33 characters in all;
                // 30 characters or fewer pass unchanged.
                if(object.has("title"))
                {
                    title=object.getString("title");
                    title=title.replace("\n","").replace("\r","");
                    if(title.length()>30)
                        title=title.substring(0,30)+"...";
                }
                else
                    title="";
                // description is shortened by the same 30-character rule as title.
                if(object.has("description"))
                {
                    description=object.getString("description");
                    description=description.replace("\n","").replace("\r","");
                    if(description.length()>30)
                        description=description.substring(0,30)+"...";
                }
                else
                    description="";

               LibBook mBook=new LibBook(identifier,title,creator,description,avg_rating,downloads,language,publicdate);
                mData.add(mBook);
            }
            return mData;
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Parses the same response.docs shape into BookSummary cards for the type-based constructor.
     * Unlike getLibBookFromJson, it shortens creators and formats downloads and dates through
     * InternetArchiveSearchFetch. It also drops any doc whose title isContainingAdultContent
     * flags, so the list can hold fewer entries than the 20 rows requested. A doc with no title is
     * kept with an empty title.
     */
    public ArrayList<BookSummary> getBooksSummaryFromJson() {
        try
        {
            JSONObject jsonObject=new JSONObject(mJsonString);
            JSONObject responseObject=jsonObject.getJSONObject("response");
            JSONArray jsonArray=responseObject.getJSONArray("docs");
            ArrayList<BookSummary> mData=new ArrayList<>();
            for(int i=0;i<jsonArray.length();i++)
            {
                JSONObject object=jsonArray.getJSONObject(i);

                String title,creator,downloads,identifier,language,publicDate,description;

                if(object.has( "title"))
                {
                    title=object.getString("title");
                    // continue skips the doc before any other field is read, so a flagged doc
                    // never needs an identifier.
                    if(BooksUtility.isContainingAdultContent(title))
                        continue;
                    // A title longer than TITLE_LENGTH_LIMITER keeps that many characters followed
                    // by ...
                    if(title.length()>BooksUtility.TITLE_LENGTH_LIMITER)
                    {
                        title=title.substring(0,BooksUtility.TITLE_LENGTH_LIMITER)+"...";
                    }
                }else
                    title="";

                if(object.has("creator"))
                {
                    creator=object.getString("creator");
                    creator=InternetArchiveSearchFetch.getFormattedCreator(creator);
                    // A formatted creator longer than 17 characters is cut to its first
                    // comma-separated name. If that name is still over 17, it becomes its first 14
                    // characters plus ...,Others, 24 characters in all. A creator of 17 characters
                    // or fewer is kept whole, commas included.
                    if(creator.length()>17)
                    {
                        String[] creators=creator.split(",");
                        creator=creators[0];
                        if(creator.length()>17)
                        {
                            creator=creator.substring(0,14)+"...,Others";
                        }
                    }
                }else
                    creator="";

                if(object.has( "downloads"))
                {
                    try
                    {
                        // getDouble also accepts a numeric string, and the formatted result loses
                        // its last character. Any failure, including a non-numeric value, falls
                        // back to the raw text.
                        downloads=InternetArchiveSearchFetch.getFormattedFileSize(object.getDouble("downloads"));
                        downloads=downloads.substring(0,downloads.length()-1);
                    }
                    catch (Exception e)
                    {
                        downloads=object.getString("downloads");
                    }

                }else
                    downloads="";

                identifier=object.getString("identifier");

                if(object.has("language"))
                {
                    language =object.getString("language");
                    // Only the exact value English is shortened to eng; other languages, lists
                    // included, pass through unchanged.
                    if(language.equals("English"))
                        language="eng";

                }else
                    language="";

                if(object.has( "publicdate" ))
                {
                    publicDate=object.getString("publicdate");
                    // The stored value is what calculateAge derives from the raw publicdate and
                    // the context, not the date itself.
                    publicDate=InternetArchiveSearchFetch.calculateAge(publicDate,mContext);
                }else
                    publicDate="";

                // description is kept in full here, unlike in getLibBookFromJson.
                if(object.has("description"))
                {
                    description=object.getString("description");
                }else
                    description="";

               BookSummary mBook=new BookSummary(title,creator,downloads,language,publicDate,identifier,description);
                mData.add(mBook);
            }
            return mData;

        }catch (JSONException e)
        {
            e.printStackTrace();

        }
        return null;
    }

    /**
     * Any exception is logged and swallowed, so a caller sees a failure only as mJsonString
     * staying empty. HttpURLConnection throws from getInputStream for error status codes, and
     * that lands in the catch, so error responses are never cached.
     */
    private void DownloadFrom(URL url,String fileName)
    {
        mJsonString="";
        try
        {
            urlConnection=(HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            InputStream stream=urlConnection.getInputStream();
            StringBuilder builder=new StringBuilder();
            if(stream==null)
            {
                return;
            }
            // InputStreamReader without a charset uses the platform default, which on Android is
            // UTF-8.
            reader=new BufferedReader(new InputStreamReader(stream));
            String line;
            while ((line=reader.readLine())!=null)
            {
                // readLine strips each line ending and a newline is added back, so the saved text
                // has newline endings and always ends with one.
                builder.append(line).append("\n");
            }
            // An empty body is not cached.
            if(builder.length()==0)
            {
                return;
            }
            mJsonString=builder.toString();
            Log.i(LOG_TAG,"Saving to cache");
            // The cache is written only after the whole body has been read, so a download that
            // fails mid-stream saves nothing.
            CacheHelper.save(mContext,fileName,mJsonString);

        }catch (Exception e)
        {
            Log.e(LOG_TAG,"Error",e);
        }finally
        {
            // disconnect runs on every path, including the early returns above.
            if(urlConnection!=null)
            {
                urlConnection.disconnect();
            }
            if(reader!=null)
            {
                try
                {
                    reader.close();
                }catch (IOException e)
                {
                    Log.e(LOG_TAG,"Error closing stream",e);
                }
            }
        }
    }
    /**
     * Builds an EBook from an item's metadata document. Missing metadata fields become Not
     * available, a missing creator becomes Anonymous, and licenseurl is always empty. Only files
     * whose lowercased format contains text become links. Each link is the download base plus the
     * static mIdentifier and the file name, so mIdentifier must still be the identifier this
     * document was fetched for.
     */
    public BookDetails getEBookDetailsFromJson()
    {
        try
        {
            JSONObject jsonObject=new JSONObject(mJsonString);
            Log.i(LOG_TAG,"length of substring"+mJsonString.length());
            String identifier,contributor,creator,description,languages,licenseurl,publisher,rights,source,title,publicDate,format;
            // A document without a metadata object throws here, and the method returns null.
            JSONObject metadataObject=jsonObject.getJSONObject("metadata");

            if(metadataObject.has("identifier"))
                identifier=metadataObject.getString("identifier");
            else
                identifier="";
            if(metadataObject.has("contributor"))
            {
                contributor=metadataObject.getString("contributor");
            }
            else
                contributor="Not available";

            if(metadataObject.has("creator"))
            {
                creator=metadataObject.getString("creator");

            }else
                creator="Anonymous";

            if(metadataObject.has("description"))
            {
                description=metadataObject.getString("description");
                // A description sent as an array-style string is joined into one ;-separated block
                // by filterForArray.
                description=filterForArray(description);
            }else
                description="Not available";

            if(metadataObject.has("language"))
            {
                languages=metadataObject.getString("language");
            }
            else
                languages="Not available";

            if(metadataObject.has("publisher"))
            {
                publisher=metadataObject.getString("publisher");
            }
            else
                publisher="Not available";

            if(metadataObject.has("rights"))
            {
                rights=metadataObject.getString("rights");
            }
            else
                rights="Not available";

            if(metadataObject.has("source"))
            {
                source=metadataObject.getString("source");
            }
            else
                source="Not available";

            if(metadataObject.has("title"))
            {
                title=metadataObject.getString("title");
            }
            else
                title="Not available";

            if(metadataObject.has("publicdate"))
            {
                publicDate=metadataObject.getString("publicdate");
            }
            else
                publicDate="Not available";

            licenseurl="";
            Log.i(LOG_TAG,title);
            // files is required; without it the whole parse fails and returns null.
            JSONArray jsonArray=jsonObject.getJSONArray("files");
            ArrayList<EBookLink> ebooks=new ArrayList<>();
            for(int j=0;j<jsonArray.length();j++)
            {
                JSONObject tObject=jsonArray.getJSONObject(j);
                String tempName;
                // Files without format are skipped. Any file that has a format must also carry
                // name, because the log call below reads it with getString before the format test.
                if(tObject.has("format"))
                {
                    format=tObject.getString("format");
                    Log.i(LOG_TAG,"\n"+tObject.getString("name"));
                    if(format.toLowerCase().contains("text")||format.toLowerCase().contains("hypertext"))
                    {
                        tempName=tObject.getString("name");
                        // For item abc with file abc.txt, the link is getBASE_DOWNLOAD_URL()
                        // followed by abc/abc.txt.
                        String tempLink= Utility.getBASE_DOWNLOAD_URL() +mIdentifier+"/"+tempName;
                        EBookLink tempBook=new EBookLink(tempLink,tempName);
                        ebooks.add(tempBook);
                    }
                }
            }
            EBook mBook=new EBook(creator,contributor,description,identifier,licenseurl,languages,publicDate,rights,publisher,source,title,ebooks);
            return mBook;

        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }
    /**
     * Turns an array-like string such as ["Part one","Part two"] into "Part one;\nPart two". Only
     * text that starts with [" and ends with "] is taken as an array, and those two characters at
     * each end are dropped; any other text, brackets in prose included, comes back unchanged.
     */
    static private String filterForArray(String filtered )
    {
        // A one-element array ["Only"] comes back as Only, with no separator.
        if(filtered.startsWith("[\"")&&filtered.endsWith("\"]"))
        {
        String trimedfilter=filtered.substring(2,filtered.length()-2);
        // split takes a regular expression, but the quote-comma-quote pattern has no special
        // characters, so it splits literally. A comma inside an element, without quotes around it,
        // does not split it.
        String []filterList=trimedfilter.split("\",\"");
        String out=filterList[0];
        for (int i=1;i<filterList.length;i++)
        {
            out=out.concat(";\n"+filterList[i]);
        }
        return out;
        }
        else
            return filtered;
    }
    /**
     * Decides whether a comic or magazine file is listed, by a case-insensitive substring test for
     * jpg, pdf, zip, gz, torrent and cbz anywhere in the name, not only at the end. Any match
     * returns true unless the name contains both zip and jp2. So issue01_jp2.zip is rejected and
     * issue01.cbz is accepted; a name matching no type returns false.
     */
    private boolean fileFilter(String fileName)
    {
        fileName=fileName.toLowerCase();
        String  wantedTypes[]={"jpg","pdf","zip","gz","torrent","cbz"};
        for(String s:wantedTypes)
        {
            if(fileName.contains(s))
            {
                // zipped page images are skipped
                if(fileName.contains("zip"))
                {
                    if(fileName.contains("jp2"))
                    {
                        return false;
                    }
                    else
                        return true;
                }
                else
                    return true;
            }
        }
        return false;
    }

    /**
     * Builds a CMBook from an item's metadata document. Only files passing fileFilter are kept,
     * and each needs a name; a missing source or size becomes Not available. The top-level
     * item_size and files_count and the metadata object are required, so a document missing any of
     * them yields null. The identifier comes from the static mIdentifier, not from the document.
     */
    public BookDetails getCMBookDetailsFromJson() {
        try
        {
            JSONObject jsonObject=new JSONObject(mJsonString);
            JSONArray jsonArray=jsonObject.getJSONArray("files");
            ArrayList<File> mFiles=new ArrayList<>();
            for(int j=0;j<jsonArray.length();j++)
            {
                JSONObject tObject=jsonArray.getJSONObject(j);

                String tempName=tObject.getString("name");

                if(fileFilter(tempName))
                {
                    String tempSource,tempSize;
                    if(tObject.has("source"))
                    {
                        tempSource=tObject.getString("source");
                    }
                    else
                    {
                        tempSource="Not available";
                    }

                    if(tObject.has("size"))
                    {
                        tempSize=tObject.getString("size");
                    }
                    else
                    {
                        tempSize="Not available";
                    }

                    // The third File field is always Not available here.
                    File mFile=new File(tempName,tempSource,"Not available",tempSize);
                    mFiles.add(mFile);


                }

            }
            // Read after the file loop, so a missing item_size throws away the file list already
            // built, along with everything else.
            String dirSize=jsonObject.getString("item_size");

            String noOfFiles=jsonObject.getString("files_count");

            String creator,description,languages,licenseurl,publisher,subject,collection,title,publicDate;
            JSONObject metadataObject=jsonObject.getJSONObject("metadata");

            if(metadataObject.has("creator"))
            {
                creator=metadataObject.getString("creator");
                creator=InternetArchiveSearchFetch.getFormattedCreator(creator);
            }
            else
                creator="Anonymous";

            // Markup in description is rendered to plain text. API 24 (N) and later use fromHtml
            // with FROM_HTML_MODE_LEGACY; older versions use the one-argument form that later
            // releases deprecated.
            if(metadataObject.has("description"))
            {
                description=metadataObject.getString("description");
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N)
                    description= Html.fromHtml(description,Html.FROM_HTML_MODE_LEGACY).toString();
                else
                    description=Html.fromHtml(description).toString();
            }
            else
                description="Not available";

            if(metadataObject.has("language"))
            {
                languages=metadataObject.getString("language");
            }
            else
                languages="Not available";

            if(metadataObject.has("licenseurl"))
            {
                licenseurl=metadataObject.getString("licenseurl");
            }
            else
                licenseurl="Not available";


            if(metadataObject.has("subject"))
            {
                subject=metadataObject.getString("subject");
            }
            else
                subject="Not Available";

            if(metadataObject.has("title"))
            {
                title=metadataObject.getString("title");
            }
            else
                title="Not available";

            // publicdate alone defaults to empty rather than Not available.
            if(metadataObject.has("publicdate"))
            {
                publicDate=metadataObject.getString("publicdate");
            }
            else
                publicDate="";

            if(metadataObject.has("publisher"))
            {
                publisher=metadataObject.getString("publisher");
            }
            else
                publisher="Not available";


            // curation is passed through getFormattedCuration with the context before it is stored
            // as the collection.
            if(metadataObject.has("curation"))
            {
                collection=metadataObject.getString("curation");
                collection=InternetArchiveSearchFetch.getFormattedCuration(collection,mContext);
            }
            else
                collection="Not available";

            CMBook mBook=new CMBook(title,creator,description,mIdentifier,"",languages,licenseurl,subject,publicDate,publisher,collection,mFiles,dirSize,noOfFiles);
            return mBook;

        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds an AudioBook from an item's metadata document. Its files come from a top-level array
     * named after the static mIdentifier when one exists, else from files. Both loops read the
     * same eight fields with empty defaults, except that a missing title becomes Audio File in the
     * first and empty in the second. Every metadata field except title defaults to empty.
     */
    public BookDetails getAudioBookDetailsFromJson() {
        try
        {
            Log.i(LOG_TAG,"Starting to parse");
            String fileName,fileTitle,fileSize,fileAlbum,fileBitRate,fileDuration,fileFormat,fileSource;
            JSONObject jsonObject=new JSONObject(mJsonString);
            JSONArray jsonArray;
            ArrayList<AudioBookFile> mFiles;
            if(jsonObject.has(mIdentifier))
            {
                jsonArray=jsonObject.getJSONArray(mIdentifier);
                mFiles=new ArrayList<>();
                for(int j=0;j<jsonArray.length();j++)
                {
                    JSONObject tObject=jsonArray.getJSONObject(j);
                    if(tObject.has("name"))
                    {
                        fileName=tObject.getString("name");
                    }
                    else
                    {
                        fileName="";
                    }

                    if(tObject.has("title"))
                    {
                        fileTitle=tObject.getString("title");
                    }
                    else
                    {
                        fileTitle="Audio File";
                    }

                    if(tObject.has("size"))
                    {
                        fileSize=tObject.getString("size");
                    }
                    else
                    {
                        fileSize="";
                    }

                    if(tObject.has("album"))
                    {
                        fileAlbum=tObject.getString("album");
                    }
                    else
                    {
                        fileAlbum="";
                    }

                    if(tObject.has("bitrate"))
                    {
                        fileBitRate=tObject.getString("bitrate");
                    }
                    else
                    {
                        fileBitRate="";
                    }

                    if(tObject.has("length"))
                    {
                        fileDuration=tObject.getString("length");
                    }
                    else
                    {
                        fileDuration="";
                    }

                    if(tObject.has("format"))
                    {
                        fileFormat=tObject.getString("format");
                    }
                    else
                    {
                        fileFormat="";
                    }

                    if(tObject.has("source"))
                    {
                        fileSource=tObject.getString("source");
                    }
                    else
                    {
                        fileSource="";
                    }

                    AudioBookFile mFile=new AudioBookFile(fileSize,fileTitle,fileAlbum,fileBitRate,fileDuration,fileFormat,fileName,fileSource);
                    mFiles.add(mFile);
                }
            }
            else
            {
                Log.i(LOG_TAG,"id array is not there");
                jsonArray=jsonObject.getJSONArray("files");
                mFiles=new ArrayList<>();
                for(int j=0;j<jsonArray.length();j++)
                {
                    JSONObject tObject=jsonArray.getJSONObject(j);
                    if(tObject.has("name"))
                    {
                        fileName=tObject.getString("name");
                    }
                    else
                    {
                        fileName="";
                    }

                    if(tObject.has("title"))
                    {
                        fileTitle=tObject.getString("title");
                    }
                    else
                    {
                        fileTitle="";
                    }

                    if(tObject.has("size"))
                    {
                        fileSize=tObject.getString("size");
                    }
                    else
                    {
                        fileSize="";
                    }

                    if(tObject.has("album"))
                    {
                        fileAlbum=tObject.getString("album");
                    }
                    else
                    {
                        fileAlbum="";
                    }

                    if(tObject.has("bitrate"))
                    {
                        fileBitRate=tObject.getString("bitrate");
                    }
                    else
                    {
                        fileBitRate="";
                    }

                    if(tObject.has("length"))
                    {
                        fileDuration=tObject.getString("length");
                    }
                    else
                    {
                        fileDuration="";
                    }

                    if(tObject.has("format"))
                    {
                        fileFormat=tObject.getString("format");
                    }
                    else
                    {
                        fileFormat="";
                    }

                    if(tObject.has("source"))
                    {
                        fileSource=tObject.getString("source");
                    }
                    else
                    {
                        fileSource="";
                    }

                    AudioBookFile mFile=new AudioBookFile(fileSize,fileTitle,fileAlbum,fileBitRate,fileDuration,fileFormat,fileName,fileSource);
                    mFiles.add(mFile);
                }
            }

            Log.i(LOG_TAG,"File Array Size:"+mFiles.size());


            String creator,description,licenseurl,collections,subject,title,publicDate,uploader,taper,reviewGuidance;

            JSONObject metadataObject=jsonObject.getJSONObject("metadata");

            // title is read without a has check, so metadata lacking title makes the whole book
            // null.
            title=metadataObject.getString("title");

            if(metadataObject.has("creator"))
            {
                creator=metadataObject.getString("creator");
            }
            else
                creator="";

            if(metadataObject.has("description"))
            {
                description=metadataObject.getString("description");
                if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.N)
                    description= Html.fromHtml(description,Html.FROM_HTML_MODE_LEGACY).toString();
                else
                    description=Html.fromHtml(description).toString();
            }
            else
                description="";


            if(metadataObject.has("subject"))
            {
                subject=metadataObject.getString("subject");
            }
            else
                subject="";

            if(metadataObject.has("licenseurl"))
            {
                licenseurl=metadataObject.getString("licenseurl");
            }
            else
                licenseurl="";

            if(metadataObject.has("publicdate"))
            {
                publicDate=metadataObject.getString("publicdate");
            }
            else
                publicDate="";

            if(metadataObject.has("uploader"))
            {
                uploader=metadataObject.getString("uploader");
            }
            else
                uploader="";

            if(metadataObject.has("taper"))
            {
                taper=metadataObject.getString("taper");
            }
            else
                taper="";

            // The metadata source field is passed on as reviewGuidance.
            if(metadataObject.has("source"))
            {
                reviewGuidance=metadataObject.getString("source");
            }
            else
                reviewGuidance="";

            if(metadataObject.has("curation"))
            {
                collections=metadataObject.getString("curation");
                collections=InternetArchiveSearchFetch.getFormattedCuration(collections,mContext);
            }
            else
                collections="";

            String runtime;
            if(metadataObject.has("runtime"))
            {
                runtime=metadataObject.getString("runtime");
            }
            else
                runtime="";

            Log.i(LOG_TAG,"Parsing done sending data");

            // The fifth argument is always empty, as in the CMBook call.
            AudioBook mBook=new AudioBook(title,creator,description,mIdentifier,"",mFiles,subject,licenseurl,publicDate,uploader,taper,reviewGuidance,collections,runtime);
            return mBook;

        }catch (JSONException e)
        {
            e.printStackTrace();
            Log.i(LOG_TAG,"Unexpected");
        }
        return null;
    }

    /**
     * Guesses an item's kind from the formats in its files array. Any format containing
     * BOOK_FORMAT_MP3 makes it abook; otherwise any PDF makes it mbook, and otherwise any text
     * format makes it ebook. Flags are checked after the loop, so file order never matters: an
     * item with both a PDF and an MP3 is abook. Formats are lowercased first, so the BooksUtility
     * constants match only if they are lowercase.
     */
    public String getBookTypeFromJson() {
        // Stays null when no format matches or the parse fails.
        String retType=null;
        try
        {
                JSONObject jsonObject=new JSONObject(mJsonString);
                JSONArray jsonArray=jsonObject.getJSONArray("files");
                String fileFormat;
                boolean isAudio,ispdf,isText;
                isAudio=ispdf=isText=false;
                for(int j=0;j<jsonArray.length();j++)
                {
                    JSONObject tObject=jsonArray.getJSONObject(j);
                    if(tObject.has("format"))
                    {
                        fileFormat=tObject.getString("format");
                        Log.i(LOG_TAG,"\n"+tObject.getString("name")+"Format: "+fileFormat);
                        // Each file sets at most one flag, and PDF is tested first, so a format
                        // containing both the PDF constant and text counts only as PDF.
                        if(fileFormat.toLowerCase().contains(BooksUtility.BOOK_FORMAT_PDF))
                        {
                            Log.i(LOG_TAG,"\n Identified Format: pdf");
                            ispdf=true;
                        }
                        else if(fileFormat.toLowerCase().contains("text")||fileFormat.toLowerCase().contains("hypertext"))
                        {
                            Log.i(LOG_TAG,"\n Identified Format: Text");
                            isText=true;
                        }
                        else if(fileFormat.toLowerCase().contains(BooksUtility.BOOK_FORMAT_MP3))
                        {
                            Log.i(LOG_TAG,"\n Identified Format: audio");
                            isAudio=true;
                        }
                    }
                }

                if(isAudio)
                    retType="abook";
                else if(ispdf)
                    retType="mbook";
                else if(isText)
                    retType="ebook";
        }catch (JSONException e)
        {
            e.printStackTrace();
        }
        return retType;
    }


}
