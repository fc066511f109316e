/*
 * Holds the app's process-wide state and wires it up at startup. onCreate starts the TestFlight,
 * Crashlytics and New Relic SDKs, creates the media directory, publishes the static instance,
 * asynchronously binds BridgeApiService, reloads the login token, and restores the athlete if a
 * user is logged in. Login data, settings and three JSON documents live in the default
 * SharedPreferences. The form and config getters parse their stored JSON lazily into memory, and
 * their setters write new JSON and drop the cached object so the next get parses again. Builds not
 * signed with the debug certificate also get a crash handler that shows a toast before delegating.
 */
package com.telvirix.android;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.telvirix.android.api.model.AssessmentFormResponse;
import com.telvirix.android.api.model.OrganizationConfigResponse;
import com.telvirix.android.exceptions.AthleteNotFoundException;
import com.telvirix.android.model.Athlete;
import com.telvirix.android.services.BridgeApiService;
import com.crashlytics.android.Crashlytics;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.newrelic.agent.android.NewRelic;
import com.testflightapp.lib.TestFlight;

import intercom.intercomsdk.Intercom;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.security.auth.x500.X500Principal;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BridgeApplication extends Application {

    private Intercom intercom;
    private boolean apiServiceIsBound = false;
    private BridgeApiService boundApiService;
    /**
     * Assigned in onCreate after the SDKs start and the media folder is created; null until then,
     * and Log's analytics calls dereference it through getApplication().
     */
    private static BridgeApplication application;
    /**
     * The empty string means logged out. loadToken, loggedIn and loggedOut keep this in step with
     * LOGGED_IN_USER_TOKEN in preferences.
     */
    private String token = "";
    private String lastSelectedSport;
    /**
     * The version code recorded at the previous launch, or 0 when none was stored; loadToken
     * compares it with the installed version.
     */
    private int appVersionCode = 0;
    private Athlete athlete;
    /**
     * In-memory parse caches for the stored JSON; null means not parsed yet, last parse failed, or
     * invalidated by the matching setter.
     */
    private AssessmentFormResponse selfAssessmentFormResponse;
    private AssessmentFormResponse performanceLogFormResponse;
    private OrganizationConfigResponse organizationConfigResponse;

    public Long timeSaving;

    /**
     * Keys in the default SharedPreferences; renaming one makes values stored under the old key
     * unreachable.
     */
    private static final String APP_VERSION_CODE = "BridgeApplication_APP_VERSION_CODE";
    private static final String LOGGED_IN_USER_TOKEN = "LOGGED_IN_USER_TOKEN";
    private static final String LOGGED_IN_USER_NAME = "LOGGED_IN_USER_NAME";
    private static final String LOGGED_IN_USER_PASSWORD = "LOGGED_IN_USER_PASSWORD";
    private static final String LAST_SELECTED_SPORT = "LAST_SELECTED_SPORT";
    private static final String SETTING_DISPLAY_WEIGHT = "SETTING_DISPLAY_WEIGHT";
    private static final String PERFORMANCE_LOG_COMPLETE_DATE = "PERFORMANCE_LOG_COMPLETE_DATE";
    private static final String PERFORMANCE_LOG_COMPLETE_DATE_STATUS = "PERFORMANCE_LOG_COMPLETE_DATE_STATUS";
    private static final String SELF_ASSESSMENT_FORM = "SELF_ASSESSMENT_FORM";
    private static final String ASSESSMENT_FORM = "ASSESSMENT_FORM";
    private static final String ORGANIZATION_CONFIG = "ORGANIZATION_CONFIG";


    public static final String RELOGIN_SUCCESS_NOTIFY_INTENT_MESSAGE = "BridgeApplication_RELOGIN_SUCCESS_NOTIFY_INTENT_MESSAGE";

    protected static final String TAG = "BridgeApplication";

    public Intercom getIntercom() {
        return intercom;
    }

    public Athlete getAthlete() {
        return athlete;
    }

    public void setAthlete(Athlete athlete) {
        this.athlete = athlete;
    }

    public AssessmentFormResponse getSelfAssessmentFormResponse() {
        // Parses only while the cache is null. When nothing is stored or the JSON cannot be
        // mapped, the exception is printed, null is returned, and the next call tries again.
        if ( selfAssessmentFormResponse == null ) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            String json = settings.getString(SELF_ASSESSMENT_FORM,"");
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                selfAssessmentFormResponse = objectMapper.readValue(json,AssessmentFormResponse.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return selfAssessmentFormResponse;
    }

    /**
     * Stores the raw JSON without validating it; clearing the cache makes the next getter call
     * parse the new text, so a bad document only shows up there as a null result.
     */
    public void setSelfAssessmentFormResponse(String json) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        settings.edit().putString(SELF_ASSESSMENT_FORM, json).commit();
        selfAssessmentFormResponse = null;
    }

    public AssessmentFormResponse getPerformanceLogFormResponse() {
        if ( performanceLogFormResponse == null ) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            String json = settings.getString(ASSESSMENT_FORM,"");
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                performanceLogFormResponse = objectMapper.readValue(json,AssessmentFormResponse.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return performanceLogFormResponse;
    }

    public void setPerformanceLogFormResponse(String json) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        settings.edit().putString(ASSESSMENT_FORM, json).commit();
        performanceLogFormResponse = null;
    }
    
    /**
     * Unlike the two form getters this never returns null: a failed or empty parse yields a
     * default-constructed response. That fallback is cached, so preferences are not re-read until
     * setOrganizationConfigResponse clears it.
     */
    public OrganizationConfigResponse getOrganizationConfigResponse() {
        if ( organizationConfigResponse == null ) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            String json = settings.getString(ORGANIZATION_CONFIG,"");
            ObjectMapper objectMapper = new ObjectMapper();
            try {
                organizationConfigResponse = objectMapper.readValue(json,OrganizationConfigResponse.class);
            } catch (JsonParseException e) {
                e.printStackTrace();
            } catch (JsonMappingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if ( organizationConfigResponse == null )
            organizationConfigResponse = new OrganizationConfigResponse();
        return organizationConfigResponse;
    }

    public void setOrganizationConfigResponse(String json) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        settings.edit().putString(ORGANIZATION_CONFIG, json).commit();
        organizationConfigResponse = null;
    }
    
    /**
     * Binding is asynchronous, so until onServiceConnected runs (and after a disconnect) this
     * throws a bare Exception rather than returning null.
     */
    public BridgeApiService getApiService() throws Exception {
        if ( boundApiService == null )
	        throw new Exception();
	    return boundApiService;
    }

    public void bindApiService() {
        // BIND_AUTO_CREATE creates the service if it is not running; the result arrives later
        // through mConnection, not from this call.
        bindService(new Intent(getBaseContext(), BridgeApiService.class), mConnection, Context.BIND_AUTO_CREATE );
    }

    void unbindApiService() {
        // Guarded by the flag so unbinding happens only after a successful connection.
        if ( apiServiceIsBound ) {
            unbindService(mConnection);
            apiServiceIsBound = false;
        }
    }

    public static BridgeApplication getApplication() {
        return application;
    }

    /**
     * Keeps boundApiService and apiServiceIsBound in step; the cast to LocalBinder relies on
     * BridgeApiService running in this process and returning that binder.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			// This is called when the connection with the service has been
			// established, giving us the service object we can use to
			// interact with the service.
			boundApiService = ((BridgeApiService.LocalBinder)service).getService();
            apiServiceIsBound = true;
            // Passing this keys the logger on the anonymous connection class, and Log.api also
            // sends an analytics event.
            Log.api( this, "Service", "ApiService Connected", null );
        }

		 @Override
		 public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
			// unexpectedly disconnected.
            boundApiService = null;
            apiServiceIsBound = false;
            Log.api( this, "Service", "ApiService Disconnected", null );
        }
	};
    /**
     * Subject name of the standard Android debug signing certificate, compared against by
     * isDebuggable.
     */
    private static final X500Principal DEBUG_DN = new X500Principal("CN=Android Debug,O=Android,C=US");

    @Override
    public void onCreate() {
        super.onCreate();

        TestFlight.takeOff(this, "YOUR_TESTFLIGHT_APP_TOKEN");

        // Crash reporting starts only for builds not signed with the debug certificate.
        if ( !isDebuggable(this) )
            Crashlytics.start(this);

        NewRelic.withApplicationToken("YOUR_NEWRELIC_APP_TOKEN").start(this);

        setup();

        // Must precede any Log analytics call, since sendAnalytics reaches the context through
        // getApplication().
        application = this;

        bindApiService();

		// Runs while intercom is still null, so if an upgrade makes loadToken call loggedOut, that
		// method's null check skips endSession.
		loadToken();

        intercom = new Intercom();
        intercom.setApiKey("YOUR_INTERCOM_API_KEY", "YOUR_INTERCOM_APP_ID", getApplicationContext());

        if ( isLoggedIn() ) {
            try {
                // If the stored athlete cannot be found, the user is logged out and athlete stays
                // null, so no Intercom session is started.
                athlete = Athlete.fetchAthelete(getApplicationContext());
            } catch (AthleteNotFoundException e) {
                e.printStackTrace();
                loggedOut();
            }
            if ( athlete != null )
                intercom.beginSessionWithEmail(athlete.email, getApplicationContext(), null);
        }

        if ( !isDebuggable(this) ) {
            // The current handler is saved before it is replaced so the custom handler can pass
            // each crash on to it.
            previousUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(unCaughtExceptionHandler);
        }

        timeSaving = null;
    }

    // Creates the media directory inside the app's files dir
    private void setup() {
        // Resolves to the app's private files directory plus "/media/"; the result of mkdirs is
        // not checked.
        File folder = new File(getApplicationContext().getFilesDir().getPath() + "/media/");
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        unbindApiService();
    }

	/**
	 * Restores the token and last sport, then records the installed version code. Example: stored
	 * 12, installed 13 writes 13 and logs out; stored 0 on a first run writes 13 without logging
	 * out; if the package lookup fails, current stays 0 and nothing is written.
	 */
	public void loadToken() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        appVersionCode = settings.getInt(APP_VERSION_CODE, 0);
        token = settings.getString( LOGGED_IN_USER_TOKEN, "" );
        lastSelectedSport = settings.getString( LAST_SELECTED_SPORT, "" );

        int currentVersionCode = 0;
        try {
        	currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (Exception e) {}

        if ( currentVersionCode > 0 ) {
            settings.edit().putInt(APP_VERSION_CODE, currentVersionCode).commit();
            // An upgrade of the app forces a new login
            if ( appVersionCode > 0 )
            if (currentVersionCode > appVersionCode)
            	loggedOut();
        }
	}

	/**
	 * Each key is committed in its own synchronous edit. The user name doubles as the email for
	 * the Intercom session.
	 */
	public void loggedIn(String newToken,String userName,String userPassWord) {
        token = newToken;
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        settings.edit().putString( LOGGED_IN_USER_TOKEN, token ).commit();
        settings.edit().putString( LOGGED_IN_USER_NAME, userName ).commit();
        settings.edit().putString( LOGGED_IN_USER_PASSWORD, userPassWord ).commit();

        if ( intercom != null )
            intercom.beginSessionWithEmail(userName, getApplicationContext(), null);
	}

	/**
	 * Clears the token, athlete and last sport in memory and in preferences. The cached forms,
	 * organization config, display weight and performance-log status are left as they are.
	 */
	public void loggedOut() {
        token = "";
        athlete = null;
        lastSelectedSport = "";
    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        settings.edit().remove( LOGGED_IN_USER_TOKEN ).commit();
        settings.edit().remove( LOGGED_IN_USER_NAME ).commit();
        settings.edit().remove( LOGGED_IN_USER_PASSWORD ).commit();
        settings.edit().remove( LAST_SELECTED_SPORT ).commit();

        if ( intercom != null )
            intercom.endSession();
	}
    
    /**
     * Login state depends only on the in-memory token, not on the stored user name or password.
     */
    public Boolean isLoggedIn() {
    	return !(token == "" || token == null);
    }

    public String getToken() {
        return token;
    }

    /**
     * Read from preferences on every call, unlike the token and sport, which are cached by
     * loadToken.
     */
    public String getUserName() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return settings.getString( LOGGED_IN_USER_NAME, "" );
    }

    public String getUserPassWord() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        return settings.getString( LOGGED_IN_USER_PASSWORD, "" );
    }

    public void storeLastSelectedSport(String sport) {

        lastSelectedSport = sport;

    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        settings.edit().putString( LAST_SELECTED_SPORT, lastSelectedSport ).commit();
    }
    
    public String getLastSelectedSport() {
        return lastSelectedSport;
    }

    public void storeSettingDisplayWeight(int value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        settings.edit().putInt( SETTING_DISPLAY_WEIGHT, value ).commit();
    }
    
    public int getSettingDisplayWeight() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        // Returns 0 when no value has ever been stored.
        return settings.getInt( SETTING_DISPLAY_WEIGHT, 0 );
    }

    /**
     * The status is scoped to one day. Both methods stamp today's local midnight with the same
     * pattern, so the time part is always 00:00:00. A stored true counts only while that stamp
     * equals today's; after midnight this returns false without clearing the stored values.
     */
    public boolean getPerformanceLogStatus() {
        DateTimeFormatter pattern = DateTimeFormat.forPattern( "yyyy-MM-dd HH:mm:ss" );
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        LocalDate todayDate = new LocalDate();

        String completeDateString = settings.getString( PERFORMANCE_LOG_COMPLETE_DATE, "");
        if ( completeDateString.equalsIgnoreCase( pattern.print(todayDate.toDateTimeAtStartOfDay()) ) ) {
            return settings.getBoolean(PERFORMANCE_LOG_COMPLETE_DATE_STATUS,false);
        } else {
            return false;
        }
    }

    public void setPerformanceLogStatus(boolean status) {
        DateTimeFormatter pattern = DateTimeFormat.forPattern( "yyyy-MM-dd HH:mm:ss" );
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());

        LocalDate todayDate = new LocalDate();

        // The date stamp and the flag go in two separate commits.
        settings.edit().putString(PERFORMANCE_LOG_COMPLETE_DATE, pattern.print(todayDate.toDateTimeAtStartOfDay())).commit();
        settings.edit().putBoolean(PERFORMANCE_LOG_COMPLETE_DATE_STATUS,status).commit();
    }

    // The crash reporter's or the platform's handler, which gets each crash after the toast
    private Thread.UncaughtExceptionHandler previousUncaughtExceptionHandler;

    /**
     * Non-debug crash path: a helper thread shows a toast, the crashing thread waits 2.5 s so it
     * can appear, then the saved handler runs and the process exits.
     */
    private Thread.UncaughtExceptionHandler unCaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread thread, Throwable exception) {

            Thread myThread = new Thread() {
                @Override
                public void run() {
                    // Toast needs a Looper on its thread. The crashing thread may be the main
                    // thread, whose loop no longer runs, and loop() keeps the helper alive until
                    // the exit.
                    Looper.prepare();
                    Toast.makeText(application, "Oops! Something went wrong.", Toast.LENGTH_LONG).show();
                    Looper.loop();
                }
            };

            myThread.start();

            try {
                Thread.sleep(2500);
                if ( previousUncaughtExceptionHandler != null )
                    previousUncaughtExceptionHandler.uncaughtException(thread, exception);
                // Exits with status 1 even if the previous handler returns; if the sleep is
                // interrupted, neither the delegation nor the exit happens.
                System.exit(1);
            } catch (InterruptedException e) {}
        }
    };

    /**
     * Returns true as soon as any signing certificate's subject equals DEBUG_DN. A missing package
     * or unreadable certificate leaves it false, which turns on crash reporting and the custom
     * handler.
     */
    private boolean isDebuggable(Context ctx) {
        boolean debuggable = false;

        try {
            PackageInfo pinfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature signatures[] = pinfo.signatures;

            CertificateFactory cf = CertificateFactory.getInstance("X.509");

            for (int i = 0; i < signatures.length; i++) {
                ByteArrayInputStream stream = new ByteArrayInputStream(signatures[i].toByteArray());
                X509Certificate cert = (X509Certificate) cf.generateCertificate(stream);
                debuggable = cert.getSubjectX500Principal().equals(DEBUG_DN);
                if (debuggable)
                    break;
            }
        } catch (PackageManager.NameNotFoundException e) {
            //debuggable variable will remain false
        } catch (CertificateException e) {
            //debuggable variable will remain false
        }
        return debuggable;
    }
}
