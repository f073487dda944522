package tk.norroria.openresources.DownloadManagement;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;

import tk.norroria.openresources.DownloadManagement.database.DBHelper;
import tk.norroria.openresources.R;

/**
 * Hands downloads to the system DownloadManager and keeps the app's own record, in DBHelper's
 * downloads table, of which URL each download id fetches. Files land in the public Downloads
 * folder under the sub path given, e.g. "/Open Resources/abc/" + "file.pdf".
 */
public class Downloader {

    private static final String LOG_TAG = Downloader.class.getSimpleName();

    static final String TABLE_DOWNLOADS = "downloads";
    static final String COLUMN_DOWNLOAD_ID = "downloadId";
    private static final String COLUMN_NAME = "name";

    /** Returned by download when the file is already in place. */
    private static final long FILE_ALREADY_DOWNLOADED = -99;
    /** Returned by download when no download could be started. */
    private static final long DOWNLOAD_NOT_STARTED = -444;

    private Context mContext;
    private DownloadManager mDownloadManager;
    private DBHelper mDbHelper;

    public Downloader(Context context) {
        mContext = context;
        mDownloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        mDbHelper = new DBHelper(context);
    }

    /**
     * Returns -99 when the file is already at the public Downloads folder + subPath + fileName,
     * -444 when the download could not be started, otherwise the new download id, which is
     * recorded with its url.
     */
    public long download(String url, String fileName, String description, String subPath) {
        File destination = new File(Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS), subPath + fileName);
        if (destination.isFile()) {
            Log.i(LOG_TAG, "Already downloaded: " + destination.getPath());
            return FILE_ALREADY_DOWNLOADED;
        }
        long downloadId;
        try {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setTitle(fileName);
            request.setDescription(description);
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, subPath + fileName);
            downloadId = mDownloadManager.enqueue(request);
        } catch (RuntimeException e) {
            // A url that is not http(s), no external storage, or no DownloadManager at all
            Log.e(LOG_TAG, "Download not started for " + url, e);
            Toast.makeText(mContext, R.string.download_not_started, Toast.LENGTH_SHORT).show();
            return DOWNLOAD_NOT_STARTED;
        }
        ContentValues values = new ContentValues();
        values.put(COLUMN_DOWNLOAD_ID, String.valueOf(downloadId));
        values.put(COLUMN_NAME, url);
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.insert(TABLE_DOWNLOADS, null, values);
        mDbHelper.close();
        Log.i(LOG_TAG, "Download " + downloadId + ": " + url);
        return downloadId;
    }

    /**
     * Starts one download per url, titled with the title at the same index, all into subPath.
     */
    public void bulkDownload(String[] urls, String[] titles, String subPath, String identifier) {
        for (int i = 0; i < urls.length; i++) {
            download(urls[i], titles[i], identifier, subPath);
        }
    }

    /**
     * Returns the latest download id recorded for this url, or -1 when there is none.
     */
    public long getDownloadStatusByURL(String url) {
        long downloadId = -1;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_DOWNLOADS, new String[]{COLUMN_DOWNLOAD_ID},
                COLUMN_NAME + " = ?", new String[]{url}, null, null, "_id DESC", "1");
        if (cursor.moveToFirst()) {
            downloadId = Long.parseLong(cursor.getString(0));
        }
        cursor.close();
        mDbHelper.close();
        return downloadId;
    }

    /**
     * Returns the status name ("STATUS_RUNNING", "STATUS_SUCCESSFUL", ...) and a text to show, or
     * an empty array when the DownloadManager does not know the id.
     */
    public String[] getStatusByDownloadId(long id) {
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return new String[0];
        }
        try {
            if (!cursor.moveToFirst()) {
                return new String[0];
            }
            int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            switch (status) {
                case DownloadManager.STATUS_PENDING:
                    return new String[]{"STATUS_PENDING", mContext.getString(R.string.download_status_pending)};
                case DownloadManager.STATUS_RUNNING:
                    return new String[]{"STATUS_RUNNING", mContext.getString(R.string.download_status_running)};
                case DownloadManager.STATUS_PAUSED:
                    return new String[]{"STATUS_PAUSED", mContext.getString(R.string.download_status_paused)};
                case DownloadManager.STATUS_SUCCESSFUL:
                    return new String[]{"STATUS_SUCCESSFUL", mContext.getString(R.string.download_status_successful)};
                case DownloadManager.STATUS_FAILED:
                    return new String[]{"STATUS_FAILED", mContext.getString(R.string.download_status_failed)};
                default:
                    return new String[]{"STATUS_UNKNOWN", mContext.getString(R.string.download_status_unknown)};
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns {percent, total bytes, bytes so far}; all 0 for an unknown id, and the percent is 0
     * while the total is not known.
     */
    public long[] getProgress(long id) {
        long[] progress = {0, 0, 0};
        Cursor cursor = mDownloadManager.query(new DownloadManager.Query().setFilterById(id));
        if (cursor == null) {
            return progress;
        }
        if (cursor.moveToFirst()) {
            long total = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
            long soFar = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
            progress[0] = total > 0 ? soFar * 100 / total : 0;
            progress[1] = total;
            progress[2] = soFar;
        }
        cursor.close();
        return progress;
    }

    /**
     * Stops the download and removes it, with any part already saved, from the DownloadManager.
     * The app's record stays until removeFromDownloadDatabase.
     */
    public void cancelDownload(long id) {
        mDownloadManager.remove(id);
    }

    public void removeFromDownloadDatabase(long id) {
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete(TABLE_DOWNLOADS, COLUMN_DOWNLOAD_ID + " = ?", new String[]{String.valueOf(id)});
        mDbHelper.close();
    }

    /**
     * Returns the url recorded for this download id, or null.
     */
    public String findURLbyDownloadId(long id) {
        String url = null;
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        Cursor cursor = db.query(TABLE_DOWNLOADS, new String[]{COLUMN_NAME},
                COLUMN_DOWNLOAD_ID + " = ?", new String[]{String.valueOf(id)}, null, null, null);
        if (cursor.moveToFirst()) {
            url = cursor.getString(0);
        }
        cursor.close();
        mDbHelper.close();
        return url;
    }

    /**
     * Opens a finished download in whichever app handles its type.
     */
    public void openDownloadedFile(Context context, long id) {
        Uri uri = mDownloadManager.getUriForDownloadedFile(id);
        if (uri == null) {
            Toast.makeText(context, R.string.download_file_not_available, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, context.getContentResolver().getType(uri));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.download_no_app_to_open, Toast.LENGTH_SHORT).show();
        }
    }

    public String getExtraDownloadId() {
        return DownloadManager.EXTRA_DOWNLOAD_ID;
    }

    public String getActionDownloadCompleted() {
        return DownloadManager.ACTION_DOWNLOAD_COMPLETE;
    }
}
