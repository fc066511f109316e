package com.telvirix.android.api.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Deserializer to convert string values from the json file into the float type used locally.
 */
public class StringToFloatDeserializer extends JsonDeserializer<Float>{
    @Override
    public Float deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        String value = p.getValueAsString();

        // Unlike the boolean deserializer there is no fallback: a non-numeric string throws
        // NumberFormatException, and "2.5" gives 2.5f.
        return Float.valueOf(value);

    }
}
