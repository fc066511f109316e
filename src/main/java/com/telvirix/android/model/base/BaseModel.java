/*
 * Base for models read from a Cursor and written back as ContentValues.
 */
package com.telvirix.android.model.base;

import android.content.ContentValues;
import android.database.Cursor;

public abstract class BaseModel {
    protected BaseModel(){}
    protected BaseModel(Cursor cursor) {}
    abstract public ContentValues getContentValues();
}
