/*
 * Maps an exercise from JSON and fills the inherited equipment and media fields before storage.
 * processApiData joins the equipment names and takes the default image and video ids from the
 * files map. insert runs processApiData, stores the row through the superclass, then links each
 * image file to the exercise through the media provider.
 */
package com.telvirix.android.api.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telvirix.android.api.util.StringToIntDeserializer;
import com.telvirix.android.model.Exercise;
import com.telvirix.android.provider.MediaProvider;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class ExerciseApi extends Exercise {
	public List<String> equipment;
	public Map<String,FileApi> files;
	
	@JsonProperty("exerciseId")
	@JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
	public void set_id(Integer id){
		this._id = id;
	}	

	public ExerciseApi() {
	}
	
	protected ExerciseApi(Cursor cursor) {
		super(cursor);		
	}
	
	public void processApiData() {
		// Reset on each call, so running processApiData twice does not duplicate the list.
		this.equipmentList = new String();
		if (equipment != null){
			for(String s:equipment){
				this.equipmentList += s;
				this.equipmentList += ",";
			}
			// Drops the trailing comma, so [Bar, Bench] gives Bar,Bench; an empty list leaves the
			// string empty.
			if (this.equipmentList.contains(",")){
				this.equipmentList = this.equipmentList.substring(0, this.equipmentList.length() - (",").length());
			}
		}

		if (files != null){
			Iterator<Map.Entry<String, FileApi>> iterator = files.entrySet().iterator();
			while (iterator.hasNext()){
				Map.Entry<String, FileApi> item = iterator.next();

				// Keys other than default and video are ignored here.
				if (item.getKey().equals("default")){
					this.defaultImageId = item.getValue()._id;
				} else if (item.getKey().equals("video")){
					this.defaultVideoId = item.getValue()._id;
				}
			}
		}
    }
	
	@Override
	public Uri insert(Context context) {
		
		this.processApiData();
		Uri uri = super.insert(context);

		if (this.files != null) {
			for (FileApi file : this.files.values()) {
				// Chosen by the file's type rather than its map key, and a null type would throw
				// here.
				if (file.type.equals("image")) {
					ContentValues values = new ContentValues();
					values.put("exercise_id", this._id);
					values.put("image_id", file._id);
					context.getContentResolver().insert(MediaProvider.EXERCISE_IMAGE_ASSOCIATION_URI, values);
				}
			}
		}		
		
		return uri;
	}

}
