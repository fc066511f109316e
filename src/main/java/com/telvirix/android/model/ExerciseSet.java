/*
 * Maps an exercise-set row, the prescribed reps, time and weight for one set within a block, to
 * fields and back, and looks up related rows: the exercise (cached once found), the block by its
 * block_id column, and the athlete's stored result. Results are cached per phase workout day. The
 * two-argument getExerciseSetResult reuses its last answer, a null miss included, until it is
 * called with a different day or clearResultCache resets it. storeResult reads through that cache,
 * fills in the result, stamps today's date and upserts it. The weight helpers turn the stored
 * metric weight into pounds when the system is "british" and map measureSystem to unit labels and
 * a radio button id.
 */
package com.telvirix.android.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telvirix.android.database.ExerciseSetResultsContract;
import com.telvirix.android.model.base.BaseModel;
import com.telvirix.android.provider.ProgramProvider;
import com.bridgeathletic.R;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * In memory representation of an ExerciseSet.
 */
public class ExerciseSet extends BaseModel {
    /**
     * Known values of the weightType column; nothing in this class reads them.
     */
    public static final String WEIGHT_TYPE_BW = "bw_perc";
    public static final String WEIGHT_TYPE_1RM = "1rme_perc";
    public static final String WEIGHT_TYPE_CURVES = "curves";

    /**
     * Return the ExerciseSet with the given _id, or null if none is found.
     *
     * @param _id     exerciseset_id
     * @param context context object
     * @return ExerciseSet
     */
    public static ExerciseSet fetchExerciseSet(Integer _id, Context context) {
        ExerciseSet es = null;
        // The id is unboxed to a long for the URI, so it must be non-null.
        Uri uri = ContentUris.withAppendedId(ProgramProvider.EXERCISE_SET_CONTENT_URI,
                _id);
        Cursor c = context.getContentResolver().query(
                uri,
                null,
                null,
                null,
                null);

        // Only the first row is used when several match; zero rows leave es null.
        if (c.getCount() >= 1) {
            c.moveToFirst();
            es = new ExerciseSet(c);
        }
        c.close();
        return es;
    }

    public Integer _id;
    public Integer blockId;
    public Integer exerciseId;
    public Integer hasReps;
    public Integer hasTime;
    public Integer hasWeight;
    public String measureSystem;
    public String note;
    public Integer position;
    public String repsCount;
    public Integer setNumber;
    public String time;
    public String totalSetsCount;
    public Float weight;
    public Integer weightInputValue;
    public String weightType;

    /**
     * Cache filled by getExercise once a row is found; nothing in this class clears it.
     */
    Exercise exercise;
    /**
     * Cached result for lastPhaseWorkoutDayId. It may be a cached null meaning "no row for that
     * day".
     */
    ExerciseSetResult exerciseSetResult = null;
    /**
     * Starts as "" so the first lookup for any non-empty day queries the provider. A lookup with
     * "" itself matches this sentinel and returns the cached value without querying.
     */
    String lastPhaseWorkoutDayId = "";

    /**
     * Reads from the cursor's current row. The three caches keep their initial values, so a
     * freshly read set has nothing cached.
     */
    public ExerciseSet(Cursor c) {
        super(c);

        _id = c.getInt(c.getColumnIndex("_id"));
        blockId = c.getInt(c.getColumnIndex("block_id"));
        exerciseId = c.getInt(c.getColumnIndex("exercise_id"));
        hasReps = c.getInt(c.getColumnIndex("has_reps"));
        hasTime = c.getInt(c.getColumnIndex("has_time"));
        hasWeight = c.getInt(c.getColumnIndex("has_weight"));
        measureSystem = c.getString(c.getColumnIndex("measure_system"));
        note = c.getString(c.getColumnIndex("note"));
        position = c.getInt(c.getColumnIndex("position"));
        repsCount = c.getString(c.getColumnIndex("reps_count"));
        setNumber = c.getInt(c.getColumnIndex("set_number"));
        time = c.getString(c.getColumnIndex("time"));
        totalSetsCount = c.getString(c.getColumnIndex("total_sets_count"));
        weight = c.getFloat(c.getColumnIndex("weight"));
        weightInputValue = c.getInt(c.getColumnIndex("weight_input_value"));
        weightType = c.getString(c.getColumnIndex("weight_type"));
    }

    public ExerciseSet(){
        super();
    }

    /**
     * Return a ContentValues based on the current data in the POJO representation of an ExerciseSet.
     *
     * @return
     */
    @Override
    public ContentValues getContentValues(){
        // Puts _id along with every other column, so a row built from this object keeps the id
        // held here.
        ContentValues values = new ContentValues();
        values.put("_id", _id);
        values.put("block_id", blockId);
        values.put("exercise_id", exerciseId);
        values.put("has_reps", hasReps);
        values.put("has_time", hasTime);
        values.put("has_weight", hasWeight);
        values.put("measure_system", measureSystem);
        values.put("note", note);
        values.put("position", position);
        values.put("reps_count", repsCount);
        values.put("set_number", setNumber);
        values.put("time", time);
        values.put("total_sets_count", totalSetsCount);
        values.put("weight", weight);
        values.put("weight_input_value", weightInputValue);
        values.put("weight_type", weightType);
        return values;
    }

    /**
     * Returns the underlying Exercise this exerciseSet is based on.
     * This method caches the exercise in this instance.
     *
     * @param context
     * @return
     */
    public Exercise getExercise(Context context) {
        // A miss is not cached, so later calls query again until a matching exercise row exists.
        Exercise exercise = null;
        if (this.exercise != null) {
            exercise = this.exercise;
        } else {
            Uri uri = ContentUris.withAppendedId(ProgramProvider.EXERCISE_CONTENT_URI,
                    exerciseId);
            Cursor c = context.getContentResolver().query(
                    uri,
                    null,
                    null,
                    null,
                    null);
            if (c.getCount() >= 1) {
                c.moveToFirst();
                this.exercise = new Exercise(c);
                exercise = this.exercise;
            }
            c.close();
        }
        return exercise;
    }

    public ExerciseSetResult getExerciseSetResult(Context context, String phaseWorkoutDayId) {
        // Days are compared case-insensitively, so "Day1" and "day1" share one cache entry.
        if (this.lastPhaseWorkoutDayId.equalsIgnoreCase(phaseWorkoutDayId)) {
            return exerciseSetResult;
        }

        ExerciseSetResult result = null;
        Cursor c = context.getContentResolver().query(
                ProgramProvider.EXERCISE_RESULTS_CONTENT_URI,
                null,
                "exercise_set_id = ?  AND phase_workout_day_id = ?",
                new String[]{String.valueOf(this._id), phaseWorkoutDayId},
                null);
        // The day is recorded before it is known whether a row exists. A second call for the same
        // day therefore returns the cached null without another query.
        this.lastPhaseWorkoutDayId = phaseWorkoutDayId;
        if (c.getCount() > 0) {
            c.moveToFirst();
            result = new ExerciseSetResult(c);
        }
        exerciseSetResult = result;
        c.close();
        return result;
    }

    public void clearResultCache() {
        exerciseSetResult = null;
        lastPhaseWorkoutDayId = "";
    }

    /**
     * Uncached and not filtered by day: it returns the first result row for this set on any day,
     * in provider order.
     */
    public ExerciseSetResult getExerciseSetResult(Context context) {
        Cursor c = context.getContentResolver().query(
                ProgramProvider.EXERCISE_RESULTS_CONTENT_URI,
                null,
                "exercise_set_id = ?",
                new String[]{String.valueOf(this._id)},
                null);
        ExerciseSetResult result = null;
        if (c.getCount() > 0) {
            c.moveToFirst();
            result = new ExerciseSetResult(c);
        }
        c.close();
        return result;
    }

    /**
     * Example: reps "10", weight "220", measureSystem "lbs" stores weight as the kilogram string
     * near "99.79" with measureSystem "british", then inserts or updates the row.
     */
    public void storeResult(Context context, String phaseWorkoutDayId, String reps, String time,
                            String weight, String measureSystem, Integer completed) {

        ExerciseSetResult result = getExerciseSetResult(context, phaseWorkoutDayId);
        // A new result has a null _id, so upsert will insert it. Clearing the cache drops the
        // cached null miss, so the next read queries again and finds the inserted row.
        if (result == null) {
            result = new ExerciseSetResult();
            result.exerciseSetId = _id;
            clearResultCache();
        }
        result.phaseWorkoutDayId = phaseWorkoutDayId;
        result.reps = reps;
        result.time = time;
        result.setWeight(weight, measureSystem);
        DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
        // Date of the device's current local day in yyyy-MM-dd form, e.g. "2024-03-05", replacing
        // any earlier date on an existing result.
        result.date = new DateTime().toLocalDate().toString(fmt);
        result.completed = completed;

        if (completed == 0) { //dirty the result, so we sync
            result.syncStatus = ExerciseSetResultsContract.SYNC_STATUS_NEEDS_SYNC;
        }
        // Upsert is the last step so that every field set above is written in one insert or
        // update.
        result.upsert(context);
    }

    public Block getBlock(Context context) {
        // blockId is the server id, so the row is found by block_id, not by the local _id.
        Cursor c = context.getContentResolver().query(ProgramProvider.BLOCKS_CONTENT_URI, null,
                "block_id = ?", new String[]{String.valueOf(blockId)}, null);
        // The block is built from the first matching row.
        c.moveToFirst();
        Block block = new Block(c);
        c.close();
        return block;
    }

    public String getMeasurementSystem() {
        // Null and "metric" give "kg". Any other value, "british" included, gives "lbs".
        if (measureSystem == null) {
            return "kg";
        }
        return measureSystem.equals("metric") ? "kg" : "lbs";
    }

    public int getMeasurementSystemViewId() {
        // Uses the same mapping as getMeasurementSystem: null or "metric" selects the kg radio
        // button, anything else the lbs one.
        if (measureSystem == null || measureSystem.equals("metric")) {
            return R.id.radio_kg;
        } else {
            return R.id.radio_lbs;
        }
    }

    public float getWeightInMeasurementSystem() {
        // Passing null makes the overload use this set's own measureSystem.
        return getWeightInMeasurementSystem(null);
    }

    /**
     * A null argument falls back to this set's own measureSystem; a null system counts as metric,
     * as in getMeasurementSystem.
     */
    public float getWeightInMeasurementSystem(String forceMeasureSystem) {
        if (forceMeasureSystem == null) {
            forceMeasureSystem = this.measureSystem;
        }

        // Example: weight 100 with "british" gives 220.462, rounded to 220. Weight 62.6 in metric
        // rounds to 63. A null weight throws while unboxing; the exception is caught, so the
        // result is 0.
        float rval = 0;
        try {
            if ("british".equals(forceMeasureSystem)) {
                rval = (float) (this.weight * 2.20462);
            } else {
                rval = this.weight;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Math.round(rval);
    }
}
