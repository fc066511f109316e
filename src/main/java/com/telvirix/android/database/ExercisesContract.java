/*
 * Column-name constants for exercise rows. The row key reuses the platform's standard _id column,
 * and the default image and video ids are held in columns of their own.
 */
package com.telvirix.android.database;

import android.provider.BaseColumns;

public class ExercisesContract
{
	public static final String ID_FIELD = BaseColumns._ID;
	public static final String POSITION_FIELD = "position";
	public static final String NAME_FIELD = "name";
	public static final String EQUIPMENT_FIELD = "equipment";
	public static final String NOTE_FIELD = "note";
	public static final String DEFAULT_IMAGE_FOREIGN_KEY_FIELD = "default_image_id";
	public static final String DEFAULT_VIDEO_FOREIGN_KEY_FIELD = "default_video_id";
	public static final String MEASURE_SYSTEM_FIELD = "measure_system";
	
}
