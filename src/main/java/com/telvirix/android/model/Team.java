/*
 * Holds a team's id and name; instances come only from the protected cursor constructor.
 */
package com.telvirix.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.telvirix.android.model.base.BaseModel;

public class Team extends BaseModel {
    public Integer _id;
    public String name;

    protected Team(Cursor c) {
        super(c);
    }

    @Override
    public ContentValues getContentValues() {
        return null;
    }
}
