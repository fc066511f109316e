package com.telvirix.android.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.telvirix.android.model.base.BaseModel;

/**
 * In memory representation of a ImageProfile.
 *
 */
public class ImageProfile extends BaseModel{


    public String name;
    public String link;

    /**
     * No fields are read from the cursor, so name and link stay null.
     */
    protected ImageProfile(Cursor c) {
        super(c);
    }

    public ImageProfile() {
        super();
    }

    /**
     * An ImageProfile provides no ContentValues.
     * @return null
     */
    @Override
    public ContentValues getContentValues() {
        // Callers that persist models must handle the null.
        return null;
    }
}
