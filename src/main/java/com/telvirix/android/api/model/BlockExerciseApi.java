/*
 * Maps a block-exercise entry, keeping every field, ids and counts included, as the raw string
 * sent.
 */
package com.telvirix.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown=true)
public class BlockExerciseApi {
	public String blockExerciseId;
	public String blockId;
	public String note;
	public String measureSystem;
	public String setsCount;
	public String sequenceNumber;
	public String exerciseId;
}
