package com.telvirix.android.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telvirix.android.model.base.BaseModel;
import com.telvirix.android.provider.ProgramProvider;

/**
 * This class is to store block status data.
 */
public class BlockStatus extends BaseModel {

	/**
	 * Primary db id.
	 */
	public Integer _id;

	/**
	 * Block ID.
	 */
	public Integer blockId;

	/**
	 * Phase workout plan day id.
	 */
	public Integer phaseWorkoutDayId;

	/**
	 * Total sets count.
	 */
	public Integer totalSetsCount = 0;

	/**
	 * Completed sets count.
	 */
	public Integer completedSetsCount = 0;

	/**
	 * Instantiates a new block status.
	 */
	public BlockStatus() {
	}

	/**
	 * The cursor must already be positioned on a row.
	 */
	protected BlockStatus(Cursor c) {
		super(c);

		_id = c.getInt(c.getColumnIndex("_id"));
		blockId = c.getInt(c.getColumnIndex("block_id"));
		phaseWorkoutDayId = c.getInt(c.getColumnIndex("phase_workout_day_id"));
		totalSetsCount = c.getInt(c.getColumnIndex("total_sets_count"));
		completedSetsCount = c
				.getInt(c.getColumnIndex("completed_sets_count"));
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		
		values.put("block_id", blockId);
		values.put("phase_workout_day_id", phaseWorkoutDayId);
		values.put("total_sets_count", totalSetsCount);
		values.put("completed_sets_count", completedSetsCount);

		return values;
	}

	/**
	 * Get the % of completed sets for this block of the workout.
	 *
	 * @return the completed percent
	 */
	public float getCompletedPercent() {
		// The value is a ratio from 0 to 1, not a percentage: 3 of 12 sets gives 0.25. A zero
		// total returns 0 instead of dividing by zero.
		float percent = 0;
		if (totalSetsCount > 0)
			percent = (float) completedSetsCount / totalSetsCount;
		return percent;
	}

	/**
	 * Update block status.
	 * 
	 * @param context
	 *            the context
	 * @return the int
	 */
	public int update(Context context) {
		int rval = context.getContentResolver().update(
				ContentUris.withAppendedId(ProgramProvider.BLOCK_STATUS_CONTENT_URI, _id),
				getContentValues(), null, null);
		return rval;
	}

	/**
	 * Insert.
	 * 
	 * @param context
	 *            the context
	 * @return the uri
	 */
	public Uri insert(Context context) {
		// Inserts go to the collection URI, while update addresses one row through the
		// single-status URI with _id appended.
		Uri uri = context.getContentResolver().insert(ProgramProvider.BLOCKS_STATUS_CONTENT_URI,
				getContentValues());
		// The new row id is taken from the last segment of the returned URI, so a later upsert
		// updates instead of inserting again. A null URI leaves _id null.
		if (uri != null)
			_id = Integer.parseInt(uri.getLastPathSegment());
		return uri;
	}

	/**
	 * Upsert.
	 * 
	 * @param context
	 *            the context
	 */
	public void upsert(Context context) {
		if (_id == null)
			insert(context);
		else
			update(context);
	}
}
