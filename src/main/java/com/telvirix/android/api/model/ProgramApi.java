/*
 * Maps a program JSON object onto the Program model. Only "programId" gets custom handling here,
 * and unrecognised keys are ignored.
 */
package com.telvirix.android.api.model;

import android.database.Cursor;

import com.telvirix.android.api.util.StringToIntDeserializer;
import com.telvirix.android.model.Program;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Program model API wrapper. Implementing annotations used for deserialization of json Json file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProgramApi extends Program {

    /**
     * Reads "programId" as text, so both "3" and 3 give 3.
     */
    @JsonProperty("programId")
    @JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
    public void set_id(Integer id) {
        this._id = id;
    }

    protected ProgramApi(){

    }

    protected ProgramApi(Cursor c){
        super(c);

    }


}
