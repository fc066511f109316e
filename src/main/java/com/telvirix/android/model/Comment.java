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
 * This class is for managing comments.
 */
public class Comment extends BaseModel {

	/**
	 * Database ID for primary key.
	 */
	public Integer _id;

	/**
	 * Exercise set ID.
	 */
	public Integer exerciseSetId;

	/**
	 * Date and time for comment.
	 */
	public String date;

	/**
	 * Sync status with server.
	 */
	public Integer syncStatus = 0;

	/**
	 * Comment text.
	 */
	public String text;

	/**
	 * Phase workout day ID.
	 */
	public String phaseWorkoutDayId;

	/**
	 * Instantiates a new comment.
	 */
	public Comment() {
	}

	/**
	 * Instantiates a new comment.
	 * 
	 * @param c
	 *            the cursor
	 */
	public Comment(Cursor c) {
		super(c);

		_id = c.getInt(c.getColumnIndex("_id"));
		exerciseSetId = c.getInt(c.getColumnIndex("exercise_set_id"));
		date = c.getString(c.getColumnIndex("date"));
		syncStatus = c.getInt(c.getColumnIndex("sync_status"));
		// The comment text is stored in the column body.
		text = c.getString(c.getColumnIndex("body"));
		// The day id is kept as a string here, unlike the Integer used by BlockStatus.
		phaseWorkoutDayId = c.getString(c.getColumnIndex("phase_workout_day_id"));
	}

	/**
	 * Gets the phase workout day id.
	 * 
	 * @return the phase workout day id
	 */
	public String getPhaseWorkoutDayId() {
		return phaseWorkoutDayId;
	}

	/**
	 * Sets the phase workout day id.
	 * 
	 * @param strPhaseWorkoutDayId
	 *            the new phase workout day id
	 */
	public void setPhaseWorkoutDayId(String strPhaseWorkoutDayId) {
		this.phaseWorkoutDayId = strPhaseWorkoutDayId;
	}

	/**
	 * Fetch comment.
	 * 
	 * @param _id
	 *            the _id
	 * @param context
	 *            the context
	 * @return the comment
	 */
	public static Comment fetchComment(Integer _id, Context context) {
		// moveToFirst is not checked, so the row for _id is expected to exist; a null _id throws
		// on unboxing.
		Uri uri = ContentUris.withAppendedId(ProgramProvider.COMMENT_CONTENT_URI, _id);
		Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		c.moveToFirst();
		Comment comment = new Comment(c);
		c.close();
		return comment;
	}

	/**
	 * This method returns all unsynced comment list;.
	 * 
	 * @param context
	 *            the context
	 * @return the unsynced comments
	 */
	public static List<Comment> getUnsyncedComments(Context context) {

		// Rows with sync_status 0 are unsynced. New comments default to 0 and leave this set only
		// through markSynced.
		Cursor c = context.getContentResolver().query(
				ProgramProvider.COMMENTS_CONTENT_URI,
				null,
				"sync_status = 0", null, null);

		List<Comment> comments = new ArrayList<Comment>();
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				Comment comment = new Comment(c);
				comments.add(comment);
			}
		}
		c.close();
		return comments;
	}

	/**
	 * _id is left out; the row to update is chosen by the id appended to the URI.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues cv = new ContentValues();

		cv.put("exercise_set_id", exerciseSetId);
		cv.put("date", date);
		cv.put("sync_status", syncStatus);
		cv.put("body", text);
		cv.put("phase_workout_day_id", phaseWorkoutDayId);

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
		// The new row id is not stored back into _id, so update and markSynced need an object read
		// from a cursor.
		Uri uri = context.getContentResolver().insert(ProgramProvider.COMMENTS_CONTENT_URI,
				getContentValues());
		return uri;
	}

	/**
	 * Update comment.
	 * 
	 * @param context
	 *            the context
	 * @return the int
	 */
	public int update(Context context) {
		int rval = context.getContentResolver().update(
				ContentUris.withAppendedId(ProgramProvider.COMMENT_CONTENT_URI, _id),
				getContentValues(), null, null);
		return rval;
	}

	/**
	 * Mark comment synced status.
	 * 
	 * @param context
	 *            the context
	 * @return the int
	 */
	public int markSynced(Context context) {
		// Set before update so the written values already carry status 1.
		syncStatus = 1;
		return update(context);
	}

}
