/*
 * Shows and edits the signed-in athlete's profile: name, sport, gender, height, weight, unit
 * system, weight display setting and profile photo, plus a logout button. All edits change the one
 * Athlete object held by the application. updateAtheletic then writes that object back to the
 * application, replaces the row in the athlete content provider and sends it to the server. Height
 * and weight are stored in metric units and converted only for display and input. A photo from the
 * camera or gallery is decoded, downscaled and rotated, then saved to a fixed cache file and
 * uploaded as a separate request.
 */
package com.telvirix.android.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.activities.base.BridgeActivity;
import com.telvirix.android.api.AthleteImageRequest;
import com.telvirix.android.api.AthleteUpdateRequest;
import com.telvirix.android.api.model.AthleteApiResponse;
import com.telvirix.android.controller.FileCacheUtils;
import com.telvirix.android.controller.ImageLoader;
import com.telvirix.android.model.Athlete;
import com.telvirix.android.provider.AthleteProvider;
import com.telvirix.android.ui.BridgeOnClickListener;
import com.telvirix.android.ui.ValueEntryDialog;
import com.telvirix.android.util.Utils;
import com.bridgeathletic.R;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

public class ProfileActivity extends BridgeActivity {
	private TextView profileUsernameText;
	private Button profileLogOutButton;
	private Spinner spinnerDisplayWeight, spinnerGender;
	private TextView profileSportText, profileHeightText, profileSubHeightText, profileWeightText;

    private RadioGroup measurementRadioGroup;

    private String[] arrayGender, arrayDisplay;
    private Athlete athlete;
    /**
     * Spinner positions for gender: position 0 means male, and every other position is treated as
     * female by the listener below.
     */
    private static final int GENDER_MALE_POSITION = 0;
    private static final int GENDER_FEMALE_POSITION = 1;
	private ImageView profileUserIcon;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a camera capture from a gallery pick.
	 */
	public final static int TAKE_PICTURE = 999;
	public final static int TAKE_GALLERY = 888;
	/**
	 * Target file handed to the camera app; it must outlive the activity, so it is saved in
	 * onSaveInstanceState and restored in onCreate.
	 */
	private Uri fileUri;
	/**
	 * Name of the local copy of the profile photo in the app cache dir: written by
	 * saveBitmapToFile, preferred over the network image in onCreate, and deleted on logout.
	 */
	public final static String USER_IMAGE_FILE_NAME = "bridgeathleticprofile.jpg";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		if (savedInstanceState != null)
			fileUri = savedInstanceState.getParcelable("fileUri");
		profileUsernameText = (TextView) findViewById(R.id.profileUsernameText);
		profileLogOutButton = (Button) findViewById(R.id.profileLogOutButton);
		spinnerDisplayWeight = (Spinner) findViewById(R.id.spinner_displayWeight);

		profileUserIcon = (ImageView) findViewById(R.id.profileUserIcon);

		profileSportText = (TextView) findViewById(R.id.profileSport);

		spinnerGender = (Spinner) findViewById(R.id.spinner_profile_gender);
		
		profileHeightText = (TextView) findViewById(R.id.profileHeight);
		profileSubHeightText = (TextView) findViewById(R.id.profile_subHeight);
		profileWeightText = (TextView) findViewById(R.id.profileWeight);
		
		measurementRadioGroup = (RadioGroup) findViewById(R.id.radio_measurement_type);
		
		// The application's shared Athlete instance, so edits made here change the object the rest
		// of the app reads; later code dereferences it without a null check.
		athlete = BridgeApplication.getApplication().getAthlete();
		profileLogOutButton
				.setOnClickListener(new BridgeOnClickListener(
						profileLogOutButton.getTag().toString()) {
					@Override
					public void onBridgeClick(View v) {
						// Logout removes both cached copies of the photo, the local upload copy
						// and the image cache entry for imageLink, so the next user does not see
						// this athlete's picture.
						File f = new File(getCacheDir(), USER_IMAGE_FILE_NAME);
						if (f.exists())
							f.delete();
						
						if (athlete != null) {
							File file = FileCacheUtils.getCacheFileByUrl(FileCacheUtils.IMAGE_CACHE, athlete.imageLink);
							if (file.exists()) file.delete();
						}
						
						BridgeApplication.getApplication().loggedOut();
						Intent i = new Intent(ProfileActivity.this,
								LoginActivity.class);
						// CLEAR_TASK with NEW_TASK empties the back stack, so Back from the login
						// screen cannot return to this profile.
						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
								| Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(i);
						finish();
					}
				});

		// Stored index of the weight display choice; it is used directly as the spinner position,
		// so it must fall within the display_weight array.
		int kind = BridgeApplication.getApplication().getSettingDisplayWeight();
		arrayDisplay = getResources().getStringArray(R.array.display_weight);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.item_spinner, arrayDisplay);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDisplayWeight.setAdapter(adapter);
		spinnerDisplayWeight.setSelection(kind);
		spinnerDisplayWeight
				.setOnItemSelectedListener(new OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Persists the chosen position as the new setting; nothing on this screen
						// reads it again.
						BridgeApplication.getApplication()
								.storeSettingDisplayWeight(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		
		arrayGender = getResources().getStringArray(R.array.gender);
		ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this,
				R.layout.item_spinner, arrayGender);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerGender.setAdapter(adapter1);
		spinnerGender.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Only a real change of gender triggers updateAtheletic, so re-reporting the
				// current selection does not resend the athlete.
				if (position == GENDER_MALE_POSITION) {
					if (!athlete.gender.equalsIgnoreCase("male")) {
						athlete.gender = "male";
						updateAtheletic();
					}
				} else {
					if (!athlete.gender.equalsIgnoreCase("female")) {
						athlete.gender = "female";
						updateAtheletic();
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		if (athlete != null) {
			profileUsernameText.setText(athlete.fullName);
			profileSportText.setText(athlete.sportName);
			
			//Gender
			if (athlete.gender.equalsIgnoreCase("male")) {
				spinnerGender.setSelection(GENDER_MALE_POSITION);
			} else {
				spinnerGender.setSelection(GENDER_FEMALE_POSITION);
			}

            setWeightHeight();

            profileHeightText.setOnClickListener(heightOnClick);
            profileSubHeightText.setOnClickListener(heightOnClick);
            profileWeightText.setOnClickListener(weightOnClick);
            // The radio button is checked here, before its listener is attached further down, so
            // setting the initial state does not trigger an update or upload.
            if (athlete.measureSystem.equals("metric")) {
                measurementRadioGroup.check(R.id.radio_metric);
            } else {
                measurementRadioGroup.check(R.id.radio_british);
            }
			
			// The locally saved photo wins over the server image, so a fresh upload shows at once
			// even before imageLink points to it.
			File f = new File(getCacheDir(), USER_IMAGE_FILE_NAME);
			if (f.exists()) {
				profileUserIcon.setImageURI(Uri.fromFile(f));
			} else {
                ImageLoader.getInstance(this).loadImage(athlete.imageLink, profileUserIcon, -1, -1, 0);
			}
		}

		profileUserIcon.setOnClickListener(imageOnclick);
        getActionBar().setDisplayShowHomeEnabled(true);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Changing units only changes how values are shown and entered; weight and height stay in
        // kg and cm, but the new measureSystem is still saved and uploaded.
        measurementRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_metric:
                        athlete.measureSystem = "metric";
                        break;

                    case R.id.radio_british:
                        athlete.measureSystem = "british";
                        break;
                }
                setWeightHeight();
                updateAtheletic();
            }
        });


	}

    /**
     * Renders the stored metric values in the athlete's unit system. Example: 70 kg and 180 cm
     * give "154 lbs" (70 × 2.20462 = 154.3), and 180 / 2.54 = 70.87 rounds to 71 inches, shown as
     * "5 ft" and "11 in".
     */
    private void setWeightHeight() {
        if (athlete.measureSystem.equalsIgnoreCase("metric")) {
            profileWeightText.setText(Math.round(athlete.weight) + " kg");
            profileHeightText.setText(Math.round(athlete.height) + " cm");
            //Hide inches
            profileSubHeightText.setVisibility(View.INVISIBLE);
        } else {
            profileWeightText.setText(Math.round(athlete.weight * 2.20462) + " lbs");
            long tmpHeightRound = Math.round(athlete.height / 2.54);
            profileHeightText.setText((tmpHeightRound / 12)+ " ft");
            profileSubHeightText.setText((tmpHeightRound % 12)+ " in");
            profileSubHeightText.setVisibility(View.VISIBLE);
        }
    }

	/**
	 * State for one open weight dialog, kept in fields so that done() and the keyboard action can
	 * reach the same dialog and input.
	 */
	private OnClickListener weightOnClick = new OnClickListener() {
		AlertDialog dialog;
		EditText valueText;
		String weight;
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_HOLO_DARK);
            builder.setTitle("Enter Weight");
			ValueEntryDialog tmp_dialog = new ValueEntryDialog(ProfileActivity.this);
            // Prefills the input with the digits of the shown value, e.g. "154 lbs" becomes "154";
            // every non-digit is removed, including any decimal point.
            String number = profileWeightText.getText().toString().replaceAll("\\D+","");
			tmp_dialog.setText(number);
			builder.setView(tmp_dialog);
			valueText = tmp_dialog.valueText;		

			builder.setPositiveButton("Done",
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						done(dialog);
					}
				});

			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			// The keyboard's action key acts like the Done button; returning true consumes the
			// event.
			valueText.setOnEditorActionListener(new OnEditorActionListener() {				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					done(dialog);
					return true;
				}
			});			
			dialog.show();				
            // The short delay lets the dialog finish showing before the text is selected and the
            // soft keyboard is asked for; asking earlier may not open it.
            valueText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    valueText.setSelectAllOnFocus(true);
                    valueText.setSelected(true);
                    valueText.setSelection(0, valueText.getText().length());

                    InputMethodManager keyboard = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(valueText,0);
                }
            }, 50);
		}

		// Blank input is ignored. Otherwise the value is stored in kg: in British units 154 lbs
		// becomes 154 / 2.20462 ≈ 69.85 kg. Input that does not parse as a float throws out of
		// this method.
		private void done(DialogInterface dialog) {
			dialog.dismiss();
			weight = valueText.getText().toString().trim();
			if(weight.length()>0){
				if (athlete.measureSystem.equalsIgnoreCase("metric")) {
					athlete.weight = Float.parseFloat(weight);
					
				} else {
					// Entered in pounds. Save weight as metric...
					athlete.weight = (float) (Float.parseFloat(weight) / 2.20462);
					
				}
				
				setWeightHeight();
				updateAtheletic();
			}
		}
	};

	/**
	 * Shared by the feet/cm field and the inches field; view records which one was tapped, because
	 * done() needs that to know which part the input replaces.
	 */
	private OnClickListener heightOnClick = new OnClickListener() {
		AlertDialog dialog;
		EditText valueText;
		String height;
		View view;

		@Override
		public void onClick(View v) {
            view = v;
			AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_HOLO_DARK);
            builder.setTitle("Enter Height");
			ValueEntryDialog tmp_dialog = new ValueEntryDialog(ProfileActivity.this);

            String number;
            // The dialog is prefilled with the digits of the tapped field: the cm or feet value
            // from the main field, or the inches value.
            if (view.getId() == R.id.profileHeight) {
                number = profileHeightText.getText().toString().replaceAll("\\D+","");
            } else {
                number = profileSubHeightText.getText().toString().replaceAll("\\D+","");
            }
			tmp_dialog.setText(number);
			builder.setView(tmp_dialog);
			valueText = tmp_dialog.valueText;
			builder.setPositiveButton("Done",
					new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						done(dialog);
					}
				});

			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			valueText.setOnEditorActionListener(new OnEditorActionListener() {				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					done(dialog);
					return true;
				}
			});			
			dialog.show();				
            valueText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    valueText.setSelectAllOnFocus(true);
                    valueText.setSelected(true);
                    valueText.setSelection(0, valueText.getText().length());

                    InputMethodManager keyboard = (InputMethodManager)
                            getSystemService(Context.INPUT_METHOD_SERVICE);
                    keyboard.showSoftInput(valueText,0);
                }
            }, 50);
		}

		// In metric the input is taken as cm. In British units the other part is read back from
		// its field and only the tapped part is replaced. Example: shown 5 ft 11 in, the inches
		// field is tapped and 8 entered, giving 5 × 12 + 8 = 68 inches, and 68 × 2.54 = 172.72 cm.
		private void done(DialogInterface dialog) {
			dialog.dismiss();
			height = valueText.getText().toString().trim();
			if(height.length()>0){
				if (athlete.measureSystem.equalsIgnoreCase("metric")) {
					athlete.height = Float.parseFloat(height);
				} else {
                    int feet, inches;
                    // Both displayed parts are parsed first, so the part that was not tapped keeps
                    // its current value; integer parsing means decimal input throws here.
                    feet = Integer.parseInt(profileHeightText.getText().toString().replaceAll("\\D+",""));
                    inches = Integer.parseInt(profileSubHeightText.getText().toString().replaceAll("\\D+",""));

                    if (view.getId() == R.id.profileHeight) {
                        feet = Integer.parseInt(height);
                    } else {
                        inches = Integer.parseInt(height);
                    }
                    int totalInches = (feet * 12) + inches;
                    athlete.height = (float) (totalInches * 2.54);
				}
				
				setWeightHeight();
				updateAtheletic();
			}
		}
	};

	/**
	 * Publishes the edited athlete in three places: the application object, the content provider
	 * (by deleting every row and inserting this one, so only this athlete remains) and the server,
	 * through an async request.
	 */
	private void updateAtheletic() {
		BridgeApplication.getApplication().setAthlete(athlete);
		getContentResolver().delete(AthleteProvider.ATHLETE_CONTENT_URI, null, null);
		getContentResolver().insert(AthleteProvider.ATHLETE_CONTENT_URI, athlete.getContentValues());
		
		updateAthleteAsync();
	}

	private OnClickListener imageOnclick = new OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialog.Builder builder = new AlertDialog.Builder(ProfileActivity.this, AlertDialog.THEME_HOLO_DARK);
			
			builder.setTitle(R.string.image_choice)
				       .setItems(R.array.image_choice_option,
				               new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int which) {
				        	   dialog.dismiss();
				        	   // Item 0 opens the camera, and every other item opens the image
				        	   // picker.
				        	   if (which == 0) {
				        		   Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					        	   	   // The camera writes the full image to this file; fileUri is
					        	   	   // kept in a field and the saved state because onActivityResult
					        	   	   // reads it later, possibly in a recreated activity.
					        	   	   fileUri = Uri.fromFile(getOutputMediaFile());
					        	   	   intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
					        		   startActivityForResult(intent, TAKE_PICTURE);
				        	   } else {
				        		   // The picker is wrapped in a chooser so the user can choose
				        		   // which gallery app answers.
				        		   Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);						 				 
				        		   startActivityForResult(Intent.createChooser(galleryIntent, "Select Picture"), TAKE_GALLERY);
				        	   }
				           }
				    });
			
			Dialog dialog = builder.create();
			dialog.show();
		}
	}; 

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the camera target across activity recreation; without it fileUri would be null
		// when the camera result comes back.
		outState.putParcelable("fileUri", fileUri);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picks are ignored; only RESULT_OK results are decoded and uploaded.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				// getThumbnail may return null, in which case the icon is cleared and saveBitmapToFile
				// returns null, so no upload is made.
				Bitmap bitmap = getThumbnail(fileUri);
				profileUserIcon.setImageBitmap(bitmap);
				uploadImageAthlete(saveBitmapToFile(bitmap));
				break;
			case TAKE_GALLERY:
				// The picked content URI is resolved to a file path where possible, because
				// getThumbnail decodes from uri.getPath(). A null result makes getThumbnail fail
				// inside its try, so it returns null and no upload follows.
				Uri uri = getImageUri(data);				
				Bitmap bm = getThumbnail(uri);
				profileUserIcon.setImageBitmap(bm);
				uploadImageAthlete(saveBitmapToFile(bm));				 
				break;
			}
		}
	}
	
	/**
	 * Decodes the file behind the URI's path at a reduced size and applies its EXIF rotation. Any
	 * exception is printed and yields null.
	 */
	public Bitmap getThumbnail(Uri uri) {
	    try {
	        final int THUMBNAIL_SIZE = 300;

	        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
	        onlyBoundsOptions.inJustDecodeBounds = true;
	        onlyBoundsOptions.inDither = true;//optional
	        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;//optional
	        // A bounds-only decode reads the dimensions without allocating pixels; -1 means the
	        // file could not be decoded.
	        BitmapFactory.decodeFile(uri.getPath(), onlyBoundsOptions);
	        if ((onlyBoundsOptions.outWidth == -1) || (onlyBoundsOptions.outHeight == -1)) {
	            return null;
	        }

	        int originalSize = (onlyBoundsOptions.outHeight > onlyBoundsOptions.outWidth) ? onlyBoundsOptions.outHeight : onlyBoundsOptions.outWidth;

	        // Integer division, so the ratio is floored before sampling. Example: a 4000 px
	        // longest side gives 4000 / 300 = 13, sample size 8, and a 500 px result. The longest
	        // side can end up anywhere from 300 to just under 600 px.
	        double ratio = (originalSize > THUMBNAIL_SIZE) ? (originalSize / THUMBNAIL_SIZE) : 1.0;

	        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
	        bitmapOptions.inSampleSize = getPowerOfTwoForSampleRatio(ratio);
	        bitmapOptions.inDither = true;//optional
	        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
	        Bitmap resultBitmap = BitmapFactory.decodeFile(uri.getPath(), bitmapOptions);		        
	        // Rotate image if needed
	        int orientation = Utils.getExifOrientation(uri.getPath());
            if (orientation > 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(orientation);
                resultBitmap = Bitmap.createBitmap(resultBitmap , 0, 0, resultBitmap .getWidth(), resultBitmap .getHeight(), matrix, true);
            }
	        		      
	        return resultBitmap;
	        
	    } catch (Exception e) {
	        e.printStackTrace();
	    }

	    return null;
	}

	/**
	 * Returns the largest power of two not above the floored ratio: 13 gives 8 and 3 gives 2. A
	 * ratio below 1 floors to 0 and gives 1, meaning no subsampling.
	 */
	private int getPowerOfTwoForSampleRatio(double ratio){
	    int k = Integer.highestOneBit((int)Math.floor(ratio));
	    if(k==0) return 1;
	    else return k;
	}
	
	/** Create a File for saving an image */
	public  File getOutputMediaFile(){
		// The name is the current time in milliseconds, so each capture gets its own file.
		String  sCurrentTime = String.valueOf(new Date().getTime());
		String filename = sCurrentTime + ".jpeg";			
		
		// The photo goes to a folder under the shared public Pictures directory, which is created
		// first when missing.
		File diskCacheDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "BridgeAthletic/Photo");
	    // Create the storage directory if it does not exist
	    if (! diskCacheDir.exists()) {
	        diskCacheDir.mkdirs();
	    }	    
	   
	    File photoFile = new File(diskCacheDir, filename);
	    if (photoFile.exists()) photoFile.delete();
	    
	    return photoFile;
	}
	
	/**
	 * Maps a picked image URI to something getThumbnail can decode. It returns the DATA file path
	 * parsed as a Uri when the provider has one, the original URI when the row has a path column
	 * with a null value or only a display name, and null when there is no row, no cursor or
	 * neither column.
	 */
	public Uri getImageUri(Intent data) {

        Uri resultUri = null;
        Uri selectedImage = data.getData();
        String[] filePathColumn = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn,
                null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // The original URI is the default once a row exists, and is replaced below only by
                // a non-null file path.
                resultUri = selectedImage;
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                if (columnIndex != -1) {
                    String filePath = cursor.getString(columnIndex);
                    if (filePath != null) {
                        resultUri = Uri.parse(filePath);
                    }
                } else if (cursor.getColumnIndex(filePathColumn[1]) == -1) {
                    // Neither column exists, so the URI is not treated as a usable image.
                    resultUri = null;
                }
            }
            cursor.close();
        }

        return resultUri;
    }

    /**
     * A null file means decoding or saving failed, so nothing is sent. The result is only logged.
     */
    public void uploadImageAthlete(File file) {
    	if (file != null) {
    		class AthleteRequestListener implements RequestListener<String> {
    			@Override
    			public void onRequestFailure(SpiceException e) {
    				e.printStackTrace();
    			}

    			@Override
    			public void onRequestSuccess(String response) {
    				Log.i("uploadImageAthlete", response);
    			}
    		}
    		AthleteImageRequest request = new AthleteImageRequest(file);
    		// A null cache key with -1 duration runs the request without caching its result in the
    		// spice manager.
    		spiceManager.execute(request, null, -1L, new AthleteRequestListener());
    	}
    }

    /**
     * Sends the whole current athlete to the server. Failures are only printed, so local changes
     * stay even when the server rejects them.
     */
    public void updateAthleteAsync() {
        class AthleteRequestListener implements RequestListener<AthleteApiResponse> {
            @Override
            public void onRequestFailure(SpiceException e) {
                e.printStackTrace();
            }

            @Override
            public void onRequestSuccess(AthleteApiResponse response) {
                Log.i("updateAthlete", response.status);
            }
        }
        // The request is built from the shared athlete at call time, so it carries every edit made
        // so far.
        AthleteUpdateRequest request = new AthleteUpdateRequest(athlete);
        spiceManager.execute(request, null, -1L, new AthleteRequestListener());
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to the fixed cache file, replacing the previous
     * photo. A null bitmap or any error returns null, which uploadImageAthlete treats as nothing
     * to upload.
     */
    private File saveBitmapToFile(Bitmap bitmap) {
    	if (bitmap == null) {
    		return null;
    	}
    	File photoFile = null;    	
    	FileOutputStream fos = null;
    	try {
    	    photoFile = new File(getCacheDir(), USER_IMAGE_FILE_NAME);
    	    photoFile.createNewFile();
    	    // The bitmap is compressed fully into memory first, so the file stream only has to do
    	    // one write.
    	    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100 /*ignored for PNG*/, bos);
    	    byte[] bitmapdata = bos.toByteArray();
    	    fos = new FileOutputStream(photoFile);
    	    fos.write(bitmapdata);
    	} catch (Exception ex) {
    	    ex.printStackTrace();
    	    photoFile = null;
    	} finally {
    		if (fos != null) {
    	    	try {
    				fos.close();
    			} catch (IOException e) {
    				e.printStackTrace();
    			}
    	    }
    	}   	
    	
    	return photoFile;

	}
	
}
