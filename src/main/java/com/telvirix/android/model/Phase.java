/*
 * Maps a phase row from the program provider to fields and back, and loads its workouts through
 * the phase-workouts URI built from _id. The cursor constructor and getContentValues use the same
 * column names, so the two must change together. Workouts come as a cursor or CursorLoader left
 * open for the caller, as a cached list, or as a map for one week; the list and map paths close
 * their cursors.
 */
package com.telvirix.android.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import com.telvirix.android.exceptions.PhaseNotFoundException;
import com.telvirix.android.model.base.BaseModel;
import com.telvirix.android.provider.ProgramProvider;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class Phase extends BaseModel {
    public Integer _id;
    public Integer programId;
    public Integer countOfAllWorkouts;
    public Integer countOfCompletedWorkouts;
    public Integer countOfPastWorkouts;
    public String minutesPerWorkout;
    public String name;
    public String note;
    public Integer position;
    public String weeks;

    /**
     * Cache filled by getWorkouts; null means not loaded yet, and nothing here clears it when
     * provider data changes.
     */
    private List<Workout> workouts = null;

    /**
     * Queries the single-phase URI. An empty result closes the cursor and throws
     * PhaseNotFoundException; otherwise the first row becomes the Phase. A null phaseId fails on
     * unboxing before any query runs.
     */
    public static Phase fetchPhase(Integer phaseId, Context context) throws PhaseNotFoundException {
        Uri phaseUri = ContentUris.withAppendedId(ProgramProvider.PHASE_CONTENT_URI, phaseId);

        Cursor c = context.getContentResolver().query(phaseUri, null, null, null, null);

        if (c.getCount() == 0) {
            c.close();
            throw new PhaseNotFoundException();
        }

        c.moveToFirst();
        Phase phase = new Phase(c);
        c.close();

        return phase;
    }

    /**
     * Reads the row the cursor is currently on, so callers must move the cursor first.
     */
    protected Phase(Cursor c) {
        super(c);
        _id = c.getInt(c.getColumnIndex("_id"));
        programId = c.getInt(c.getColumnIndex("program_id"));
        countOfAllWorkouts = c.getInt(c.getColumnIndex("all_workouts_count"));
        countOfCompletedWorkouts = c.getInt(c.getColumnIndex("completed_workouts_count"));
        countOfPastWorkouts = c.getInt(c.getColumnIndex("past_workouts_count"));
        minutesPerWorkout = c.getString(c.getColumnIndex("minutes_per_workout"));
        name = c.getString(c.getColumnIndex("name"));
        note = c.getString(c.getColumnIndex("note"));
        position = c.getInt(c.getColumnIndex("position"));
        weeks = c.getString(c.getColumnIndex("weeks"));
    }

    public Phase() {}

    @Override
    @JsonIgnore
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", _id);
        values.put("program_id", programId);
        values.put("all_workouts_count", countOfAllWorkouts);
        values.put("completed_workouts_count", countOfCompletedWorkouts);
        values.put("past_workouts_count", countOfPastWorkouts);
        values.put("minutes_per_workout", minutesPerWorkout);
        values.put("name", name);
        values.put("note", note);
        values.put("position", position);
        values.put("weeks", weeks);

        return values;
    }

    /**
     * Unlike getWorkoutsCursor, this passes no sort order, so rows arrive in the provider's
     * default order.
     */
    public CursorLoader getWorkoutsCursorLoader(Context context) {
        Uri phaseWorkouts = ContentUris.withAppendedId(ProgramProvider.PHASE_WORKOUTS_CONTENT_URI,
                _id);
        return new CursorLoader(context, phaseWorkouts, null, null, null, null);
    }
    public Cursor getWorkoutsCursor(Context context) {
        Uri phaseWorkouts = ContentUris.withAppendedId(ProgramProvider.PHASE_WORKOUTS_CONTENT_URI,
                _id);
        return context.getContentResolver().query(phaseWorkouts, null, null, null, "day_num");
    }

    /**
     * Returns the cached list unless it is null or refresh is true. The returned list is the
     * cached object itself, so changes to it are seen by later calls.
     */
    public List<Workout> getWorkouts(Context context, boolean refresh) {

        if (workouts != null && !refresh) {
            return workouts;
        }

        List<Workout> workouts = new ArrayList<Workout>();

        Cursor c = getWorkoutsCursor(context);

        while (c.moveToNext()) {
            Workout workout = new Workout(c);
            workouts.add(workout);
        }
        c.close();

        this.workouts = workouts;

        return workouts;
    }

    /**
     * Returns the workouts dated within the seven days starting at firstDayOfWeek,
     * keyed by their day of week.
     */
    public Map<Integer, Workout> getWorkoutsForWeek(Context context, LocalDate firstDayOfWeek) {
        Map<Integer, Workout> workouts = new HashMap<Integer, Workout>();

        // Stored dates use this fixed-width pattern, so the provider's text comparison orders them
        // chronologically.
        DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");

        // The lower bound is inclusive and the upper is exclusive. For a start day at midnight,
        // the window covers that day through the sixth day after, and nothing stamped at midnight
        // of the seventh.
        LocalDate firstDayOfNextWeek = firstDayOfWeek.plusDays(7);

        Uri phaseWorkouts = ContentUris.withAppendedId(ProgramProvider.PHASE_WORKOUTS_CONTENT_URI, _id);

        Cursor c = context.getContentResolver().query(phaseWorkouts, null, "date >= ? AND date < ?", new String[]{formatter.print(firstDayOfWeek.toDateTimeAtStartOfDay()), formatter.print(firstDayOfNextWeek.toDateTimeAtStartOfDay())}, "day_num");


        while (c.moveToNext()) {
            Workout workout = new Workout(c);
            LocalDate dayOfWorkout = formatter.parseLocalDate(workout.date);
            // Joda numbers days from Monday 1 to Sunday 7, so a workout on a Wednesday lands under
            // key 3. If two workouts share a date, only the later one in day_num order is kept.
            Integer dayOfWeek = dayOfWorkout.getDayOfWeek();
            workouts.put(dayOfWeek, workout);
        }
        c.close();

        return workouts;
    }
}
