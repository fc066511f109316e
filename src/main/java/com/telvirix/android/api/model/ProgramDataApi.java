package com.telvirix.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

/**
 * Aggregation of all model objects required to be deserialized from the bridge web json response.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ProgramDataApi {

    /**
     * Phases come as a list, while the other collections are maps keyed by string ids.
     */
    public List<PhaseApi> phases;

    public Map<String, ProgramApi> programs;

    public Map<String, List<WorkoutApi>> workouts;

    public Map<String, List<BlockApi>> workoutItems;
    public Map<String, List<BlockExerciseApi>> blockExercises;
    public Map<String, List<ExerciseSetApi>> blockExerciseSet;

    public Map<String, ExerciseApi> exercises;

    /**
     * Results are nested three levels of string keys deep before reaching a single
     * ExerciseSetResultApi.
     */
    public Map<String,Map<String,Map<String,ExerciseSetResultApi>>> blockProgress;

    public String imagesArchive;

}
