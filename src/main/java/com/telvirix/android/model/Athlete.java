package com.telvirix.android.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.telvirix.android.exceptions.AthleteNotFoundException;
import com.telvirix.android.model.base.BaseModel;
import com.telvirix.android.provider.AthleteProvider;

/**
 * The Class Athlete.
 * 
 *         This class is for logged in athlete.
 * 
 */
public class Athlete extends BaseModel {

	/**
	 * Fetch athelete.
	 * 
	 * @param context
	 *            the context
	 * @return the athlete object
	 * @throws AthleteNotFoundException
	 *             the athlete not found exception if no athlete object found.
	 */
	public static Athlete fetchAthelete(Context context) throws AthleteNotFoundException {
		// No selection is given, so the first row of the athlete table is taken as the logged-in
		// athlete.
		final Uri uri = AthleteProvider.ATHLETE_CONTENT_URI;
		final Cursor c = context.getContentResolver().query(uri, null, null, null, null);
		// The cursor is closed before throwing so an empty table does not leave it open.
		if (c.getCount() == 0) {
			c.close();
			throw new AthleteNotFoundException();
		}
		// Only the first row is read; any further rows are ignored.
		c.moveToFirst();
		Athlete a = new Athlete(c);
		c.close();
		return a;
	}
	/**
	 * Database ID for primary key.
	 */
	public Integer _id;
	/**
	 * Athelete birthdate.
	 */
	public String birthDate;
	/**
	 * Athelete email.
	 */
	public String email;
	/**
	 * Athelete experience level.
	 */
	public String experienceLevel;
	/**
	 * Athelete facebook ID.
	 */
	public String facebookID;
	/**
	 * Athelete facility.
	 */
	public String facility;
	/**
	 * Athelete first name.
	 */
	public String firstName;
	/**
	 * Athelete full name.
	 */
	public String fullName;
	/**
	 * Athelete last name.
	 */
	public String lastName;
	/**
	 * Athelete gender.
	 */
	public String gender;
	/**
	 * Athelete approval status.
	 */
	public String isApproved;
	/**
	 * Athelete associated with facebook id.
	 */
	public Integer isAssociatedWithFacebook;
	/**
	 * boolean for is coach.
	 */
	public Integer isCoach;
	/**
	 * Athelete jersy number.
	 */
	public String jerseyNumber;
	/**
	 * Athelete organization id.
	 */
	public String organizationId;
	/**
	 * Athelete phone no.
	 */
	public String phone;
	/**
	 * Athelete position
	 */
	public String position;
	/**
	 * Flag for terms accepted
	 */
	public String termsAccepted;
	/**
	 * flag for use metric
	 */
	public String useMetric;
	/**
	 * Athletes ZiP
	 */
	public String zip;
	/**
	 * Athelete height.
	 */
	public Float height;
	/**
	 * Athelete weight.
	 */
	public Float weight;
	/**
	 * Dashboard Sport Id
	 */
	public Integer sportId;
	/**
	 * Dashboard sport image
	 */
	public String sportImage;
	/**
	 * Dashboard sport name
	 */
	public String sportName;
	/**
	 * Athlete Measure System
	 */
	public String measureSystem;
	/**
	 * Image name of athlete
	 */
	public String imageName;
	/**
	 * Image url
	 */
	public String imageLink;

	/**
	 * Instantiates a new athlete.
	 */
	public Athlete() {

	}

	/**
	 * Instantiates a new athlete.
	 * 
	 * @param c
	 *            the cursor
	 */
	protected Athlete(Cursor c) {
		// The cursor must already be positioned on a row. The Integer and Float fields are boxed
		// from primitive getters, so after loading they are never null, even if the column is.
		super(c);
		_id = c.getInt(c.getColumnIndex("_id"));
		birthDate = c.getString(c.getColumnIndex("birth_date"));
		email = c.getString(c.getColumnIndex("email"));
		experienceLevel = c.getString(c.getColumnIndex("experience_level"));
		facebookID = c.getString(c.getColumnIndex("facebook_id"));
		facility = c.getString(c.getColumnIndex("facility"));
		firstName = c.getString(c.getColumnIndex("first_name"));
		fullName = c.getString(c.getColumnIndex("full_name"));
		lastName = c.getString(c.getColumnIndex("last_name"));
		gender = c.getString(c.getColumnIndex("gender"));
		isApproved = c.getString(c.getColumnIndex("is_approved"));
		// The column name is is_associate_with_facebook, not the field name; it must match
		// getContentValues exactly.
		isAssociatedWithFacebook = c.getInt(c
				.getColumnIndex("is_associate_with_facebook"));
		isCoach = c.getInt(c.getColumnIndex("is_coach"));
		jerseyNumber = c.getString(c.getColumnIndex("jersey_number"));
		organizationId = c.getString(c.getColumnIndex("organization_id"));
		phone = c.getString(c.getColumnIndex("phone"));
		position = c.getString(c.getColumnIndex("position"));
		termsAccepted = c.getString(c.getColumnIndex("terms_accepted"));
		useMetric = c.getString(c.getColumnIndex("use_metric"));
		zip = c.getString(c.getColumnIndex("zip"));
		height = c.getFloat(c.getColumnIndex("height"));
		weight = c.getFloat(c.getColumnIndex("weight"));
		sportId = c.getInt(c.getColumnIndex("sport_id"));
		// These column names are camelCase, unlike the snake_case ones above, and must match the
		// schema exactly. getColumnIndex returns -1 for an unknown name, which the getter cannot
		// read.
		sportImage = c.getString(c.getColumnIndex("sportImage"));
		sportName = c.getString(c.getColumnIndex("sportName"));
		// The measureSystem field is stored in the column measureSystemField.
		measureSystem = c.getString(c.getColumnIndex("measureSystemField"));
		imageName = c.getString(c.getColumnIndex("imageName"));
		imageLink = c.getString(c.getColumnIndex("imageLink"));
	}

	/* (non-Javadoc)
	 * @see com.telvirix.android.model.base.BaseModel#getContentValues()
	 */
	@Override
	public ContentValues getContentValues() {
		ContentValues values = new ContentValues();

		// Unlike the other models here, _id is written too, so a row inserted from these values
		// keeps the same key. A null _id is put as an explicit null value.
		values.put("_id", _id);
		values.put("birth_date", birthDate);
		values.put("email", email);
		values.put("experience_level", experienceLevel);
		values.put("facebook_id", facebookID);
		values.put("facility", facility);
		values.put("first_name", firstName);
		values.put("full_name", fullName);
		values.put("last_name", lastName);
		values.put("gender", gender);
		values.put("is_approved", isApproved);
		values.put("is_associate_with_facebook", isAssociatedWithFacebook);
		values.put("is_coach", isCoach);
		values.put("jersey_number", jerseyNumber);
		values.put("organization_id", organizationId);
		values.put("phone", phone);
		values.put("position", position);
		values.put("terms_accepted", termsAccepted);
		values.put("use_metric", useMetric);
		values.put("zip", zip);
		values.put("height", height);
		values.put("weight", weight);
		values.put("sport_id", sportId);
		values.put("sportImage", sportImage);
		values.put("sportName", sportName);
		values.put("measureSystemField", measureSystem);
		values.put("sportName", sportName);
		values.put("imageName", imageName);
		values.put("imageLink", imageLink);
		return values;
	}

}
