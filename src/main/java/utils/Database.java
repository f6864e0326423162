/*
 * Stores download records (url, extension, title and time added) in one SQLite table through
 * SQLiteOpenHelper. The helper creates the table on first open and rebuilds it empty whenever the
 * version changes. insert stamps each row with the current time, getDownloadedFiles returns rows
 * newest first, and delete removes rows by id or, failing that, by title. Each method opens the
 * database itself through getWritableDatabase or getReadableDatabase, so no separate open call is
 * needed.
 */
package utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import fragments.DownloadSectionFragment;

import java.util.ArrayList;
import java.util.List;

/*
* this one uses sql lite db
* */

public class Database extends SQLiteOpenHelper {
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "DownloadEntry.db";
    private static final String TEXT_TYPE = " TEXT";

    private static final String COMMA_SEP = ",";
    /**
     * An integer _ID primary key plus four TEXT columns: url, ext, title and DATE_ADDED.
     */
    private static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + Database.DownloadEntry.TABLE_NAME + " (" +
                    Database.DownloadEntry._ID + " INTEGER PRIMARY KEY," +
                    Database.DownloadEntry.COLUMN_NAME_URL + TEXT_TYPE + COMMA_SEP +
                    Database.DownloadEntry.COLUMN_NAME_EXTENSION + TEXT_TYPE + COMMA_SEP +
                    Database.DownloadEntry.COLUMN_NAME_TITLE + TEXT_TYPE + COMMA_SEP +

                    Database.DownloadEntry.COLUMN_NAME_DATE + TEXT_TYPE + " )";

    private static final String SQL_DELETE_ENTRIES =
            "DROP TABLE IF EXISTS " + Database.DownloadEntry.TABLE_NAME;


    /**
     * The file is created lazily by the first get...Database call, not by this constructor.
     */
    public Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);

    }

    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQL_CREATE_ENTRIES);
    }

    /**
     * Drops the table and recreates it, so every stored row is lost whenever the stored version
     * differs from DATABASE_VERSION.
     */
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        db.execSQL(SQL_DELETE_ENTRIES);
        onCreate(db);
    }

    /**
     * Downgrades are handled the same way, and the table comes back empty.
     */
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        onUpgrade(db, oldVersion, newVersion);
    }

    public static abstract class DownloadEntry implements BaseColumns {
        public static final String TABLE_NAME = "DOWNLOADENTRY";
        public static final String COLUMN_NAME_URL = "url";
        public static final String COLUMN_NAME_EXTENSION = "ext";
        public static final String COLUMN_NAME_TITLE = "title";

        public static final String COLUMN_NAME_DATE = "DATE_ADDED";

    }

    /**
     * Returns true when at least one row was removed.
     */
    public boolean delete(DownloadSectionFragment.DownloadInfo downloadInfo) {
        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();

        int rowDeleted = db.delete(DownloadEntry.TABLE_NAME, DownloadEntry._ID + " = ?", new String[]{String.valueOf(downloadInfo)});
        // If nothing matched by _ID, it falls back to the title, and every row with that title is
        // deleted, so duplicates go together.
        if (rowDeleted == 0) {
            rowDeleted = db.delete(DownloadEntry.TABLE_NAME, DownloadEntry.COLUMN_NAME_TITLE + " = ?",
                    new String[]{String.valueOf(downloadInfo.title)});
        }
        return (rowDeleted > 0);
    }

    public boolean insert(DownloadSectionFragment.DownloadInfo downloadInfo) {

        // Gets the data repository in write mode
        SQLiteDatabase db = getWritableDatabase();

        // Create a new map of values, where column names are the keys
        ContentValues values = new ContentValues();
        // The date is stored as the 13-digit epoch milliseconds, so its text sorts in time order.
        values.put(DownloadEntry.COLUMN_NAME_DATE, String.valueOf(System.currentTimeMillis()));
        values.put(DownloadEntry.COLUMN_NAME_EXTENSION, downloadInfo.extension);
        values.put(DownloadEntry.COLUMN_NAME_TITLE, downloadInfo.title);
        values.put(DownloadEntry.COLUMN_NAME_URL, downloadInfo.url);

        // Insert the new row, returning the primary key value of the new row
        long id = db.insert(DownloadEntry.TABLE_NAME, null, values);
        // SQLiteDatabase.insert returns -1 on error, so false means no row was written.
        return id != -1;
    }

    public List<DownloadSectionFragment.DownloadInfo> getDownloadedFiles() {
        SQLiteDatabase db = getReadableDatabase();
        List<DownloadSectionFragment.DownloadInfo> data = new ArrayList<DownloadSectionFragment.DownloadInfo>();

        String[] projection = {
                DownloadEntry.COLUMN_NAME_EXTENSION,
                DownloadEntry.COLUMN_NAME_TITLE,
                DownloadEntry.COLUMN_NAME_URL,
                DownloadEntry.COLUMN_NAME_DATE,
                DownloadEntry._ID


        };

        // Orders rows newest first, using the text order of DATE_ADDED.
        String sortOrder =
                DownloadEntry.COLUMN_NAME_DATE + " DESC";


        Cursor c = db.query(DownloadEntry.TABLE_NAME, projection, null, null, null, null, sortOrder);

        // Calls moveToNext getCount times, starting from the cursor's position before the first
        // row, so an empty table yields an empty list. Only extension, url and title are copied
        // into each DownloadInfo.
        for (int i = 0; i < c.getCount(); i++) {
            c.moveToNext();
            DownloadSectionFragment.DownloadInfo downloadInfo = new DownloadSectionFragment.DownloadInfo();
            downloadInfo.extension = c.getString(c.getColumnIndexOrThrow(DownloadEntry.COLUMN_NAME_EXTENSION));
            downloadInfo.url = c.getString(c.getColumnIndexOrThrow(DownloadEntry.COLUMN_NAME_URL));
            downloadInfo.title = c.getString(c.getColumnIndexOrThrow(DownloadEntry.COLUMN_NAME_TITLE));
            data.add(downloadInfo);
        }
        // Only the cursor is closed; the helper keeps the database open for later calls.
        c.close();

        return data;
    }
}
