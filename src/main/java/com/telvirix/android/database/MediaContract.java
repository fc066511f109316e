/*
 * Column names for media rows, plus the values for the type column and a directory path fragment.
 * The row key reuses the platform's _id column, so these rows fit the cursor-based Android APIs.
 */
package com.telvirix.android.database;

import android.provider.BaseColumns;

public class MediaContract
{

	public static final String ID_FIELD = BaseColumns._ID;
	public static final String EXERCISE_ID_FOREIGN_KEY_FIELD = "exercise_id";
	public static final String TYPE_FIELD = "type";
	public static final String DESCRIPTION_FIELD = "description";
	public static final String FILENAME_FIELD = "filename";
	public static final String URL_FIELD = "url";
	public static final String POSITION_FIELD = "position";
	public static final String THUMBNAIL_ID_FIELD = "thumbnail_id";
	public static final String LARGE_VIDEO_ID_FIELD = "large_video_id";
	public static final String LARGE_IMAGE_ID_FIELD = "large_image_id";
	public static final String IMAGE_ID_FOREIGN_KEY_FIELD = "image_id";
	public static final String DOWNLOADED_FLAG_FIELD = "downloaded";	
	
	/**
	 * Candidate values for TYPE_FIELD, compared as plain strings.
	 */
	public static final String IMAGE_TYPE = "image";
	public static final String VIDEO_TYPE = "video";
	/**
	 * Slashes on both sides let it sit between a base path and a filename with no extra
	 * separators.
	 */
	public static final String MEDIA_FILES_DIRECTORY = "/media/";	
}
