/*
 * Extends the stored Athlete model with the raw API shape, mapping renamed JSON keys through
 * setters that use custom deserializers. After Jackson fills the object, processApiData copies
 * height and weight from the parameters map, the first sport entry and the image fields into the
 * inherited fields. It must run before those fields are read.
 */
package com.telvirix.android.api.model;

import android.database.Cursor;

import com.telvirix.android.api.util.JSONBooleanToBooleanDeserializer;
import com.telvirix.android.api.util.StringToBooleanDeserializer;
import com.telvirix.android.api.util.StringToIntDeserializer;
import com.telvirix.android.model.Athlete;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AthleteApi extends Athlete{
	
	public Map<String, ParameterApi> parameters;
	public ImageApi image;
	public Map<String, SportApi> sport;

	@JsonProperty("athleteId")
	@JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
	public void set_id(Integer id){
		this._id = id;
	}

	@JsonProperty("isCoach")
	@JsonDeserialize(as=Integer.class, using=StringToBooleanDeserializer.class)
	public void setIsCoach(Integer isCoach){
		this.isCoach = isCoach;
	}
	
	@JsonProperty("isAssociatedWithFacebook")
	@JsonDeserialize(as=Integer.class, using=JSONBooleanToBooleanDeserializer.class)
	public void setIsAssociatedWithFacebook(Integer isAssociatedWithFacebook){
	}

	AthleteApi(){}
	
	AthleteApi(Cursor cursor) {
		super(cursor);
	}
	
	public void processApiData() {
		//height-weight
		for (ParameterApi param : parameters.values()) {
			if (param.parameterName.equals(ParameterApi.PARAMETER_TYPE_HEIGHT)){
				if (param.value == null){
					this.height = 0F;
				} else {
					if (this.measureSystem.equalsIgnoreCase("metric")) {
						this.height = param.value;
					} else {
						// Non-metric heights are multiplied by 2.54, so 70 becomes 177.8.
						this.height = (float)(param.value* 2.54);
					}
				}
			} else if (param.parameterName.equals(ParameterApi.PARAMETER_TYPE_WEIGHT)){
				if (param.value == null){
					this.weight = 0F;
				} else {
					if (this.measureSystem.equalsIgnoreCase("metric")) {
						this.weight = param.value;
					} else {
						// Non-metric weights are divided by 2.20462, so 176 becomes about 79.83.
						this.weight = (float) (param.value/2.20462);
					}
				}
			}
		}
		
		if (this.sport != null) {
			Set<Map.Entry<String, SportApi>> sportSet = this.sport.entrySet();
			Iterator<Map.Entry<String, SportApi>> iterator = sportSet.iterator();
			
			// Only the first entry the map's iterator yields is used, and its key must parse as an
			// integer or Integer.valueOf throws.
			if (iterator.hasNext()) {
				Map.Entry<String, SportApi> next = iterator.next();
				this.sportId = Integer.valueOf(next.getKey());
				this.sportName = next.getValue().name;
				this.sportImage = next.getValue().image;
			}
		}
				
		if (this.image != null) {
			this.imageName = this.image.name;
			this.imageLink = this.image.link;
		}
	}
}
