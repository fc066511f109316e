package com.telvirix.android.database;

/**
 * A row inserted without sync_status holds null, which matches neither value.
 */
public class ExerciseSetResultsContract
{
	/**
	 * Values stored in the sync_status column: a result waits for upload until it is marked synced.
	 */
	public static final int SYNC_STATUS_NEEDS_SYNC = 0;
	public static final int SYNC_STATUS_SYNCED = 1;
}
