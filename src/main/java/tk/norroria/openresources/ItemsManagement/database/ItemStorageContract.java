/*
 * Names the SQLite table and content-provider address under which stored item records are kept.
 * The outer class holds the authority and path, and ItemStorageEntry holds the content URI, the
 * table name and the column names that database and provider code share.
 */
package tk.norroria.openresources.ItemsManagement.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * API Contract for Saving the file info to database
 */
public class ItemStorageContract {

    /**
     * A private constructor keeps this constant holder from being instantiated.
     */
    private ItemStorageContract(){}

    private static final String CONTENT_AUTHORITY = "tk.norroria.openresources";
    private static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);
    public static final String PATH_ITEM_STORAGE = "item_storage";

    public static final class ItemStorageEntry implements BaseColumns{

        public static final Uri CONTENT_URI = Uri.withAppendedPath(BASE_CONTENT_URI,PATH_ITEM_STORAGE);
        public static final String TABLE_NAME = "itemsStorage";
        public static final String _ID = BaseColumns._ID;
        public static final String COLUMN_ITEM_IDENTIFIER = "identifier";
        public static final String COLUMN_ITEM_DOWNLOAD_ID = "downloadId";
        public static final String COLUMN_ITEM_FILENAME = "filename";
        public static final String COLUMN_ITEM_TITLE = "title";
        public static final String COLUMN_ITEM_CREATOR = "creator";
        public static final String COLUMN_ITEM_DURATION = "duration";
        public static final String COLUMN_ITEM_CATEGORY = "category";
        public static final String COLUMN_ITEM_BOOK_TYPE = "book_type";
        public static final String COLUMN_ITEM_PATH_COVER_IMAGE = "image_path";
        public static final String COLUMN_ITEM_VIDEO_URL = "video_url";
        public static final String COLUMN_ITEM_TYPE = "type";
        public static final String COLUMN_ITEM_DOWNLOADS_COUNT = "downloads_count";
        public static final String COLUMN_ITEM_DATE_ADDED = "date_added";
        public static final String COLUMN_ITEM_UPLOADED_TIME = "uploaded_time";
        public static final String COLUMN_ITEM_SYNC_STATUS = "sync_status";
    }
}
