/*
 * Serves reminder rows through a ContentProvider. The matcher sorts each URI into either the whole
 * table or one row. Every call then gets the writable database from DatabaseHelper and runs the
 * matching query, insert, update or delete on T_REMINDER. Only the table URI takes free
 * selections; update and delete always go by the row id in the URI.
 */
package com.solbenix.activities.reminders.reminder;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.solbenix.services.DBConnection;
import com.solbenix.utilities.helpers.DatabaseHelper;

/**
 * The reminders of the app's Reminder table under DBConnection.CONTENT_URI (all) and
 * CONTENT_URI/&lt;_id&gt; (one): the URI that AlarmScheduler gives each alarm and that
 * ReminderAlarmService reads back.
 */
public class ReminderProvider extends ContentProvider {
    /**
     * Match codes: REMINDERS for the bare path, REMINDER_ID for the path followed by an id;
     * UriMatcher's "#" matches only digits.
     */
    private static final int REMINDERS = 100;
    private static final int REMINDER_ID = 101;
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(DBConnection.CONTENT_AUTHORITY, DBConnection.PATH_VEHICLE, REMINDERS);
        uriMatcher.addURI(DBConnection.CONTENT_AUTHORITY, DBConnection.PATH_VEHICLE + "/#", REMINDER_ID);
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened at start; getDatabase fetches the database on each call.
        return true;
    }

    private SQLiteDatabase getDatabase() {
        return DatabaseHelper.getInstance(getContext()).getWritableDatabase();
    }

    /**
     * Turns an id URI into the single argument of the _ID=? clause, e.g. CONTENT_URI/5 gives
     * {"5"}. Any other URI, the table URI included, throws IllegalArgumentException.
     */
    private String[] idArgs(Uri uri) {
        if (uriMatcher.match(uri) != REMINDER_ID) {
            throw new IllegalArgumentException("Not a reminder: " + uri);
        }
        return new String[]{String.valueOf(ContentUris.parseId(uri))};
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // A table URI passes the caller's selection through. Every other URI goes through idArgs,
        // which ignores the selection and throws unless it is an id URI.
        if (uriMatcher.match(uri) == REMINDERS) {
            return getDatabase().query(DBConnection.T_REMINDER, projection, selection, selectionArgs, null, null, sortOrder);
        }
        return getDatabase().query(DBConnection.T_REMINDER, projection, DBConnection._ID + "=?", idArgs(uri),
                null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (uriMatcher.match(uri) != REMINDERS) {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        // SQLiteDatabase.insert returns -1 on failure, which becomes a null URI; otherwise the new
        // row's URI is built, e.g. id 7 gives CONTENT_URI/7.
        long id = getDatabase().insert(DBConnection.T_REMINDER, null, values);
        return id == -1 ? null : ContentUris.withAppendedId(DBConnection.CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // The selection and its arguments are ignored: only an id URI is accepted, and the count
        // is the number of rows with that id.
        return getDatabase().delete(DBConnection.T_REMINDER, DBConnection._ID + "=?", idArgs(uri));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return getDatabase().update(DBConnection.T_REMINDER, values, DBConnection._ID + "=?", idArgs(uri));
    }

    @Override
    public String getType(Uri uri) {
        // Any URI that is not the table URI, an unmatched one included, reports the item type.
        return uriMatcher.match(uri) == REMINDERS ? DBConnection.CONTENT_LIST_TYPE : DBConnection.CONTENT_ITEM_TYPE;
    }
}
