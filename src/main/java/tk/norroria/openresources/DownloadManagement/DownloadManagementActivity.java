package tk.norroria.openresources.DownloadManagement;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.Objects;

import tk.norroria.openresources.DownloadManagement.database.DBHelper;
import tk.norroria.openresources.InternetArchiveDetailed.recycleviewAdapter.InternetArchiveAdapter;
import tk.norroria.openresources.R;

/**
 * Lists the downloads the app has recorded in DBHelper's downloads table, with what the
 * DownloadManager knows of each, through InternetArchiveAdapter's cursor mode. The empty view is
 * shown when there is nothing to list.
 */
public class DownloadManagementActivity extends AppCompatActivity {

    private RecyclerView mRecyclerView;
    private LinearLayout mEmptyView;
    private Cursor mCursor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download_management);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setTitle(R.string.download_activity_title);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(R.id.download_management_recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mEmptyView = findViewById(R.id.download_management_emptyView);

        ReloadAdapter();
    }

    /**
     * Reads the list again and gives the RecyclerView a new adapter over it. The adapter calls
     * this after a download is deleted.
     */
    public void ReloadAdapter() {
        Cursor oldCursor = mCursor;
        mCursor = getDownloadsCursor();
        if (mCursor.getCount() > 0) {
            mRecyclerView.setVisibility(View.VISIBLE);
            mEmptyView.setVisibility(View.GONE);
        } else {
            mRecyclerView.setVisibility(View.GONE);
            mEmptyView.setVisibility(View.VISIBLE);
        }
        mRecyclerView.setAdapter(new InternetArchiveAdapter(this, mCursor, mRecyclerView));
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    /**
     * One row per recorded download the DownloadManager still knows, with the id, title and media
     * type columns the adapter reads. The rows are copied, so the list does not depend on the
     * DownloadManager's cursor staying open or supporting random access.
     */
    private Cursor getDownloadsCursor() {
        MatrixCursor rows = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID,
                DownloadManager.COLUMN_TITLE, DownloadManager.COLUMN_MEDIA_TYPE});

        DBHelper dbHelper = new DBHelper(this);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor recorded = db.query(Downloader.TABLE_DOWNLOADS, new String[]{Downloader.COLUMN_DOWNLOAD_ID},
                null, null, null, null, "_id DESC");
        long[] ids = new long[recorded.getCount()];
        for (int i = 0; recorded.moveToNext(); i++) {
            ids[i] = Long.parseLong(recorded.getString(0));
        }
        recorded.close();
        dbHelper.close();

        // An empty id filter is not a valid DownloadManager query.
        if (ids.length == 0) {
            return rows;
        }
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        Cursor downloads = downloadManager.query(new DownloadManager.Query().setFilterById(ids));
        if (downloads == null) {
            return rows;
        }
        while (downloads.moveToNext()) {
            rows.addRow(new Object[]{
                    downloads.getLong(downloads.getColumnIndex(DownloadManager.COLUMN_ID)),
                    downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_TITLE)),
                    downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE))});
        }
        downloads.close();
        return rows;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mCursor != null) {
            mCursor.close();
        }
    }
}
