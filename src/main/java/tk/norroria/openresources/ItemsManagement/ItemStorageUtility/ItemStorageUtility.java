/*
 * Reads and writes item rows through the content provider at ItemStorageContract's CONTENT_URI.
 * Each row carries a category (Bookmark or History) and a type. Bookmark reads return one cursor
 * per media label, and history reads return one cursor per book type; both go through
 * getCursorFor, which selects on category and type with a fixed projection. Deleting and the
 * bookmark check match an identifier within the Bookmark category, and inserting logs the new
 * row's Uri and a dump of the whole table. The class also formats heading text and day differences
 * for display. Callers must close every cursor returned to them.
 */
package tk.norroria.openresources.ItemsManagement.ItemStorageUtility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import tk.norroria.openresources.ItemsManagement.database.ItemStorageContract;

public class ItemStorageUtility {

    /**
     * These are the values of the "category" column; they separate bookmarks from history.
     */
    public static final String CATEGORY_BOOKMARK = "Bookmark";
    public static final String CATEGORY_HISTORY = "History";

    /**
     * The "type" values of bookmark rows, also used as keys in the bookmark cursor map.
     */
    public static final String BOOKS_LABEL = "Books";
    public static final String TV_LABEL = "Tv";
    public static final String MOVIES_LABEL = "Movies";
    public static final String LIBRARY_LABEL = "Library";
    public static final String RADIO_LABEL = "Radio";

    /**
     * The "type" values of history rows, chosen by getListOfCursorsForHistory.
     */
    public static final String BOOKS_TYPE_E_BOOK = "ebook";
    public static final String BOOKS_TYPE_C_BOOK = "cbook";
    public static final String BOOKS_TYPE_M_BOOK = "mbook";
    public static final String BOOKS_TYPE_A_BOOK = "abook";

    /**
     * The map holds five entries, one per label, and any entry may be null if the provider returns
     * no cursor. A null context gives null, not an empty map.
     */
    public static HashMap<String, Cursor> getListOfCursorsForBookmarks(Context context){
        if(context == null)return null;

        HashMap<String, Cursor> mCursorsMap = new HashMap<>();
        mCursorsMap.put(BOOKS_LABEL, getCursorFor(CATEGORY_BOOKMARK, BOOKS_LABEL, context));
        mCursorsMap.put(TV_LABEL, getCursorFor(CATEGORY_BOOKMARK, TV_LABEL, context));
        mCursorsMap.put(MOVIES_LABEL, getCursorFor(CATEGORY_BOOKMARK, MOVIES_LABEL, context));
        mCursorsMap.put(LIBRARY_LABEL, getCursorFor(CATEGORY_BOOKMARK, LIBRARY_LABEL, context));
        mCursorsMap.put(RADIO_LABEL, getCursorFor(CATEGORY_BOOKMARK, RADIO_LABEL, context));
        return mCursorsMap;
    }

    /**
     * The context check comes first, so a null context returns null even when the type is null.
     * Otherwise a null BOOKS_TYPE throws a NullPointerException from equals, and an unknown type
     * returns null.
     */
    public static Cursor getListOfCursorsForHistory(Context context,String BOOKS_TYPE){
        if(context == null)return null;

        if(BOOKS_TYPE.equals(BOOKS_TYPE_A_BOOK)){
            return getCursorFor(CATEGORY_HISTORY, BOOKS_TYPE_A_BOOK, context);
        }else if(BOOKS_TYPE.equals(BOOKS_TYPE_E_BOOK)){
            return getCursorFor(CATEGORY_HISTORY, BOOKS_TYPE_E_BOOK, context);
        }else if(BOOKS_TYPE.equals(BOOKS_TYPE_M_BOOK)){
            return getCursorFor(CATEGORY_HISTORY, BOOKS_TYPE_M_BOOK, context);
        }else if(BOOKS_TYPE.equals(BOOKS_TYPE_C_BOOK)){
            return getCursorFor(CATEGORY_HISTORY, BOOKS_TYPE_C_BOOK, context);
        }
        return null;

    }

    /**
     * Both values are bound through the ? placeholders, so they are never spliced into the SQL. A
     * null sort order leaves the row order to the provider.
     */
    private static Cursor getCursorFor(String category, String type, Context context){
        String[] storageProjection = {"_id", "identifier", "title",
        "sync_status", "image_path", "filename",
        "duration", "date_added", "creator",
                "downloadId", "book_type", "downloads_count",
                "video_url", "uploaded_time"};

        String selection = "category= ? AND type= ?";
        String[] selectionArgs = {category,type};

        ContentResolver resolver = context.getContentResolver();
        return resolver.query(ItemStorageContract.ItemStorageEntry.CONTENT_URI, storageProjection, selection, selectionArgs, null);
    }


    /**
     * Deletes the bookmark rows with this identifier; history rows with the same identifier stay.
     * The count query first only serves to show "Delete error" when nothing matches.
     */
    public static void deleteData(Context context,String identifier){
        String[] projection = {"_id"};
        String selection = "identifier= ? AND category= ?";
        String[] selectionArgs = {identifier, CATEGORY_BOOKMARK};

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ItemStorageContract.ItemStorageEntry.CONTENT_URI, projection, selection, selectionArgs, null, null);
        if(cursor != null && cursor.getCount() > 0){
            // The delete reuses the count query's selection and arguments, so every bookmark row
            // with this identifier is removed, duplicates included.
            resolver.delete(ItemStorageContract.ItemStorageEntry.CONTENT_URI, selection, selectionArgs);
            cursor.close();
        }else{
            if(cursor != null) cursor.close();
            Toast.makeText(context, "Delete error", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Every value, including counts and timestamps, is stored as a string. No check for an
     * existing row is made, so two calls with the same identifier and category create two rows.
     */
    public static void insertData(Context context, String category, String type, String identifier, String title, String filename, String creator, String duration,
                                  String downloadId, String imagePath, String dateAdded, String syncStatus, String bookType, String downloadsCount, String videoUrl, String uploadedTime){
        ContentValues values = new ContentValues();
        values.put("image_path", imagePath);
        values.put("downloadId", downloadId);
        values.put("identifier", identifier);
        values.put("type", type);
        values.put("title", title);
        values.put("sync_status", syncStatus);
        values.put("filename", filename);
        values.put("duration", duration);
        values.put("date_added", dateAdded);
        values.put("category", category);
        values.put("creator", creator);
        values.put("book_type" , bookType);
        values.put("downloads_count" , downloadsCount);
        values.put("video_url" , videoUrl);
        values.put("uploaded_time" , uploadedTime);
        Uri newUri = context.getContentResolver().insert(ItemStorageContract.ItemStorageEntry.CONTENT_URI, values);

        // The returned Uri is logged, and then the whole table is queried and logged on every
        // insert.
        Log.i(ItemStorageUtility.class.getSimpleName(), newUri.toString());
        LogAllLocalData(ItemStorageUtility.class.getSimpleName(), context);
    }

    private static void LogAllLocalData(String TAG, Context context){
        String[] projection = {
                "_id", "type", "title", "identifier"
        };
        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ItemStorageContract.ItemStorageEntry.CONTENT_URI,
                projection,
                null,
                null,
                null);
        String log = "";
        // Builds one line per row, for example "ID: 1, Type: Books, Title: X, Identifier: abc",
        // with a newline after each.
        while (cursor.moveToNext()) {
            log += ("ID: "+cursor.getString(cursor.getColumnIndex("_id"))+", Type: "+cursor.getString(cursor.getColumnIndex("type"))+
                    ", Title: "+cursor.getString(cursor.getColumnIndex("title"))+", Identifier: "+
                    cursor.getString(cursor.getColumnIndex("identifier"))+ "\n");
        }
        cursor.close();
        Log.i(TAG,log);
    }

    /**
     * Only whether a row exists matters, so a single column is fetched. A count above zero gives
     * true, and a null cursor gives false.
     */
    public static boolean isBookmarkedForItemWithIdentifier(Context context,String identifier){
        String[] projection = {"downloadId"};
        String selection = "identifier= ? AND category= ?";
        String[] selectionArgs = {identifier, CATEGORY_BOOKMARK};

        ContentResolver resolver = context.getContentResolver();
        Cursor cursor = resolver.query(ItemStorageContract.ItemStorageEntry.CONTENT_URI, projection, selection, selectionArgs, null, null);
        if(cursor != null && cursor.getCount() > 0){
            cursor.close();
            return true;
        }else{
            if(cursor != null) cursor.close();
            return false;
        }
    }

    /**
     * The same query as getCursorFor, but open to any category and type pair, guarded against a
     * null context.
     */
    public static Cursor customQueryFor(String category, String type, Context context){
        if(context == null)return null;
        return getCursorFor(category, type, context);
    }

    /**
     * For example "Books" and 3 give "Books (3) ", with a trailing space. ItemHeadingView relies
     * on the space before the parenthesis to split the label back out.
     */
    public static String getFormattedHeading(String itemName, int range){
        return itemName+" ("+range+") ";
    }

    /**
     * Expects epoch milliseconds as a decimal string; a non-numeric string throws
     * NumberFormatException from parseLong.
     */
    public static String getTimeInHumanReadable(String createdTimestamp){
        long uploaded = Long.parseLong(createdTimestamp);

        // Both times are cut to whole days since the epoch, so the result counts UTC day
        // boundaries crossed, not 24-hour spans. For example, 23:00 UTC to 01:00 UTC the next day
        // gives 1, which returns "Yesterday". A gap of 2 gives "2 days", and a future timestamp
        // gives a negative count such as "-1 days".
        long uploadedInDays = TimeUnit.MILLISECONDS.toDays(uploaded);
        long currentInDays = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());
        long differenceInDays = currentInDays - uploadedInDays;

        if(differenceInDays == 0){
            return "Today";
        }else if(differenceInDays == 1){
            return "Yesterday";
        }
        return differenceInDays+" days";
    }

}
