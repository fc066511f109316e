/*
 * Column names and status codes for workout rows. Besides the _id key, a row has separate
 * workout_id and phase_workout_day_id columns, plus set counters and a duration.
 */
package com.telvirix.android.database;

import android.provider.BaseColumns;

public class WorkoutsContract
{
	public static final String NAME_FIELD = "name";
	public static final String ID_FIELD = BaseColumns._ID;
	public static final String PHASE_FOREIGN_KEY_FIELD = "phase_id";
	public static final String WORKOUT_ID_FIELD = "workout_id";
	public static final String PHASE_WORKOUT_DAY_ID_FIELD = "phase_workout_day_id";
	public static final String STARTED_STATUS_FIELD = "started_status";
	public static final String DAY_NUMBER_FIELD = "day_num";
	public static final String DATE_FIELD = "date";
	public static final String POSITION_FIELD = "position";
	public static final String COUNT_OF_ALL_SETS_FIELD = "count_of_all_sets";
	public static final String COUNT_OF_COMPLETED_SETS_FIELD = "count_of_completed_sets";
	public static final String WORKOUT_DURATION_FIELD = "workout_duration";
	
	/**
	 * Integer codes stored in STARTED_STATUS_FIELD: 0 means not started and 1 means started.
	 */
	public static final int STATUS_NOT_STARTED =0;
	public static final int STATUS_STARTED=1;
	
}
