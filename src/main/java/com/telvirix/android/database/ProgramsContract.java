/*
 * Column names for program rows. PROGRAM_ID_FIELD is a separate column from the _id row key, so
 * the two must not be swapped in queries.
 */
package com.telvirix.android.database;

import android.provider.BaseColumns;

public class ProgramsContract
{
	public static final String ID_FIELD = BaseColumns._ID;
	public static final String USER_FOREIGN_KEY_FIELD = "user_id";
	public static final String NAME_FIELD = "name";
	public static final String START_DATE_FIELD = "start_date";
	public static final String PROGRAM_ID_FIELD = "program_id";
	
}
