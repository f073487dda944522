/*
 * Fetches Internet Archive news listings and single news items and parses them into cards and
 * detail objects. The work happens in the constructor. The identifier form loads item metadata
 * unless CheckIfDataCachedLoadIt returns true. The page forms request one page of "today news"
 * sorted newest first, optionally limited to a creator. mIdentifier, mJsonString and the cache and
 * download steps come from DataFetch. The parsers read mJsonString, so they give results only
 * after the matching constructor has run.
 */
package tk.norroria.openresources.helper.fetchUtility;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.Log;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.News.NewsActivity;
import tk.norroria.openresources.News.NewsUtil;
import tk.norroria.openresources.News.dataStructure.NewsCard;
import tk.norroria.openresources.News.dataStructure.NewsDetailed;
import tk.norroria.openresources.movie.MoviesUtility;

public class NewsFetch extends DataFetch {

    private static final String LOG_TAG = NewsFetch.class.getSimpleName();

    public NewsFetch(Context context, int ProcessId,String identifier) {

        // download_News_Details reads mIdentifier, so it must run after super.
        super(context,ProcessId,identifier);
        download_News_Details();
    }

    public NewsFetch(Context context, int ProcessId,int page) {
        super(context, ProcessId, page);
        // Notification requests use the notification row count, and every other id uses the
        // regular count.
        if(ProcessId == MoviesUtility.NEWS_SUMMARY_NOTIFICATION)
            download_News_Summary(page, null, NewsUtil.NEWS_ROWS_NOTIFICATION);
        else
            download_News_Summary(page, null, MoviesUtility.NEWS_ROWS);

    }

    public NewsFetch(Context context, int ProcessId, int page, String creator) {
        super(context,ProcessId,page);
        // The creator form always uses the regular row count, whatever the id.
        download_News_Summary(page,creator,MoviesUtility.NEWS_ROWS);
    }

    private void download_News_Details() {
        String urlStr = MoviesUtility.getBaseMetadataUrl() + mIdentifier;
        String tempLocator = mIdentifier;
        Log.i(LOG_TAG, urlStr);
        try {
            // The identifier doubles as the cache locator, and a true result skips the download.
            if(CheckIfDataCachedLoadIt(tempLocator))
                return;
            URL url = new URL(urlStr);
            DownloadFrom(url,tempLocator);
        }catch (MalformedURLException e){
            e.printStackTrace();
        }
    }

    private void download_News_Summary(int mPageNo, String creator, String rows){
        // The creator filter is joined to the base URL as raw text before buildUpon. Unlike the
        // appended parameters it is not encoded, so a creator's spaces or & enter the URL as
        // given.
        String and="&and[]=creator:";
        String newsBaseUrl = MoviesUtility.getNewsBaseUrl();
        Uri buildUri;

        if(creator!=null){
            buildUri = Uri.parse(newsBaseUrl.concat(and + creator))
                    .buildUpon()
                    .appendQueryParameter("q", "today news")
                    .appendQueryParameter("sort", "-publicdate")
                    .appendQueryParameter("output", "json")
                    .appendQueryParameter("rows", rows)
                    .appendQueryParameter("page", mPageNo+"")
                    .build();
        } else {
            buildUri = Uri.parse(newsBaseUrl)
                    .buildUpon()
                    .appendQueryParameter("q", "today news")
                    .appendQueryParameter("sort", "-publicdate")
                    .appendQueryParameter("output", "json")
                    .appendQueryParameter("rows", rows)
                    .appendQueryParameter("page", mPageNo+"")
                    .build();
        }
        // Logged only: the date range is not part of the request.
        Log.i(LOG_TAG,"date range:"+MoviesUtility.getDateRange());
        Log.i(LOG_TAG,buildUri.toString());

        try {
            URL url = new URL(buildUri.toString());
            // Summaries skip the cache check and pass an empty locator.
            DownloadFrom(url,"");
        }catch (MalformedURLException e){
            e.printStackTrace();
        }
    }

    /**
     * Expects a top-level JSON array and builds one card per object. A JSONException stops the
     * loop but keeps the cards already built.
     */
    public ArrayList<NewsCard> getNewsSummaryDataFromJson() {
        ArrayList<NewsCard> arrayList = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(mJsonString);

            for(int i=0 ; i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String title = jsonObject.getString("title");
                String creator = jsonObject.getString("creator");
                String identifier = jsonObject.getString("identifier");
                String thumb = Utility.SCHEME+jsonObject.getString("thumb");
                String snip = jsonObject.getString("snip");
                Log.i(NewsActivity.class.getSimpleName(),thumb);
                String video = jsonObject.getString("video");
                // Keeps the text before the first = and adds = back, so "path?start=30" becomes
                // "path?start=". A value with no = simply gains a trailing =.
                String[] temp = video.split("=");
                video = temp[0] + "=";
                Log.i(LOG_TAG,"VideoURL:"+video);
                // data[0] takes the title's place in the card, and data[1] fills the slot after
                // the creator.
                String data[] = getData(title);
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                    snip = Html.fromHtml(snip,Html.FROM_HTML_MODE_LEGACY).toString();
                else
                    snip = Html.fromHtml(snip).toString();

                Log.i(LOG_TAG,"data[1]:"+data[1]);

                arrayList.add(new NewsCard(identifier,data[0],creator,data[1],thumb,
                        video,snip));

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return arrayList;
    }

    /**
     * Every metadata key read here is required, so a missing one returns null. Empty strings fill
     * the slots this response does not supply.
     */
    public NewsDetailed getDetailedNewsFromJson() {
        try {
            JSONObject jsonObject = new JSONObject(mJsonString);
            JSONObject metadata = jsonObject.getJSONObject("metadata");
            String contributor = metadata.getString("contributor");
            String runtime = metadata.getString("runtime");
            String time = metadata.getString("publicdate");

            String language = metadata.getString("language");
            String program = metadata.getString("program");
            String description = metadata.getString("description");
            String source = metadata.getString("source");
            // Only the first and last comma-separated times are kept. "a,b,c" gives "a,c", and a
            // single "a" gives "a,a".
            String[] times = metadata.getString("times").split(",");
            String temp = times[0]+","+times[times.length-1];
            Log.i(LOG_TAG,times.toString());
            Log.i(LOG_TAG,temp);

            return new NewsDetailed("","",description,source,program,temp,runtime,
                    contributor,"",time,language);


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
