/*
 * Extends Media with a large-video id, reading it from and writing it to the large_video_id column
 * on top of the columns Media handles.
 */
package com.telvirix.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.telvirix.android.model.base.Media;

public class Video extends Media {
    public Integer largeVideoId;

    protected Video(Cursor c) {
        super(c);

        largeVideoId = c.getInt(c.getColumnIndex("large_video_id"));
    }

    @Override
    public ContentValues getContentValues() {
        ContentValues cv = super.getContentValues();

        cv.put("large_video_id", largeVideoId);

        return cv;
    }
}
