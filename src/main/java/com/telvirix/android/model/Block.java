package com.telvirix.android.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.net.Uri;

import com.telvirix.android.model.base.BaseModel;
import com.telvirix.android.provider.ProgramProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The Class Block.
 * 
 * 
 *         This class is all the operations of a specific block.
 * 
 */
public class Block extends BaseModel {

	/**
	 * Fetch block.
	 * 
	 * @param _id
	 *            the _id
	 * @param context
	 *            the context
	 * @return the block
	 */
	public static Block fetchBlock(Integer _id, Context context) {
		// withAppendedId unboxes _id, so null throws. The result of moveToFirst is not checked, so
		// the row is expected to exist.
		Uri uri = ContentUris.withAppendedId(ProgramProvider.BLOCK_CONTENT_URI, _id);
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		c.moveToFirst();
		Block block = new Block(c);
		c.close();
		return block;
	}

	/**
	 * Database ID for primary key.
	 */
	public Integer _id;

	/**
	 * Block ID.
	 */
	public Integer blockId;

	/**
	 * Workout ID for block.
	 */
	public Integer workoutId;

	/**
	 * Block name.
	 */
	public String name;
	/**
	 * Block position.
	 */
	public Integer position;
	/**
	 * Block type.
	 */
	public String type;

	/**
	 * Total sets count.
	 */
	public Integer totalSetsCount = 0;

	/**
	 * Exercise sets.
	 */
	List<ExerciseSet> exerciseSets = null;

	/**
	 * Block status.
	 */
	BlockStatus blockStatus = null;

	/**
	 * Last phase workout day ID.
	 */
	String lastPhaseWorkoutDayId = "";

	/**
	 * Instantiates a new block.
	 */
	public Block() {

	}

	/**
	 * Instantiates a new block.
	 * 
	 * @param c
	 *            the cursor
	 */
	protected Block(Cursor c) {
		super(c);
		_id = c.getInt(c.getColumnIndex("_id"));
		blockId = c.getInt(c.getColumnIndex("block_id"));
		workoutId = c.getInt(c.getColumnIndex("workout_id"));
		name = c.getString(c.getColumnIndex("name"));
		position = c.getInt(c.getColumnIndex("position"));
		type = c.getString(c.getColumnIndex("type"));
		totalSetsCount = c.getInt(c.getColumnIndex("total_sets_count"));
	}

	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();
		// _id is left out; the row to update is chosen by the id appended to the URI in update.
		values.put("block_id", blockId);
		values.put("workout_id", workoutId);
		values.put("name", name);
		values.put("position", position);
		values.put("type", type);
		values.put("total_sets_count", totalSetsCount);
		return values;
	}

	/**
	 * Gets a cursor loader for the exercise sets of this block.
	 * 
	 * @param context
	 *            the context
	 * @return the exercise sets cursor loader
	 */
	public CursorLoader getExerciseSetsCursorLoader(Context context) {
		// Exercise sets are looked up by blockId, not by the local _id, and sorted by set_number,
		// then position.
		Uri uri = ContentUris.withAppendedId(ProgramProvider.BLOCK_EXERCISE_CONTENT_URI,
				blockId);
		return new CursorLoader(context, uri, null, null, null, "set_number,position");
	}

	/**
	 * Gets the exercise sets.
	 * 
	 * @param context
	 *            the context
	 * @param boolClearCache
	 *            the bool clear cache
	 * @return the exercise sets
	 */
	public synchronized List<ExerciseSet> getExerciseSets(Context context, Boolean boolClearCache) {

		// Passing true drops the cached list so the next read queries the provider again. A null
		// Boolean here throws on unboxing.
		if (boolClearCache) {
			exerciseSets = null;
		}
		return getExerciseSets(context);
	}

	/**
	 * Gets the exercise sets.
	 * 
	 * @param context
	 *            the context
	 * @return the exercise sets
	 */
	public synchronized List<ExerciseSet> getExerciseSets(Context context) {
		// The list is built once per Block and the same instance is returned afterwards. Database
		// changes are not seen until the cache is cleared. Synchronization stops two threads from
		// both building it.
		if (exerciseSets == null) {
			exerciseSets = new ArrayList<ExerciseSet>();
			Cursor c = getExerciseSetsCursor(context);
			while (c.moveToNext()) {
				ExerciseSet exerciseSet = new ExerciseSet(c);
				exerciseSets.add(exerciseSet);
			}
			c.close();
			return exerciseSets;
		} else {
			return exerciseSets;
		}
	}

	/**
	 * This method returns block exercises cursor of workout.
	 * 
	 * @param context
	 *            the context
	 * @return the exercise sets cursor for the block of workout
	 */
	public Cursor getExerciseSetsCursor(Context context) {
		Uri uri = ContentUris.withAppendedId(ProgramProvider.BLOCK_EXERCISE_CONTENT_URI,
				blockId);
		Cursor c = context.getContentResolver().query(uri, null, null, null, "set_number,position");
		return c;
	}

	/**
	 * Get next block form database of same workout.
	 * 
	 * @param context
	 *            the context
	 * @return the next block
	 */
	public Block getNextBlock(Context context) {
		Block block = null;
		Uri uri = ContentUris.withAppendedId(ProgramProvider.WORKOUT_BLOCKS_CONTENT_URI,
				workoutId);
		// Finds the block in the same workout with the smallest position greater than this one, or
		// returns null if this block is last. If position is null, the condition compares with
		// NULL and matches no row.
		Cursor c = context.getContentResolver().query(uri, null,
				"position > " + position, null, "position ASC");
		if (c.moveToFirst()) {
			block = new Block(c);
		}
		c.close();
		return block;
	}

	/**
	 * Update block into database.
	 * 
	 * @param context
	 *            the context
	 * @return the int
	 */
	public int update(Context context) {
		int rval = context.getContentResolver().update(
				ContentUris.withAppendedId(ProgramProvider.BLOCK_CONTENT_URI, _id), getContentValues(),
				null, null);
		return rval;
	}

	/**
	 * Gets the block status for a specific block for a specific workout phase
	 * day.
	 * 
	 * @param context
	 *            the context
	 * @param strPhaseWorkoutDayId
	 *            the str phase workout day id
	 * @return the block status
	 */
	public BlockStatus getBlockStatus(Context context, String strPhaseWorkoutDayId) {
		// The cache is keyed only by the day id, compared ignoring case. The initial empty key
		// makes the first call with a real id query.
		if (lastPhaseWorkoutDayId.equalsIgnoreCase(strPhaseWorkoutDayId)) {
			return blockStatus;
		} else {
			// A different day must not reuse the cached status of the previous one
			blockStatus = null;
			Cursor c = context.getContentResolver().query(
					ProgramProvider.BLOCKS_STATUS_CONTENT_URI,
					null,
					"block_id = ?  AND phase_workout_day_id = ?",
					new String[] { String.valueOf(blockId), strPhaseWorkoutDayId }, null);

			if (c.getCount() > 0) {
				c.moveToFirst();
				blockStatus = new BlockStatus(c);
			}
			c.close();
			// When no stored status exists, a new one without an _id is built from the block's set
			// total with zero sets completed, so upsert will insert it. The day id must be numeric
			// or parseInt throws NumberFormatException.
			if (blockStatus == null) {
				blockStatus = new BlockStatus();
				blockStatus.blockId = blockId;
				blockStatus.phaseWorkoutDayId = Integer.parseInt(strPhaseWorkoutDayId);
				blockStatus.totalSetsCount = totalSetsCount;
				blockStatus.completedSetsCount = 0;
			}

			lastPhaseWorkoutDayId = strPhaseWorkoutDayId;
			return blockStatus;
		}
	}
}
