/*
 * Represents the program row, loaded as the first row of the programs URI. Its phases are listed
 * by querying the program-phases URI with _id and wrapping each row in a Phase.
 */
package com.telvirix.android.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telvirix.android.exceptions.ProgramEmptyException;
import com.telvirix.android.model.base.BaseModel;
import com.telvirix.android.provider.ProgramProvider;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

public class Program extends BaseModel {
    public Integer _id;
    public String name;
    public String startDate;

    /**
     * Only the first row is used; an empty table closes the cursor and throws
     * ProgramEmptyException.
     */
    public static Program fetchProgram(Context context) throws ProgramEmptyException {
        Cursor c = context.getContentResolver().query(ProgramProvider.PROGRAMS_CONTENT_URI, null, null, null, null);

        if (c.getCount() < 1) {
            c.close();
            throw new ProgramEmptyException();
        }

        c.moveToFirst();
        Program program = new Program(c);
        c.close();

        return program;
    }

    protected Program(Cursor c) {
        super(c);
        _id = c.getInt(c.getColumnIndex("_id"));
        name = c.getString(c.getColumnIndex("name"));
        // Kept as the raw stored string; nothing here parses it.
        startDate = c.getString(c.getColumnIndex("start_date"));
    }

    public Program() {}

    @Override
    @JsonIgnore
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();
        values.put("_id", _id);
        values.put("name", name);
        values.put("start_date", startDate);

        return values;
    }

    public List<Phase> getPhases(Context context) {
        List<Phase> phases = new ArrayList<Phase>();

        Uri contentUri = ContentUris.withAppendedId(ProgramProvider.PROGRAM_PHASES_CONTENT_URI, _id);

        Cursor c = context.getContentResolver().query(contentUri, null, null, null, null);

        // No sort order is passed here, so the provider returns the phases sorted by position.
        while (c.moveToNext()) {
            // Uses Phase's protected cursor constructor, which is reachable because both classes
            // share a package.
            Phase phase = new Phase(c);
            phases.add(phase);
        }
        c.close();

        return phases;
    }
}
