/*
 * Keeps vault records in a single SQLite table and returns them either as one Password or as one
 * delimited string built row by row. Callers encrypt fields before addHandler and updateHandler
 * and decrypt them after reading. The only decryption done here is of titles during a search. Each
 * call opens the database through getReadableDatabase or getWritableDatabase, and the first call
 * creates the table through onCreate.
 */
package com.cyvilix.cleaner;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvilix.cleaner.Utilts.Utilts;

/**
 * The vault's table. Values arrive and leave encrypted. loadHandler and searchHandler return the
 * records joined by "[SuperDuperPassword]", each record's fields joined by "[SuperDuperField]" in
 * the order id, password, title, description, note.
 */
public class MyDBHandler extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "passwordsDB.db";
    private static final String TABLE_NAME = "Passwords";
    private static final String COLUMN_ID = "PasswordID";
    private static final String COLUMN_PASSWORD = "Password";
    private static final String COLUMN_TITLE = "PasswordTitle";
    private static final String COLUMN_DESC = "PasswordDesc";
    private static final String COLUMN_NOTE = "PasswordNote";
    /**
     * This order fixes the cursor indexes 0 to 4 read in searchHandler and findHandler, so
     * reordering it breaks both.
     */
    private static final String[] COLUMNS = {COLUMN_ID, COLUMN_PASSWORD, COLUMN_TITLE, COLUMN_DESC, COLUMN_NOTE};

    /**
     * The callers pass null for the name, so the database file is always DATABASE_NAME.
     */
    public MyDBHandler(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, DATABASE_NAME, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // With AUTOINCREMENT, SQLite never reuses the id of a deleted row, so an id taken from an
        // earlier load cannot later name a different record.
        db.execSQL("CREATE TABLE " + TABLE_NAME + " (" + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLUMN_PASSWORD + " TEXT, " + COLUMN_TITLE + " TEXT, " + COLUMN_DESC + " TEXT, "
                + COLUMN_NOTE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Version 1 is the only one.
    }

    public String loadHandler() {
        return searchHandler(null);
    }

    /**
     * Keeps the records whose decrypted title holds the query, ignoring case; null keeps all.
     */
    public String searchHandler(String query) {
        StringBuilder result = new StringBuilder();
        // Rows are sorted by id, so records come out in insertion order. Filtering happens in Java
        // because each title is encrypted with a random IV, so SQL matching on the stored text
        // could not find it.
        try (Cursor cursor = getReadableDatabase().query(TABLE_NAME, COLUMNS, null, null, null, null, COLUMN_ID)) {
            while (cursor.moveToNext()) {
                String title = cursor.getString(2);
                // Example: the query "mail" keeps a title that decrypts to "Gmail". An empty query
                // keeps every row, because every string contains "". The stored, still encrypted
                // title is what gets appended.
                if (query != null && !Utilts.Decrypt(title).toLowerCase().contains(query.toLowerCase())) {
                    continue;
                }
                // The separator goes only between records. One match gives a string with no
                // separator, and no match gives "", which CustomSplit turns into zero records.
                if (result.length() > 0) {
                    result.append("[SuperDuperPassword]");
                }
                result.append(cursor.getInt(0)).append("[SuperDuperField]").append(cursor.getString(1))
                        .append("[SuperDuperField]").append(title)
                        .append("[SuperDuperField]").append(cursor.getString(3))
                        .append("[SuperDuperField]").append(cursor.getString(4));
            }
        }
        return result.toString();
    }

    public void addHandler(Password password) {
        getWritableDatabase().insert(TABLE_NAME, null,
                Values(password.GetPassword(), password.GetTitle(), password.GetDesc(), password.GetNote()));
    }

    /**
     * Returns null when no row has this id. The fields are returned as stored.
     */
    public Password findHandler(int id) {
        try (Cursor cursor = getReadableDatabase().query(TABLE_NAME, COLUMNS, COLUMN_ID + " = ?",
                new String[]{String.valueOf(id)}, null, null, null)) {
            if (!cursor.moveToFirst()) {
                return null;
            }
            return new Password(cursor.getInt(0), cursor.getString(1), cursor.getString(2),
                    cursor.getString(3), cursor.getString(4));
        }
    }

    /**
     * update returns the number of rows changed, so this is false when no row has the id.
     */
    public boolean updateHandler(int id, String password, String title, String desc, String note) {
        return getWritableDatabase().update(TABLE_NAME, Values(password, title, desc, note),
                COLUMN_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    public boolean deleteHandler(int id) {
        // As with update, this is false when the id matches no row.
        return getWritableDatabase().delete(TABLE_NAME, COLUMN_ID + " = ?", new String[]{String.valueOf(id)}) > 0;
    }

    /**
     * Every one of the four fields is put, so an update overwrites all of them. The id is left
     * out, so SQLite assigns it on insert.
     */
    private static ContentValues Values(String password, String title, String desc, String note) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_PASSWORD, password);
        values.put(COLUMN_TITLE, title);
        values.put(COLUMN_DESC, desc);
        values.put(COLUMN_NOTE, note);
        return values;
    }
}
