/*
 * Runs the sign-in screen and the steps that lead from it to ProgramActivity. When the application
 * already reports a login, onCreate fills the fields with the stored credentials and goes straight
 * to loadOrganizattionConfig; when it does not and no sport has been chosen, it sends the user to
 * SelectSportActivity. A manual login chains the calls LoginRequest, refreshAthleteProfile,
 * reloadExerciseProgram and loadOrganizattionConfig, and the organization config step opens
 * ProgramActivity. Every path shares mProgressHUD, and each path dismisses it when it ends or
 * fails. Back and Up both return to SelectSportActivity.
 */
package com.telvirix.android.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.Log;
import com.telvirix.android.activities.base.BridgeActivity;
import com.telvirix.android.api.BridgeApi;
import com.telvirix.android.api.LoginRequest;
import com.telvirix.android.api.OrganizationConfigRequest;
import com.telvirix.android.api.PasswordRecoveryRequest;
import com.telvirix.android.api.model.LoginApiResponse;
import com.telvirix.android.api.model.ProgramApiResponse;
import com.telvirix.android.services.BridgeApiCallback;
import com.bridgeathletic.R;
import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.walnutlabs.android.ProgressHUD;

import java.util.Locale;

public class LoginActivity extends BridgeActivity {
    EditText emailTextBox;
    EditText passwordTextBox;
    AlertDialog resetPassDialog;
	/**
	 * Assigned by both the stored-login path and the manual login path before their requests
	 * start, because callbacks in either path may dismiss it.
	 */
	private ProgressHUD mProgressHUD;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_login);
        
        // The background drawable is looked up by name. For example, a sport named "Ice Hockey"
        // resolves to the drawable "mob_ice_hockey".
        if (BridgeApplication.getApplication().getLastSelectedSport().length() != 0) {
            String resourceName = BridgeApplication.getApplication().getLastSelectedSport();
            int resourceId = getResources().getIdentifier("mob_" + resourceName.toLowerCase(Locale.US).replace(" ", "_"), "drawable", getPackageName());
            	
        	ImageView imageView = (ImageView) findViewById(R.id.image_bg);
        	imageView.setImageResource(resourceId);
        }
        
        emailTextBox = (EditText)findViewById(R.id.emailTextBox);
        passwordTextBox = (EditText)findViewById(R.id.passwordTextBox);
        
        // Stored-login path. The HUD cannot be cancelled, and the organization config step later
        // opens ProgramActivity without the user pressing anything.
        if (BridgeApplication.getApplication().isLoggedIn()) {
        	mProgressHUD = ProgressHUD.show(this, "Loading...", true, true, new OnCancelListener(){
				@Override
				public void onCancel(DialogInterface arg0) {
					mProgressHUD.dismiss();
				}
			});
			mProgressHUD.setCancelable(false);
			mProgressHUD.setCanceledOnTouchOutside(false);
			
        	emailTextBox.setText(BridgeApplication.getApplication().getUserName());
            passwordTextBox.setText(BridgeApplication.getApplication().getUserPassWord());
            loadOrganizattionConfig();
        }
        else {
        	// With no login and no sport chosen, the sport picker must come first. The finish call
        	// keeps this screen out of the back stack.
        	if (BridgeApplication.getApplication().getLastSelectedSport().length() == 0) {
        		Intent intent = new Intent(this, SelectSportActivity.class);
				startActivity(intent);
				finish();
        	}
        }
    }

    public void onViewClick(View view) {
		// Clicks are ignored while logged in, because the stored-login path is already moving on
		// to ProgramActivity.
		if (BridgeApplication.getApplication().isLoggedIn()) 
			return;

		switch (view.getId()) {
		case R.id.logInButton:
			login();
			break;
		case R.id.forgotPasswordButton:
			showResetPass();
			break;
		case R.id.registerButton:
		    Intent i = new Intent(LoginActivity.this, RegisterActivity.class);
		    startActivity(i);
			break;
		}
    }

    public void showResetPass() {
    	// The dialog is built once and then reused, so the email field keeps its earlier text on
    	// later shows.
    	if (null == resetPassDialog) {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
    		
	    	LayoutInflater inflater = getLayoutInflater();
	        View v = inflater.inflate(R.layout.dialog_reset_password, null);
	        final EditText email = (EditText) v.findViewById(R.id.edt_email);
	        
	        builder.setView(v)
	        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   dialog.dismiss();
	            	   resetPass(email.getText().toString());
	               }
	           })
	           .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
	               public void onClick(DialogInterface dialog, int id) {
	            	   dialog.dismiss();
	               }
	           });
	        resetPassDialog = builder.create();
	        
	        // The keyboard action submits the email the same way OK does. Returning true consumes
	        // the event.
	        email.setOnEditorActionListener(new OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					resetPassDialog.dismiss();
					resetPass(v.getText().toString());
					return true;
				}
			});
    	}
        resetPassDialog.show();
    }
    
    public void resetPass(String email) {
		// A success response with a non-error status shows nothing. Only transport failures and
		// error statuses reach the user.
		class ResetPassRequestListener implements RequestListener<ProgramApiResponse> {
			@Override
			public void onRequestFailure(SpiceException exception) {
				Toast.makeText(LoginActivity.this, "Error Recovering Password", Toast.LENGTH_LONG).show();
			}
			@Override
			public void onRequestSuccess(ProgramApiResponse response) {
				if (response.status.equals(BridgeApi.STATUS_ERROR))
					Toast.makeText(LoginActivity.this, response.message, Toast.LENGTH_LONG).show();
			}
		}
		// The recovery request runs with no cache key, so its result is not served from cache.
		spiceManager.execute(new PasswordRecoveryRequest(email), null, -1, new ResetPassRequestListener());
    }

    public void loadOrganizattionConfig() {
		class OrganizationConfigRequestListener implements RequestListener<String> {
			@Override
			public void onRequestFailure(SpiceException exception) {
				// A failure takes the success path with null. No config is stored, but the user
				// still goes on to ProgramActivity.
				onRequestSuccess(null);
			}
			
			@Override
			public void onRequestSuccess(String response) {
				if (response != null){
					BridgeApplication.getApplication().setOrganizationConfigResponse(response);
				}

	            //proceed to program 
	            Intent i = new Intent(LoginActivity.this, ProgramActivity.class);
	            startActivity(i);
	            // This dismisses whichever HUD the calling path showed, either the stored-login
	            // one or the manual login one.
	            mProgressHUD.dismiss();
	            finish();
			}
		}
		spiceManager.execute(new OrganizationConfigRequest(), null, -1, new OrganizationConfigRequestListener());
    }
    
    public void login() {
		// The HUD is shown before the request starts and made non-cancellable, so the user cannot
		// interrupt the chain that follows.
		mProgressHUD = ProgressHUD.show(this, "Logging in...", true, true, new OnCancelListener(){
			@Override
			public void onCancel(DialogInterface arg0) {
				mProgressHUD.dismiss();
			}
		});
		mProgressHUD.setCancelable(false);
		mProgressHUD.setCanceledOnTouchOutside(false);
		
        class LoginRequestListener implements RequestListener<LoginApiResponse> {
			@Override
			public void onRequestFailure(SpiceException e) {
	        	// When there is no network, all pending requests are cancelled, not just this one.
	        	if (e instanceof NoNetworkException) {
					Toast.makeText(getApplicationContext(), "Network connection is unavailable", Toast.LENGTH_LONG).show();
					spiceManager.cancelAllRequests();
				}
				else {
					Toast.makeText(getApplicationContext(), "Login Failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
	        	mProgressHUD.dismiss();
			}

			@Override
			public void onRequestSuccess(LoginApiResponse response) {
				// The server can answer with an error status inside a successful response, for
				// example for bad credentials. Its message is shown and the user stays on this
				// screen.
				if (response.status.equals(BridgeApi.STATUS_ERROR)) {
					Toast.makeText(LoginActivity.this, response.message, Toast.LENGTH_LONG).show();
					mProgressHUD.dismiss();
				}
				else {
					mProgressHUD.setMessage("Successfully Logged In");
					// The token and the current field contents are saved. On a later launch,
					// onCreate uses these to take the stored-login path.
					BridgeApplication.getApplication().loggedIn(response.token, emailTextBox.getText().toString(), passwordTextBox.getText().toString());
	                
					try {
						Log.i(this, "Attempting to load over API Service");
						mProgressHUD.setMessage("Loading Your Program . . .");
						// The steps run one after another: profile refresh, then program reload,
						// then organization config. Any failure along the way only dismisses the
						// HUD and leaves the user here.
						BridgeApplication.getApplication().getApiService().refreshAthleteProfile(new BridgeApiCallback(){
							@Override
							public void onSuccess() {
								try {
									BridgeApplication.getApplication().getApiService().reloadExerciseProgram(new BridgeApiCallback(){
										@Override
										public void onSuccess() {
											loadOrganizattionConfig();
										}

										@Override
										public void onProgress(float percentage) {
										}

										@Override
										public void onFailure() {
											mProgressHUD.dismiss();
										}
									});
								} catch (Exception e) {
									e.printStackTrace();
									mProgressHUD.dismiss();
								}
							}

							@Override
							public void onProgress(float percentage) {
							}

							@Override
							public void onFailure() {
								mProgressHUD.dismiss();
							}
						});
						// The two assessment form loads start as soon as the profile refresh has
						// been requested, without waiting for it. They are not part of the chain
						// that leads to ProgramActivity.
						BridgeApplication.getApplication().getApiService().loadAssessmentForm();
						BridgeApplication.getApplication().getApiService().loadSelfAssessmentForm();
					} catch (Exception e) {
						Log.e(this, e);
						mProgressHUD.dismiss();
					}
				}
			}
		}
    	// The credentials come from the text fields when login runs, and the same values are saved
    	// on success.
    	spiceManager.execute(new LoginRequest(emailTextBox.getText().toString(), passwordTextBox.getText().toString()), null, -1, new LoginRequestListener());
    }
    
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		boolean fReturn = true;

		// Up does not go back through the stack. It opens the sport picker and closes this screen.
		if (id == android.R.id.home) {
			Intent intent = new Intent(this, SelectSportActivity.class);
			startActivity(intent);
			finish();
		}
		else
			fReturn = super.onOptionsItemSelected(item);
		return fReturn;
	}
    
    @Override
    public void onBackPressed() {
    	// The sport picker is started first. The default back handling then closes this activity.
    	Intent intent = new Intent(this, SelectSportActivity.class);
		startActivity(intent);
		
    	super.onBackPressed();
    }

}
