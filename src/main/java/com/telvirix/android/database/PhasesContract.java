/*
 * Column names for phase rows. The id constant is called PHASE_ID_FIELD here, not ID_FIELD, but it
 * still maps to the platform's _id column.
 */
package com.telvirix.android.database;

import android.provider.BaseColumns;

public class PhasesContract
{
	public static final String PHASE_ID_FIELD = BaseColumns._ID;
	public static final String PROGRAM_FOREIGN_KEY_FIELD = "program_id";
	public static final String POSITION_FIELD = "position";
	public static final String NAME_FIELD = "name";
	public static final String NOTE_FIELD = "note";
	public static final String WEEKS_FIELD= "weeks";
	public static final String MINUTES_PER_WORKOUT_FIELD = "minutes_per_workout";
	/**
	 * The workout counts are kept as three columns: one for all workouts, one for past ones and
	 * one for completed ones.
	 */
	public static final String COUNT_OF_ALL_WORKOUTS_FIELD = "all_workouts_count";
	public static final String COUNT_OF_PAST_WORKOUTS_FIELD = "past_workouts_count";
	public static final String COUNT_OF_COMPLETED_WORKOUTS_FIELD = "completed_workouts_count";
}
