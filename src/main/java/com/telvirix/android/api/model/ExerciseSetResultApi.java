/*
 * Lets Jackson map an exercise set result straight onto the model, ignoring unknown keys.
 */
package com.telvirix.android.api.model;

import com.telvirix.android.model.ExerciseSetResult;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ExerciseSetResultApi extends ExerciseSetResult {

}
