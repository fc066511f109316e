/*
 * Column names for team rows: the standard _id key and a name.
 */
package com.telvirix.android.database;

import android.provider.BaseColumns;

public class TeamsContract
{

	public static final String ID_FIELD = BaseColumns._ID;
	public static final String NAME_FIELD = "name";
}
