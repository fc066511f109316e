package com.telvirix.android.api.model;

import android.database.Cursor;

import com.telvirix.android.model.Sport;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Sport model api wrapper. Implements properties and json annotations for deserialization of Json file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SportApi extends Sport {

    /**
     * Extra image field present only in the json, not set through the parent model.
     */
    public String image;

    /**
     * Maps the json key "sportName" onto the inherited name field.
     */
    @JsonProperty("sportName")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * No-argument constructor needed by Jackson.
     */
    protected SportApi() {
    }

    /**
     * Builds a sport from a database row through the parent model.
     */
    protected SportApi(Cursor c) {
        super(c);
    }

}
