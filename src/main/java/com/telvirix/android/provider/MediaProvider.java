/*
 * Serves the images, videos and exercise_images tables of BridgeDatabase to other components,
 * routing each call on the match code of its URI. insert stores a media row in images or videos
 * according to its type value, or stores an exercise-image link; query returns one video, an
 * exercise's default video or an exercise's linked images; update changes one image; delete clears
 * rows from both media tables or from the links. A URI that a method has no case for does nothing:
 * query and insert return null, and delete and update return 0.
 */
package com.telvirix.android.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.telvirix.android.database.BridgeDatabase;

public class MediaProvider extends ContentProvider {

    private static final String AUTHORITY = "com.telvirix.android.provider" + ".MediaProvider";
    private static final String AUTHORITY_CONTENT_URI = "content://" + AUTHORITY + "/";

    public static final String MEDIAS_PATH = "medias";
    /**
     * In UriMatcher patterns "#" stands for one segment of digits, so only numeric ids reach the
     * cases that read getLastPathSegment.
     */
    public static final String EXERCISE_IMAGES_PATH = "media/images/exercise/#";
    public static final String EXERCISE_IMAGE_PATH = "media/images/exercise/";
    public static final String EXERCISE_VIDEOS_PATH = "media/videos/exercise/#";
    public static final String MEDIA_PATH = "media/#";
    public static final String IMAGE_PATH = "media/image/#";
    public static final String VIDEO_PATH = "media/video/#";
    public static final String IMAGES_PATH = "media/images";

    public final static Uri MEDIAS_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + MEDIAS_PATH);
    /**
     * insert builds the URI of each new media or link row by appending its id to this one.
     */
    public final static Uri MEDIA_CONTENT_URI = Uri.parse(AUTHORITY_CONTENT_URI + MEDIAS_PATH);

    /**
     * Built from the pattern with a literal "#", which Uri reads as the start of an empty fragment:
     * this exact URI has the path of EXERCISE_IMAGE_PATH and matches EXERCISE_IMAGE, and an id
     * appended to it gives an EXERCISE_IMAGES URI.
     */
    public final static Uri EXERCISE_IMAGES_URI = Uri.parse(AUTHORITY_CONTENT_URI + EXERCISE_IMAGES_PATH);
    /**
     * The link URI with no id; it matches EXERCISE_IMAGE, which insert and delete use, and delete
     * announces its changes on it.
     */
    public final static Uri EXERCISE_IMAGE_ASSOCIATION_URI = Uri.parse(AUTHORITY_CONTENT_URI + EXERCISE_IMAGE_PATH);

    /**
     * Like EXERCISE_IMAGES_URI, this parses to a path that ends before the "#"; callers append an
     * exercise id to reach the EXERCISE_VIDEOS case, and the bare URI matches no pattern.
     */
    public final static Uri EXERCISE_VIDEOS_URI = Uri.parse(AUTHORITY_CONTENT_URI + EXERCISE_VIDEOS_PATH);

    /**
     * These also need an appended id: withAppendedId(IMAGE_URI, 5) gives .../media/image/5, which
     * is the form update expects.
     */
    public final static Uri IMAGE_URI = Uri.parse(AUTHORITY_CONTENT_URI + IMAGE_PATH);
    public final static Uri IMAGES_URI = Uri.parse(AUTHORITY_CONTENT_URI + IMAGES_PATH);
    public final static Uri VIDEO_URI = Uri.parse(AUTHORITY_CONTENT_URI + VIDEO_PATH);

    /**
     * Match codes for the switches below; each method handles only some of them.
     */
    private static final int MEDIAS = 1000;
    private static final int MEDIA = 1001;
    private static final int EXERCISE_IMAGES = 1003;
    private static final int EXERCISE_IMAGE = 1002;
    private static final int EXERCISE_VIDEOS = 1004;
    private static final int IMAGE = 1005;
    private static final int VIDEO = 1006;

    /**
     * Built with NO_MATCH, so an unregistered URI yields -1 and falls past every case.
     */
    private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    private BridgeDatabase mDB;

    static {
        sURIMatcher.addURI(AUTHORITY, MEDIAS_PATH, MEDIAS);
        sURIMatcher.addURI(AUTHORITY, EXERCISE_IMAGES_PATH, EXERCISE_IMAGES);
        sURIMatcher.addURI(AUTHORITY, EXERCISE_IMAGE_PATH, EXERCISE_IMAGE);
        sURIMatcher.addURI(AUTHORITY, EXERCISE_VIDEOS_PATH, EXERCISE_VIDEOS);
        sURIMatcher.addURI(AUTHORITY, IMAGE_PATH, IMAGE);
        sURIMatcher.addURI(AUTHORITY, VIDEO_PATH, VIDEO);
    }

    @Override
    public boolean onCreate() {
        // Only the helper is created here; each call below asks it for a readable or writable
        // database.
        mDB = new BridgeDatabase(getContext());
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase sqlDB = mDB.getWritableDatabase();
        int rowsAffected = 0;
        switch (uriType) {

            case MEDIAS:
                // The same selection is applied to both tables, and both counts are returned.
                rowsAffected = sqlDB.delete("images", selection, selectionArgs);
                rowsAffected += sqlDB.delete("videos", selection, selectionArgs);
                break;
            // With the EXERCISE_IMAGE URI a null selection removes every link row, as
            // Media.deleteAll does.
            case EXERCISE_IMAGE:
                rowsAffected = sqlDB.delete("exercise_images", selection, selectionArgs);
                break;
        }
        // Every exercise images cursor watches a URI below this one.
        if (rowsAffected > 0) {
            getContext().getContentResolver().notifyChange(EXERCISE_IMAGE_ASSOCIATION_URI, null);
        }

        return rowsAffected;

    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int uriType = sURIMatcher.match(uri);
        SQLiteDatabase db = mDB.getWritableDatabase();
        Uri returnUri = null;

        long id;
        switch (uriType) {
            case MEDIAS:
                String table = null;
                // The type value chooses the table, "image" or "video"; a values set without
                // "type" makes this null, and the equals call below then throws
                // NullPointerException.
                String type = (String) values.get("type");
                if (type.equals("image")) {
                    table = "images";
                }
                else if (type.equals("video")){
                    table = "videos";
                }
                else {
                    // Any other type inserts nothing and sends no notification.
                    return null;
                }

                // SQLiteDatabase.insert returns -1 on failure, so only a stored row yields a URI
                // and a change notice; id 42 gives .../medias/42.
                id = db.insert(table, null, values);
                if (id > 0) {
                    returnUri = ContentUris.withAppendedId(MEDIA_CONTENT_URI, id);
                    getContext().getContentResolver().notifyChange(returnUri, null);
                }
                break;
            case EXERCISE_IMAGE:
                // The values must carry exercise_id, because it picks which exercise's images URI
                // is notified: exercise_id 7 notifies .../media/images/exercise/7. Without it,
                // getAsLong returns null and unboxing that throws.
                id = db.insert("exercise_images", null, values);
                if (id > 0) {
                    // The returned URI points into the media path; the change is announced on the
                    // exercise's images URI, which its cursors watch.
                    returnUri = ContentUris.withAppendedId(MEDIA_CONTENT_URI, id);
                    getContext().getContentResolver().notifyChange(
                            ContentUris.withAppendedId(EXERCISE_IMAGES_URI, values.getAsLong("exercise_id")), null);
                }
                break;

            default:
                break;
        }

        return returnUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder queryBuilder = new SQLiteQueryBuilder();
        int uriType = sURIMatcher.match(uri);
        Cursor cursor = null;
        // Each case builds its own where clause from the URI's id and ignores the caller's
        // selection and selectionArgs.
        switch (uriType) {
            case VIDEO :
                queryBuilder.setTables("videos");
                cursor = queryBuilder.query(mDB.getReadableDatabase(),
                        projection, "_id = " + uri.getLastPathSegment(),
                        null, null, null, sortOrder);
                break;
            case EXERCISE_VIDEOS :
                // Returns the video that an exercise names as its default_video_id, filtered by
                // the exercise id in the URI.
                queryBuilder.setTables("videos JOIN exercises ON exercises.default_video_id = videos._id");
                cursor = queryBuilder.query(mDB.getReadableDatabase(),
                        projection, "exercises._id = " + uri.getLastPathSegment(),
                        null, null, null, sortOrder);
                break;
            case EXERCISE_IMAGES:
                // Gives one row for each link of the exercise, joined to its image row.
                queryBuilder.setTables("exercise_images JOIN images ON exercise_images.image_id = images._id");
                cursor = queryBuilder.query(mDB.getReadableDatabase(),
                        projection, "exercise_images.exercise_id = " + uri.getLastPathSegment(),
                        null, null, null, sortOrder);
                // Only exercise image queries are watched for change, on this exact URI; insert
                // announces a new link on it and delete on its parent.
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
                break;
        }
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {

        int uriType = sURIMatcher.match(uri);
        int rval =0;
        switch (uriType) {
            case IMAGE:
                SQLiteDatabase db = mDB.getWritableDatabase();
                // The id is the digits matched by "#": .../media/image/5 updates the images row
                // with _id 5, and selection and selectionArgs are ignored.
                String id = uri.getLastPathSegment();
                rval = db.update("images", values, "_id=" + id, null);
                break;

        }
        return rval;
    }
}
