/*
 * Maps a file entry from JSON onto the Media model, renaming exerciseFileId to the id, link to url
 * and name to fileName. ExerciseApi reads the type and id when it picks default media and links
 * images.
 */
package com.telvirix.android.api.model;

import android.database.Cursor;

import com.telvirix.android.api.util.StringToIntDeserializer;
import com.telvirix.android.model.base.Media;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonIgnoreProperties(ignoreUnknown=true)
public class FileApi extends Media {
	
	@JsonProperty("exerciseFileId")
	@JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
	public void set_id(Integer id){
		this._id = id;
	}
	
	@JsonProperty("link")
	public void setUrl(String value) {
		this.url = value;
	}

	@JsonProperty("name")
	public void setFileName(String value){
		this.fileName = value;
	}
	
	public FileApi() {
		
	}
	
	public FileApi(Cursor cursor) {
		super(cursor);
	}	
}
