/*
 * Defines and opens the app's SQLite database, which has two tables: downloads, holding an id and
 * a name per download, and itemsStorage, holding item metadata keyed by a download id.
 */
package tk.norroria.openresources.DownloadManagement.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "openresources.db";

    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older
     * version.
     */
    private static final int DATABASE_VERSION = 5;
    private static final String SQL_CREATE_ENTERIES_DOWNLOAD =
            "CREATE TABLE downloads(" +
                    "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    "downloadId TEXT NOT NULL," +
                    "name TEXT NOT NULL" + ")";
    /**
     * Every column is stored as TEXT, and all but book_type, downloads_count, video_url and
     * uploaded_time are NOT NULL, so inserts must supply them.
     */
    private static final String SQL_CREATE_ENTERIES_ITEMS = "CREATE TABLE itemsStorage(" +

            "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
            "category TEXT NOT NULL," +
            "creator TEXT NOT NULL," +
            "date_added TEXT NOT NULL," +
            "downloadId TEXT NOT NULL," +
            "duration TEXT NOT NULL," +
            "filename TEXT NOT NULL," +
            "identifier TEXT NOT NULL," +
            "image_path TEXT NOT NULL," +
            "sync_status TEXT NOT NULL," +
            "title TEXT NOT NULL," +
            "book_type TEXT," +
            "downloads_count TEXT," +
            "video_url TEXT," +
            "uploaded_time TEXT," +
            "type TEXT NOT NULL" + ")";

    public DBHelper(Context context) {

        // The null cursor factory means queries use the default cursors.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet.
        db.execSQL(SQL_CREATE_ENTERIES_DOWNLOAD);
        db.execSQL(SQL_CREATE_ENTERIES_ITEMS);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards all stored rows instead of migrating them, then rebuilds both tables
        // empty.
        db.execSQL("DROP TABLE IF EXISTS downloads");
        db.execSQL("DROP TABLE IF EXISTS itemsStorage");
        onCreate(db);
    }
}
