/*
 * Holds a sport's id, name and image id as a BaseModel subclass, with a public no-argument
 * constructor for building instances.
 */
package com.telvirix.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.telvirix.android.model.base.BaseModel;

public class Sport extends BaseModel {
    public Integer _id;
    public String name;
    public Integer image_id;

    protected Sport(Cursor c) {
        super(c);
    }

    public Sport() {}

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
