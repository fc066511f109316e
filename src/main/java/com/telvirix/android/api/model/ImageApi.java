package com.telvirix.android.api.model;

import com.telvirix.android.model.ImageProfile;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * ImageProfile model api wrapper for the athlete json's "image" object (name and link).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ImageApi extends ImageProfile {

}
