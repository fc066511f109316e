/*
 * Maps a self assessment result reply: the form layout, a history map of recorded values, and a
 * numeric status.
 */
package com.telvirix.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AssessmentResultApi {

    public Form form;
    /**
     * Keyed by JSON field name; each value is a list of recordings holding a parameter id, a value
     * and a time.
     */
    public Map<String, List<History>> history;
    public Integer status;

    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Form {
        public String id;
        public String name;
        public String createdAt;
        public String updatedAt;
        public List<ParameterGroup> parameterGroups;
    }

    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class ParameterGroup {
        public String name;
        public List<Integer> parameters;
    }
    
    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class History {
        public Integer parameterId;
        /**
         * Read as a Float despite the name, so values are held in single precision.
         */
        public Float valueDouble;
        public String recordedAt;       
    }


}
