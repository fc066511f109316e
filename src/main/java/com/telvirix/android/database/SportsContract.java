/*
 * Column names for sport rows: the _id key, a name and an image id.
 */
package com.telvirix.android.database;

import android.provider.BaseColumns;

public class SportsContract
{

	public static final String ID_FIELD = BaseColumns._ID;
	public static final String SPORT_IMAGE_FOREIGN_KEY_FIELD = "image_id";
	public static final String NAME_FIELD = "name";
}
