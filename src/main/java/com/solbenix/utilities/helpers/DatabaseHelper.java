/*
 * Keeps one SQLiteOpenHelper per application context for the app's database file, and on first
 * creation has a DBConnection build the schema on the new handle.
 */
package com.solbenix.utilities.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.solbenix.services.DBConnection;

/**
 * The one SQLiteOpenHelper of the app's database, behind DBConnection. A new database gets the
 * tables that DBConnection itself creates on resetTables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "syberapp.db";
    private static final int DATABASE_VERSION = 1;

    private static DatabaseHelper instance;

    private final Context context;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    public static synchronized DatabaseHelper getInstance(Context context) {
        // Activity contexts share one helper because the check compares against the application
        // context.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new DatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        DBConnection schema = new DBConnection(context);
        // The handle under creation is handed over, so resetTables writes into it.
        schema.Database = db;
        schema.resetTables();
    }

    /**
     * Raising DATABASE_VERSION without adding steps here leaves existing tables unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
