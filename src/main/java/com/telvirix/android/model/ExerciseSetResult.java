/*
 * Holds one athlete result for an exercise set on a given phase workout day. It is read from and
 * written to the ProgramProvider results table, alongside table-wide sync helpers that list rows
 * needing sync, mark one row synced and delete synced rows. Weight is kept as a kilogram string,
 * and measureSystem records the units the athlete entered ("british" or "metric"). setWeight
 * converts pound input to kilograms, and the display getters convert back. When measureSystem is
 * missing, the display getters fall back to the parent ExerciseSet's value, fetched through the
 * application's base context.
 */
package com.telvirix.android.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.database.ExerciseSetResultsContract;
import com.telvirix.android.model.base.BaseModel;
import com.telvirix.android.provider.ProgramProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * In memory representation of a ExerciseSetResult.
 *
 */
public class ExerciseSetResult extends BaseModel{

    /**
     * Set only by the cursor constructor; insert does not write the new row id back here.
     */
    public Integer _id;
    public Integer exerciseSetId;
    public String phaseWorkoutDayId;
    public Integer completed = 0; //NOTE: marked as completed
    public String date= "";
    public String reps = "0";
    /**
     * New objects start marked as needing sync.
     */
    public Integer syncStatus = ExerciseSetResultsContract.SYNC_STATUS_NEEDS_SYNC;
    public String time = "0";
    public String weight = "0";
    public String measureSystem = "";

    /**
     * sync_status is not read here, so a result loaded from a cursor keeps the NEEDS_SYNC initial
     * value. The measureSystem column name is camel-cased, matching getContentValues.
     */
    public ExerciseSetResult(Cursor c){
        super(c);
        _id = c.getInt(c.getColumnIndex("_id"));
        exerciseSetId = c.getInt(c.getColumnIndex("exercise_set_id"));
        phaseWorkoutDayId= c.getString(c.getColumnIndex("phase_workout_day_id"));
        completed = c.getInt(c.getColumnIndex("completed"));
        date = c.getString(c.getColumnIndex("date"));
        reps = c.getString(c.getColumnIndex("reps"));
        time = c.getString(c.getColumnIndex("time"));
        weight = c.getString(c.getColumnIndex("weight"));
        measureSystem= c.getString(c.getColumnIndex("measureSystem"));
    }

    public ExerciseSetResult(){
        super();
    }

    /**
     * Leaves _id null, so upsert on this object inserts a new row.
     */
    public ExerciseSetResult(Integer exerciseSetId, String phaseWorkoutDayId, Integer completed,
                             String date, String reps, String time, String weight, String measureSystem) {
        this.exerciseSetId = exerciseSetId;
        this.phaseWorkoutDayId = phaseWorkoutDayId;
        this.completed = completed;
        this.date = date;
        this.reps = reps;
        this.time = time;
        this.weight = weight;
        this.measureSystem = measureSystem;
    }

    /**
     * Deletes every synced row in the table, not just this object's row; the selection is built by
     * joining the constant into the string, with no arguments.
     */
    public static void clearSyncedRecords(Context context){
        context.getContentResolver().delete(
                ProgramProvider.EXERCISE_RESULTS_CONTENT_URI,
                "sync_status= "
                        + ExerciseSetResultsContract.SYNC_STATUS_SYNCED,
                null );
    }

    /**
     * Returns an empty list, not null, when nothing needs syncing.
     */
    public static List<ExerciseSetResult> getUnsyncedExerciseSetResults(Context context)  {
        Cursor c = context.getContentResolver().query(
                ProgramProvider.EXERCISE_RESULTS_CONTENT_URI,
                null,
                "sync_status = "
                        + ExerciseSetResultsContract.SYNC_STATUS_NEEDS_SYNC,
                null,
                null);

        List<ExerciseSetResult> exerciseSetResults = new ArrayList<ExerciseSetResult>();
        //there are unsynced entries
        if (c.getCount()>0){
            // The count check above makes moveToFirst safe before the do/while reads the first
            // row.
            c.moveToFirst();
            do {
                ExerciseSetResult e = new ExerciseSetResult(c);
                exerciseSetResults.add(e);
            } while (c.moveToNext());
        }
        c.close();
        return exerciseSetResults;
    }

    /**
     * Return a ContentValues object based on the current data in the POJO representation of an ExerciseSetResult.
     * @return cv contentvalues
     */
    @Override
    public ContentValues getContentValues() {
        // _id is left out, so insert lets the provider assign the id and update leaves the row's
        // id unchanged.
        ContentValues cv = new ContentValues();
        cv.put("exercise_set_id", exerciseSetId);
        cv.put("phase_workout_day_id", phaseWorkoutDayId);
        cv.put("completed", completed);
        cv.put("date", date);
        cv.put("reps", reps);
        cv.put("sync_status", syncStatus);
        cv.put("time", time);
        cv.put("weight", weight);
        cv.put("measureSystem", measureSystem);
        return cv;
    }

    public Uri insert(Context context) {
        Uri uri = context.getContentResolver().insert(
                ProgramProvider.EXERCISE_RESULTS_CONTENT_URI,
                getContentValues());
        return uri;
    }

    public int update(Context context) {
        // Targets the single-row URI for _id, which must be non-null to unbox. Returns the
        // provider's count of rows changed.
        int rval = context.getContentResolver().update(
                ContentUris.withAppendedId(
                        ProgramProvider.EXERCISE_RESULT_CONTENT_URI,
                        _id),
                        getContentValues(),
                        null,
                        null);
        return rval;
    }

    public int markSynced(Context context){
        // Only the field is changed before update, which then rewrites every column, including the
        // new status.
        syncStatus = ExerciseSetResultsContract.SYNC_STATUS_SYNCED; //synced
        return update(context);
    }

    /**
     * A null _id means the row was never loaded from the provider, so it is inserted; otherwise
     * the existing row is updated by _id.
     */
    public void upsert(Context context) {
        if (this._id == null) {
          insert(context);
        } else {
          update(context);
        }
    }

    public String getMeasurementSystem() {
        String displayMeasureSystem = measureSystem;
        // Only null triggers the fallback here. An empty string falls through and maps to "lbs",
        // because only "metric" gives "kg".
        if (displayMeasureSystem == null) {
            ExerciseSet exerciseSet = ExerciseSet.fetchExerciseSet(exerciseSetId,
                    BridgeApplication.getApplication().getBaseContext());
            displayMeasureSystem = exerciseSet.measureSystem;
        }
        return displayMeasureSystem.equals("metric") ? "kg" : "lbs";
    }

    public String getWeightInMeasurementSystem() {
        return getWeightInMeasurementSystem(null);
    }

    public String getWeightInMeasurementSystem(String forceMeasureSystem) {
        // A forced system overrides the stored one for this call only; the object is not modified.
        String displayMeasureSystem = forceMeasureSystem == null ? this.measureSystem : forceMeasureSystem;

        // Null or empty triggers a lookup of the parent set, reading its measureSystem.
        if (displayMeasureSystem == null || displayMeasureSystem.equals("")) {
            ExerciseSet exerciseSet = ExerciseSet.fetchExerciseSet(exerciseSetId,
                    BridgeApplication.getApplication().getBaseContext());
            displayMeasureSystem = exerciseSet.measureSystem;
        }

        float rval = 0;
        try {
            // Example: weight "45.36" with "british" gives about 100.0003, rounded to 100 and
            // returned as "100.0". In metric it is returned unrounded as "45.36". Non-numeric or
            // null weight is caught and yields "0.0".
            if (displayMeasureSystem.equals("british")) {
                rval = Math.round(Float.valueOf(this.weight) * 2.20462);
            } else {
                rval = Float.valueOf(this.weight);
            }
        } catch (Exception e) {

        }
        return String.valueOf(rval);
    }

    /**
     * returns value of weight in metric and without any rounding
     * @return
     */
    public String getWeightInMetric() {
        float rval = 0;
        try {
            // Same parsing as above without conversion: "99.5" gives "99.5", and unparsable text
            // gives "0.0".
            rval = Float.valueOf(this.weight);
        } catch (Exception e) {

        }
        return String.valueOf(rval);
    }

    public void setWeight(String w, String measureSystem) {
        // The parameter uses unit labels ("lbs") while the stored field uses system names
        // ("british"). Any value other than "lbs" is stored as given and marked metric.
        // measureSystem must be non-null.
        if (measureSystem.equals("lbs")) {
            // Float divided by the double factor yields a double. For example "220" becomes a
            // string near "99.79".
            this.weight = String.valueOf(Float.valueOf(w) / 2.20462);
            this.measureSystem = "british";
        } else {
            this.weight = w;
            this.measureSystem = "metric";
        }
    }

    public void setTypeDisplayWeight(int typeDisplayWeight) {
        // 1 selects british and 2 metric; any other value leaves measureSystem unchanged.
        switch (typeDisplayWeight) {
            case 1:
                this.measureSystem = "british";
                break;
            case 2:
                this.measureSystem = "metric";
                break;
        }
    }
}
