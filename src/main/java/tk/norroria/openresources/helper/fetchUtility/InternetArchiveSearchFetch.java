/*
 * Fetches Internet Archive search pages and item metadata and turns the JSON into summary and
 * detail objects. Each constructor does its work at once on the calling thread, choosing the job
 * by process id. A search page (id 1) or an item (id 12) is first looked up in CacheHelper and
 * otherwise downloaded, and either way the JSON text ends up in mJsonString. The matching parser
 * can then be called: getInternetArchiveDataFromJson for search pages and
 * getDetailsFromInternetArchive for items. The static helpers format sizes, creator lists,
 * curation notes and ages for both parsers.
 */
package tk.norroria.openresources.helper.fetchUtility;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.File;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.InternetArchiveDetails;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.InternetArchiveSummary;
import tk.norroria.openresources.InternetArchiveDetailed.DataStructure.Review;
import tk.norroria.openresources.InternetArchiveDetailed.Utility;
import tk.norroria.openresources.R;

public class InternetArchiveSearchFetch {
    private final String LOG_TAG = InternetArchiveSearchFetch.class.getSimpleName();
    private Context mContext;
    /**
     * Holds the JSON from the cache or the download. If neither succeeds it stays empty, and the
     * parsers then return an empty list or null.
     */
    private String mJsonString = "";
    /**
     * These are fields so that the finally block in DownloadFrom can release whichever of them was
     * opened before a failure.
     */
    private HttpURLConnection urlConnection = null;
    private BufferedReader reader = null;
    private String mQuery;
    /**
     * Kept as text because it goes straight into the page query parameter.
     */
    private String mPageNo;
    private int mId;
    /**
     * ProcessId 1 fetches one search page, the given page of the results for query.
     * Any other id only shows a toast, so mJsonString stays "" and getInternetArchiveDataFromJson
     * returns an empty list.
     */
    public InternetArchiveSearchFetch(Context context,int ProcessId,String query,String page){
        mId = ProcessId;
        mPageNo = page;
        mContext = context;
        mQuery = query;
        switch (ProcessId) {
            case 1:
                download_summary_from_internetArchive();
                break;
            default:
                Toast.makeText(mContext,context.getResources().getString(R.string.upgrade_message),Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * ProcessId 12 fetches item metadata for identifier. Any other id only shows a
     * toast, so getDetailsFromInternetArchive later returns null.
     */
    public InternetArchiveSearchFetch(Context context,int ProcessId, String identifier){
        mId = ProcessId;
        mContext = context;
        switch (ProcessId) {
            case 12:
                download_details_from_internet_archive(identifier);
                break;
            default:
                Toast.makeText(mContext,context.getResources().getString(R.string.upgrade_message),Toast.LENGTH_SHORT).show();
        }
    }
    private void download_summary_from_internetArchive() {
        // The query and page come from the constructor and the other parameters from Utility.
        // appendQueryParameter encodes each value, so spaces or & in the query stay inside the q
        // parameter.
        Uri buildUri = Uri.parse(Utility.getBASE_QUERY_URL())
                            .buildUpon()
                            .appendQueryParameter("q", this.mQuery)  //Set query Param
                            .appendQueryParameter("fl[]",Utility.getBASE_QUERY_FIELDS())    //Set Fields param
                            .appendQueryParameter("rows",Utility.getBASE_QUERY_ROWS_COUNT())    //Rows Count
                            .appendQueryParameter("page",this.mPageNo)  //Current Page Count
                            .appendQueryParameter("output",Utility.getBASE_QUERY_OUTPUT())    //output type
                            .build();   //Build the string
        String stringURL = buildUri.toString();
        // The cache key is the whole URL with /, . and : replaced by _, so each query and page
        // pair gets its own cache entry.
        String tempLocator = stringURL.replace("/","_").replace(".","_").replace(":","_");
        Log.i(LOG_TAG,tempLocator);
        try {
            // A hit has already filled mJsonString, so no network request is made.
            if(CheckIsDataCached(tempLocator))
                return;
            URL url = new URL(stringURL);
            DownloadFrom(url,tempLocator);
        }catch (MalformedURLException e){
            e.printStackTrace();
        }
    }

    private void download_details_from_internet_archive(String identifier) {
        // With no context nothing is loaded, mJsonString stays empty and the details parser later
        // returns null.
        if( mContext == null )
            return;

        // Items are cached under the bare identifier, while search pages use the mangled URL.
        String url = new Utility().getBASE_METADATA_URL() + identifier;

        Log.i(LOG_TAG,"URL"+url);

        try {
            URL request = new URL(url);
            if(CheckIsDataCached(identifier))
                return;
            DownloadFrom(request,identifier);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    private boolean CheckIsDataCached(String tempLocator) {
        String temp;
        // A miss is signalled by null. Any non-null value counts as a hit and becomes the JSON
        // text.
        if((temp = CacheHelper.retrieve(mContext,tempLocator))!=null){
            mJsonString = temp;
            Log.i(LOG_TAG,"Loaded from Cache");
            return true;
        } else {
            Log.i(LOG_TAG, "Temp is null");
            return false;
        }
    }

    /**
     * Reads the whole body line by line and joins the lines with "\n". The text is stored and
     * cached only when the body is non-empty. Connection, HTTP and read failures are logged and
     * swallowed, which leaves mJsonString as it was.
     */
    private void DownloadFrom(URL url,String file_locator){
        try{
            Log.i(LOG_TAG,"Downloading");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            StringBuilder buffer = new StringBuilder();
            if (inputStream == null) {
                return;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            while ((line = reader.readLine()) != null) {
                buffer.append(line).append("\n");
            }

            if (buffer.length() == 0) {
                return;
            }

            mJsonString = buffer.toString();
            Log.i(LOG_TAG,"Saving to cache");
            CacheHelper.save(mContext,file_locator,mJsonString);

        }catch (Exception e){
            Log.e(LOG_TAG,"Error",e);
        } finally{
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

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
     * Parses {"response":{"docs":[...]}} into one summary per doc. If downloads, avg_rating,
     * creator or num_reviews is missing, the value falls back to 0, 0, "Unknown" or 0. title,
     * mediatype, identifier and publicdate must be present. An exception ends the loop but keeps
     * the entries already added, so one bad doc shortens the list instead of emptying it.
     */
    public ArrayList<InternetArchiveSummary> getInternetArchiveDataFromJson(){
        ArrayList<InternetArchiveSummary> lists = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(mJsonString);
            JSONObject response = jsonObject.getJSONObject("response");
            JSONArray docs = response.getJSONArray("docs");

            for (int i = 0; i < docs.length(); i++) {
                JSONObject obj = docs.getJSONObject(i);
                String title = getStringFormatted(obj.getString("title"));
                // List-valued titles are joined first, then anything longer than
                // TITLE_LENGTH_LIMIT is cut to that length and given "...".
                if(title.length()>Utility.TITLE_LENGTH_LIMIT)
                    title = title.substring(0,Utility.TITLE_LENGTH_LIMIT) + "...";
                String type = obj.getString("mediatype");
                double downloads = 0;
                String downloadsCount =  "0";
                if(obj.has("downloads")){
                    String temp = obj.getString("downloads");
                    if(temp!=null)
                        downloads = Double.parseDouble(temp);
                    temp = getFormattedFileSize(downloads);
                    // Drops the last letter of the unit to give a short count. For example, 1536
                    // becomes "2KB" and then "2K", and 500 becomes "500B" and then "500".
                    downloadsCount = temp.substring(0,temp.length()-1);
                }
                String identifier = obj.getString("identifier");
                String date = obj.getString("publicdate");
                if(date !=null){
                    // Becomes an age such as "3y" or "10d", or "NA" when the text does not match
                    // yyyy-MM-dd'T'HH:mm:ss'Z'.
                    date = calculateAge(date,mContext);
                } else {
                    date = "?";
                }

                double rating = 0;
                if(obj.has("avg_rating")){
                    String temp = obj.getString("avg_rating");
                    if(temp!=null)
                        rating = Float.parseFloat(temp);
                }

                String creator = "Unknown";
                if(obj.has("creator")){
                    // Search results use getFormattedCreator, which ends with a period. The
                    // details parser uses getStringFormatted for the same field.
                    creator = getFormattedCreator(obj.getString("creator"));
                }

                int num_reviews = 0;
                if(obj.has("num_reviews")){
                    String temp = obj.getString("num_reviews");
                    if(temp!=null)
                        num_reviews = Integer.parseInt(temp);
                }

                lists.add(new InternetArchiveSummary(title,type,downloadsCount,(float) rating,
                                                    num_reviews,creator,date,identifier));
            }
        } catch (Exception e){
            Log.e(LOG_TAG,"ERROR",e);
        }
        return lists;
    }

    /**
     * Expects JSON-array text such as ["A","B"], split on the "," between quoted entries. Text
     * not starting with [" is returned unchanged, so a name such as "Smith [ed.]" stays whole.
     */
    public static String getFormattedCreator(String creator) {
        String decoded_creator;
        // Trace for ["A","B"]: dropping the [ leaves "A","B"], and the split gives two pieces, "A
        // and B"]. The first piece then loses its quote and "; " joins the second to it, giving A;
        // B"]. Cutting the last two characters and adding a period yields A; B. A single ["A"]
        // yields A.
        if(creator.startsWith("[\"")){
            decoded_creator = creator.substring(1,creator.length());
            String[] creators = decoded_creator.split("\",\"");
            String temp = creators[0].substring(1);
            for(int i=1;i<creators.length;i++){
                temp = temp.concat("; "+creators[i]);
            }
            temp = temp.substring(0,temp.length()-2)+".";
            return temp;
        }
        return creator;
    }

    /**
     * Parses item metadata into details. Files whose name contains "thumbs" are left out of the
     * file list, the count and the size total. A missing description, subject, creator or uploader
     * becomes "Not Available", and a missing curation becomes "Not done". The files, files_count,
     * metadata, mediatype, collection, title, identifier and publicdate fields are required. A
     * JSONException returns null.
     */
    public InternetArchiveDetails getDetailsFromInternetArchive(){
        try {
            JSONObject JsonResponse = new JSONObject(mJsonString);
            ArrayList<File> files = new ArrayList<>();
            JSONArray filesJson = JsonResponse.getJSONArray("files");

            int ignored_files_count=0;
            double item_size = 0;
            for(int i=0;i<filesJson.length();i++){
                JSONObject obj = filesJson.getJSONObject(i);
                String name = obj.getString("name");
                if(name.contains("thumbs")){
                    ignored_files_count++;
                    continue;
                }
                String source = obj.getString("source");
                String format = obj.getString("format");
                String size = "0";

                if(obj.has("size")){
                    item_size += obj.getDouble("size");
                    size = getFormattedFileSize(obj.getDouble("size"));
                }


                files.add(new File(name,source,format,size));
            }
            // The reported files_count includes thumbnails, so the skipped ones are subtracted: 10
            // reported with 3 skipped gives 7.
            int files_count = JsonResponse.getInt("files_count") - ignored_files_count;

            // Total size is the sum of the listed file sizes
            String item_sizes;
            // Only the presence of the response's item_size key is checked. If it is absent the
            // size shown is "0".
            if(JsonResponse.has("item_size"))
                item_sizes = getFormattedFileSize(item_size);
            else
                item_sizes = "0";

            JSONObject metadata = JsonResponse.getJSONObject("metadata");

            String mediatype  = metadata.getString("mediatype");

            String collection = getStringFormatted(metadata.getString("collection"));

            String title = getStringFormatted(metadata.getString("title"));

            String description;

            if(metadata.has("description")){
                // From API N the fromHtml overload that takes a mode is used, and older versions
                // use the single-argument form. Either way the HTML description becomes plain
                // text.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
                    description = Html.fromHtml(metadata.getString("description"),Html.FROM_HTML_MODE_LEGACY).toString();
                 else
                    description = Html.fromHtml(metadata.getString("description")).toString();
            } else {
                description = "Not Available";
            }

            String subject;

            if(metadata.has("subject"))
                subject = getStringFormatted(metadata.getString("subject"));
            else
                subject = "Not Available";

            String creator;

            if(metadata.has("creator"))
                creator = getStringFormatted(metadata.getString("creator"));
            else
                creator = "Not Available";

            String identifier = metadata.getString("identifier");

            String uploader;

            if(metadata.has("uploader"))
                uploader = metadata.getString("uploader");
            else
                uploader = "Not Available";

            String uploadDate = metadata.getString("publicdate");
            String curation;
            if( metadata.has("curation") )
                curation = getFormattedCuration(metadata.getString("curation"),mContext);
            else
                curation = "Not done";

            ArrayList<Review> reviews = new ArrayList<>();
            if(JsonResponse.has("reviews")){
                JSONArray reviewsJson = JsonResponse.getJSONArray("reviews");

                for(int i=0; i<reviewsJson.length();i++){
                    JSONObject jsonObject = reviewsJson.getJSONObject(i);
                    String reviewBody = jsonObject.getString("reviewbody");
                    String reviewTitle = jsonObject.getString("reviewtitle");
                    String reviewer = jsonObject.getString("reviewer");
                    String reviewDate = jsonObject.getString("reviewdate");
                    float stars = Float.parseFloat(jsonObject.getString("stars"));

                    reviews.add(new Review(reviewBody,reviewTitle,reviewer,reviewDate,stars));
                }
            }
            return new InternetArchiveDetails(identifier,files,uploadDate,
                                                files_count,item_sizes,mediatype,collection,
                                                title,description,subject,creator,uploader,curation,reviews);



        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Turns JSON-array text such as ["A","B","A"] into "A; B; " by stripping the outer [" and "],
     * splitting on "," and dropping repeats and empty middle entries. A one-entry list returns
     * that entry alone, empty text returns "Not Available", and text with no [ is returned
     * unchanged.
     */
    private String getStringFormatted(String Field) {
        if(Field.length()==0)
            return "Not Available";
        if(Field.contains("[")){
            // If [ appears but not in this quoted form, as in Smith [ed.], nothing is stripped or
            // split, so the single piece comes back whole.
            String[] creators = Field.replaceAll("^\\[\"|\"]$", "").split("\",\"");
            ArrayList creator_list = new ArrayList<String>();
            creator_list.add(creators[0]);
            for(int i=1;i<creators.length-1;i++){
                try {
                    String temp = creators[i];
                    if(temp.length()>0 && !creator_list.contains(temp))
                        creator_list.add(temp);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
            // The last entry is checked only for repeats, so with a single piece it equals the
            // first and is not added twice.
            if(!creator_list.contains(creators[creators.length-1]))
                creator_list.add(creators[creators.length-1]);
            if(creator_list.size()==1)
                return (String) creator_list.get(0);
            Iterator<String> stringIterator = creator_list.iterator();
            String s="";
            while(stringIterator.hasNext()){
                s = s.concat(stringIterator.next() + "; ");
            }
            return s;
        } return Field;
    }

    /**
     * Divides by 1024 while the value stays above 1024, then rounds. 1536 gives "2KB". 1048576
     * gives "1024KB", because exactly 1024 ends the loop, and 1024 itself gives "1024B".
     */
    public static String getFormattedFileSize(double v) {
        int i = 0;
        String Sizes [] = {"B","KB","MB","GB","TB"};
        if(v<1024)
            return (int) Math.round(v) + Sizes[i];
        while (v>1024){
            v = v/ 1024.0;
            i++;
        }
        return (int) Math.round(v) + Sizes[i];
    }

    public static String getFormattedCuration(String curation,Context context) {
        // Expects [curator]name[/curator][date]yyyyMMddHHmmss[/date][comment]text[/comment].
        // substring(9), substring(6) and substring(9) drop the [curator], [date] and [comment]
        // tags. The result reads "text by name, 2y" with a comment and "name, 2y" without one.
        // Text without [curator] is returned as it is.
        if(curation.contains("[curator]")){
            String[] details = curation.split("\\[/curator]");
            String curator = details[0].substring(9);
            String comment = "";
            String date = "";
            if(details[1].contains("[date]")){
                String[] dates = details[1].split("\\[/date]");
                date = dates[0].substring(6);
                date = getFormattedDate(date);

                // The length check allows curation that ends right after [/date], in which case
                // the comment stays empty.
                if(dates.length>1 && dates[1].contains("[comment]")){
                    comment = dates[1].split("\\[/comment]",2)[0].substring(9);
                }

            }
            // With no [date] the date stays empty, does not parse, and the age shows as "NA".
            date = (comment.length()>0)? comment + " by " + curator + ", " + calculateAge(date,context): curator + ", " + calculateAge(date,context);
            return date;
        } else
            return curation;

    }

    private static String getFormattedDate(String s) {
        // Needs 14 digits: "20200115093000" becomes "2020-01-15T09:30:00Z", the form calculateAge
        // reads.
        return s.substring(0,4) + "-" + s.substring(4,6) + "-" + s.substring(6,8) + "T" + s.substring(8,10) + ":" + s.substring(10,12) + ":" + s.substring(12) + "Z";
    }

    /**
     * Returns null when context is null and "NA" when the date does not parse.
     */
    public static String calculateAge(String myDate, Context context) {
        return calculateDateDiff(myDate,context);
    }

    private static Locale getCurrentLocale(Context context){
        // From API N the first configured locale is used. Earlier versions have only the single
        // locale field.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
            return context.getResources().getConfiguration().getLocales().get(0);
        else
            return  context.getResources().getConfiguration().locale;
    }

    private static String calculateDateDiff(String startformat, Context context){
        if (context == null)
            return null;
        // T and Z are quoted as literals, so the Z is not read as a zone. Setting UTC afterwards
        // still makes the time count as UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", InternetArchiveSearchFetch.getCurrentLocale(context));
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        try {
            Date start = simpleDateFormat.parse(startformat);
            Date end = new Date();
            long diff = end.getTime() - start.getTime();

            // The elapsed milliseconds are read as a date counted from the 1970 epoch in UTC, so
            // the device zone cannot move it before 1970. Subtracting 1970 gives whole years
            // elapsed; the zero-based MONTH counts whole months and DAY_OF_MONTH - 1 whole days.
            Calendar result = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            result.setTimeInMillis(diff);
            String returnVal;
            // For example, 400 days elapsed lands in 1971 and gives "1y". 45 days lands on 15
            // February 1970 and gives "1m". 10 days lands on 11 January and gives "10d".
            if((result.get(Calendar.YEAR)-1970)>0)
                returnVal = result.get(Calendar.YEAR) - 1970+"y";
            else if( result.get(Calendar.MONTH) >0)
                returnVal = result.get(Calendar.MONTH)+"m";
            else
                returnVal = result.get(Calendar.DAY_OF_MONTH)-1+"d";
            return returnVal;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A date that does not parse ends here.
        return "NA";
    }

}
