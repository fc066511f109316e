package com.telvirix.android.api.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Deserializer to convert string values from the json file into the int type used locally.
 */
public class StringToIntDeserializer extends JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {

        String value = p.getValueAsString();

        // Throws NumberFormatException on a non-numeric or decimal string such as "3.0"; "42"
        // gives 42.
        return Integer.valueOf(value);

    }
}
