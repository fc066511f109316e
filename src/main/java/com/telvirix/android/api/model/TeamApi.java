package com.telvirix.android.api.model;

import android.database.Cursor;

import com.telvirix.android.model.Sport;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Team model api wrapper. Implements properties and json annotations for deserialization of Json file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class TeamApi extends Sport {

    /**
     * Extends Sport and writes "teamName" into the same inherited name field, so teams reuse the
     * sport model.
     */
    @JsonProperty("teamName")
    public void setName(String name) {
        this.name = name;
    }

    /**
     * No-argument constructor needed by Jackson.
     */
    protected TeamApi() {
    }

    /**
     * Builds a team from a database row through the Sport model.
     */
    protected TeamApi(Cursor c) {
        super(c);
    }

}
