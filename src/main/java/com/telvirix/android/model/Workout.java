/*
 * Maps a workout-day row from the program provider to fields and back, and offers static lookups
 * by date, by date range or by phase_workout_day_id. Instances persist changes through update,
 * which writes every column except _id to the row URI built from _id. Blocks are fetched by
 * workoutId, and the owning phase by phaseId.
 */
package com.telvirix.android.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import com.telvirix.android.database.WorkoutsContract;
import com.telvirix.android.exceptions.PhaseNotFoundException;
import com.telvirix.android.model.base.BaseModel;
import com.telvirix.android.provider.ProgramProvider;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Workout extends BaseModel {
    public Integer _id;
    public Integer workoutId;
    public Integer phaseId;
    /**
     * Set counts are primitives starting at 0, so a new workout writes 0 rather than null.
     */
    public int countOfAllSets = 0;
    public Integer dayNumber;
    public String name;
    public Integer position;
    public String workoutDuration;
    public String date;
    public Integer phaseWorkoutDayId;
    public Integer startedStatus;
    public int countOfCompletedSets = 0;

    /**
     * New workouts start with the not-started status; markStarted moves it to started.
     */
    public Workout() {
        startedStatus = WorkoutsContract.STATUS_NOT_STARTED;
    }

    protected Workout(Cursor c) {
        super(c);
        _id = c.getInt(c.getColumnIndex("_id"));
        workoutId = c.getInt(c.getColumnIndex("workout_id"));
        phaseId = c.getInt(c.getColumnIndex("phase_id"));
        countOfAllSets = c.getInt(c.getColumnIndex("count_of_all_sets"));
        dayNumber = c.getInt(c.getColumnIndex("day_num"));
        name = c.getString(c.getColumnIndex("name"));
        position = c.getInt(c.getColumnIndex("position"));
        workoutDuration = c.getString(c.getColumnIndex("workout_duration"));
        date = c.getString(c.getColumnIndex("date"));
        phaseWorkoutDayId = c.getInt(c.getColumnIndex("phase_workout_day_id"));
        startedStatus = c.getInt(c.getColumnIndex("started_status"));
        countOfCompletedSets = c.getInt(c.getColumnIndex("count_of_completed_sets"));
    }

    /**
     * Matches the stored date string exactly against midnight of the given day, so only workouts
     * stamped 00:00:00 are found. Returns the first match, or null if there is no match or no
     * cursor.
     */
    public static Workout workoutForDate(Context context, LocalDate date) {
        Workout workout = null;
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
        Cursor c = context.getContentResolver().query(ProgramProvider.WORKOUTS_CONTENT_URI, null, "date = ?", new String[]{formatter.print(date.toDateTimeAtStartOfDay())}, null);
        if (c != null && c.moveToFirst()) {
            workout = new Workout(c);
        }
        if (c != null) {
            c.close();
        }
        return workout;
    }

    /**
     * Returns the first row with the given id, or null. The id is a string because it is passed
     * straight through as a selection argument.
     */
    public static Workout fetchWorkoutByPhaseWorkoutDayId(String phaseWorkoutDayId, Context context) {
        Workout workout = null;
        Cursor c = context.getContentResolver().query(ProgramProvider.WORKOUTS_CONTENT_URI, null, "phase_workout_day_id = ?", new String[]{phaseWorkoutDayId}, null);
        if (c.moveToFirst()) {
            workout = new Workout(c);
        }
        c.close();
        return workout;
    }

    @Override
    @JsonIgnore
    public ContentValues getContentValues() {
        // _id is left out, so update, which targets the row by _id in its URI, never rewrites the
        // key.
        ContentValues values = new ContentValues();
        values.put("workout_id", workoutId);
        values.put("phase_id", phaseId);
        values.put("count_of_all_sets", countOfAllSets);
        values.put("day_num", dayNumber);
        values.put("name", name);
        values.put("position", position);
        values.put("workout_duration", workoutDuration);
        values.put("phase_workout_day_id", phaseWorkoutDayId);
        values.put("date", date);
        values.put("started_status", startedStatus);
        values.put("count_of_completed_sets", countOfCompletedSets);

        return values;
    }

    public Cursor getBlocksCursor(Context context) {
        // The blocks URI takes workoutId, not the row _id.
        Uri uri = ContentUris.withAppendedId(ProgramProvider.WORKOUT_BLOCKS_CONTENT_URI, workoutId);

        Cursor c = context.getContentResolver().query(uri, null, null, null, "position ASC");

        return c;
    }

    public CursorLoader getBlocksCursorLoader(Context context) {
        Uri uri = ContentUris.withAppendedId(ProgramProvider.WORKOUT_BLOCKS_CONTENT_URI, workoutId);
        // Passes no sort order, unlike getBlocksCursor, which asks for position ascending.
        return new CursorLoader(context, uri, null, null, null, null);
    }

    public List<Block> getBlocks(Context context) {
        List<Block> blocks = new ArrayList<Block>();

        Cursor c = getBlocksCursor(context);

        while (c.moveToNext()) {
            Block block = new Block(c);
            blocks.add(block);
        }

        c.close();

        return blocks;
    }

    /**
     * Both bounds are inclusive and compared as text. With startDay and endDay on the same day, a
     * workout stamped at that midnight is returned, but one stamped later that day is not. A null
     * cursor yields an empty list.
     */
    public static List<Workout> getWorkouts(Context context, LocalDate startDay, LocalDate endDay) {
        List<Workout> workouts = new ArrayList<Workout>();

        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

        Cursor c = context.getContentResolver().query(ProgramProvider.WORKOUTS_CONTENT_URI, null, "date >= ? AND date <= ?", new String[]{formatter.print(startDay.toDateTimeAtStartOfDay()), formatter.print(endDay.toDateTimeAtStartOfDay())}, "day_num");

        if (c == null) {
            return workouts;
        }

        while (c.moveToNext()) {
            Workout workout = new Workout(c);
            workouts.add(workout);
        }
        c.close();

        return workouts;
    }

    /**
     * Throws PhaseNotFoundException when no phase row has this phaseId.
     */
    public Phase getPhase(Context context) throws PhaseNotFoundException {
        return Phase.fetchPhase(phaseId, context);
    }

    /**
     * Sets the field before writing, so the object shows started even if the update touches no
     * rows. Returns the provider's updated-row count.
     */
    public int markStarted(Context context) {
        startedStatus = WorkoutsContract.STATUS_STARTED;
        return update(context);
    }
    /**
     * Follows the same pattern as markStarted: change the field, then rewrite the whole row.
     */
    public int setCompletedSetsCount(Context context, int count) {
        countOfCompletedSets = count;
        return update(context);
    }

    /**
     * Writes all columns from getContentValues to the row for _id; a null _id fails on unboxing.
     * Returns the number of rows the provider reports as updated.
     */
    public int update(Context context) {
        int rval = context.getContentResolver().update(ContentUris.withAppendedId(ProgramProvider.WORKOUT_CONTENT_URI, _id), getContentValues(), null, null);
        return rval;
    }
}
