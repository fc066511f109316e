/*
 * Exposes the athlete table of the shared BridgeDatabase through one content URI. Every operation
 * ignores the path of the given URI and works on that table with the caller's selection. Each
 * write notifies ATHLETE_CONTENT_URI so that open cursors from query reload.
 */
package com.telvirix.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.telvirix.android.database.BridgeDatabase;

/**
 * Serves the athlete table, which holds the logged-in athlete only: writers delete all rows, then
 * insert one.
 */
public class AthleteProvider extends ContentProvider {

    private static final String AUTHORITY = "com.telvirix.android.provider" + ".AthleteProvider";

    public final static Uri ATHLETE_CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/athlete");

    private BridgeDatabase mDB;

    @Override
    public boolean onCreate() {
        mDB = BridgeDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        Cursor cursor = mDB.getReadableDatabase().query("athlete", projection, selection, selectionArgs,
                null, null, sortOrder);
        // Cursors watch ATHLETE_CONTENT_URI whatever URI was asked for, and that is the URI every
        // write below announces.
        cursor.setNotificationUri(getContext().getContentResolver(), ATHLETE_CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDB.getWritableDatabase().insert("athlete", null, values);
        getContext().getContentResolver().notifyChange(ATHLETE_CONTENT_URI, null);
        // The new row id is appended to ATHLETE_CONTENT_URI, for example .../athlete/1.
        return ContentUris.withAppendedId(ATHLETE_CONTENT_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // A null selection removes all rows.
        int rowsAffected = mDB.getWritableDatabase().delete("athlete", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(ATHLETE_CONTENT_URI, null);
        return rowsAffected;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rowsAffected = mDB.getWritableDatabase().update("athlete", values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(ATHLETE_CONTENT_URI, null);
        return rowsAffected;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are declared for these URIs.
        return null;
    }
}
