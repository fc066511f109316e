/*
 * Holds the data part of an assessment form reply as Jackson-mapped public fields, and unknown
 * JSON keys are ignored at every nesting level. A form carries parameter groups, and a group lists
 * parameters as integers. The parameters and exercises maps are keyed by JSON field names, which
 * are strings.
 */
package com.telvirix.android.api.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;
import java.util.Map;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AssessmentFormDataApi {

    public List<Form> forms;
    public Map<String, Parameter> parameters;
    public Map<String, Exercise> exercises;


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
        /**
         * Integers here, while the maps above use String keys, so any lookup needs the value
         * converted to a String first.
         */
        public List<Integer> parameters;
    }

    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Parameter {
        public Integer parameterId;
        public String name;
        public String parameterType;
        public String valueType;
        public String hint;
        /**
         * A nullable Integer, so a parameter with no exercise maps to null rather than 0.
         */
        public Integer exerciseId;
    }

    @JsonIgnoreProperties(ignoreUnknown=true)
    public static class Exercise {
        public Integer exerciseId;
        public Integer exerciseTypeId;
        public String name;
        /**
         * Thumbnail and Video have identical fields but are separate types.
         */
        public Thumbnail thumbnail;
        public Video video;

        @JsonIgnoreProperties(ignoreUnknown=true)
        public static class Thumbnail {
            public Integer exerciseFileId;
            public String name;
            public String url;
            public Integer exerciseId;
        }

        @JsonIgnoreProperties(ignoreUnknown=true)
        public static class Video {
            public Integer exerciseFileId;
            public String name;
            public String url;
            public Integer exerciseId;
        }
    }

}
