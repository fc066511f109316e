/*
 * Maps a phase JSON object onto the Phase model. Jackson calls the annotated setters, and each one
 * turns a string or number into an Integer through StringToIntDeserializer. Keys that no setter or
 * inherited property claims are skipped. The Cursor constructor builds the object from a database
 * row through the parent class instead.
 */
package com.telvirix.android.api.model;

import android.database.Cursor;

import com.telvirix.android.api.util.StringToIntDeserializer;
import com.telvirix.android.model.Phase;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Phase model API wrapper. Implements properties and json annotations required for deserialization of json Json file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PhaseApi extends Phase {

    /**
     * The key "phaseId" fills the inherited _id, so a value such as "7" becomes 7; text that does
     * not parse as an integer makes deserialization throw.
     */
    @JsonProperty("phaseId")
    @JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
    public void set_id(Integer id) {
        this._id = id;

    }

    @JsonProperty("countOfCompletedWorkouts")
    @JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
    public void setCountOfCompletedWorkouts(Integer countOfCompletedWorkouts) {
        this.countOfCompletedWorkouts = countOfCompletedWorkouts;
    }

    @JsonProperty("countOfPastWorkouts")
    @JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
    public void setCountOfPastWorkouts(Integer countOfPastWorkouts) {
        this.countOfPastWorkouts = countOfPastWorkouts;
    }

    @JsonProperty("position")
    @JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
    public void setPosition(Integer position) {
        this.position = position;
    }

    protected PhaseApi() {
    }

    protected PhaseApi(Cursor c) {
        super(c);

    }

}
