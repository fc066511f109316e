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
 * This class is for Assessment Result data for particular assessment.
 */
public class AssessmentParameter extends BaseModel {
	/**
	 * Database ID for primary key.
	 */
	public Integer _id;
	/**
	 * Date and time of result.
	 */
	public String date;
	/**
	 * Parameter ID.
	 */
	public int parameterId;
	/**
	 * Sync status with server.
	 */
	public int syncStatus;
	/**
	 * Double value for assessment result
	 */
	public String valueDouble;
	/**
	 * Integer value for assessment result
	 */
	public int valueInt;
	/**
	 * Form id of an assessment
	 */
	public String formId;

	/**
	 * Instantiates a new assessment parameter.
	 */
	public AssessmentParameter() {

	}

	/**
	 * Instantiates a new assessment parameter.
	 * 
	 * @param c
	 *            the cursor
	 */
	public AssessmentParameter(Cursor c) {
		super(c);
		_id = c.getInt(c.getColumnIndex("_id"));
		date = c.getString(c.getColumnIndex("date"));
		parameterId = c.getInt(c.getColumnIndex("parameter_id"));
		syncStatus = c.getInt(c.getColumnIndex("sync_status"));
		valueDouble = c.getString(c.getColumnIndex("value_double"));
		valueInt = c.getInt(c.getColumnIndex("value_int"));
		formId = c.getString(c.getColumnIndex("form_id"));
	}

	/**
	 * Clear synced records for assessment.
	 * 
	 * @param ctx
	 *            the ctx
	 */
	public static void clearSyncedRecords(Context ctx) {
		// Removes only rows already marked sent (sync_status 1); rows still waiting to sync (0)
		// are kept.
		ctx.getContentResolver().delete(ProgramProvider.ASSESSMENT_PARAMETER_RESULTS_CONTENT_URI,
				"sync_status= 1", null);
	}

	/**
	 * _id is left out, so an insert lets the provider assign the key and an update finds its row
	 * through the id appended to the URI.
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		values.put("date", date);
		values.put("form_id", formId);
		values.put("parameter_id", parameterId);
		values.put("sync_status", syncStatus);
		values.put("value_double", valueDouble);
		values.put("value_int", valueInt);
		values.put("form_id", formId);
		return values;
	}

	/**
	 * Gets the assessment result.
	 * 
	 * @param context
	 *            the context
	 * @param strFormId
	 *            the str form id
	 * @param startDate
	 *            the start date
	 * @param endDate
	 *            the end date
	 * @return the assessment result
	 */
	public static List<AssessmentParameter> getAssessmentResult(Context context, String strFormId, String startDate,
			String endDate) {

		// Both date bounds are exclusive, so a row dated exactly startDate or endDate is not
		// returned.
		final Cursor c = context.getContentResolver().query(
				ProgramProvider.ASSESSMENT_PARAMETER_RESULTS_CONTENT_URI,
				null,
				"form_id = ? AND date > ? AND date < ?",
				new String[] { strFormId, startDate, endDate }, null);

		ArrayList<AssessmentParameter> result = new ArrayList<AssessmentParameter>();

		// If the provider returns no cursor, the result is an empty list rather than an exception.
		while (c != null && c.moveToNext()) {
			AssessmentParameter a = new AssessmentParameter(c);
			result.add(a);
		}
		if (c != null)
			c.close();
		return result;
	}

	/**
	 * Gets the assessment result.
	 * 
	 * @param context
	 *            the ctx
	 * @param strFormId
	 *            the form id
	 * @return the assessment result
	 */
	public static List<AssessmentParameter> getAssessmentResult(Context context, String strFormId) {

		final Cursor c = context.getContentResolver().query(
				ProgramProvider.ASSESSMENT_PARAMETER_RESULTS_CONTENT_URI, null,
				"form_id = ?", new String[] { strFormId }, null);

		ArrayList<AssessmentParameter> result = new ArrayList<AssessmentParameter>();

		while (c != null && c.moveToNext()) {
			AssessmentParameter a = new AssessmentParameter(c);
			result.add(a);
		}
		if (c != null)
			c.close();
		return result;
	}

	/**
	 * Gets the unsynced assessment parameters.
	 * 
	 * @param context
	 *            the context
	 * @return the unsynced assessment parameters
	 */
	public static List<AssessmentParameter> getUnsyncedAssessmentParameters(Context context) {

		// Unsynced rows are those with sync_status 0; markSynced moves a row out of this set by
		// writing 1.
		Cursor c = context.getContentResolver().query(
				ProgramProvider.ASSESSMENT_PARAMETER_RESULTS_CONTENT_URI,
				null,
				"sync_status = ?",
				new String[] { String.valueOf(0)}, null);

		List<AssessmentParameter> parameters = new ArrayList<AssessmentParameter>();
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				AssessmentParameter parameter = new AssessmentParameter(c);
				parameters.add(parameter);
			}
		}
		c.close();
		return parameters;
	}

	/**
	 * Insert.
	 * 
	 * @param context
	 *            the context
	 * @return the uri
	 */
	public Uri insert(Context context) {
		Uri uri = context.getContentResolver().insert(
				ProgramProvider.ASSESSMENT_PARAMETER_RESULTS_CONTENT_URI, getContentValues());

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
		// withAppendedId takes a long, so a null _id throws NullPointerException; _id is only
		// filled when the object was read from a cursor.
		int rval = context.getContentResolver().update(
				ContentUris.withAppendedId(ProgramProvider.ASSESSMENT_PARAMETER_RESULT_CONTENT_URI, _id),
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
		// The field is set before update so the written values already carry status 1.
		syncStatus = 1;
		return update(context);
	}

	/**
	 * Upsert.
	 * 
	 * @param context
	 *            the context
	 */
	public void upsert(Context context) {
		// A null _id means the object was not loaded from the database. insert does not write the
		// new row id back into _id, so a second upsert on the same object inserts another row.
		if (_id == null)
			insert(context);
		else
			update(context);
	}
}
