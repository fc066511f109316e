/*
 * Holds one media row of either kind, image or video, read from a Cursor or built empty and
 * written back through getContentValues, where MediaProvider's insert uses the type value to pick
 * the table. The Cursor constructor reads no thumbnail_id or position, so such a row writes
 * thumbnailId 0 and a null position unless they are set first.
 */
package com.telvirix.android.model.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.telvirix.android.provider.MediaProvider;

public abstract class Media extends BaseModel {

    public Integer _id;
    public String type;
    public String description;
    public String fileName;
    public String url;
    public Integer thumbnailId = 0;
    public Integer position;

    public Media(Cursor cursor){
        super(cursor);
        _id = cursor.getInt(cursor.getColumnIndex("_id"));
        type = cursor.getString(cursor.getColumnIndex("type"));
        description = cursor.getString(cursor.getColumnIndex("description"));
        fileName = cursor.getString(cursor.getColumnIndex("filename"));
        url = cursor.getString(cursor.getColumnIndex("url"));
    }

    public Media(){}

    public ContentValues getContentValues(){
        ContentValues values = new ContentValues();
        values.put("_id", _id);
        values.put("thumbnail_id", thumbnailId);
        values.put("description", description);
        values.put("type", type);
        values.put("filename", fileName);
        values.put("url", url);
        values.put("position", position);
        return values;
    }

    /**
     * Null selections delete every row: the first call empties both images and videos, and the
     * second removes every exercise_images link.
     */
    public static void deleteAll(Context ctx){
        ctx.getContentResolver().delete(MediaProvider.MEDIAS_CONTENT_URI, null, null);
        ctx.getContentResolver().delete(MediaProvider.EXERCISE_IMAGES_URI, null, null);
    }

}
