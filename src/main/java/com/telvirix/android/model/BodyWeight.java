package com.telvirix.android.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telvirix.android.model.base.BaseModel;
import com.telvirix.android.provider.ProgramProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is for managing body weight records.
 */
public class BodyWeight extends BaseModel {
	/**
	 * Database ID for primary key.
	 */
	public Integer _id;

	/**
	 * Workout ID.
	 */
	public Integer workoutId;

	/**
	 * Athlete ID.
	 */
	public Integer athleteId;

	/**
	 * Sync status with server.
	 */
	public Integer syncStatus = 0;

	/**
	 * Weigh date.
	 */
	public String weighDate;

	/**
	 * Weight.
	 */
	public Float weight;

	/**
	 * Instantiates a new body weight.
	 */
	public BodyWeight() {
	}

	/**
	 * Instantiates a new body weight.
	 * 
	 * @param c
	 *            the cursor
	 */
	protected BodyWeight(Cursor c) {
		super(c);

		_id = c.getInt(c.getColumnIndex("_id"));
		workoutId = c.getInt(c.getColumnIndex("workout_id"));
		// The athleteId field is stored in the column user_id.
		athleteId = c.getInt(c.getColumnIndex("user_id"));
		syncStatus = c.getInt(c.getColumnIndex("sync_status"));
		weighDate = c.getString(c.getColumnIndex("weigh_date"));
		weight = c.getFloat(c.getColumnIndex("weight"));
	}

	/**
	 * Fetch object.
	 * 
	 * @param _id
	 *            the _id
	 * @param context
	 *            the context
	 * @return the body weight
	 */
	public static BodyWeight fetchObject(Integer _id, Context context) {
		// moveToFirst is not checked, so the row for _id is expected to exist; a null _id throws
		// on unboxing.
		Uri uri = ContentUris.withAppendedId(ProgramProvider.BODY_WEIGHT_CONTENT_URI, _id);
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		c.moveToFirst();
		BodyWeight bw = new BodyWeight(c);
		c.close();
		return bw;
	}

	/**
	 * Gets the unsynced body weights.
	 * 
	 * @param context
	 *            the context
	 * @return the unsynced body weights
	 */
	public static List<BodyWeight> getUnsyncedBodyWeights(Context context) {

		// Rows with sync_status 0 are unsynced. New objects default to 0, so they stay in this set
		// until markSynced writes 1.
		Cursor c = context.getContentResolver().query(
				ProgramProvider.BODY_WEIGHTS_CONTENT_URI,
				null,
				"sync_status = 0", null,
				null);

		List<BodyWeight> bodyWeights = new ArrayList<BodyWeight>();
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				BodyWeight bodyWeight = new BodyWeight(c);
				bodyWeights.add(bodyWeight);
			}
		}
		c.close();
		return bodyWeights;
	}

	/**
	 * _id is left out; inserts get a key from the provider and updates address the row through the
	 * URI.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();

		cv.put("workout_id", workoutId);
		cv.put("user_id", athleteId);
		cv.put("sync_status", syncStatus);
		cv.put("weigh_date", weighDate);
		cv.put("weight", weight);

		return cv;
	}

	/**
	 * Insert.
	 * 
	 * @param context
	 *            the context
	 * @return the uri
	 */
	public Uri insert(Context context) {
		// The returned URI is not parsed back into _id, so update and markSynced only work on
		// objects loaded from a cursor.
		Uri uri = context.getContentResolver().insert(ProgramProvider.BODY_WEIGHTS_CONTENT_URI,
				getContentValues());
		return uri;
	}

	/**
	 * Update.
	 * 
	 * @param context
	 *            the context
	 * @return the int
	 */
	public int update(Context context) {
		int rval = context.getContentResolver().update(
				ContentUris.withAppendedId(ProgramProvider.BODY_WEIGHT_CONTENT_URI, _id),
				getContentValues(), null, null);
		return rval;
	}

	/**
	 * Mark synced.
	 * 
	 * @param context
	 *            the context
	 * @return the int
	 */
	public int markSynced(Context context) {
		// Set before update so the stored row carries status 1.
		syncStatus = 1;
		return update(context);
	}
}
