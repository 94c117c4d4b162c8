/*
 * Content provider that exposes a single SQLite table of test records through two URI shapes: the
 * list path items and a single row items/<id>. Insert takes no account of the URI and returns the
 * new row's URI. Delete, update and query match the URI, turn the id in path segment 1 into an _id
 * condition and join it with the caller's selection. Writes notify observers, and query cursors
 * register for change notices on their URI. The nested helper creates the table when the database
 * is first opened and drops and recreates it on upgrade.
 */
package com.melrolia.fqc.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import com.melrolia.fqc.utility.FQCLog;

import java.util.HashMap;

public class FQCProvider extends ContentProvider {
    public static class FQCColumn implements BaseColumns {
        /**
         * Host part of every URI this provider serves and registers in sUriMatcher.
         */
        public static final String AUTHORITY = "com.melrolia.fqc.provider";
        public static final int FQC_ID_PATH_POSITION = 1;

        private static final String SCHEME = "content://";
        private static final String PATH_ITEMS = "/items";
        private static final String PATH_ITEMS_ID = "/items/";

        public static final String TABLE_NAME = "items";
        public static final Uri CONTENT_URI = Uri.parse(SCHEME + AUTHORITY
                + PATH_ITEMS);
        public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME
                + AUTHORITY + PATH_ITEMS_ID);
        public final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + AUTHORITY
                + PATH_ITEMS_ID + "/#");

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.google.city";
        /**
         * Returned by getType for every URI, including the list URI.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.google.testitems";

        public static final String COLUMN_NAME_TESTITEM_US_NAME = "testItemName";
        public static final String COLUMN_NAME_SYSTEM_NAME = "systemName";
        public static final String COLUMN_NAME_TEST_TIME = "testTime";
        public static final String COLUMN_NAME_IS_SUCCESS = "result";
        public static final String COLUMN_NAME_TEST_TIMES = "testCount";
        /**
         * Stored by createTable and accepted by the projection map, but not in COLUMN_PROJECTION,
         * so no index constant refers to it.
         */
        public static final String COLUMN_NAME_IS_AUTOTEST = "isAutoTest";
        
    }

    /**
     * These positions hold only for cursors built with COLUMN_PROJECTION, whose order they follow:
     * _ID 0, item name 1, system name 2, test time 3, result 4, test count 5.
     */
    public static final int IS_SUCCESS_INDEX = 4;

    public static final int TEST_TIME_INDEX = 3;

    public static final int TESTITEM_US_NAME_INDEX = 1;
    public static final int TESTITEM_SYSTEM_NAME_INDEX = 2;
    public static final int TEST_TIMES_INDEX = 5;
    public static final int TEST_ID_INDEX = 0;
    public static final String[] COLUMN_PROJECTION = new String[] { FQCColumn._ID,
            FQCColumn.COLUMN_NAME_TESTITEM_US_NAME,
            FQCColumn.COLUMN_NAME_SYSTEM_NAME, FQCColumn.COLUMN_NAME_TEST_TIME,
            FQCColumn.COLUMN_NAME_IS_SUCCESS, FQCColumn.COLUMN_NAME_TEST_TIMES };

    /**
     * Maps the list path to ITEMS and items followed by one numeric segment to ITEMS_ID; any other
     * URI yields NO_MATCH, and delete, update and query then throw.
     */
    private static final UriMatcher sUriMatcher;

    /**
     * Identity map for SQLiteQueryBuilder: a requested column that is absent from it makes the
     * query fail, so a new column has to be added here as well as in createTable.
     */
    private static HashMap<String, String> sFQCItemsProjectionMap;
    private static final int ITEMS = 1;
    private static final int ITEMS_ID = 2;

    /**
     * Created in onCreate; the database file itself is opened lazily on the first
     * getWritableDatabase call.
     */
    private FQCSQLiteHelper mSQLHelper = null;
    static {
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(FQCColumn.AUTHORITY, "items", ITEMS);
        sUriMatcher.addURI(FQCColumn.AUTHORITY, "items/#", ITEMS_ID);
        sFQCItemsProjectionMap = new HashMap<String, String>();
        sFQCItemsProjectionMap.put(FQCColumn._ID, FQCColumn._ID);
        sFQCItemsProjectionMap.put(FQCColumn.COLUMN_NAME_TESTITEM_US_NAME,
                FQCColumn.COLUMN_NAME_TESTITEM_US_NAME);
        sFQCItemsProjectionMap.put(FQCColumn.COLUMN_NAME_SYSTEM_NAME,
                FQCColumn.COLUMN_NAME_SYSTEM_NAME);
        sFQCItemsProjectionMap.put(FQCColumn.COLUMN_NAME_TEST_TIME,
                FQCColumn.COLUMN_NAME_TEST_TIME);
        sFQCItemsProjectionMap.put(FQCColumn.COLUMN_NAME_IS_SUCCESS,
                FQCColumn.COLUMN_NAME_IS_SUCCESS);
        sFQCItemsProjectionMap.put(FQCColumn.COLUMN_NAME_TEST_TIMES,
                FQCColumn.COLUMN_NAME_TEST_TIMES);
        sFQCItemsProjectionMap.put(FQCColumn.COLUMN_NAME_IS_AUTOTEST,
                FQCColumn.COLUMN_NAME_IS_AUTOTEST);
    }

    @Override
    public boolean onCreate() {
        FQCLog.Logv("onCreate()");
        mSQLHelper = new FQCSQLiteHelper(getContext());
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        ContentValues values;
        if (initialValues != null) {
            // Copies the caller's values; a null argument becomes an empty set, which cannot fill
            // the NOT NULL columns and so ends in the SQLException below.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }
        SQLiteDatabase db = mSQLHelper.getWritableDatabase();
        // Every insert goes to the items table whatever URI is passed. db.insert returns -1 on
        // failure, so only a positive row id counts as success.
        long rowId = db.insert(FQCColumn.TABLE_NAME, null, values);
        if (rowId > 0) {
            Uri testitemsUri = ContentUris.withAppendedId(
                    FQCColumn.CONTENT_ID_URI_BASE, rowId);
            // Only the new row's URI is notified here.
            getContext().getContentResolver().notifyChange(testitemsUri, null);
            return testitemsUri;
        }
        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        SQLiteDatabase db = mSQLHelper.getWritableDatabase();
        int count = 0;
        switch (sUriMatcher.match(uri)) {
            case ITEMS:
                count = db.delete(FQCColumn.TABLE_NAME, where, whereArgs);
                break;
            case ITEMS_ID:
                // For items/7 this gives _id = 7, and a caller condition is appended after AND, so
                // whereArgs fill placeholders only in that condition.
                String finalWhere = FQCColumn._ID + " = " + uri.getPathSegments().get(FQCColumn.FQC_ID_PATH_POSITION);
                if (where != null) {
                    finalWhere = finalWhere + " AND " + where;
                }
                count = db.delete(FQCColumn.TABLE_NAME, finalWhere, whereArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Observers are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        SQLiteDatabase db = mSQLHelper.getWritableDatabase();
        int count = 0;
        FQCLog.Logv("update():" + uri);
        switch (sUriMatcher.match(uri)) {
            case ITEMS:
                count = db
                        .update(FQCColumn.TABLE_NAME, values, selection,
                                selectionArgs);
                break;
            case ITEMS_ID:
                // Same id rule as delete: items/7 with the selection result = 1 becomes _id = 7
                // AND result = 1.
                String where = FQCColumn._ID + " = "
                        + uri.getPathSegments().get(FQCColumn.FQC_ID_PATH_POSITION);
                if (selection != null) {
                    where = where + " AND " + selection;
                }
                count = db
                        .update(FQCColumn.TABLE_NAME, values, where,
                                selectionArgs);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        FQCLog.Logv("query(Uri uri)");
        switch (sUriMatcher.match(uri)) {
            case ITEMS:
                qb.setTables(FQCColumn.TABLE_NAME);
                qb.setProjectionMap(sFQCItemsProjectionMap);
                break;
            case ITEMS_ID:
                qb.setTables(FQCColumn.TABLE_NAME);
                qb.setProjectionMap(sFQCItemsProjectionMap);
                // The id test added here is combined by SQLiteQueryBuilder with the caller's
                // selection.
                qb.appendWhere(FQCColumn._ID + "="
                        + uri.getPathSegments().get(FQCColumn.FQC_ID_PATH_POSITION));
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // A writable handle is used for reads as well, which also creates or upgrades the database
        // on first use.
        SQLiteDatabase db = mSQLHelper.getWritableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null,
                null, sortOrder);
        // Registers the query URI so that change notices sent on it reach this cursor.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public String getType(Uri uri) {
        return FQCColumn.CONTENT_ITEM_TYPE;
    }

    public static class FQCSQLiteHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "fqc.db";

        /**
         * Raising this number makes onUpgrade run on devices that hold an older database file.
         */
        static final int DATABASE_VERSION = 307;

        public FQCSQLiteHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // An upgrade keeps no rows: the table is dropped and rebuilt empty, whatever the old
            // version was.
            dropTables(db);
            createTable(db);
        }

        public void createTable(SQLiteDatabase db) {
            // Column order matches the index constants, from _ID at 0 to test count at 5, with
            // isAutoTest last. Every column but _ID is NOT NULL, so each insert has to supply all
            // six others.
            final String TABLE_COLUMNS = "("
                    + FQCColumn._ID
                    + " INTEGER PRIMARY KEY AUTOINCREMENT," // 0
                    + FQCColumn.COLUMN_NAME_TESTITEM_US_NAME + " TEXT NOT NULL," // 1
                    + FQCColumn.COLUMN_NAME_SYSTEM_NAME + " TEXT NOT NULL,"// 2
                    + FQCColumn.COLUMN_NAME_TEST_TIME + " LONG NOT NULL,"// 3
                    + FQCColumn.COLUMN_NAME_IS_SUCCESS + " BOOLEAN NOT NULL,"// 4
                    + FQCColumn.COLUMN_NAME_TEST_TIMES + " INTEGER NOT NULL, "// 5
                    + FQCColumn.COLUMN_NAME_IS_AUTOTEST + " BOOLEAN NOT NULL "
                    + " );";
            final String TESTITEMS_TABLE_CREATE = "CREATE TABLE "
                    + FQCColumn.TABLE_NAME + TABLE_COLUMNS;
            db.execSQL(TESTITEMS_TABLE_CREATE);
        }

        private void dropTables(SQLiteDatabase db) {
            // IF EXISTS keeps the drop from failing when the table was never created.
            final String FQCITEMS_TABLE_DROP = "DROP TABLE IF EXISTS "
                    + FQCColumn.TABLE_NAME + " ;";
            db.execSQL(FQCITEMS_TABLE_DROP);
        }
    }
}
