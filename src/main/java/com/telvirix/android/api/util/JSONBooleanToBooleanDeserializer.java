package com.telvirix.android.api.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Implementation of a deserializer required to transform property from local model, or data from json file
 * that is flagged as a Java Boolean into the int storage type used locally.
 */
public class JSONBooleanToBooleanDeserializer extends JsonDeserializer<Integer> {

    /**
     * Stores a json boolean as 1 or 0 to match the int storage used locally.
     */
    @Override
    public Integer deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {

        // Values that cannot be read as a boolean come back false from Jackson and so become 0.
        boolean value = p.getValueAsBoolean();
        return value? 1:0;

    }
}
