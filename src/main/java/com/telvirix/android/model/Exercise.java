/*
 * Maps one exercise row from ProgramProvider to public fields and back through getContentValues,
 * and finds related rows with content-resolver queries: images and exercise sets keyed by this
 * exercise's _id, and the default video keyed by defaultVideoId. Each lookup opens a cursor,
 * builds model objects from its rows, closes the cursor and returns, with no caching.
 * getThumbnailUrl joins the media base URI, the image path and defaultImageId. When no image id is
 * set and the current athlete belongs to the configured organization, it returns that
 * organization's placeholder image instead.
 */
package com.telvirix.android.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.api.BridgeApi;
import com.telvirix.android.api.model.OrganizationConfigResponse;
import com.telvirix.android.exceptions.VideoNotFoundException;
import com.telvirix.android.model.base.BaseModel;
import com.telvirix.android.provider.MediaProvider;
import com.telvirix.android.provider.ProgramProvider;
import com.telvirix.android.settings.BridgeSettings;

import java.util.ArrayList;
import java.util.List;

/**
 * In memory representation of an Exercise.
 */
public class Exercise extends BaseModel {

    /**
     * Fetch the Exercise with the given {@code _id} value, or null if none is found.
     *
     * @param _id     exercise id
     * @param context context object
     * @return Exercise
     */
    public static Exercise fetchExercise(Integer _id, Context context) {
        // The id is unboxed to a long for ContentUris.withAppendedId, so _id must be non-null.
        Uri uri = ContentUris.withAppendedId(ProgramProvider.EXERCISE_CONTENT_URI,
                _id);
        Cursor c = context.getContentResolver().query(
                uri,
                null,
                null,
                null,
                null);
        // Returns null rather than failing when no row matches the id, as fetchExerciseSet does.
        Exercise e = null;
        if (c.moveToFirst()) {
            e = new Exercise(c);
        }
        c.close();
        return e;
    }


    /**
     * Delimiter between entries held together in the single equipmentList string; this class
     * stores and returns that string without splitting or joining it.
     */
    public static final String EQUIPMENT_LIST_SEPARATOR = ",";

    public Integer _id;
    public Integer defaultImageId;
    public Integer defaultVideoId;
    public String name;
    public String measureSystem;
    public String note;
    public Integer position;
    public String equipmentList;

    /**
     * Reads from the cursor's current row, so the caller must position the cursor first. Integer
     * columns that are NULL in the table come back as 0 here, which is why getThumbnailUrl treats
     * 0 the same as null.
     */
    protected Exercise(Cursor c){
        super(c);
        _id = c.getInt(c.getColumnIndex("_id"));
        defaultImageId = c.getInt(c.getColumnIndex("default_image_id"));
        defaultVideoId = c.getInt(c.getColumnIndex("default_video_id"));
        name = c.getString(c.getColumnIndex("name"));
        measureSystem = c.getString(c.getColumnIndex("measure_system"));
        note = c.getString(c.getColumnIndex("note"));
        position = c.getInt(c.getColumnIndex("position"));
        equipmentList = c.getString(c.getColumnIndex("equipment"));
    }

    /**
     * Leaves every field null, for building an exercise in code before calling insert.
     */
    public Exercise(){
        super();
    }

    /**
     * Return a ContentValues based on the current data in the POJO representation of an Exercise.
     *
     * @return
     */
    @Override
    public ContentValues getContentValues(){
        // Unlike ExerciseSetResult, _id is included, so an insert writes the id held in the object
        // rather than letting the provider choose one; null fields are stored as NULL.
        ContentValues values = new ContentValues();
        values.put("_id", _id);
        values.put("default_image_id", defaultImageId);
        values.put("default_video_id", defaultVideoId);
        values.put("name", name);
        values.put("measure_system", measureSystem);
        values.put("note", note);
        values.put("position", position);
        values.put("equipment", equipmentList);
        return values;
    }

    public Uri insert(Context ctx) {
        // Returns the Uri the provider reports for the new row.
        Uri record = ctx.getContentResolver().insert(
                ProgramProvider.EXERCISES_CONTENT_URI,
                getContentValues());
        return record;
    }

    /**
     * Return a ArrayList of Images based on all Images with
     * the exeriseId set to the local id of this exercise.
     *
     * @param context
     * @return
     */
    public List<Image> getImages(Context context) {
        // The images URI is keyed by this exercise's _id. The loop starts from the cursor's
        // before-first position, so an empty result yields an empty list rather than null.
        Uri uri = ContentUris.withAppendedId(MediaProvider.EXERCISE_IMAGES_URI, this._id);
        Cursor c = context.getContentResolver().query(
                uri,
                null,
                null,
                null,
                null);
        List<Image> images = new ArrayList<>();
        while (c.moveToNext()) {
            Image image = new Image(c);
            images.add(image);
        }
        c.close();
        return images;
    }

    public Video getVideo(Context context) {
        // Looks the video up by defaultVideoId, not by _id, and returns null when no row matches.
        Uri uri = ContentUris.withAppendedId(MediaProvider.VIDEO_URI, defaultVideoId);
        Cursor c = context.getContentResolver().query(
                uri,
                null,
                null,
                null,
                null);
        Video video = null;
        if (c.moveToFirst()) {
            video = new Video(c);
        }
        c.close();
        return video;
    }

    public String getVideoUrl(Context context) throws VideoNotFoundException{
        // Turns a missing video into VideoNotFoundException, so callers get either a URL or an
        // exception, never null.
        Video video = getVideo(context);

        if (video == null) {
            throw new VideoNotFoundException();
        } else {
            return video.url;
        }
    }

    public String getThumbnailUrl() {
        // Example: defaultImageId 0, athlete organizationId "abc" and config organizationId "ABC"
        // match case-insensitively, so the placeholder is returned. If they differ, the code falls
        // through and the URL ends in "0" (or "null" for a null id).
        if (defaultImageId == null || defaultImageId == 0) {
            final Athlete athlete = BridgeApplication.getApplication().getAthlete();
            final OrganizationConfigResponse organizationConfigResponse = BridgeApplication.getApplication().
                    getOrganizationConfigResponse();
            if (athlete != null && organizationConfigResponse.config.organizationId.equalsIgnoreCase(athlete.organizationId)) {
                return organizationConfigResponse.config.placeholderImage;
            }
        }
        // Example: defaultImageId 42 gives getMediaBaseUri() + IMAGE_BASE_PATH + "42".
        return BridgeSettings.getMediaBaseUri() + BridgeApi.IMAGE_BASE_PATH + defaultImageId;
    }

    public List<ExerciseSet> getExerciseSets(Context context) {
        // Sets are looked up under this exercise's _id and are listed in the order the provider
        // returns them.
        Uri uri = ContentUris.withAppendedId(ProgramProvider.EXERCISE_EXERCISE_SETS_CONTENT_URI,
                this._id);
        Cursor c = context.getContentResolver().query(
                uri,
                null,
                null,
                null,
                null);
        List<ExerciseSet> exerciseSets = new ArrayList<>();
        while (c.moveToNext()) {
            ExerciseSet exerciseSet = new ExerciseSet(c);
            exerciseSets.add(exerciseSet);
        }
        c.close();
        return exerciseSets;
    }
}
