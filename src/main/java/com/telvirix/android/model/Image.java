/*
 * Adds a large image id and a downloaded flag to the common Media fields, writes itself back to
 * its own row with update, and builds its download URL. getImageUrl joins the media base URI, the
 * image path and _id. When the id is null or 0 and the current athlete belongs to the configured
 * organization, it returns the placeholder image instead, the same rule Exercise.getThumbnailUrl
 * applies to defaultImageId.
 */
package com.telvirix.android.model;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.api.BridgeApi;
import com.telvirix.android.api.model.OrganizationConfigResponse;
import com.telvirix.android.model.base.Media;
import com.telvirix.android.provider.MediaProvider;
import com.telvirix.android.settings.BridgeSettings;

/**
 * In memory representation of an Image.
 */
public class Image extends Media {
    public Integer largeImageId;
    public Integer downloaded;


    /**
     * Reads large_image_id and downloaded, so that update writes back the stored flag.
     */
    protected Image(Cursor c) {
        super(c);

        largeImageId = c.getInt(c.getColumnIndex("large_image_id"));
        downloaded = c.getInt(c.getColumnIndex("downloaded"));
    }

    public Image() {
        super();
    }

    /**
     * Return a ContentValues object based on the current data in the POJO representation of an Image.
     * @return cv contentvalues
     */
    @Override
    public ContentValues getContentValues() {
        // Starts from the Media columns and adds the two Image columns, so update writes all of
        // them together.
        ContentValues cv = super.getContentValues();
        cv.put("large_image_id", largeImageId);
        cv.put("downloaded", downloaded);
        return cv;
    }

    public void update(Context context) {
        // Writes to the single image row for _id, which must be non-null to unbox; the changed-row
        // count is not returned.
        Uri updateUri = ContentUris.withAppendedId(MediaProvider.IMAGE_URI,
                this._id);
        context.getContentResolver().update(updateUri, getContentValues(), null, null);
    }

    public String getImageUrl() {
        // Example: _id 0, with an athlete whose organization matches the config
        // case-insensitively, returns the placeholder. _id 7 returns getMediaBaseUri() +
        // IMAGE_BASE_PATH + "7".
        if (_id == null || _id == 0) {
            final Athlete athlete = BridgeApplication.getApplication().getAthlete();
            final OrganizationConfigResponse organizationConfigResponse = BridgeApplication.getApplication().
                    getOrganizationConfigResponse();
            if (athlete != null && organizationConfigResponse.config.organizationId.equalsIgnoreCase(athlete.organizationId)) {
                return organizationConfigResponse.config.placeholderImage;
            }
        }
        return BridgeSettings.getMediaBaseUri() + BridgeApi.IMAGE_BASE_PATH + _id;
    }
}
