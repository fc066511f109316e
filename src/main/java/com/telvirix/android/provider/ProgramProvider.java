/*
 * Maps content URIs onto the program tables of the shared BridgeDatabase. Each public method
 * resolves its table with table(), then builds the WHERE clause and its arguments with where() and
 * whereArgs() from the URI's match type, and runs the plain SQLiteDatabase call. Writes announce
 * the change on the table's collection URI, and query cursors register for the URI they were asked
 * with. The static UriMatcher decides which path shapes are valid; anything it does not match is
 * rejected before any SQL runs.
 */
package com.telvirix.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;

import com.telvirix.android.database.BridgeDatabase;

/**
 * Serves the program rows of BridgeDatabase. The first path segment is the table. A collection URI
 * addresses the whole table, an item URI ("table/#") the row with that _id, and a relation URI
 * ("table/parent/#") the rows whose "parent_id" column holds that id; the caller's selection is
 * ANDed with the id filter.
 */
public class ProgramProvider extends ContentProvider {

    private static final String AUTHORITY = "com.telvirix.android.provider" + ".ProgramProvider";
    private static final String AUTHORITY_CONTENT_URI = "content://" + AUTHORITY + "/";

    private static final String PROGRAMS_PATH = "programs";
    /**
     * Relation paths are the table name followed by the parent column's name without _id; a
     * numeric id follows in the URI.
     */
    private static final String PROGRAM_PHASES_PATH = "phases/program";
    private static final String PHASES_PATH = "phases";
    private static final String PHASE_WORKOUTS_PATH = "workouts/phase";
    private static final String WORKOUTS_PATH = "workouts";
    private static final String WORKOUT_BLOCKS_PATH = "blocks/workout";
    private static final String BLOCKS_PATH = "blocks";
    private static final String BLOCKS_STATUS_PATH = "block_statuses";
    private static final String BLOCK_EXERCISE_PATH = "exercise_sets/block";
    private static final String EXERCISE_SETS_PATH = "exercise_sets";
    private static final String EXERCISE_EXERCISE_SETS_PATH = "exercise_sets/exercise";
    private static final String EXERCISES_PATH = "exercises";
    private static final String EXERCISE_RESULTS_PATH = "exercise_set_results";
    private static final String ASSESSMENT_PARAMETER_RESULTS_PATH = "assessment_parameters";
    private static final String BODY_WEIGHTS_PATH = "body_weights";
    private static final String COMMENTS_PATH = "comments";

    public final static Uri PROGRAMS_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + PROGRAMS_PATH);
    public final static Uri PROGRAM_PHASES_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + PROGRAM_PHASES_PATH);
    public final static Uri PHASES_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + PHASES_PATH);
    public final static Uri PHASE_WORKOUTS_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + PHASE_WORKOUTS_PATH);
    public final static Uri WORKOUTS_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + WORKOUTS_PATH);
    public final static Uri WORKOUT_BLOCKS_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + WORKOUT_BLOCKS_PATH);
    public final static Uri BLOCKS_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + BLOCKS_PATH);
    public final static Uri BLOCKS_STATUS_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + BLOCKS_STATUS_PATH);
    public final static Uri BLOCK_EXERCISE_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + BLOCK_EXERCISE_PATH);
    public final static Uri EXERCISE_SETS_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + EXERCISE_SETS_PATH);
    public final static Uri EXERCISE_EXERCISE_SETS_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + EXERCISE_EXERCISE_SETS_PATH);
    public final static Uri EXERCISES_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + EXERCISES_PATH);
    public final static Uri EXERCISE_RESULTS_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + EXERCISE_RESULTS_PATH);
    public final static Uri ASSESSMENT_PARAMETER_RESULTS_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + ASSESSMENT_PARAMETER_RESULTS_PATH);
    public final static Uri BODY_WEIGHTS_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + BODY_WEIGHTS_PATH);
    public final static Uri COMMENTS_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + COMMENTS_PATH);

    /**
     * Item URIs: the row _id is appended to the collection URI, as insert returns it.
     */
    public final static Uri PHASE_CONTENT_URI = PHASES_CONTENT_URI;
    /**
     * These are the same Uri objects as the collection URIs; only the appended id makes them item
     * URIs.
     */
    public final static Uri WORKOUT_CONTENT_URI = WORKOUTS_CONTENT_URI;
    public final static Uri BLOCK_CONTENT_URI = BLOCKS_CONTENT_URI;
    public final static Uri BLOCK_STATUS_CONTENT_URI = BLOCKS_STATUS_CONTENT_URI;
    public final static Uri EXERCISE_SET_CONTENT_URI = EXERCISE_SETS_CONTENT_URI;
    public final static Uri EXERCISE_CONTENT_URI = EXERCISES_CONTENT_URI;
    public final static Uri EXERCISE_RESULT_CONTENT_URI = EXERCISE_RESULTS_CONTENT_URI;
    public final static Uri ASSESSMENT_PARAMETER_RESULT_CONTENT_URI = ASSESSMENT_PARAMETER_RESULTS_CONTENT_URI;
    public final static Uri BODY_WEIGHT_CONTENT_URI = BODY_WEIGHTS_CONTENT_URI;
    public final static Uri COMMENT_CONTENT_URI = COMMENTS_CONTENT_URI;

    /**
     * Match codes from sURIMatcher. where and whereArgs treat every code other than COLLECTION as
     * an id-filtered URI.
     */
    private static final int COLLECTION = 1;
    private static final int ITEM = 2;
    private static final int RELATION = 3;
    /**
     * A relation URI whose rows come sorted by position when the caller gives no order.
     */
    private static final int PROGRAM_PHASES = 4;

    /**
     * Filled once in the static block; an unmatched URI gives NO_MATCH.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private BridgeDatabase mDB;

    static {
        // Every table gets a collection pattern and an item pattern. # accepts digits only, so for
        // example workouts/abc matches nothing.
        for (String path : new String[] {PROGRAMS_PATH, PHASES_PATH, WORKOUTS_PATH, BLOCKS_PATH, BLOCKS_STATUS_PATH,
                EXERCISE_SETS_PATH, EXERCISES_PATH, EXERCISE_RESULTS_PATH, ASSESSMENT_PARAMETER_RESULTS_PATH,
                BODY_WEIGHTS_PATH, COMMENTS_PATH}) {
            sURIMatcher.addURI(AUTHORITY, path, COLLECTION);
            sURIMatcher.addURI(AUTHORITY, path + "/#", ITEM);
        }
        // Relation patterns are registered only with an id, so a relation path without one, such
        // as blocks/workout, does not match and table() rejects it.
        for (String path : new String[] {PHASE_WORKOUTS_PATH, WORKOUT_BLOCKS_PATH, BLOCK_EXERCISE_PATH,
                EXERCISE_EXERCISE_SETS_PATH}) {
            sURIMatcher.addURI(AUTHORITY, path + "/#", RELATION);
        }
        // This code only selects the default order in query; where treats it as a relation, so
        // phases/program/5 gives program_id = ? bound to 5.
        sURIMatcher.addURI(AUTHORITY, PROGRAM_PHASES_PATH + "/#", PROGRAM_PHASES);
    }

    @Override
    public boolean onCreate() {
        mDB = BridgeDatabase.getInstance(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        // A caller's own sortOrder is kept, even for program phases.
        if (sortOrder == null && sURIMatcher.match(uri) == PROGRAM_PHASES) {
            sortOrder = "position";
        }
        // table(uri) is evaluated first among the arguments, so an unknown URI throws before where
        // and whereArgs read its segments.
        Cursor cursor = mDB.getReadableDatabase().query(table(uri), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The row goes into the URI's table; the id filter of an item or relation URI plays no
        // part in an insert.
        long id = mDB.getWritableDatabase().insert(table(uri), null, values);
        notifyChange(uri);
        // For example, inserting through workouts returns workouts/12 for row _id 12, which is an
        // item URI of the same table.
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // On an item URI only that row can be removed; a collection URI with a null selection
        // clears the whole table.
        int rowsAffected = mDB.getWritableDatabase().delete(table(uri), where(uri, selection),
                whereArgs(uri, selectionArgs));
        notifyChange(uri);
        return rowsAffected;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Filters the same way as delete, so item and relation URIs limit the update to their id.
        int rowsAffected = mDB.getWritableDatabase().update(table(uri), values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        notifyChange(uri);
        return rowsAffected;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME types are declared.
        return null;
    }

    private static String table(Uri uri) {
        if (sURIMatcher.match(uri) == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // The table is the first path segment, for example exercise_sets for
        // exercise_sets/block/7.
        return uri.getPathSegments().get(0);
    }

    /**
     * The caller's selection ANDed with the filter on the id that ends an item or relation URI,
     * e.g. "phase_id = ? AND (date >= ? AND date < ?)" for workouts/phase/#.
     */
    private static String where(Uri uri, String selection) {
        int uriType = sURIMatcher.match(uri);
        if (uriType == COLLECTION) {
            return selection;
        }
        // Relation URIs name the parent column in their second segment: exercise_sets/block/7
        // filters on block_id, and exercise_sets/exercise/7 filters on exercise_id.
        String column = uriType == ITEM ? "_id" : uri.getPathSegments().get(1) + "_id";
        // The parentheses keep an OR in the caller's selection from escaping the id filter.
        return column + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (sURIMatcher.match(uri) == COLLECTION) {
            return selectionArgs;
        }
        // The id argument goes first to match the leading placeholder from where. For example,
        // workouts/phase/3 with arguments {a, b} gives {3, a, b}.
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        // The id is bound as a string, and BridgeDatabase's INTEGER columns still match it.
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    /**
     * Announces the change on the table's collection URI, which also reaches observers of its item
     * and relation URIs.
     */
    private void notifyChange(Uri uri) {
        // The collection URI is rebuilt from the first segment, so a write through an item or
        // relation URI is announced for the whole table.
        getContext().getContentResolver().notifyChange(
                Uri.parse(AUTHORITY_CONTENT_URI + uri.getPathSegments().get(0)), null);
    }
}
