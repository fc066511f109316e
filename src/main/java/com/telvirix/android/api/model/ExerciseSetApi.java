/*
 * Maps an exercise set from JSON onto the ExerciseSet model, sending each renamed key through a
 * string deserializer into the inherited field. The hasReps, hasTime and hasWeight flags go
 * through a string-to-boolean deserializer but are stored as Integer. The weight is rounded to a
 * whole number.
 */
package com.telvirix.android.api.model;

import android.database.Cursor;

import com.telvirix.android.api.util.StringToBooleanDeserializer;
import com.telvirix.android.api.util.StringToFloatDeserializer;
import com.telvirix.android.api.util.StringToIntDeserializer;
import com.telvirix.android.model.ExerciseSet;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ExerciseSetApi extends ExerciseSet {
	
	/**
	 * Kept as the raw string from the reply, unlike the ids that pass through deserializers.
	 */
	public String blockExerciseId;
	
	@JsonProperty("blockExerciseSetId")
	@JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
	public void set_id(Integer id){
		this._id = id;		
	}

	
	@JsonProperty("setNumber")
	@JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
	public void set_setNumber(Integer setNumber){
		this.setNumber = setNumber;		
	}

	@JsonProperty("hasReps")
	@JsonDeserialize(as=Integer.class, using=StringToBooleanDeserializer.class)
	public void set_hasReps(Integer hasReps){
		this.hasReps = hasReps;		
	}	

	@JsonProperty("hasTime")
	@JsonDeserialize(as=Integer.class, using=StringToBooleanDeserializer.class)
	public void set_hasTime(Integer hasTime){
		this.hasTime = hasTime;		
	}	

	@JsonProperty("hasWeight")
	@JsonDeserialize(as=Integer.class, using=StringToBooleanDeserializer.class)
	public void set_hasWeight(Integer hasWeight){
		this.hasWeight = hasWeight;		
	}
	
	@JsonProperty("position")
	@JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
	public void set_position(Integer position){
		this.position = position;		
	}
	
	@JsonProperty("weightInputValue")
	@JsonDeserialize(as=Float.class, using=StringToFloatDeserializer.class)
	public void set_weightInputValue(Float weightInputValue){
		// Math.round on a Float gives the nearest int and rounds halves up, so 22.5 becomes 23 and
		// 22.4 becomes 22; a null value throws on unboxing.
		this.weightInputValue = Math.round(weightInputValue);		
	}
	
	public ExerciseSetApi() {
		
	}

	protected ExerciseSetApi(Cursor cursor) {
		super(cursor);
	}

}
