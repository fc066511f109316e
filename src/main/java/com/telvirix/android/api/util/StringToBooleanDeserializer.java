package com.telvirix.android.api.util;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

/**
 * Deserializer required due to use of values in the Json file "Y" "R" "N" "0" or "1" as String types in the Json,
 * but ints better for local datastorage and database performance.
 */
public class StringToBooleanDeserializer extends JsonDeserializer<Integer> {

    @Override
    public Integer deserialize(JsonParser p, DeserializationContext ctxt) throws IOException, JsonProcessingException {

        String value = p.getValueAsString();

        // "Y" and "R" both count as true; "N" is false.
        if (value.equals("Y")) {
            return 1;
        } else if (value.equals("R")) {
            return 1;
        } else if (value.equals("N")) {
            return 0;
        } else {
            // Other values are parsed as numbers, e.g. "1" gives 1 and "0" gives 0; anything
            // unparsable falls back to 0.
            try {
                return Integer.valueOf(value);
            } catch (Exception e) {
                return 0;
            }
        }
    }
}
