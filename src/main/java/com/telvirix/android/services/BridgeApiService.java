/*
 * Uploads locally stored, unsynced exercise set results, body weights, comments and assessment
 * parameters to the remote API through a RoboSpice SpiceManager. Once every upload has reported
 * back, it downloads the athlete profile, the training program, both assessment forms and the
 * assessment history, and rewrites the local content-provider tables from them. Each sync tracks
 * its progress in shared per-kind total and completed counters, which pushCompleted compares. A
 * response carrying the wrong-token error sends a local broadcast; that broadcast logs in again
 * with the stored credentials, and a second broadcast then replays the interrupted sync, program
 * reload or comment from arguments saved in fields. Clients bind through LocalBinder. The service
 * also counts outstanding image downloads and announces when a batch finishes.
 */
package com.telvirix.android.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.widget.Toast;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.Log;
import com.telvirix.android.api.AssessmentParameterUploadRequest;
import com.telvirix.android.api.AthleteRequest;
import com.telvirix.android.api.BodyWeightUploadRequest;
import com.telvirix.android.api.BridgeApi;
import com.telvirix.android.api.CommentUploadRequest;
import com.telvirix.android.api.ExerciseSetResultUploadRequest;
import com.telvirix.android.api.LoginRequest;
import com.telvirix.android.api.PerformanceLogFormStringRequest;
import com.telvirix.android.api.ProgramRequest;
import com.telvirix.android.api.SelfAssessmentFormStringRequest;
import com.telvirix.android.api.SelfAssessmentResultRequest;
import com.telvirix.android.api.model.AssessmentParameterUploadResponse;
import com.telvirix.android.api.model.AssessmentResultApi;
import com.telvirix.android.api.model.AthleteApi;
import com.telvirix.android.api.model.AthleteApiResponse;
import com.telvirix.android.api.model.BlockApi;
import com.telvirix.android.api.model.BlockExerciseApi;
import com.telvirix.android.api.model.ExerciseApi;
import com.telvirix.android.api.model.ExerciseSetApi;
import com.telvirix.android.api.model.ExerciseSetResultApi;
import com.telvirix.android.api.model.FileApi;
import com.telvirix.android.api.model.LoginApiResponse;
import com.telvirix.android.api.model.PhaseApi;
import com.telvirix.android.api.model.ProgramApi;
import com.telvirix.android.api.model.ProgramApiResponse;
import com.telvirix.android.api.model.ProgramDataApi;
import com.telvirix.android.api.model.StatusResponse;
import com.telvirix.android.api.model.WorkoutApi;
import com.telvirix.android.controller.ImageLoader;
import com.telvirix.android.database.ExerciseSetResultsContract;
import com.telvirix.android.exceptions.AthleteNotFoundException;
import com.telvirix.android.model.AssessmentParameter;
import com.telvirix.android.model.Athlete;
import com.telvirix.android.model.BlockStatus;
import com.telvirix.android.model.BodyWeight;
import com.telvirix.android.model.Comment;
import com.telvirix.android.model.ExerciseSet;
import com.telvirix.android.model.ExerciseSetResult;
import com.telvirix.android.model.Program;
import com.telvirix.android.model.Workout;
import com.telvirix.android.model.base.Media;
import com.telvirix.android.provider.AthleteProvider;
import com.telvirix.android.provider.MediaProvider;
import com.telvirix.android.provider.ProgramProvider;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class BridgeApiService extends Service
{
    public static final int SERVICE_ID = 1001;

	public static final String TAG = "BridgeApiService";

	/**
	 * Local broadcast action sent whenever a response reports the wrong-token error;
	 * mReloginReceiver, registered in onCreate, reacts to it by logging in again.
	 */
	public static final String RELOGIN_BROADCOAST_MESSAGE = "BridgeApiService_RELOGIN_BROADCOAST_MESSAGE";
	/**
	 * Sent by the login listener after a successful relogin; mReloginSuccessReceiver then replays
	 * whatever work was left pending.
	 */
	public static final String RELOGIN_SUCCESS_BROADCOAST_MESSAGE = "BridgeApiService_RELOGIN_SUCCESS_BROADCOAST_MESSAGE";

	/**
	 * Must be started in onCreate before any execute call and is stopped in onDestroy. Every
	 * request in this service passes a null cache key and -1L as the expiry.
	 */
	private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);

	/**
	 * mSyncApicallback and mUploadOnly hold the arguments of a sync that hit the wrong-token
	 * error, so the success receiver can call sync again with the same callback and mode.
	 */
	BridgeApiCallback mSyncApicallback;
	boolean mUploadOnly;
	/**
	 * Callback of a program reload that hit the wrong-token error, replayed by the success
	 * receiver.
	 */
	BridgeApiCallback mReloadApiCallback;
	/**
	 * These fields hold the arguments of the last sendExerciseComment call that hit the
	 * wrong-token error, so the comment can be sent again unchanged after relogin.
	 */
	int mDayNumer;
	int mProgramId;
	int mPhaseId;
	int mWorkoutId;
	int mExerciseId;
	int mSet;
	Comment mComment;

	/**
	 * Per-kind completion counters for the current sync round. A listener bumps its counter on
	 * failure and on a counted success, and pushCompleted compares each counter with its total.
	 */
	int exerciseSetResultUploadRequestsCompleted = 0;
	int bodyWeightUploadRequestsCompleted = 0;
	int commentUploadRequestsCompleted = 0;
	int assessmentUploadRequestCompleted = 0;

	/**
	 * Totals are set from the sizes of the unsynced lists when sync starts; totalCommentsToSync
	 * can shrink while the requests are being built.
	 */
	private int totalBodyWeightsToSync;
	private int totalCommentsToSync;
	private int totalAssessmentParamsToSync;
	private int totalExerciseSetResultsToSync;

	/**
	 * Set by an upload listener that got the wrong-token error; cleared by the success receiver
	 * just before it calls sync again.
	 */
	private boolean isNeedReSync;

	/**
	 * Set when reloadExerciseProgram got the wrong-token error; triggers a reload with
	 * mReloadApiCallback after relogin.
	 */
	private boolean isNeedReloadProgram;

	/**
	 * Set when sendExerciseComment got the wrong-token error; triggers a resend with the saved
	 * comment fields after relogin.
	 */
	private boolean isNeedReSendComment;

	/**
	 * Set true after a successful relogin and cleared each time a new login request is sent.
	 */
	private boolean isHasJustRelogin;

	@Override
	public void onCreate()
	{
		super.onCreate();
		spiceManager.start(this);

		// Both receivers are registered with LocalBroadcastManager, so they only hear broadcasts
		// from this process; onDestroy unregisters them.
		LocalBroadcastManager.getInstance(this).registerReceiver(mReloginReceiver,
			      new IntentFilter(RELOGIN_BROADCOAST_MESSAGE));
		
		LocalBroadcastManager.getInstance(this).registerReceiver(mReloginSuccessReceiver,
			      new IntentFilter(RELOGIN_SUCCESS_BROADCOAST_MESSAGE));

		isNeedReloadProgram = false;
		isNeedReSync = false;
		isNeedReSendComment = false;
		isHasJustRelogin = false;
	}
	
	
	/**
	 * Upload-only sync: the callback gets onSuccess once every upload has reported back, and
	 * nothing is downloaded.
	 */
	public void pushProgress(BridgeApiCallback callback)
	{
		sync(callback,true);
	}
	
	/**
	 * Full sync: uploads first, then reloads profile, program, forms and assessment history.
	 */
	public void sync(BridgeApiCallback callback)
	{	
		sync(callback,false);
	}

	/**
	 * Sends one request per unsynced record of each of the four kinds, all at once, and returns
	 * without waiting. Each listener bumps its kind's counter and calls the completion check, so
	 * the last response to arrive starts the reload (or reports success in upload-only mode).
	 * Example: 2 set results, 1 body weight and nothing else gives totals 2, 1, 0, 0, and the
	 * third callback finds every count equal to its total. uploadOnly is unboxed in the listeners,
	 * so a null value would throw there.
	 */
	public void sync(final BridgeApiCallback callback, final Boolean uploadOnly)
	{
		// Each kind's total and counter are reset just before its requests are sent, so a second
		// sync started while one is still running shares and overwrites the same fields.
		List<ExerciseSetResult> unsyncedExerciseSetResults = ExerciseSetResult.getUnsyncedExerciseSetResults(this);
		totalExerciseSetResultsToSync = unsyncedExerciseSetResults.size();
		exerciseSetResultUploadRequestsCompleted = 0;
		for (final ExerciseSetResult exerciseSetResult : unsyncedExerciseSetResults)
		{
			// Removes the literal time text " 00:00:00" before upload, so a value stored with a
			// midnight time is sent as a date only; any other time text is left as it is. The
			// record is changed in memory only.
			exerciseSetResult.date = exerciseSetResult.date.replace(" 00:00:00", "");
			// A local class captures the final exerciseSetResult, callback and uploadOnly, so each
			// request gets its own listener bound to its own record.
			class UploadExerciseSetResultRequestListener implements RequestListener<StatusResponse>
			{
				@Override
				public void onRequestFailure(SpiceException e)
				{
					e.printStackTrace();
					Log.w(TAG, "Failed to Upload Exercise Set Result");
					// A transport failure still counts as completed, so one failed request cannot
					// hold up the round; the record stays unsynced and is sent again by the next
					// sync.
					exerciseSetResultUploadRequestsCompleted++;

					if (!uploadOnly)
					{
						reloadProgramIfPushComplete(callback);
                    }
					else
					{
						callbackIfPushComplete(callback);
					}
				}

				@Override
				public void onRequestSuccess(StatusResponse response)
				{
					// Any status other than "OK" is handled as an error. In the wrong-token case
					// the arguments are saved for replay and the counter is left alone; the
					// replayed sync resets all counters anyway.
					if (!response.status.equals("OK"))
					{
						if (BridgeApi.STATUS_ERROR.equals(response.status) && BridgeApi.WRONG_TOKEN_MESSAGE.equals(response.message))
						{
							Intent intent = new Intent(RELOGIN_BROADCOAST_MESSAGE);
				            LocalBroadcastManager.getInstance(BridgeApiService.this).sendBroadcast(intent);
				            
				            mUploadOnly = uploadOnly; 
				            isNeedReSync = true;
				            mSyncApicallback = callback;
						}
						else
						{
							// Non-token errors report failure straight away; the counter is not
							// bumped either, so this round never reaches pushCompleted, while the
							// remaining uploads keep running.
							Toast.makeText(getBaseContext(), "Syncing result failed", Toast.LENGTH_SHORT).show();
							callback.onFailure();
						}
					}
					else
					{
						// The record is marked synced only after an "OK" status, so it drops out
						// of getUnsyncedExerciseSetResults on later syncs.
						exerciseSetResult.markSynced(BridgeApiService.this);
						exerciseSetResultUploadRequestsCompleted++;

                        if (!uploadOnly)
                        {
                            reloadProgramIfPushComplete(callback);
                        }
                        else
                        {
                            callbackIfPushComplete(callback);
                        }
					}
				}
			}
			// Each upload request needs the ExerciseSet that the result belongs to; it is looked
			// up by id here, on the calling thread.
			spiceManager.execute(new ExerciseSetResultUploadRequest(exerciseSetResult, ExerciseSet.fetchExerciseSet(exerciseSetResult.exerciseSetId, this)), null, -1L,
					new UploadExerciseSetResultRequestListener());
		}


		List<BodyWeight> unsyncedBodyWeights = BodyWeight.getUnsyncedBodyWeights(this);
		totalBodyWeightsToSync = unsyncedBodyWeights.size();
		bodyWeightUploadRequestsCompleted = 0;
		for (final BodyWeight bodyWeight : unsyncedBodyWeights)
		{
			class UploadBodyWeightRequestListener implements RequestListener<StatusResponse>
			{
				@Override
				public void onRequestFailure(SpiceException e)
				{
					e.printStackTrace();
					Log.w(TAG, "Failed to Upload Body Weight");
					bodyWeightUploadRequestsCompleted++;

					if (!uploadOnly)
					{
						reloadProgramIfPushComplete(callback);
					}
					else
					{
						callbackIfPushComplete(callback);
					}
				}

				@Override
				public void onRequestSuccess(StatusResponse response)
				{
					// Only the wrong-token error is handled as a failure here. Any other response,
					// whatever its status, marks the body weight synced and counts it as
					// completed.
					if (BridgeApi.STATUS_ERROR.equals(response.status) && BridgeApi.WRONG_TOKEN_MESSAGE.equals(response.message))
					{
						Intent intent = new Intent(RELOGIN_BROADCOAST_MESSAGE);
			            LocalBroadcastManager.getInstance(BridgeApiService.this).sendBroadcast(intent);
			            
			            mUploadOnly = uploadOnly; 
			            isNeedReSync = true;
			            mSyncApicallback = callback;
					}
					else
					{
						bodyWeight.markSynced(BridgeApiService.this);
						bodyWeightUploadRequestsCompleted++;

						if (!uploadOnly)
	                        {
	                            reloadProgramIfPushComplete(callback);
	                        }
	                        else
	                        {
	                            callbackIfPushComplete(callback);
				}
					}
				}
			}
			spiceManager.execute(new BodyWeightUploadRequest(bodyWeight), null, -1L,
					new UploadBodyWeightRequestListener());
		}

		// A comment whose workout, set or exercise cannot be resolved throws inside the try and is
		// skipped; it is taken off totalCommentsToSync, so the round can still complete.
		List<Comment> unsyncedComments = Comment.getUnsyncedComments(this);
		totalCommentsToSync = unsyncedComments.size();
		commentUploadRequestsCompleted = 0;
		for (final Comment comment : unsyncedComments)
		{
			try
			{
				// Each comment needs its program id, workout day, phase, workout, exercise id and
				// set number for the request, so these are looked up per comment. A lookup that
				// returns null makes the following dereference throw, which lands in the catch
				// below.
				Program program = Program.fetchProgram(this);
				Workout workout = Workout.fetchWorkoutByPhaseWorkoutDayId(comment.phaseWorkoutDayId, this);
				ExerciseSet exerciseSet = ExerciseSet.fetchExerciseSet(comment.exerciseSetId, this);

				// Comment dates must match "yyyy-MM-dd HH:mm:ss"; parseDateTime throws
				// IllegalArgumentException otherwise, and that comment is skipped by the catch.
				DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
				CommentUploadRequest commentUploadRequest = new CommentUploadRequest(workout.dayNumber, program._id, workout.phaseId,
				        workout.workoutId, exerciseSet.getExercise(this)._id, exerciseSet.setNumber, comment.text, fmt.parseDateTime(comment.date));
				class UploadCommentRequestListener implements RequestListener<StatusResponse>
				{
					@Override
					public void onRequestFailure(SpiceException e)
					{
						e.printStackTrace();
						Log.w(TAG, "Failed to Upload Comment");
						commentUploadRequestsCompleted++;

						if (!uploadOnly)
						{
							reloadProgramIfPushComplete(callback);
						}
						else
						{
							callbackIfPushComplete(callback);
						}
					}

					@Override
					public void onRequestSuccess(StatusResponse response)
					{
						if (BridgeApi.STATUS_ERROR.equals(response.status) && BridgeApi.WRONG_TOKEN_MESSAGE.equals(response.message))
						{
							Intent intent = new Intent(RELOGIN_BROADCOAST_MESSAGE);
				            LocalBroadcastManager.getInstance(BridgeApiService.this).sendBroadcast(intent);
				            
				            mUploadOnly = uploadOnly; 
				            isNeedReSync = true;
				            mSyncApicallback = callback;
						}
						else
						{
							comment.markSynced(BridgeApiService.this);
							commentUploadRequestsCompleted++;

							if (!uploadOnly)
	                        {
	                            reloadProgramIfPushComplete(callback);
	                        }
	                        else
	                        {
	                            callbackIfPushComplete(callback);
	                        }
						}
					}
				}
				spiceManager.execute(commentUploadRequest, null, -1L, new UploadCommentRequestListener());
			}
			catch (Exception e)
			{
				e.printStackTrace();
				totalCommentsToSync--;
			}
		}

		List<AssessmentParameter> unsyncedAssessmentParameter = AssessmentParameter.getUnsyncedAssessmentParameters(this);
		totalAssessmentParamsToSync = unsyncedAssessmentParameter.size();
		assessmentUploadRequestCompleted = 0;

		for (final AssessmentParameter param : unsyncedAssessmentParameter)
		{
			class AssessmenParameterUploadRequestListener implements RequestListener<AssessmentParameterUploadResponse>
			{
				@Override
				public void onRequestFailure(SpiceException spiceException)
				{
				    // The counter is bumped on failure and on every success. A parameter is marked
				    // synced only when the response carries recordedAt, so a success without it
				    // counts as completed but is uploaded again next time.
				    assessmentUploadRequestCompleted++;
					if (!uploadOnly)
					{
						reloadProgramIfPushComplete(callback);
					}
					else
					{
						callbackIfPushComplete(callback);
					}
				}

				@Override
				public void onRequestSuccess(AssessmentParameterUploadResponse response)
				{
				    assessmentUploadRequestCompleted++;
					if (response != null && response.recordedAt != null)
					{
						param.markSynced(BridgeApiService.this);
					}
					if (!uploadOnly)
					{
						reloadProgramIfPushComplete(callback);
					}
					else
					{
						callbackIfPushComplete(callback);
					}
				}
			}

			// The request carries only the parameter id, its value string and its date.
			spiceManager.execute(new AssessmentParameterUploadRequest(param.parameterId, param.valueDouble, param.date), null, -1L,
			        new AssessmenParameterUploadRequestListener());
		}

		// Nothing to upload: reload straight away (upload only: report success) instead of waiting
		// for upload callbacks
		if (!uploadOnly && totalCommentsToSync == 0 && totalBodyWeightsToSync == 0 && totalAssessmentParamsToSync == 0 && totalExerciseSetResultsToSync == 0)
		{
			// All four loads start together. refreshAthleteProfile gets a null callback, so the
			// caller's callback is answered only through the program reload chain, which ends in
			// reloadAssessmentParams.
			reloadExerciseProgram(callback);
			refreshAthleteProfile(null);
			
			loadAssessmentForm();
			loadSelfAssessmentForm();
		}
		else if (totalCommentsToSync == 0 && totalBodyWeightsToSync == 0 && totalAssessmentParamsToSync == 0 && totalExerciseSetResultsToSync == 0)
		{
			callback.onSuccess();
		}
	}

	/**
	 * Called from every upload listener in full-sync mode. The check passes only on the callback
	 * that brings all four counters up to their totals, and then it starts the same four loads as
	 * an empty sync does.
	 */
	private void reloadProgramIfPushComplete(BridgeApiCallback callback)
	{
		if (pushCompleted())
		{
			reloadExerciseProgram(callback);
			refreshAthleteProfile(null);
			
			loadAssessmentForm();
			loadSelfAssessmentForm();
		}
	}
	
	/**
	 * Upload-only counterpart of reloadProgramIfPushComplete: reports success instead of
	 * reloading.
	 */
	private void callbackIfPushComplete(BridgeApiCallback callback)
	{
		if (pushCompleted())
		{
			callback.onSuccess();
		}
	}

	/**
	 * True only when all four kinds are done. Example: totals 3, 0, 1, 0 with counts 3, 0, 0, 0
	 * give false until the assessment parameter's listener bumps its counter to 1.
	 */
	private boolean pushCompleted()
	{
		return (totalCommentsToSync == commentUploadRequestsCompleted &&
			    totalBodyWeightsToSync == bodyWeightUploadRequestsCompleted &&
			    totalAssessmentParamsToSync == assessmentUploadRequestCompleted &&
			    totalExerciseSetResultsToSync == exerciseSetResultUploadRequestsCompleted);
	}

	public void checkForSyncCompletion()
	{

	}

	/**
	 * Uploads a single comment outside the sync counters, using ids the caller supplies instead of
	 * looking them up. There is no callback: failures are only logged, and any response other than
	 * the wrong-token error marks the comment synced.
	 */
	public void sendExerciseComment(final int dayNumber, final int programId, final int phaseId, final int workoutId,
	        final int exerciseId, final int set, final Comment comment)
	{
		// comment.date must match "yyyy-MM-dd HH:mm:ss"; parseDateTime throws to the caller
		// otherwise, before any request is sent.
		DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		CommentUploadRequest commentUploadRequest = new CommentUploadRequest(dayNumber, programId, phaseId, workoutId, exerciseId, set, comment.text,
		        fmt.parseDateTime(comment.date));
		class UploadCommentRequestListener implements RequestListener<StatusResponse>
		{
			@Override
			public void onRequestFailure(SpiceException e)
			{
				e.printStackTrace();
				Log.w(TAG, "Failed to Upload Comment");
			}

			@Override
			public void onRequestSuccess(StatusResponse response)
			{
				if (BridgeApi.STATUS_ERROR.equals(response.status) && BridgeApi.WRONG_TOKEN_MESSAGE.equals(response.message))
				{
					Intent intent = new Intent(RELOGIN_BROADCOAST_MESSAGE);
		            LocalBroadcastManager.getInstance(BridgeApiService.this).sendBroadcast(intent);	            
		            		
		            // Only one pending comment is kept. A second wrong-token response before the
		            // relogin completes overwrites these fields, and only that later comment is
		            // resent.
		            isNeedReSendComment = true;
		            
		            mDayNumer = dayNumber;
		            mProgramId = programId;
		            mPhaseId = phaseId;
		            mWorkoutId = workoutId;
		            mExerciseId = exerciseId;
		            mSet = set;
		            mComment = comment;
				}
				else
				{
					comment.markSynced(BridgeApiService.this);
				}
			}
		}
		spiceManager.execute(commentUploadRequest, null, -1L, new UploadCommentRequestListener());
	}

	/**
	 * Fetches the athlete from the API and replaces the single local athlete row. The callback may
	 * be null, which is how sync calls it. A response whose Data is null leaves the table
	 * untouched and calls no callback.
	 */
	public void refreshAthleteProfile(final BridgeApiCallback callback)
	{
		class AthleteRequestListener implements RequestListener<AthleteApiResponse>
		{

			@Override
			public void onRequestFailure(SpiceException e)
			{
			    e.printStackTrace();
				if (callback != null)
				{
					callback.onFailure();
				}
			}

			@Override
			public void onRequestSuccess(AthleteApiResponse athleteApiResponse)
			{
				AthleteApi athleteApi = athleteApiResponse.Data;
				if (athleteApi != null)
				{
					athleteApi.processApiData();

					// All athlete rows are deleted before the insert, so the table holds exactly
					// the one athlete just received.
					getContentResolver().delete(AthleteProvider.ATHLETE_CONTENT_URI, null, null);
					getContentResolver().insert(AthleteProvider.ATHLETE_CONTENT_URI, athleteApi.getContentValues());

					try
					{
						// The athlete is read back from the provider so the application holds the
						// stored form. If it cannot be found, the exception is only printed and
						// the application's athlete stays as it was.
						Athlete athlete = Athlete.fetchAthelete(BridgeApiService.this);
						BridgeApplication.getApplication().setAthlete(athlete);
					}
					catch (AthleteNotFoundException e)
					{
						e.printStackTrace();
					}

					com.telvirix.android.Log.i("MAIN", "Updated Athlete");

					if (callback != null)
					{
						callback.onSuccess();
					}
				}
			}
		}
		spiceManager.execute(new AthleteRequest(), null, -1L, new AthleteRequestListener());
		Log.api(this, "refreshAthleteProfile", "", 0L);
	}

	/**
	 * Fetches the whole program and, on an "OK" response with programs, rewrites the local tables
	 * on a new thread, then chains into reloadAssessmentParams with the same callback, whose
	 * onSuccess ends the chain. Every failure path calls callback.onFailure without a null check,
	 * so callers must pass a callback.
	 */
	public void reloadExerciseProgram(final BridgeApiCallback callback)
	{
		Log.api(this, "reloadExerciseProgram", "requested", null);
		class ProgramRequestListener implements RequestListener<ProgramApiResponse>
		{
			@Override
			public void onRequestFailure(SpiceException e)
			{
			    e.printStackTrace();
				Toast.makeText(getBaseContext(), "Failed to read program data from API", Toast.LENGTH_LONG).show();

				callback.onFailure();
			}

			@Override
			public void onRequestSuccess(final ProgramApiResponse response)
			{
			    if (response == null)
				{
					Log.e(this, "Null API Response on Sync", response);
					Toast.makeText(getBaseContext(), "API Error", Toast.LENGTH_LONG).show();

					callback.onFailure();
				}
				else if (!response.status.equals("OK"))
				{
					Log.e(this, "API Response status is not OK ", response.status, response.Data);

					// On the wrong-token error the callback is saved rather than failed; it gets
					// its answer from the reload the success receiver starts after relogin.
					if (BridgeApi.STATUS_ERROR.equals(response.status) && BridgeApi.WRONG_TOKEN_MESSAGE.equals(response.message))
					{
						Intent intent = new Intent(RELOGIN_BROADCOAST_MESSAGE);
			            LocalBroadcastManager.getInstance(BridgeApiService.this).sendBroadcast(intent);
			            
			            isNeedReloadProgram = true;
			            mReloadApiCallback = callback;
					}
					else
					{
						Toast.makeText(getBaseContext(), "API Response Error", Toast.LENGTH_LONG).show();
						callback.onFailure();
					}
				}
				else
				{
					com.telvirix.android.Log.i(TAG, "Recieved response from programs API");
					// With no Data or no programs the method fails before clearProgram runs, so
					// the existing local program stays in place.
					if (response.Data == null)
					{
						Toast.makeText(getBaseContext(), "No Program Configured for User", Toast.LENGTH_LONG).show();
						Log.e(this, "No Program Configured for User", response.status, response.Data);

						callback.onFailure();
					}
					else if (response.Data.programs == null)
					{
						Toast.makeText(getBaseContext(), "No Program Configured for User", Toast.LENGTH_LONG).show();
						Log.e(this, "No Program Configured for User", response.status, response.Data);

						callback.onFailure();
					}
					else
					{
						try
						{
							// Database work runs on a background thread; the follow-up runs on this thread's looper
							final Handler h = new Handler();
							// Posted only after the rewrite has finished, so the assessment reload
							// and the final onSuccess always come after the program tables are
							// complete.
							class CallbackRunnable implements Runnable
							{
								@Override
								public void run()
								{
									reloadAssessmentParams(callback);
								}
							}
							final CallbackRunnable callbackRunnable = new CallbackRunnable();

							class ReloadRunnable implements Runnable
							{
								@Override
								public void run()
								{
									try
									{
										// clearProgram runs first inside this call, so an
										// exception partway through leaves the tables only partly
										// rebuilt. The failure is posted to the handler, and the
										// assessment reload is skipped.
										reloadProgramFromApiResponse(response);
									}
									catch (Exception e)
									{
										e.printStackTrace();
										Log.api(this, "reloadExerciseProgram", "error", null);
										h.post(new Runnable()
										{
											@Override
											public void run()
											{
												callback.onFailure();
											}
										});
										return;
									}
									com.telvirix.android.Log.i(TAG, "Success loading Program");
									Log.api(this, "reloadExerciseProgram", "succeeded", null);

									h.post(callbackRunnable);
								}
							}
							final ReloadRunnable runnable = new ReloadRunnable();

							// The thread is not joined. The surrounding try only sees errors from
							// creating or starting it; errors in the rewrite are handled inside
							// run.
							final Thread t = new Thread(runnable);
							t.start();
						}
						catch (Exception e)
						{
							e.printStackTrace();
							com.telvirix.android.Log.w(TAG, "Error", e);
							Log.api(this, "reloadExerciseProgram", "error", null);


							callback.onFailure();
						}
					}
				}
			}

		}
		spiceManager.execute(new ProgramRequest(), null, -1L, new ProgramRequestListener());
	}

	/**
	 * Rebuilds the program tables in a fixed order: programs, phases, workouts, blocks, exercise
	 * sets, exercises and media, then block progress, and finally the updated counters and block
	 * statuses. Workouts and blocks are inserted first so their local row ids are known for the
	 * later updates. Exercise sets must already be stored before progress is read, because
	 * fetchExerciseSet looks them up.
	 */
	private void reloadProgramFromApiResponse(ProgramApiResponse programApiResponse)
	{
		clearProgram();

		ProgramDataApi data = programApiResponse.Data;

		// Ends up as the id of the last program the iterator visits, and every phase is given that
		// id. With programs 7 and 9 visited in that order, all phases get programId 9.
		Integer programId = 0;
		if (data.programs != null)
		{
			Iterator<ProgramApi> programIterator = data.programs.values().iterator();
			while (programIterator.hasNext())
			{
				ProgramApi program = programIterator.next();
				getContentResolver().insert(ProgramProvider.PROGRAMS_CONTENT_URI, program.getContentValues());
				programId = program._id;
			}
			com.telvirix.android.Log.i("MAIN", "Added programs to database");
		}

		if (data.phases != null)
		{
			Iterator<PhaseApi> phaseIterator = data.phases.iterator();
			while (phaseIterator.hasNext())
			{
				PhaseApi phase = phaseIterator.next();
				phase.programId = programId;
				getContentResolver().insert(ProgramProvider.PHASES_CONTENT_URI, phase.getContentValues());
			}
			com.telvirix.android.Log.i("MAIN", "Added phases to database");
		}

		Map<String, WorkoutApi> workouts = new HashMap<String, WorkoutApi>();
		if (data.workouts != null)
		{
			Iterator<List<WorkoutApi>> workoutListIterator = data.workouts.values().iterator();
			while (workoutListIterator.hasNext())
			{
				List<WorkoutApi> phaseWorkouts = workoutListIterator.next();
				Iterator<WorkoutApi> wi = phaseWorkouts.iterator();
				while(wi.hasNext())
				{
					WorkoutApi workout = wi.next();
					Uri uri = getContentResolver().insert(ProgramProvider.WORKOUTS_CONTENT_URI, workout.getContentValues());
					// The local row id is taken from the last segment of the insert URI, so the
					// later workout.update writes the completed-set count to this row.
					workout._id = Integer.parseInt(uri.getLastPathSegment());

					// Keyed by the phaseWorkoutDayId string, which is the key format of
					// blockProgress. A repeated id replaces the earlier entry, and only the kept
					// one has its counters updated.
					workouts.put(workout.phaseWorkoutDayId.toString(), workout);
				}
			}
			com.telvirix.android.Log.i("MAIN", "Added workouts to database");
		}
		
		SparseArray<BlockApi> blocks = new SparseArray<BlockApi>();
		ArrayList<BlockStatus> blocksStatus = new ArrayList<BlockStatus>();
		if (data.workoutItems != null)
		{
			Iterator<List<BlockApi>> workoutItemIterator = data.workoutItems.values().iterator();
			while (workoutItemIterator.hasNext())
			{
				List<BlockApi> workoutBlocks = workoutItemIterator.next();
				Iterator<BlockApi> wi = workoutBlocks.iterator();
				while(wi.hasNext())
				{
					BlockApi block = wi.next();
					// Blocks without a blockId are neither stored nor kept. The SparseArray is
					// keyed by the local row id returned from the insert.
					if (block.blockId != null)
					{
						Uri uri = getContentResolver().insert(ProgramProvider.BLOCKS_CONTENT_URI, block.getContentValues());
						block._id = Integer.parseInt(uri.getLastPathSegment());
						blocks.put(block._id, block);	
					}
				}
			}
			com.telvirix.android.Log.i("MAIN", "Added blocks to database");
		}
		
		if (data.blockExercises != null)
		{
			// Maps each blockExerciseId to its block exercise so every set can copy its
			// measureSystem. Exercise sets are stored only when blockExercises is present.
			Map<String, BlockExerciseApi> blockExercises = new HashMap<String, BlockExerciseApi>();
			Iterator<List<BlockExerciseApi>> blockExerciseListIterator = data.blockExercises.values().iterator();
			while (blockExerciseListIterator.hasNext())
			{
				List<BlockExerciseApi> blockExerciseList = blockExerciseListIterator.next();
				Iterator<BlockExerciseApi> bei = blockExerciseList.iterator();
				while (bei.hasNext())
				{
					BlockExerciseApi blockExerciseApi = bei.next();
					blockExercises.put(blockExerciseApi.blockExerciseId, blockExerciseApi);
				}
			}
			
			if (data.blockExerciseSet != null)
			{
		        Iterator<Map.Entry<String, List<ExerciseSetApi>>> blockExerciseSetIterator = data.blockExerciseSet.entrySet().iterator();
		        while (blockExerciseSetIterator.hasNext())
		        {
		        	Map.Entry<String, List<ExerciseSetApi>> blockExerciseSetEntry = blockExerciseSetIterator.next();
		        	List<ExerciseSetApi> blockExerciseSets = blockExerciseSetEntry.getValue();
		        	// Keys of blockExerciseSet are numeric block ids; a non-numeric key throws
		        	// NumberFormatException and ends the rewrite through the failure path.
		        	Integer blockId = Integer.parseInt(blockExerciseSetEntry.getKey());
		        	
		        	// Every stored block with this blockId gets totalSetsCount set to the number
		        	// of sets in this entry; with 4 sets listed, each match gets 4.
		        	for (int i = 0; i < blocks.size(); i++)
		        	{
		        	   BlockApi block = blocks.valueAt(i);
		        	   if (block.blockId.equals(blockId))
		        	   {
		        		   block.totalSetsCount = blockExerciseSets.size();
		        	   }
		        	} 
		        	       	
		        	Iterator<ExerciseSetApi> wi = blockExerciseSets.iterator();
					while(wi.hasNext())
					{
						ExerciseSetApi exerciseSet = wi.next();
						
						// Each set's blockExerciseId must be present in blockExercises; if it is
						// missing, blockExercise is null and the next line throws, ending the
						// rewrite.
						BlockExerciseApi blockExercise = blockExercises.get(exerciseSet.blockExerciseId);
						exerciseSet.measureSystem = blockExercise.measureSystem;
						
						getContentResolver().insert(ProgramProvider.EXERCISE_SETS_CONTENT_URI, exerciseSet.getContentValues());
					}
				}	
			}
			
			com.telvirix.android.Log.i("MAIN", "Added exercise sets to database");			
		}

		if (data.exercises != null)
		{
			// Files are gathered across all exercises and keyed by file id, so a file listed under
			// several exercises is inserted once, keeping the last entry appended for that id.
			SparseArray<FileApi> files = new SparseArray<FileApi>();

			Iterator<ExerciseApi> exerciseIterator = data.exercises.values().iterator();
			while (exerciseIterator.hasNext())
			{
				ExerciseApi exerciseApi = exerciseIterator.next();
				exerciseApi.insert(this);
				if(exerciseApi.files != null)
				{
					Iterator<Map.Entry<String, FileApi> > fi = exerciseApi.files.entrySet().iterator();
					while (fi.hasNext())
					{
						Map.Entry<String, FileApi> entry = fi.next();
						// The key "default" gives position 0, a numeric key gives its own value,
						// and any other key also falls back to 0. For example "3" gives 3 and
						// "abc" gives 0.
						if(entry.getKey().equals("default"))
						{
							FileApi file = entry.getValue();
							file.position = 0;
							files.append(file._id, file);
						}
						else
						{
							FileApi file = entry.getValue();
							try
							{
								file.position = Integer.valueOf(entry.getKey());
							}
							catch(Exception e)
							{
								file.position = 0;
							}
							files.append(file._id, file);
						}
					}
				}
			}
			com.telvirix.android.Log.i("MAIN", "Added exercises to database");

			for(int i = 0 ; i<files.size(); i++)
			{
				FileApi file = files.get(files.keyAt(i));
				getContentResolver().insert(MediaProvider.MEDIAS_CONTENT_URI, file.getContentValues());
			}
			com.telvirix.android.Log.i("MAIN", "Added files to database");					
		}

		// blockProgress maps phaseWorkoutDayId to block id, then to exercise set id, then to the
		// server's set result.
		if (data.blockProgress != null)
		{
			Iterator<Map.Entry<String, Map<String, Map<String, ExerciseSetResultApi>>>> blockProgressIterator = data.blockProgress.entrySet().iterator();
			while(blockProgressIterator.hasNext())
			{
				Map.Entry<String, Map<String, Map<String, ExerciseSetResultApi>>> blockProgressEntry = blockProgressIterator.next();
				
				String phaseWorkoutDayId = blockProgressEntry.getKey();
				Map<String, Map<String, ExerciseSetResultApi>> blockProgress = blockProgressEntry.getValue();

				// Null when no workout with this day id was inserted; the results are still
				// stored, but no counters are updated.
				WorkoutApi workout = workouts.get(phaseWorkoutDayId);
				
				Iterator<Map.Entry<String, Map<String, ExerciseSetResultApi>>> blockIterator = blockProgress.entrySet().iterator();
				while(blockIterator.hasNext())
				{
					Map.Entry<String, Map<String, ExerciseSetResultApi>> e = blockIterator.next();
					Integer blockId = Integer.parseInt(e.getKey());
					
					BlockStatus blockStatus = null;
					
					if (workout != null)
					{
						// The first block matching both the workout and the block id supplies a
						// BlockStatus, which is collected and upserted after the loops.
						for (int i = 0; i < blocks.size(); i++)
			        	{
			        	   BlockApi block = blocks.valueAt(i);
			        	   if (block.workoutId.equals(workout.workoutId) && block.blockId.equals(blockId))
			        	   {
				        	   blockStatus = block.getBlockStatus(getBaseContext(), phaseWorkoutDayId);
				        	   blocksStatus.add(blockStatus);
				        	   break;
			        	   }
			        	} 						
					}
				
					Map<String, ExerciseSetResultApi> exerciseSetResults = e.getValue();
					Iterator<Map.Entry<String, ExerciseSetResultApi>> exerciseSetResultIterator = exerciseSetResults.entrySet().iterator();
					// Every progress entry counts as one completed set for the workout and the
					// block, whether it updates a local result, inserts a new one or is skipped;
					// three entries add 3 to each.
					while (exerciseSetResultIterator.hasNext())
					{
						if (workout != null)
						{
							workout.countOfCompletedSets++;
						}
						
						if (blockStatus != null)
						{
							blockStatus.completedSetsCount = blockStatus.completedSetsCount + 1;
						}

						
						Map.Entry<String, ExerciseSetResultApi> entry = exerciseSetResultIterator.next();
						Integer exerciseSetId = Integer.valueOf(entry.getKey());
						
						ExerciseSetResult existingResult = null;
						
						// If the set was not stored, existingResult stays null and the server
						// result is inserted as a new row.
						ExerciseSet exerciseSet = ExerciseSet.fetchExerciseSet(exerciseSetId, getBaseContext());
						if (exerciseSet != null)
						{
							existingResult = exerciseSet.getExerciseSetResult(getBaseContext(), phaseWorkoutDayId);	
			            }
						
						ExerciseSetResultApi exerciseSetResultApi = entry.getValue();
						if (existingResult != null)
						{
							// Local results with pending changes are kept as they are
							if (existingResult.syncStatus == ExerciseSetResultsContract.SYNC_STATUS_SYNCED)
							{
								// Server values replace the local ones, and the date loses the
								// same midnight suffix that sync removes before upload.
								existingResult.reps = exerciseSetResultApi.reps;
								existingResult.time = exerciseSetResultApi.time;
								existingResult.weight = exerciseSetResultApi.weight;
								existingResult.date = exerciseSetResultApi.date.replace(" 00:00:00", "");
								existingResult.update(getBaseContext());
							}
						}
						else
						{
							// A new row is filled from the map keys, flagged completed and marked
							// synced, so the next sync does not upload it back.
							exerciseSetResultApi.exerciseSetId = exerciseSetId;
							exerciseSetResultApi.phaseWorkoutDayId = phaseWorkoutDayId;
							exerciseSetResultApi.date = exerciseSetResultApi.date.replace(" 00:00:00", "");
							exerciseSetResultApi.completed = 1;
							exerciseSetResultApi.syncStatus = ExerciseSetResultsContract.SYNC_STATUS_SYNCED;
							exerciseSetResultApi.insert(getBaseContext());
						}
					}			
				}
			}
		}
		com.telvirix.android.Log.i("MAIN", "Added block progress to database");	

		// Writes each workout's accumulated countOfCompletedSets to the row whose id came from its
		// insert.
		Iterator<WorkoutApi> workoutIterator = workouts.values().iterator();
		while (workoutIterator.hasNext())
		{
			WorkoutApi workout = workoutIterator.next();
			workout.update(getBaseContext());
		}
		
		// Writes totalSetsCount to each stored block.
		for (int i = 0; i < blocks.size(); i++)
		{
		   BlockApi block = blocks.valueAt(i);
		   block.update(getBaseContext());
		} 
		
		Iterator<BlockStatus> blockStatusIterator = blocksStatus.iterator();
		while (blockStatusIterator.hasNext())
		{
			BlockStatus blockStatus = blockStatusIterator.next();
			blockStatus.upsert(getBaseContext());
		}
	}

	/**
	 * Empties every program table, block statuses and media. Only synced set results are removed,
	 * so results still waiting for upload survive a reload; athlete and assessment data are not
	 * touched.
	 */
	public void clearProgram()
	{
		getContentResolver().delete(ProgramProvider.PROGRAMS_CONTENT_URI, null, null);
		getContentResolver().delete(ProgramProvider.PHASES_CONTENT_URI, null, null);
		getContentResolver().delete(ProgramProvider.WORKOUTS_CONTENT_URI, null, null);
		getContentResolver().delete(ProgramProvider.BLOCKS_CONTENT_URI, null, null);
		getContentResolver().delete(ProgramProvider.BLOCKS_STATUS_CONTENT_URI, null, null);
		getContentResolver().delete(ProgramProvider.EXERCISE_SETS_CONTENT_URI, null, null);
		getContentResolver().delete(ProgramProvider.EXERCISES_CONTENT_URI, null, null);
		ExerciseSetResult.clearSyncedRecords(this);
		Media.deleteAll(this);
	}

	/**
	 * Fetches the assessment results and rewrites the local parameters on a new thread, then posts
	 * callback.onSuccess through a handler created on the calling thread. A null response or a
	 * request failure calls onFailure straight away.
	 */
	public void reloadAssessmentParams(final BridgeApiCallback callback)
	{
		class AssessmentParamsRequestListener implements RequestListener<AssessmentResultApi>
		{
			@Override
			public void onRequestFailure(SpiceException e)
			{
			    e.printStackTrace();
				callback.onFailure();
			}

			@Override
			public void onRequestSuccess(final AssessmentResultApi response)
			{
				if(response == null)
				{
					callback.onFailure();
				}
				else
				{
					try
					{
						final Handler h = new Handler();
						class CallbackRunnable implements Runnable
						{
							@Override
							public void run()
							{
								callback.onSuccess();
							}
						}
						final CallbackRunnable callbackRunnable = new CallbackRunnable();

						class ReloadRunnable implements Runnable
						{
							@Override
							public void run()
							{
								reloadAssessmentResult(response);

								h.post(callbackRunnable);
							}
						}
						final ReloadRunnable runnable = new ReloadRunnable();

						final Thread t = new Thread(runnable);
						t.start();
					}
					catch(Exception e)
					{
						e.printStackTrace();
						callback.onFailure();
					}
				}
			}
		}
		spiceManager.execute(new SelfAssessmentResultRequest(), null, -1L,
		        new AssessmentParamsRequestListener());
	}

	private void reloadAssessmentResult(AssessmentResultApi response)
	{
		// Synced records are cleared before the remaining ones are read for the form, so the
		// matching loop below only sees what is left after the clear.
		AssessmentParameter.clearSyncedRecords(getBaseContext());

		List<AssessmentParameter> parameterResult = AssessmentParameter.getAssessmentResult(this, response.form.id);
		AssessmentResultApi.Form form = response.form;

		DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		DateTimeFormatter dt_parser = DateTimeFormat.forPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		boolean exist = false;

		Iterator<Map.Entry<String, List<AssessmentResultApi.History>> > historyIterator = response.history.entrySet().iterator();

		while (historyIterator.hasNext())
		{
			Map.Entry<String, List<AssessmentResultApi.History>> entry = historyIterator.next();
			// Only the first history entry under each key is used; an empty list would throw
			// IndexOutOfBoundsException.
			AssessmentResultApi.History history = entry.getValue().get(0);
			exist = false;

			Iterator<AssessmentParameter> parameterIterator = parameterResult.iterator();
			while(parameterIterator.hasNext())
			{
				AssessmentParameter result = parameterIterator.next();
				// Matches by parameterId and stops at the first match. A match with syncStatus 1
				// is overwritten from the server; any other match is left as it is, but it still
				// prevents an insert.
				if(result.parameterId == history.parameterId.intValue())
				{
					if (result.syncStatus == 1)
					{
						// The value is kept both as text and as a truncated int; 72.9 becomes
						// "72.9" and 72.
						result.valueDouble = "" + history.valueDouble;
						result.valueInt = history.valueDouble.intValue();
						// recordedAt must match the pattern with milliseconds and a literal Z, and
						// it is stored again in the local "yyyy-MM-dd HH:mm:ss" form.
						DateTime date = dt_parser.parseDateTime(history.recordedAt);
						result.date = fmt.print(date);
						result.update(this);
					}
					exist = true;
					break;
				}
			}

			if(!exist)
			{
				// A parameter with no local record is inserted for this form with syncStatus 1 and
				// a null _id, so the provider assigns the id.
				AssessmentParameter result = new AssessmentParameter();
				result._id = null;
				result.formId = form.id;
				result.syncStatus = 1;
				result.parameterId = history.parameterId;
				result.valueDouble = "" + history.valueDouble;
				result.valueInt = history.valueDouble.intValue();
				DateTime date = dt_parser.parseDateTime(history.recordedAt);
				result.date = fmt.print(date);
				result.insert(this);
			}
		}
	}

	@Override
	public void onDestroy()
	{
		// Stops the SpiceManager and unregisters both receivers registered in onCreate.
		spiceManager.shouldStop();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReloginReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReloginSuccessReceiver);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return mBinder;
	}

	/**
	 * Returned from onBind; a bound client calls getService to get this instance.
	 */
	private final IBinder mBinder = new LocalBinder();
	
	/**
	 * Keeps several wrong-token responses arriving together from each starting a login. It is set
	 * once the login request is queued and cleared by both listener outcomes.
	 */
	boolean isRelogining = false;

	// Logs in again with the stored credentials when a request reports a bad token
	private BroadcastReceiver mReloginReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	if (isRelogining)
	    	{
	    		return;
	    	}
	    	    	
	    	final String userName = BridgeApplication.getApplication().getUserName();
	        final String passWord = BridgeApplication.getApplication().getUserPassWord();
	        
	        // Relogin is skipped only when both the user name and the password are empty; if just
	        // one of them is empty, a login is still tried.
	        if (userName.length() < 1 && passWord.length() < 1)
	        {
	        	return;
	        }	        	        
	    	
	        class LoginRequestListener implements RequestListener<LoginApiResponse>
			{
				@Override
				public void onRequestFailure(SpiceException e) 
				{
					isRelogining = false;
				}

				@Override
				public void onRequestSuccess(LoginApiResponse response) 
				{
					isRelogining = false;
					// Any status other than STATUS_ERROR counts as success: the new token is
					// stored and the success broadcast is sent. On an error only a toast is shown,
					// and the pending flags stay set until a later relogin succeeds.
					if (response.status.equals(BridgeApi.STATUS_ERROR))
					{
						Toast.makeText(BridgeApiService.this, "Relogin due to bad token failed\n" + response.message, Toast.LENGTH_LONG).show();
					}
					else
					{
						BridgeApplication.getApplication().loggedIn(response.token, userName, passWord);
						isHasJustRelogin = true;
						
						Intent intent = new Intent(RELOGIN_SUCCESS_BROADCOAST_MESSAGE);
				        LocalBroadcastManager.getInstance(BridgeApiService.this).sendBroadcast(intent);			        								
					}			
				}
				
	        }		
	        spiceManager.execute(new LoginRequest(userName, passWord), null, -1L,
		        new LoginRequestListener());
			isRelogining = true;
			isHasJustRelogin = false;
	    }
	};	
	
	// Retries whatever was interrupted by the bad token once the relogin succeeded
	private BroadcastReceiver mReloginSuccessReceiver = new BroadcastReceiver() {
	    @Override
	    public void onReceive(Context context, Intent intent) {
	    	
	    	// Each kind of pending work is replayed independently. Its flag is cleared before the
	    	// call, so a new wrong-token response during the replay can set it again.
	    	if (isNeedReloadProgram)
	    	{
	    		isNeedReloadProgram = false;
	    		reloadExerciseProgram(mReloadApiCallback);
	    		// reloadExerciseProgram captured the callback as its own parameter, so clearing
	    		// the field here does not affect the reload just started.
	    		mReloadApiCallback = null;
	    	}
	    	
	    	if (isNeedReSync)
	    	{
	    		isNeedReSync = false;
	    		sync(mSyncApicallback, mUploadOnly);
	    		mSyncApicallback = null;
	    	}
	    
	    	if (isNeedReSendComment)
	    	{
	    		isNeedReSendComment = false;
	    		
	    		sendExerciseComment(mDayNumer, mProgramId, mPhaseId, mWorkoutId, mExerciseId, mSet, mComment);
	    	}
	    }
	};	

	/**
	 * In-process binding only: getService hands the bound client this running service instance.
	 */
	public class LocalBinder extends Binder
	{
		public BridgeApiService getService()
		{
			return BridgeApiService.this;
		}
	}

	/**
	 * Stores the raw response string in the application. Failures are ignored, so the previously
	 * stored form stays in place.
	 */
	public void loadSelfAssessmentForm()
	{
		class AssessmentFormRequestListener implements RequestListener<String>
		{
			@Override
			public void onRequestFailure(SpiceException e)
			{
			}

			@Override
			public void onRequestSuccess(String response)
			{
				BridgeApplication.getApplication().setSelfAssessmentFormResponse(response);
			}
		}
		spiceManager.execute(new SelfAssessmentFormStringRequest(), null, -1L,
		        new AssessmentFormRequestListener());
	}

	/**
	 * Same as loadSelfAssessmentForm, but for the performance log form.
	 */
	public void loadAssessmentForm()
	{
		class AssessmentFormRequestListener implements RequestListener<String>
		{
			@Override
			public void onRequestFailure(SpiceException e)
			{
			}

			@Override
			public void onRequestSuccess(String response)
			{
				BridgeApplication.getApplication().setPerformanceLogFormResponse(response);
			}
		}
		spiceManager.execute(new PerformanceLogFormStringRequest(), null, -1L, new AssessmentFormRequestListener());
	}
	
	/**
	 * Uploads a single parameter outside the sync counters and without wrong-token handling; it is
	 * marked synced only when the response carries recordedAt.
	 */
	public void uploadAssessmentParameter(final AssessmentParameter param)
	{
		class AssessmenParameterUploadRequestListener implements RequestListener<AssessmentParameterUploadResponse>
		{
			@Override
			public void onRequestFailure(SpiceException spiceException)
			{
			}
		
			@Override
			public void onRequestSuccess(AssessmentParameterUploadResponse response)
			{
				if (response != null && response.recordedAt != null)
				{
					param.markSynced(BridgeApiService.this);
				}
			}
		};

		spiceManager.execute(new AssessmentParameterUploadRequest(param.parameterId, param.valueDouble, param.date), null, -1L,
				new AssessmenParameterUploadRequestListener());
	}
	
	/**
	 * Number of image downloads started by downloadWorkout that have not reported back yet.
	 */
	Integer waitingForDownload = 0;
	
	/**
	 * Success and failure tallies for the current batch, reset when its last download reports
	 * back.
	 */
	int successCount = 0;
	int failedCount = 0;
	
	ImageLoader.OnImageLoadingFinishListener onImageLoadingFinishListener = new ImageLoader.OnImageLoadingFinishListener()
	{
		@Override
		public void onLoadingFinished(String imageUri, File file)
		{
			synchronized(waitingForDownload)
			{
				// A download counts as successful only if the file it reports exists on disk.
				if (file.exists())
				{
					successCount++;
                }
                else
                {
                	failedCount++;
                }
				
				waitingForDownload--;
				// When the last download of a batch finishes, a toast reports it, with both
				// tallies if any failed (for example 4 successes and 1 failure), and a local
				// broadcast announces completion.
				if (waitingForDownload == 0)
				{
					if (failedCount == 0)
					{
						Toast.makeText(getApplicationContext(), "Download Complete", Toast.LENGTH_LONG).show();
					}
					else
					{
						String message = "Download Complete";
						message += "\nSuccessful image downloads: " + successCount;
						message += "\nFailure image downloads: " + failedCount;
						
						Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
					}
					
					successCount = 0;
					failedCount = 0;
					
					Intent intent = new Intent("WorkoutActivity_download_complete_notify");
					LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
				}
			}			
		}
	};

	/**
	 * Starts one download per URL and counts each one. An empty list starts nothing, so no
	 * completion toast or broadcast follows.
	 */
	public void downloadWorkout(ArrayList<String> urls)
	{
		synchronized(waitingForDownload)
		{
			for(String url : urls)
			{
				ImageLoader.getInstance(getApplicationContext()).downloadImage(url, onImageLoadingFinishListener);
	    		waitingForDownload++;
			}
		}
	}
}
