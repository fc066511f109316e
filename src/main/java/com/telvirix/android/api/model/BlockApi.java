/*
 * Adapts the Block model to JSON, routing blockId and sequence through a string-to-int
 * deserializer into the inherited blockId and position fields. The no-argument constructor serves
 * Jackson, and the Cursor constructor rebuilds the block from a database row.
 */
package com.telvirix.android.api.model;

import android.database.Cursor;

import com.telvirix.android.api.util.StringToIntDeserializer;
import com.telvirix.android.model.Block;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BlockApi extends Block {
	
	@JsonProperty("blockId")
	@JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
	public void setBlockId(Integer id){
		this.blockId = id;
	}
	
	@JsonProperty("sequence")
	@JsonDeserialize(as=Integer.class, using=StringToIntDeserializer.class)
	public void set_position(Integer position){
		this.position = position;
	}	

	public BlockApi() {
	}

	protected BlockApi(Cursor cursor) {
		super(cursor);
	}
}
