/*
 * Shows the exercise sets of one workout block as rows, lets the user tick each exercise as
 * complete, and lets the user edit its reps, time and weight in dialogs. getResult reads the
 * stored result for each exercise set, or builds a default one, and caches it by exercise set id,
 * so every row, check and dialog shares one mutable result object. Rows are grouped by set number,
 * and two arrays hold completion per row and per set group; computeCompletedSets rebuilds both,
 * and the click handlers in getView update them in place. Each change is written through
 * storeResult, moves the workout and block counters, and is reported to the BlockCompletedListener
 * and by a local broadcast, while subclasses supply each row's holder.
 */
package com.telvirix.android.ui.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.Log;
import com.telvirix.android.database.ExerciseSetResultsContract;
import com.telvirix.android.model.Block;
import com.telvirix.android.model.BlockStatus;
import com.telvirix.android.model.Exercise;
import com.telvirix.android.model.ExerciseSet;
import com.telvirix.android.model.ExerciseSetResult;
import com.telvirix.android.model.Workout;
import com.telvirix.android.services.BridgeApiCallback;
import com.telvirix.android.ui.BridgeOnClickListener;
import com.telvirix.android.ui.ExerciseSetDetailItem;
import com.telvirix.android.ui.ValueEntryDialog;
import com.telvirix.android.ui.WeightEntryDialog;
import com.bridgeathletic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Offers getCount, getItem, getItemId and getView in the shape of a list adapter, but declares no
 * superclass; subclasses only provide the row holder through getExerciseSetItemView.
 */
public abstract class ExerciseSetListBaseAdapter 
{			
	/**
	 * Told when an exercise, a whole set group or the whole block changes completion, from the
	 * check-button handler in getView.
	 */
	private BlockCompletedListener listener;
	/**
	 * Weight display setting, read once in the constructor and reapplied to every result that
	 * getResult returns.
	 */
	private int typeDisplayWeight;
	/**
	 * Keyed by exerciseSet._id and never pruned; click handlers and dialogs change the cached
	 * object in place, so it stays the one copy for that row.
	 */
	SparseArray<ExerciseSetResult> exerciseSetResultCache;
	
	public Context context;
	public LayoutInflater inflater;
	private List<ExerciseSet> blockExerciseSets;
	private Workout workout;
	private Block block;
	private String phaseWorkoutDayId;
	
	/**
	 * Set number in string form mapped to the exercise sets that carry it, in list order; keys
	 * come from setNumber.toString(), so a lookup must use that form, e.g. "2".
	 */
	private Map<String, ArrayList<ExerciseSet>> setExerciseSets;
	/**
	 * Completion per row position, 1 or 0, with the same length as blockExerciseSets; getView and
	 * the handlers keep it in step with the cached results.
	 */
	private Integer[] completed;
	/**
	 * Indexed by setNumber minus one and sized to the number of distinct set numbers, so set
	 * numbers are expected to run from 1 upward, e.g. sets 1, 2, 3 give length 3.
	 */
	private Integer[] completedSets; // completion flag per set number, since some workouts may have multiple sets of exercises
	
	public ExerciseSetListBaseAdapter(Context context, Workout workout, Block block, List<ExerciseSet> blockExerciseSets, BlockCompletedListener listener) 
	{
		this.context = context;
		this.workout = workout;
		this.block = block;
		this.blockExerciseSets = blockExerciseSets;
		this.inflater = LayoutInflater.from(context);
		this.listener = listener;
		
		// workout.phaseWorkoutDayId must not be null, or toString throws NullPointerException
		// while the adapter is being built.
		this.phaseWorkoutDayId = this.workout.phaseWorkoutDayId.toString();
		this.typeDisplayWeight = BridgeApplication.getApplication().getSettingDisplayWeight();
		
		this.exerciseSetResultCache = new SparseArray<ExerciseSetResult>();
		// Must run after the assignments above, because it calls getCount and getResult, which
		// read blockExerciseSets, the cache, phaseWorkoutDayId and typeDisplayWeight; it also
		// leaves a cached result for every row.
		computeCompletedSets();		
		
		// Preload all of the exercises for this workout, so that they are cached for future calls
        for (int i = 0; i < blockExerciseSets.size(); i++) {
        	ExerciseSet exerciseSet = blockExerciseSets.get(i);
        	exerciseSet.getExercise(this.context); // force preload of this exercise
        }
	}
	
	/**
	 * Works in two passes: the first copies each row's completion into completed and groups rows
	 * by set number, and the second marks a group complete only when no member has completed 0.
	 * For example, rows with set numbers 1, 1, 2 and completion 1, 0, 1 give completed [1,0,1] and
	 * completedSets [0,1]. It replaces all three structures, so it must run again after completion
	 * changes that bypass the handlers.
	 */
	private void computeCompletedSets() {
		completed = new Integer[getCount()];
		setExerciseSets =  new HashMap<String, ArrayList<ExerciseSet>>();

		for (int i = 0; i < getCount(); i++) {
			// getResult creates and caches a default result, with completed 0, for any row that
			// has no stored one.
			ExerciseSet	exerciseSet = (ExerciseSet) getItem(i);
			ExerciseSetResult result = getResult(exerciseSet);
			completed[i] = result.completed;
			ArrayList<ExerciseSet> group = setExerciseSets.get(exerciseSet.setNumber.toString());
			if (group == null)
			{
				group = new ArrayList<ExerciseSet>();
				setExerciseSets.put(exerciseSet.setNumber.toString(), group);
			}
			group.add(exerciseSet);
		}
		
		// compute which sets are completed based on the exercises in that set
		Set<String> keySet = setExerciseSets.keySet(); 
		Iterator<String> keys = keySet.iterator();
		// A HashMap has no set order, but each key writes its own slot; a set number above the key
		// count goes to the last slot instead, e.g. keys "1" and "3" give length 2 and set 3 lands
		// in index 1.
		completedSets = new Integer[keySet.size()];
		while(keys.hasNext()) {
			String key = keys.next();
			List<ExerciseSet> group = setExerciseSets.get(key);
			boolean isComplete = true;
			for (ExerciseSet es : group) {
				ExerciseSetResult result = getResult(es);
				if (result.completed == 0) {
					isComplete = false;
					break; // if this set isn't completed, then the group isn't completed.
				}
			}		
			if (Integer.valueOf(key) > keySet.size()) {
				// why is setNumber greater than the number of keys?
				Log.w(this, "Bad Data in API, setNumber: " + key + " with only " + keySet.size() + " sets ");
				completedSets[keySet.size()-1] = isComplete ? 1 : 0;
			}
			else {
				completedSets[Integer.valueOf(key)-1] = isComplete ? 1 : 0;
			}
		}
	}
	
	/**
	 * Maps setNumber to index setNumber minus one, and reads the last slot for numbers past the
	 * end, matching computeCompletedSets; true only when the slot holds 1, and setNumber must be
	 * at least 1.
	 */
	public Boolean isSetCompleted(int setNumber) {
		int isComplete;
		if (setNumber > completedSets.length) {
			Log.w(this, "Bad Data in API, setNumber: " + setNumber + " with only " + completedSets.length + " sets ");
			isComplete = completedSets[completedSets.length - 1];			
		}
		else
		{
			isComplete = completedSets[setNumber - 1];			
		}
		return isComplete == 1;
	}

	/**
	 * Bounds the loops in computeCompletedSets and the block-complete scan in the check handler.
	 */
	public int getCount() {
		return blockExerciseSets.size();
	}

	public Object getItem(int position) {
		return blockExerciseSets.get(position);
	}

	/**
	 * Uses the row position itself as the id.
	 */
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Picks the border drawables for the reps, time and weight fields from completed[position], so
	 * that entry must be updated before the call. A field with no prescribed value (null, empty or
	 * the text "null", or a weight of 0) shows green on a completed row and red otherwise; e.g. an
	 * empty repsCount on an open row gives border_red. With a thumbnail icon, the row background
	 * marks completion and prescribed fields stay light grey; without one, the "_with_bg" variants
	 * mark it.
	 */
	private void setItemStatus(ExerciseSetItemBase item, ExerciseSet exerciseSet, int position)
	{
		if (item.thumbnailIcon != null) {		
			
			// Row
			if (completed[position] == 1) {				
				item.viewRoot.setBackgroundColor(context.getResources().getColor(R.color.DarkGrey2));
			} else {
				item.viewRoot.setBackgroundColor(context.getResources().getColor(R.color.Black));
			}			
			
			// Reps
			if (exerciseSet.repsCount == null || exerciseSet.repsCount.length() == 0 || exerciseSet.repsCount.equalsIgnoreCase("null")) {
				if (completed[position] == 1) {
					item.txtReps.setBackgroundResource(R.drawable.border_green);						
				} else {
					item.txtReps.setBackgroundResource(R.drawable.border_red);
				}
			} else {
				item.txtReps.setBackgroundResource(R.drawable.border_light_grey);
			}			
			
			// Time
			if (exerciseSet.time == null || exerciseSet.time.length() == 0 || exerciseSet.time.equalsIgnoreCase("null")) {
				if (completed[position] == 1) {
					item.txtTime.setBackgroundResource(R.drawable.border_green);						
				} else {
					item.txtTime.setBackgroundResource(R.drawable.border_red);
				}
			} else {
				item.txtTime.setBackgroundResource(R.drawable.border_light_grey);
			}
			
			// Weight
			if (exerciseSet.getWeightInMeasurementSystem() == 0) {
				if (completed[position] == 1) {
					item.txtWeight.setBackgroundResource(R.drawable.border_green);						
				} else {
					item.txtWeight.setBackgroundResource(R.drawable.border_red);
				}
			} else {
				item.txtWeight.setBackgroundResource(R.drawable.border_light_grey);
			}
		}
		else
		{
			// Reps
			if (exerciseSet.repsCount == null || exerciseSet.repsCount.length() == 0 || exerciseSet.repsCount.equalsIgnoreCase("null")) {
				if (completed[position] == 1) {
					item.txtReps.setBackgroundResource(R.drawable.border_green_with_bg);						
				} else {
					item.txtReps.setBackgroundResource(R.drawable.border_red);
				}
			} else {
				if (completed[position] == 1) {
					item.txtReps.setBackgroundResource(R.drawable.border_light_grey_with_bg);
				}
				else
				{
					item.txtReps.setBackgroundResource(R.drawable.border_light_grey);
				}
			}
			
			// Time
			if (exerciseSet.time == null || exerciseSet.time.length() == 0 || exerciseSet.time.equalsIgnoreCase("null")) {
				if (completed[position] == 1) {
					item.txtTime.setBackgroundResource(R.drawable.border_green_with_bg);						
				} else {
					item.txtTime.setBackgroundResource(R.drawable.border_red);
				}
			} else {
				if (completed[position] == 1) {
					item.txtTime.setBackgroundResource(R.drawable.border_light_grey_with_bg);
				}
				else
				{
					item.txtTime.setBackgroundResource(R.drawable.border_light_grey);
				}
			}
			
			// Weight
			if (exerciseSet.getWeightInMeasurementSystem() == 0) {
				if (completed[position] == 1) {
					item.txtWeight.setBackgroundResource(R.drawable.border_green_with_bg);						
				} else {
					item.txtWeight.setBackgroundResource(R.drawable.border_red);
				}
			} else {
				if (completed[position] == 1) {
					item.txtWeight.setBackgroundResource(R.drawable.border_light_grey_with_bg);
				}
				else
				{
					item.txtWeight.setBackgroundResource(R.drawable.border_light_grey);
				}
			}
		}
	}	
	
	/**
	 * On a cache hit, it reapplies the weight display setting and returns the cached object. On a
	 * miss, it asks the exercise set for a stored result under phaseWorkoutDayId, and if none
	 * exists it builds one from the prescription. Both branches cache the result, so later calls
	 * return the same object. A newly built default is marked as needing sync but is not written
	 * here; storeResult does that.
	 */
	public ExerciseSetResult getResult(ExerciseSet exerciseSet) {
		ExerciseSetResult result;
		if (exerciseSetResultCache.get(exerciseSet._id) != null) {
			result = exerciseSetResultCache.get(exerciseSet._id);
			result.setTypeDisplayWeight(this.typeDisplayWeight);
		} else {
			ExerciseSetResult existingResult = exerciseSet.getExerciseSetResult(this.context, this.phaseWorkoutDayId);
			if (existingResult == null) {
				// There is no existing result for this exerciseSet, so create a new one and prepopulate the reps, time and weight fields
				// with the default values from the exerciseSet.				
				result = new ExerciseSetResult();
				result.setTypeDisplayWeight(this.typeDisplayWeight);
				
				result.exerciseSetId = exerciseSet._id;
				result.phaseWorkoutDayId = phaseWorkoutDayId;
				// A null prescription becomes an empty string, so later code that reads reps and
				// time gets text, not null.
				result.reps = exerciseSet.repsCount != null ? exerciseSet.repsCount : "";
				result.time = exerciseSet.time != null ? exerciseSet.time : "";
				result.setWeight(exerciseSet.getWeightInMeasurementSystem() + "", exerciseSet.getMeasurementSystem());
				if (exerciseSet.getWeightInMeasurementSystem() == 0) { 
					result.weight = ""; // a zero default weight is left blank
				}
				DateTimeFormatter fmt = DateTimeFormat.forPattern("yyyy-MM-dd");
				// Today's date in the default time zone, formatted as year-month-day.
				result.date = (new DateTime()).toLocalDate().toString(fmt);
				result.completed = 0;
				result.syncStatus = ExerciseSetResultsContract.SYNC_STATUS_NEEDS_SYNC;
			} else {
				result = existingResult;
			}
			exerciseSetResultCache.put(exerciseSet._id, result);
		}
		return result;
	}
	
	/**
	 * Works only when the holder has txtWeightBased, and only when the set has a weight and a
	 * weightInputValue. It recognises three weightType values, case-insensitively: "1rme_perc",
	 * "bw_perc" and "curves", and "curves" also needs repsCount. Detail items get a full sentence
	 * and other rows a short form; e.g. weightInputValue 80 with "bw_perc" on a list row gives
	 * "80% of BW".
	 */
	private void showWeightBase(ExerciseSetItemBase item, ExerciseSet exerciseSet)
	{
		if (item.txtWeightBased != null)
		{
			if (exerciseSet.hasWeight != 0 && exerciseSet.weightInputValue != null)
			{
				// Hidden first, so an unmatched type, or curves without a reps count, leaves the
				// note hidden.
				item.txtWeightBased.setVisibility(View.GONE);
				if (exerciseSet.weightType.equalsIgnoreCase("1rme_perc"))
				{
					if (item instanceof ExerciseSetDetailItem) {
						item.txtWeightBased.setText("Weight based on " + exerciseSet.weightInputValue + "%" + " of your 1 Rep Max");	
					}
					else {
						item.txtWeightBased.setText(exerciseSet.weightInputValue + "%" + " of 1RME ");
					}
					item.txtWeightBased.setVisibility(View.VISIBLE);
				}
				else if (exerciseSet.weightType.equalsIgnoreCase("bw_perc"))
				{
					if (item instanceof ExerciseSetDetailItem) {
						item.txtWeightBased.setText("Weight based on " + exerciseSet.weightInputValue + "%" + " of your bodyweight");
					}
					else {
						item.txtWeightBased.setText(exerciseSet.weightInputValue + "%" + " of BW");
					}
					item.txtWeightBased.setVisibility(View.VISIBLE);
				}
				else if (exerciseSet.weightType.equalsIgnoreCase("curves"))
				{
					if (exerciseSet.repsCount != null)
					{
						if (item instanceof ExerciseSetDetailItem) {
							item.txtWeightBased.setText("Weight based on " + exerciseSet.weightInputValue + "%" + " of your " + exerciseSet.repsCount + " Rep Max");	
						}
						else {
							item.txtWeightBased.setText(exerciseSet.weightInputValue + "%" + " of your " + exerciseSet.repsCount + "RME");
						}
						item.txtWeightBased.setVisibility(View.VISIBLE);					
					}
				}			
			}
			else
			{
				item.txtWeightBased.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * getView dereferences viewRoot, txtReps, txtTime, txtWeight, fieldsContainer,
	 * coachCommentButton and thumbnailCheckButton (whose tag must be set), so these must not be
	 * null; a null thumbnailIcon or txtWeightBased selects the other display path instead.
	 */
	public abstract ExerciseSetItemBase getExerciseSetItemView(int position, View convertView, ViewGroup parent);
	
	/**
	 * Binds the weight note, coach comment, check state, fields and borders, then installs four
	 * click listeners that capture item, exerciseSet and result. Because result is the cached
	 * object, edits made in the dialogs are what later getResult calls see. The holder is returned
	 * as the row View, so ExerciseSetItemBase is a View type.
	 */
	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		final ExerciseSetItemBase item = getExerciseSetItemView(position, convertView, parent);		
		
		final ExerciseSet exerciseSet = (ExerciseSet) getItem(position);
		final Exercise exercise =  exerciseSet.getExercise(this.context);
		final ExerciseSetResult result = getResult(exerciseSet);
	
		showWeightBase(item, exerciseSet);
		
		// The comment button appears only when the set has a non-empty note; otherwise it is
		// removed from the layout.
		if (exerciseSet.note != null && !exerciseSet.note.isEmpty())
		{
			item.coachCommentButton.setVisibility(View.VISIBLE);
			item.coachCommentButton.setOnClickListener(new BridgeOnClickListener("Coach Comment")
			{

				@Override
				public void onBridgeClick(View v)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(ExerciseSetListBaseAdapter.this.context, AlertDialog.THEME_HOLO_DARK);
					builder.setTitle("Coaches Comment");
			        builder.setMessage(exerciseSet.note);
			        builder.setPositiveButton("Close",
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int which) {
			                    dialog.dismiss();
			                }
			            });
			        AlertDialog  dialog = builder.create();
			        dialog.show();					
				}
				
			});
		}
		else
		{
			item.coachCommentButton.setVisibility(View.GONE);
		}
		
		// Set Status
		if (result.completed == 1) {
			item.thumbnailCheckButton.setSelected(true);
			completed[position] = 1;
            item.toggled = true;
		} else {
			item.thumbnailCheckButton.setSelected(false);
			completed[position] = 0;
            item.toggled = false;
		}
		
		// Add Fields
		item.fieldsContainer.removeAllViews();

		// The container was just emptied; fields that are enabled are added first, in the order
		// reps, time, weight, and disabled ones (INVISIBLE, so they keep their space) follow, e.g.
		// hasReps 0, hasTime 1, hasWeight 1 gives time, weight, reps.
		if (exerciseSet.hasReps == 1) {
			item.txtReps.setVisibility(View.VISIBLE);
			String repSuffix = this.context.getString(R.string.reps_parameter);
		    // The singular label is used when the value parses below 2, e.g. "1" gives
		    // rep_parameter; text that does not parse, such as "", keeps the plural because the
		    // exception is swallowed.
		    try {  
		    	int value = Integer.parseInt(result.reps);
		    	if (value < 2) {
		    		repSuffix = this.context.getString(R.string.rep_parameter);
		    	}
		    } catch(Exception e) {  
		    	
		    }			
			item.txtReps.setText(result.reps + " " + repSuffix);
			item.fieldsContainer.addView(item.txtReps);
		} else {
			item.txtReps.setVisibility(View.INVISIBLE);
		}
		
		if (exerciseSet.hasTime == 1) {
			item.txtTime.setVisibility(View.VISIBLE);
			String timeSuffix = this.context.getString(R.string.times_parameter);
		    try {  
		    	int value = Integer.parseInt(result.time);
		    	if (value < 2) {
		    		timeSuffix = this.context.getString(R.string.time_parameter);
		    	}
		    } catch(Exception e) {  
		    }			
			item.txtTime.setText(result.time + " " + timeSuffix);
			item.fieldsContainer.addView(item.txtTime);
		} else {
			item.txtTime.setVisibility(View.INVISIBLE);
		}

		if (exerciseSet.hasWeight == 1) {
			item.txtWeight.setVisibility(View.VISIBLE);
			// The weight string is parsed as a float and rounded for display, e.g. "62.5" shows as
			// 63 followed by the unit.
			float weightValue = Float.parseFloat(result.getWeightInMeasurementSystem());
			item.txtWeight.setText(Math.round(weightValue) + " " + result.getMeasurementSystem());
			item.fieldsContainer.addView(item.txtWeight);
		} else {
			item.txtWeight.setVisibility(View.INVISIBLE);
		}
		if (exerciseSet.hasReps == 0) {
			item.fieldsContainer.addView(item.txtReps);
		}
		if (exerciseSet.hasTime == 0) {
			item.fieldsContainer.addView(item.txtTime);
		}
		if (exerciseSet.hasWeight == 0) {
			item.fieldsContainer.addView(item.txtWeight);
		}

		// Set up UI
		setItemStatus(item, exerciseSet, position);
		
		// Put up dialogs
		item.thumbnailCheckButton.setOnClickListener(new BridgeOnClickListener(item.thumbnailCheckButton.getTag().toString() + exercise.name) {
			@Override
			public void onBridgeClick(View v) {
		        
				// if item.toggle is true, then we wish to make this exercise incomplete
				// and subtract from the one of our counts. other wise, we wish to make
				// the exercise complete and add to the same counts.
				
				// this conditional searches all the sets for a "row" to ensure all 
				// the exercises of that row are complete before marking that row complete.
				final Intent intent = new Intent("ProgramActivity_WORKOUT_DATA_CHANGED_NOTIFY"); 
				LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

				// Unchecking: isLastOne is computed before this row's result is reset, so it is
				// true only if the whole group was complete. For example, with both exercises of a
				// set done, unchecking one fires exerciseSetNotCompleted, and unchecking the
				// second afterwards does not.
				if (item.toggled) {
					decreaseCompletedSetsCount();
					
					// Was the whole set complete before this exercise is unchecked?
					List<ExerciseSet> group = setExerciseSets.get(exerciseSet.setNumber.toString());
					boolean isLastOne = true;
					for (ExerciseSet es : group) {
						ExerciseSetResult result = getResult(es);
						if (result.completed == 0) {
							isLastOne = false;
							break;
						}
					}
					
					// Toggle Incomplete
					item.thumbnailCheckButton.setSelected(false);
	                item.toggled = false;
					result.completed = 0;
					// Stored without a push; storeResult pushes only completed results anyway.
					storeResult(exerciseSet, result, false);
					completed[position] = 0;
					// Now make the set incomplete
					int setNumber = exerciseSet.setNumber;
					if (setNumber > completedSets.length) {
						Log.e(this, "Set number greater than length of sets");
						completedSets[completedSets.length-1] = 0;
					}
					else
					{
						completedSets[setNumber-1] = 0;
					}
					if (isLastOne)
					{
						listener.exerciseSetNotCompleted(position, exerciseSet.setNumber.toString());
					}
					listener.exerciseNotCompleted();
				} else {
					// Checking: the group is scanned after this row's result is set to 1, so
					// allComplete includes it. A full group sets its slot and fires
					// exerciseSetCompleted, a full completed[] fires blockCompleted, and
					// exerciseCompleted always fires last.
					increaseCompletedSetsCount();
					// Toggle Complete
					item.thumbnailCheckButton.setSelected(true);
	                item.toggled = true;
					result.completed = 1;
					storeResult(exerciseSet, result, true);
					completed[position] = 1;
					
					// Are all exercises in this set completed
					boolean allComplete = true;
					List<ExerciseSet> group = setExerciseSets.get(exerciseSet.setNumber.toString());
					for (ExerciseSet es : group) {
						ExerciseSetResult result = getResult(es);
						if (result.completed == 0) {
							allComplete = false;
							break;
						}
					}
					if (allComplete) {
						int setNumber = exerciseSet.setNumber;
						if (setNumber > completedSets.length) {
							Log.e(this, "Set number greater than length of sets");
							completedSets[completedSets.length-1] = 1;							
						}
						else
						{
							completedSets[setNumber-1] = 1;							
						}
						listener.exerciseSetCompleted(position, exerciseSet.setNumber.toString());
					}

					// Are all exercises in the block completed?
					boolean blockAllComplete = true;
					// Relies on completed[] for every row, which computeCompletedSets filled and
					// getView and these handlers keep current.
					for (int i = 0; i < getCount(); i++) {
						if (completed[i] == 0) {
							blockAllComplete = false;
							break;
						}
					}
					if (blockAllComplete) {
						listener.blockCompleted();
					}
					listener.exerciseCompleted();
				}
				
				// Update Status
				setItemStatus(item, exerciseSet, position);
			}
		});
		
		// The dialog and its field are held on the listener so that done can reach them from both
		// the Done button and the keyboard action. done copies the text into result.reps, relabels
		// the row, and stores it with a push that only happens if the row is complete.
		item.txtReps.setOnClickListener(new View.OnClickListener() {

            AlertDialog dialog;
            EditText valueText;

            private void done(DialogInterface dialog) {
		    	dialog.dismiss();
		    	result.reps = valueText.getText().toString();
		    	String repSuffix = context.getString(R.string.reps_parameter);
			    try {  
			    	int value = Integer.parseInt(result.reps);
			    	if (value < 2) {
			    		repSuffix = context.getString(R.string.rep_parameter);
			    	}
			    } catch(Exception e) {  
			    }					    	
		    	item.txtReps.setText(valueText.getText().toString() + " " + repSuffix);
				// Persist the new reps value
				storeResult(exerciseSet, result, true);
		    }
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
				builder.setTitle(R.string.enter_reps);

				ValueEntryDialog valueDialog = new ValueEntryDialog(context);
				// Only the digits of the current label prefill the field, e.g. "12 reps" gives
				// "12".
				valueDialog.setText(item.txtReps.getText().toString().replaceAll("\\D+",  ""));
				builder.setView(valueDialog);
				
				// Captured before the dialog is created, because done and the editor-action
				// listener read it.
				valueText = valueDialog.valueText;
				
				builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	done(dialog);
		            }
		        });
				
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });				
				dialog = builder.create();
				
				// The keyboard's action key saves the value too, so it behaves like Done.
				valueText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		            @Override
		            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		            	done(dialog);
		                return true;
		            }
		        });
								
				dialog.show();
				// Runs 50 ms after show; it then selects the whole value so typing replaces it,
				// and requests the soft keyboard for the field.
				valueText.postDelayed(new Runnable() {

				    @Override
				    public void run() {						
						valueText.setSelectAllOnFocus(true);
						valueText.setSelected(true);
						valueText.setSelection(0, valueText.getText().length());

						InputMethodManager keyboard = (InputMethodManager)
						 context.getSystemService(Context.INPUT_METHOD_SERVICE);
						keyboard.showSoftInput(valueText,0);
				    }

				}, 50);
			}
		});
		
		// Same flow as the reps editor, but it writes result.time and uses the time labels.
		item.txtTime.setOnClickListener(new View.OnClickListener() {

            AlertDialog dialog;
            EditText valueText;

            private void done(DialogInterface dialog) {
		    	dialog.dismiss();
		    	result.time = valueText.getText().toString();
		    	String timeSuffix = context.getString(R.string.times_parameter);
			    try {  
			    	int value = Integer.parseInt(result.time);
			    	if (value < 2) {
			    		timeSuffix = context.getString(R.string.time_parameter);
			    	}
			    } catch(Exception e) {  
			    }		    	
		    	item.txtTime.setText(valueText.getText().toString() + " " + timeSuffix);
				// Persist the new time value
				storeResult(exerciseSet, result, true);
		    }
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
				builder.setTitle(R.string.enter_time);
				ValueEntryDialog valueDialog = new ValueEntryDialog(context);
				valueDialog.setText(item.txtTime.getText().toString().replaceAll("\\D+",  ""));
				builder.setView(valueDialog);
				
				valueText = valueDialog.valueText;
				
				builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	done(dialog);
		            }
		        });
				
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });				
				dialog = builder.create();
				
				valueText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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
							 context.getSystemService(Context.INPUT_METHOD_SERVICE);
							keyboard.showSoftInput(valueText,0);
					    }

					}, 50);
			}
		});
		
		// done reads the checked radio button and the trimmed text. Empty input only dismisses;
		// otherwise it sets the weight with the radio's label as the unit and stores the result.
		item.txtWeight.setOnClickListener(new View.OnClickListener() {

            AlertDialog dialog;
            EditText valueText;
            RadioGroup weightTypeRadioGroup;
            String weight;
            
            private void done(DialogInterface dialog) {
		    	dialog.dismiss();
		    	
		    	final int selectedId = weightTypeRadioGroup.getCheckedRadioButtonId();
				// this.dialog is the listener's field; the parameter of the same name shadows it
				// here.
				final RadioButton radio = (RadioButton) this.dialog.findViewById(selectedId);

		    	weight = valueText.getText().toString().trim();
				if (weight.length() > 0) {
					result.setWeight(valueText.getText().toString(), radio.getText().toString());
					storeResult(exerciseSet, result, true);
					
					// Do this with a delay to prevent view recreation before dialog has completed dismissing
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							// The trimmed text is parsed and rounded for the label, e.g. "62.5"
							// shows 63 followed by the radio's label.
							item.txtWeight.setText(Math.round(Float.parseFloat(weight)) + " " + radio.getText().toString() );	
						}
					}, 100);
				}
		    }
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
				builder.setTitle(R.string.enter_weight);

				WeightEntryDialog valueDialog = new WeightEntryDialog(context);
				// E.G. "65 kg". Keep only the digits for the number, the rest is the unit.
				String number = item.txtWeight.getText().toString().replaceAll("\\D+", "");
				String kind = item.txtWeight.getText().toString().replace(number, "").trim();
			
				valueDialog.setText(number);
				builder.setView(valueDialog);
				
				valueText = valueDialog.valueText;
				weightTypeRadioGroup = valueDialog.weightTypeRadioGroup;
				
				// The unit is the label with its digits removed, e.g. "65 kg" gives "kg"; only
				// "lbs", in any case, selects pounds, and anything else selects kg.
				if (kind.equalsIgnoreCase("lbs")) {
					weightTypeRadioGroup.check(R.id.radio_lbs);
				} else {
					weightTypeRadioGroup.check(R.id.radio_kg);
				}
				
				builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	done(dialog);
		            }
		        });
				
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		                dialog.dismiss();
		            }
		        });
				
				
				dialog = builder.create();
								
				valueText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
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
							 context.getSystemService(Context.INPUT_METHOD_SERVICE);
							keyboard.showSoftInput(valueText,0);
					    }

					}, 50);
			}
		});

		return item;
	}
	
	// When the user notes at the block level that the set is complete,
	// go through all exercise sets and mark them accordingly.
	// Increase/decrease the overall counts only for exercises whose state changes.
	public void setExerciseSetFinished(int setNumber, boolean finished) {		
		// setNumber must be a key of setExerciseSets, or list is null and list.size() throws. Each
		// result is stored, and only the last store in the group may push, so a finished set with
		// three exercises pushes once. For example, with one of three done and finished true, the
		// counts rise twice.
		final Intent intent = new Intent("ProgramActivity_WORKOUT_DATA_CHANGED_NOTIFY"); 
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
		// "" + setNumber yields the same string form as setNumber.toString(), which built the
		// keys.
		ArrayList<ExerciseSet> list = setExerciseSets.get("" + setNumber);
		for (int i = 0; i < list.size(); i++) {
			ExerciseSet exerciseSet = list.get(i);
			ExerciseSetResult result = getResult(exerciseSet);
			// If we're marking something that is complete as incomplete, lets track that
			if (result.completed == 1 && !finished) {
				decreaseCompletedSetsCount();
			}
			// If we're marking something that is incomplete as complete, lets track that too
			else if (result.completed == 0 && finished) {
				increaseCompletedSetsCount();
			}
			result.completed = finished ? 1: 0;
			// Once we get to the last one, lets tell the server about our consolidated efforts
			if (i < list.size() - 1) {
				storeResult(exerciseSet, result, false);
			} else {
				storeResult(exerciseSet, result, true);
			}
		}
		// Rebuilds completed and completedSets from the cache, since the loop changes only the
		// results; it does not rebind any row views.
		computeCompletedSets();
	}
	
	/**
	 * Writes the result to the exercise set's local store and caches it again. It starts a
	 * progress push only when pushImmediate is true and the result is complete. A failed push is
	 * only logged, and an exception thrown while starting it is printed and swallowed, so the
	 * local write stands either way.
	 */
	public void storeResult(final ExerciseSet exerciseSet, ExerciseSetResult result, boolean pushImmediate) {
		exerciseSet.storeResult(this.context, this.phaseWorkoutDayId, result.reps, result.time, 
				result.getWeightInMeasurementSystem(), result.getMeasurementSystem(), result.completed);
		exerciseSetResultCache.put(exerciseSet._id, result);
		if (pushImmediate && result.completed == 1) {
			try {
				BridgeApplication.getApplication().getApiService().pushProgress(new BridgeApiCallback() {

					@Override
					public void onSuccess() {
					}

					@Override
					public void onProgress(float percentage) {
					}

					@Override
					public void onFailure() {
						Log.w(ExerciseSetListBaseAdapter.this.context, "Failed to push progress");
					}
					
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	
	
	/**
	 * Adds one to the workout count and to the block status count, each capped at its total (e.g.
	 * 9 of 10 becomes 10, 10 of 10 stays), then saves the workout and upserts the block status.
	 */
	private void increaseCompletedSetsCount() {
		if (workout.countOfCompletedSets < workout.countOfAllSets) {
			workout.countOfCompletedSets = workout.countOfCompletedSets + 1;
		}
		BlockStatus blockStatus = this.block.getBlockStatus(this.context, this.phaseWorkoutDayId);			
		if (blockStatus.completedSetsCount < blockStatus.totalSetsCount) {
			blockStatus.completedSetsCount = blockStatus.completedSetsCount + 1;
		}
		this.workout.update(this.context);
		blockStatus.upsert(this.context);
	}	
	
	/**
	 * Subtracts one from each count, never going below zero, then saves both, as the increase
	 * does.
	 */
	private void decreaseCompletedSetsCount() {
		if (workout.countOfCompletedSets > 0) {
			workout.countOfCompletedSets = workout.countOfCompletedSets - 1;
		}
		BlockStatus blockStatus = this.block.getBlockStatus(this.context, this.phaseWorkoutDayId);			
		if (blockStatus.completedSetsCount > 0) {
			blockStatus.completedSetsCount = blockStatus.completedSetsCount - 1;
		}
		this.workout.update(this.context);
		blockStatus.upsert(this.context);
	}		
}
