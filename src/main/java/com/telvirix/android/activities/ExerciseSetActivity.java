/*
 * Shows one block's exercise sets as swipeable result-entry pages, and shows details for the
 * selected set: its title, a "Set # of N" label, an image slider and a history of completed
 * results drawn in an embedded Cordova web view. onCreate reads the set id and workout-day id from
 * the intent, loads the block, wires the buttons and works out the starting page. Page changes go
 * through onPageSelected, which waits 300 ms before calling showSetDetailsForIndex. That method
 * builds the history JSON and pushes it to the web page, or holds it until the page has loaded.
 * Most handlers share currentExerciseSetIndex as the position of the selected set in the block.
 */
package com.telvirix.android.activities;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.antonyt.infiniteviewpager.InfinitePagerAdapter;
import com.antonyt.infiniteviewpager.InfiniteViewPager;
import com.telvirix.android.BridgeApplication;
import com.telvirix.android.activities.base.BridgeActivity;
import com.telvirix.android.controller.ImageLoader;
import com.telvirix.android.exceptions.VideoNotFoundException;
import com.telvirix.android.model.Block;
import com.telvirix.android.model.Comment;
import com.telvirix.android.model.Exercise;
import com.telvirix.android.model.ExerciseSet;
import com.telvirix.android.model.ExerciseSetResult;
import com.telvirix.android.model.Image;
import com.telvirix.android.model.Program;
import com.telvirix.android.model.Workout;
import com.telvirix.android.ui.BridgeOnClickListener;
import com.telvirix.android.ui.ExerciseSetDetailItem;
import com.telvirix.android.ui.TimerDialog;
import com.telvirix.android.ui.base.BlockCompletedListener;
import com.telvirix.android.ui.base.ExerciseSetItemBase;
import com.telvirix.android.ui.base.ExerciseSetListBaseAdapter;
import com.bridgeathletic.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaChromeClient;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the listener for the pager and for block completion, and as the Cordova host, so
 * the embedded web view gets its activity and thread pool from here.
 */
public class ExerciseSetActivity extends BridgeActivity implements ViewPager.OnPageChangeListener, BlockCompletedListener, CordovaInterface {
    public static final String EXERCISE_SET_ID = "EXERCISE_SET_ID";
    public static final String PHASE_WORKOUT_DAY_ID_EXTRA = "PHASE_WORKOUT_DAY_ID_EXTRA";
    protected String phaseWorkoutDayId;
    /**
     * Holds the highest setNumber in the block as text, used in the set label and in comment text.
     */
    private String numberOfSetsString;
    private ViewPager exerciseSetList;
    private Integer exerciseSetId;
    private TextView currentSetText;
    private ImageButton timerButton;
    /**
     * Position of the selected set in the block's set list. The arrows, pager callbacks, notes and
     * video handlers all read or change it.
     */
    private Integer currentExerciseSetIndex;
    private ImageButton notesButton;
    private ImageButton arrowLeftButton;
    private ImageButton arrowRightButton;
    private ImageButton playVideoButton;
    private TimerDialog timerDialogLayout;
    ScrollView mScrollView;
    private InfiniteViewPager exerciseSliderContainer;
    private TextView exerciseDetailTitle;
    CordovaWebView cwv;
    /**
     * Scroll offset saved when the window loses focus and restored when focus returns.
     */
    int mLastScrollY = 0;
    /**
     * True until the first window-focus callback, which shows the starting set's details once.
     */
    boolean firstTime = true;

    private Handler mUpdateHandler;
    private Runnable mUpdateRunnable;
    
    
    private ExerciseSetListAdapter exerciseSetListAdapter;
    private Block block;
    ExecutorService cordovaExecutor;
	/**
	 * JSON for the history page waiting to be sent to the web view; the empty string means nothing
	 * is pending.
	 */
	String historyString;
	/**
	 * Set once the web view reports full progress; until then, history is held in historyString.
	 */
	boolean isPageReady;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_excercise_set);

        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        exerciseSliderContainer = (InfiniteViewPager) findViewById(R.id.exerciseSliderContainer);
        mScrollView = (ScrollView) findViewById(R.id.ex_container_scrollview);
        exerciseDetailTitle = (TextView) findViewById(R.id.exerciseDetailTitle);
        playVideoButton = (ImageButton) findViewById(R.id.playVideoButton);

        currentSetText = (TextView) findViewById(R.id.currentSetText);
        exerciseSetList = (ViewPager) findViewById(R.id.exerciseDetailResultContainer);
        timerButton = (ImageButton) findViewById(R.id.timerButton);
        arrowLeftButton = (ImageButton) findViewById(R.id.arrowLeftButton);
        arrowRightButton = (ImageButton) findViewById(R.id.arrowRightButton);
        notesButton = (ImageButton) findViewById(R.id.notesButton);

        Bundle extras = getIntent().getExtras();
        // getInt returns 0 when the extra is absent.
        exerciseSetId = extras.getInt(EXERCISE_SET_ID);
        phaseWorkoutDayId = extras.getString(PHASE_WORKOUT_DAY_ID_EXTRA);
        ExerciseSet exerciseSet = ExerciseSet.fetchExerciseSet(exerciseSetId, this);
        // The block is the unit of navigation: every page, arrow bound and set count below comes
        // from its exercise sets.
        block = exerciseSet.getBlock(this);

        // Plays the video of the currently selected set, not the one the activity was opened with.
        // Nothing starts when the URL is null, and a VideoNotFoundException is only printed.
        playVideoButton.setOnClickListener(new BridgeOnClickListener(playVideoButton.getTag().toString()) {
			@Override
			public void onBridgeClick(View view) {
				try {
					ExerciseSet es = block.getExerciseSets(ExerciseSetActivity.this).get(currentExerciseSetIndex);
					Intent i = new Intent(ExerciseSetActivity.this, VideoActivity.class);
					String url = es.getExercise(ExerciseSetActivity.this).getVideoUrl(ExerciseSetActivity.this);
					if(url != null) {
						i.putExtra(VideoActivity.VIDEO_URL_EXTRA, url);
						startActivity(i);
					}
				} catch (VideoNotFoundException e) {
					e.printStackTrace();
				}
			}
		});
        
        // Each tap makes a new TimerDialog. A running timer's chronometer base is kept
        // application-wide, so reopening the dialog, even from another screen, can resume it.
        timerButton.setOnClickListener(new BridgeOnClickListener(timerButton.getTag().toString()) {
            @Override
            public void onBridgeClick(View arg0) {
            	timerDialogLayout = new TimerDialog(ExerciseSetActivity.this);
            	Long oldTimeSaving = BridgeApplication.getApplication().timeSaving;
				// Only a positive saved base is handed back; null or zero means no timer was left
				// running.
				if(oldTimeSaving != null && oldTimeSaving > 0){
					timerDialogLayout.setOldTime(oldTimeSaving);
					Log.d("AAA", "oldTimeSaving");
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(ExerciseSetActivity.this, AlertDialog.THEME_HOLO_DARK);
                builder.setTitle("Timer");
                builder.setView(timerDialogLayout);
                builder.setPositiveButton("Done", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int arg1) {
                    	// Stopping here clears isRunning, so the dismiss listener below then
                    	// clears the saved time.
                    	timerDialogLayout.isRunning = false;
                    	timerDialogLayout.mChronometer.stop();
                    	dialogInterface.dismiss();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
                // Runs on every dismissal, including back or outside taps. If the timer still
                // runs, its base is saved; otherwise the saved time is cleared.
                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					public void onDismiss(DialogInterface dialog) {
						if(timerDialogLayout.isRunning){
                			BridgeApplication.getApplication().timeSaving = timerDialogLayout.mChronometer.getBase();
                		}else{
                			BridgeApplication.getApplication().timeSaving = null;
                		}
					}
				});
            }
        });

        arrowLeftButton.setOnClickListener(new BridgeOnClickListener(arrowLeftButton.getTag().toString()) {
            @Override
            public void onBridgeClick(View view) {
                // Locks on the activity so the check and the decrement happen as one step. The
                // pager then reports the new page through onPageSelected.
                synchronized (ExerciseSetActivity.this) {
                    if (currentExerciseSetIndex > 0) {
                        currentExerciseSetIndex--;
                        exerciseSetList.setCurrentItem(currentExerciseSetIndex);
                    }
                }

            }
        });
        arrowRightButton.setOnClickListener(new BridgeOnClickListener(arrowRightButton.getTag().toString()) {
            @Override
            public void onBridgeClick(View view) {
                synchronized (ExerciseSetActivity.this) {
                    // Example: with 6 sets and index 4, 5 < 6 lets it move to 5; at index 5, 6 < 6
                    // stops it.
                    if (currentExerciseSetIndex+1 < block.getExerciseSets(ExerciseSetActivity.this).size()) {
                        currentExerciseSetIndex++;
                        exerciseSetList.setCurrentItem(currentExerciseSetIndex);
                    }
                }
            }
        });
        // Opens a note dialog. Posting saves a Comment locally and then sends it to the API for
        // the selected set.
        notesButton.setOnClickListener(new BridgeOnClickListener(notesButton.getTag().toString()) {
            @Override
            public void onBridgeClick(View view) {
                LayoutInflater inflater = (LayoutInflater) ExerciseSetActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View layout = inflater.inflate(R.layout.dialog_note, null);
                final EditText feedbackText = (EditText) layout.findViewById(R.id.noteText);
                AlertDialog.Builder builder = new AlertDialog.Builder(ExerciseSetActivity.this, AlertDialog.THEME_HOLO_DARK);
                builder.setTitle("Add Comment");
                builder.setView(layout);
                builder.setPositiveButton("Post", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int arg1) {
                        dialogInterface.dismiss();
                        Comment comment = new Comment();
                        final DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
                        final DateTime dateTime = new DateTime();
                        comment.date = fmt.print(dateTime);
                        ExerciseSet exerciseSet = block.getExerciseSets(ExerciseSetActivity.this).get(currentExerciseSetIndex);
                        comment.exerciseSetId = exerciseSet._id;
                        comment.phaseWorkoutDayId = phaseWorkoutDayId;
                        // The text gets a prefix such as "name: Set 2 of 3: " followed by the
                        // typed note.
                        comment.text = exerciseSet.getExercise(ExerciseSetActivity.this).name + ": Set " + exerciseSet.setNumber + " of " + numberOfSetsString + ": " + feedbackText.getText().toString();
                        // The local insert happens first, and its id is read from the returned
                        // content URI before the comment is sent.
                        Uri uri = comment.insert(ExerciseSetActivity.this);
                        comment._id = (int) ContentUris.parseId(uri);
                        // Any failure while loading the program or workout, or while sending, is
                        // only printed. The comment stays stored locally either way.
                        try {
							Program program = Program.fetchProgram(ExerciseSetActivity.this);
							Workout workout = Workout.fetchWorkoutByPhaseWorkoutDayId(phaseWorkoutDayId, ExerciseSetActivity.this);
							BridgeApplication.getApplication().getApiService().sendExerciseComment(workout.dayNumber, program._id, workout.phaseId, workout.workoutId, exerciseSet.getExercise(ExerciseSetActivity.this)._id, exerciseSet.setNumber, comment);
						} catch (Exception e) {
							e.printStackTrace();
						}
                    }
                });
                builder.setNegativeButton("Cancel", new OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int arg1) {
                        dialogInterface.dismiss();
                    }
                });
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        mUpdateHandler = new Handler();

        // Each page of the pager is one exercise set of the block. The activity itself is passed
        // as the completion listener.
        exerciseSetListAdapter = new ExerciseSetListAdapter(this, block.getExerciseSets(this, true), phaseWorkoutDayId, this);
        exerciseSetList.setAdapter(exerciseSetListAdapter);
        exerciseSetList.setOnPageChangeListener(this);

        currentExerciseSetIndex = 0;
        Integer findIndex = 0;
        Integer numberOfSets = 0;

        
        // Finds the largest setNumber among the block's sets. For set numbers 1,2,3,1,2,3 it gives
        // 3, shown as "Set #2 of 3".
        for (ExerciseSet es : block.getExerciseSets(this)) {
            // findIndex rises only on a match, so a match anywhere in the block records index 0;
            // the index is overwritten below in any case.
            if (findIndex == 0 && es._id.equals(exerciseSetId)) {
                currentExerciseSetIndex = findIndex;
                ++findIndex;
            }
            if (numberOfSets < es.setNumber) {
                numberOfSets = es.setNumber;
            }

        }
        numberOfSetsString = String.valueOf(numberOfSets);

        // The starting page is the row number of the requested set in the block's cursor. If no
        // row matches, position ends equal to the row count, and showSetDetailsForIndex ignores
        // that index.
        Cursor c = block.getExerciseSetsCursor(this);
        int position = 0;
        while (c.moveToNext()) {
            int id = c.getInt(c.getColumnIndex("_id"));
            if (exerciseSetId == id) {
                break;
            }
            position++;
        }
        // The cursor is closed before the index is used, so it is not kept past onCreate.
        c.close();

        currentExerciseSetIndex = position;
        exerciseSetList.setCurrentItem(currentExerciseSetIndex);

        // Sets the arrow buttons for the starting index before any page event arrives.
        checkArrowStatus();
        
        // Five worker threads are handed to Cordova plugins through getThreadPool and are shut
        // down in onDestroy.
        cordovaExecutor = Executors.newFixedThreadPool(5);
        cwv = (CordovaWebView)findViewById(R.id.tutorialView);
        cwv.setBackgroundColor(Color.parseColor("#000000"));
        Config.init(this);
        // Initialised here, or the first load would do it and replace the chrome client set below.
        cwv.init(this, cwv.makeWebViewClient(this), cwv.makeWebChromeClient(this), Config.getPluginEntries(), Config.getWhitelist(), Config.getExternalWhitelist(), Config.getPreferences());
		// When loading reaches 100, the outer scroll view goes back to the top, the page is marked
		// ready and any pending history is sent.
		cwv.setWebChromeClient(new CordovaChromeClient(this) {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);				
				if(newProgress == 100) {
					mScrollView.scrollTo(0, 0);
					isPageReady = true;
					if(historyString.length() > 0) showHistoryData();
				}
			}
		});
		// Both values are set before loadUrl because the progress callback reads historyString's
		// length, so it must not be null by then.
		isPageReady = false;		
		historyString = new String();
		cwv.loadUrl(Config.getStartUrl());
    }
    
    private void showHistoryData(){
		// Sends the history JSON as the literal argument of callJsFunction. Clearing it afterwards
		// means each history is delivered only once.
		cwv.loadUrl("javascript:callJsFunction(" + historyString + ")");
		historyString = "";
    }

    @Override
    public void onWindowFocusChanged (boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
        // The saved offset is restored 100 ms after focus returns, by a posted runnable, rather
        // than at once.
        if(!hasFocus) {
        	//save position when blur to prevent page scroll change
        	mLastScrollY = mScrollView.getScrollY();
        } else {
        	//restore last position when focus back
        	mScrollView.postDelayed( new Runnable() {
        	    public void run() {
        	    	mScrollView.scrollTo(0, mLastScrollY);
        	    } 
        	}, 100L);
        }
        // The first focus change re-selects the starting page and shows its details. The pager's
        // own callback does not fire for the page it starts on.
        if(firstTime) {
        	exerciseSetList.setCurrentItem(currentExerciseSetIndex);
			showSetDetailsForIndex(currentExerciseSetIndex);
        	firstTime = false;
        }
    }

    /**
     * The parameter hides the field of the same name; the index shown is the one passed in.
     */
    private void showSetDetailsForIndex(int currentExerciseSetIndex) {
    	// Returns early when the block is missing, the index is past the end (with 6 sets, index 6
    	// gives 7 > 6), or that index is already shown.
    	if (block == null || currentExerciseSetIndex+1 > block.getExerciseSets(this).size()|| currentExerciseSetIndex == showingIndex ) return;
        showingIndex = currentExerciseSetIndex;
        ExerciseSet exerciseSet = block.getExerciseSets(this).get(currentExerciseSetIndex);
        exerciseDetailTitle.setText(exerciseSet.getExercise(this).name);
        currentSetText.setText("Set #" + exerciseSet.setNumber + " of " + numberOfSetsString);

        List<Image> imageList = exerciseSet.getExercise(this).getImages(this);
        // An exercise with no images gets one placeholder with an empty description, so the slider
        // always has a page.
        if (imageList.size() == 0) {
            Image image = new Image();
            image.description = "";
            imageList.add(image);
        }

        // The list is grown in place by appending itself until it has four or more entries: 1
        // becomes 2 and then 4, and 3 becomes 6.
        while (imageList.size() < 4) {
            imageList.addAll(imageList);
        }

        ExerciseImageAdapter exerciseImageAdapter = new ExerciseImageAdapter(this, imageList);
        // The image adapter is wrapped in InfinitePagerAdapter, and a new one replaces the
        // slider's adapter each time another set is shown.
        PagerAdapter wrappedAdapter = new InfinitePagerAdapter(exerciseImageAdapter);
        exerciseSliderContainer.setAdapter(wrappedAdapter);

        //Show result history
        Exercise exercise = exerciseSet.getExercise(this);

        // History covers every set of the exercise, not just this block's. Only results marked
        // completed == 1 are kept.
        List<ExerciseSet> exerciseSetList_tmp = exercise.getExerciseSets(this);//First get all exercise sets of this exercise
        ArrayList<ExerciseSetResult> historyArray = new ArrayList<ExerciseSetResult>();//Create an array to save exerciseSetResults.
        
        for (ExerciseSet es : exerciseSetList_tmp) {//Loop over all exercise sets, and keep their completed exerciseSetResults
        	ExerciseSetResult esr = es.getExerciseSetResult(this);
        	if(esr != null) {
        		if(esr.completed == 1){
        			if(esr.date != null){
        				// Keeps the text before the first space, so a date-and-time value becomes
        				// just the date.
        				esr.date = esr.date.split(" ")[0];//Get only date part
        			}
        			historyArray.add(esr);
        		}
			}
        }
        
        Collections.sort(historyArray, new Comparator<ExerciseSetResult>() {//sort the list by date, newest first
		    @Override
		    public int compare(ExerciseSetResult obj1, ExerciseSetResult obj2) {
		    	// Arguments are reversed to get newest first; with yyyy-MM-dd dates the string
		    	// order matches date order. Results without a date go last.
		    	if (obj1.date == null || obj2.date == null) {
		    		return (obj1.date == null ? 1 : 0) - (obj2.date == null ? 1 : 0);
		    	}
		    	return obj2.date.compareToIgnoreCase(obj1.date);
		    }
		});
        
		try {
			JSONArray array = new JSONArray();
			for (ExerciseSetResult exerciseSetResult : historyArray) {
				JSONObject j = new JSONObject();
				
				j.put("date", exerciseSetResult.date);
				j.put("reps", exerciseSetResult.reps);
				j.put("time", exerciseSetResult.time);
				String w = exerciseSetResult.getWeightInMetric();
				// A metric weight of "0.0" is sent as "0"; other values pass through unchanged.
				if(w.equalsIgnoreCase("0.0")){
					w = "0";
				}
				j.put("weight", w);
				j.put("measureSystem", exerciseSetResult.measureSystem);
				array.put(j);
			}
			// The payload names the page function showHistoriesPage and carries the sorted
			// histories array.
			JSONObject job = new JSONObject();
			job.put("functionName", "showHistoriesPage");
			job.put("histories", array);
			historyString = job.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the page has not loaded yet, historyString stays pending, and onProgressChanged sends
		// it once loading completes.
		if(isPageReady) {
				showHistoryData();
		}
    }

     public boolean onOptionsItemSelected(MenuItem item) {
         // The action-bar home button closes the activity instead of navigating up.
         if (item.getItemId() == android.R.id.home) {
             finish();
             return true;
         } else {
             return super.onOptionsItemSelected(item);
         }
     }

    /**
     * Called when the block is done. It shows a message whose OK button closes the activity, and
     * it broadcasts WorkoutActivity.COMPLETE_NOTIFY locally.
     */
    @Override
    public void blockCompleted() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(ExerciseSetActivity.this, AlertDialog.THEME_HOLO_DARK);

        builder.setPositiveButton("OK", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int arg1) {
                dialogInterface.dismiss();
                ExerciseSetActivity.this.finish();
            }
        });

        final AlertDialog dialog = builder.create();
        dialog.setMessage(getString(R.string.block_complete));
        dialog.show();
        // The message view is looked up after show(), and its gravity is only set if the view is
        // found.
        TextView messageText = (TextView) dialog.findViewById(android.R.id.message);

        if (messageText != null) {
            messageText.setGravity(Gravity.CENTER);
        }

        Intent intent = new Intent(WorkoutActivity.COMPLETE_NOTIFY);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void exerciseCompleted() {
        // Moves to the next set unless the current one is the last. With 6 pages, index 5 stays at
        // 5.
        if (currentExerciseSetIndex < exerciseSetListAdapter.getCount() - 1) {
            currentExerciseSetIndex++;
            exerciseSetList.setCurrentItem(currentExerciseSetIndex);
        }
    }

    @Override
    public void exerciseNotCompleted() {
    }

    @Override
    public void exerciseSetCompleted(int position, String setNumber) {
    }

    @Override
    public void exerciseSetNotCompleted(int position, String setNumber) {
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    /**
     * Updates the index and arrows at once, but posts the detail refresh 300 ms later.
     */
    @Override
    public void onPageSelected(final int index) {
        currentExerciseSetIndex = index;
        checkArrowStatus();
        
        // Removing the pending runnable means that, during a fast series of swipes, only the last
        // page within 300 ms triggers a refresh.
        if (mUpdateRunnable != null) {
            mUpdateHandler.removeCallbacks(mUpdateRunnable);
        }
        mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                // Reads the field when it runs, so it shows the latest selection rather than the
                // index captured at posting time.
                showSetDetailsForIndex(currentExerciseSetIndex);
            }
        };
        mUpdateHandler.postDelayed(mUpdateRunnable, 300);
    }

    /**
     * Pages over the exercise's images, each with its description. The list is padded before this
     * adapter gets it.
     */
    private class ExerciseImageAdapter extends PagerAdapter {
        List<Image> images;

        public ExerciseImageAdapter(Context context, List<Image> images) {
            this.images = images;
        }

        public int getCount() {
            return images.size();
        }

        public Object getItem(int i) {
            return images.get(i);
        }

        public Object instantiateItem(ViewGroup container, int position) {
            LayoutInflater inflater = (LayoutInflater) container.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.item_exercise_image_slider, container, false);

            TextView exerciseDetailText = (TextView) layout.findViewById(R.id.exerciseDetailText);
            ImageView exerciseDetailImage = (ImageView) layout.findViewById(R.id.exerciseDetailImage);

            Image image = (Image)getItem(position);
            exerciseDetailText.setText(image.description);
            // Images load through the shared ImageLoader with the application context.
            ImageLoader.getInstance(getApplicationContext()).loadImage(image.getImageUrl(), exerciseDetailImage, -1, -1, 0);

            container.addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page object is the inflated view itself, so identity comparison matches them.
            return view == (View) object;
        }
    }
    
    /**
     * Adapts ExerciseSetListBaseAdapter's list-style getView to a ViewPager, one page per exercise
     * set.
     */
    public class ExerciseSetListAdapter extends PagerAdapter { 
    	ExerciseSetListBaseAdapter exerciseSetListBaseAdapter = null;

    	public ExerciseSetListAdapter(Context context,
                                      List<ExerciseSet> blockExerciseSets, String phaseWorkoutDayId, BlockCompletedListener blockCompletedListener) {
    		// The workout is fetched by phaseWorkoutDayId when the adapter is constructed, and
    		// passed to the base adapter along with the block and its sets.
    		exerciseSetListBaseAdapter = new ExerciseSetListBaseAdapter(context, Workout.fetchWorkoutByPhaseWorkoutDayId(phaseWorkoutDayId, ExerciseSetActivity.this), block, blockExerciseSets, blockCompletedListener) {
    			public ExerciseSetItemBase getExerciseSetItemView(int position, View convertView, ViewGroup parent) {
    				ExerciseSetItemBase item;
                    if (convertView == null) {
                        item = new ExerciseSetDetailItem(ExerciseSetActivity.this);
                    } else {
                        item = (ExerciseSetDetailItem) convertView;
                    }
                    return item;
                }
    		};
        }
        
		@Override
		public int getCount() {
			return exerciseSetListBaseAdapter.getCount();
		}
		
		@Override
	     public Object instantiateItem(ViewGroup container, int position) {
			// convertView is always null here, so each page gets a new ExerciseSetDetailItem. The
			// cast branch only serves callers that pass a recycled view.
			View v = exerciseSetListBaseAdapter.getView(position, null, container);
	         container.addView(v);
	         return v;
	    }
		 
	    @Override
	    public void destroyItem(ViewGroup container, int position, Object object) {
	         ((ViewPager) container).removeView((View) object);
	    }
	 
	    @Override
	    public boolean isViewFromObject(View view, Object object) {
	         // As in the image adapter, a page is matched to its view by identity.
	         return view == ((View) object);
	    }
		 
    }

	@Override
	public void setActivityResultCallback(CordovaPlugin plugin) {
		
	}

	@Override
	public Activity getActivity() {
		// Gives Cordova plugins this activity as their host.
		return this;
	}

	@Override
	public Object onMessage(String id, Object data) {
		return null;
	}

	@Override
	public ExecutorService getThreadPool() {
		// Returns the pool created in onCreate, which onDestroy shuts down before the activity
		// goes.
		return this.cordovaExecutor;
	}

	@Override
	protected void onDestroy() {
		cordovaExecutor.shutdown();
		super.onDestroy();
	}
	
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
    	
    }
	
    /**
     * The left arrow is disabled at index 0 or below, and the right one at the last set. A
     * different image shows each enabled state.
     */
    private void checkArrowStatus() {
        if (currentExerciseSetIndex <= 0) {
			arrowLeftButton.setEnabled(false);
            arrowLeftButton.setImageResource(R.drawable.arrow_left_select);
        } else {
			arrowLeftButton.setEnabled(true);
            arrowLeftButton.setImageResource(R.drawable.arrow_left_selector);
        }

        if (currentExerciseSetIndex + 1 < block.getExerciseSets(this).size()) {
            arrowRightButton.setEnabled(true);
            arrowRightButton.setImageResource(R.drawable.arrow_right_selector);
        } else {
            arrowRightButton.setEnabled(false);
            arrowRightButton.setImageResource(R.drawable.arrow_right_select);
        }
    }
    
    /**
     * -1 matches no real index, so the first call to showSetDetailsForIndex always goes ahead.
     */
    private int showingIndex = -1;
}
