/*
 * Maps a workout JSON object onto the Workout model. Four id and day keys go through
 * StringToIntDeserializer, so string or numeric values both end up in Integer fields inherited
 * from Workout.
 */
package com.telvirix.android.api.model;

import android.database.Cursor;

import com.telvirix.android.api.util.StringToIntDeserializer;
import com.telvirix.android.model.Workout;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

/**
 * Workout model API wrapper. Implements properties and json annotations for deserialization of Json file.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class WorkoutApi extends Workout {

    @JsonProperty("workoutId")
    @JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
    public void setWorkoutId(Integer workoutId) {
        this.workoutId = workoutId;
    }

    @JsonProperty("phaseWorkoutDayId")
    @JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
    public void setPhaseWorkoutDayId(Integer phaseWorkoutDayId) {
        this.phaseWorkoutDayId = phaseWorkoutDayId;
    }

    @JsonProperty("phaseId")
    @JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
    public void setPhaseId(Integer phaseId) {
        this.phaseId = phaseId;
    }

    /**
     * The JSON key is "day" while the field is dayNumber, so renaming either side breaks the
     * mapping.
     */
    @JsonProperty("day")
    @JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
    public void setDayNumber(Integer dayNumber) {
        this.dayNumber = dayNumber;
    }

    /**
     * No-argument constructor that Jackson uses to create the object before calling the setters;
     * the Cursor constructor below is for rows read from the database.
     */
    protected WorkoutApi() {
    }

    protected WorkoutApi(Cursor c) {
        super(c);
    }

}
