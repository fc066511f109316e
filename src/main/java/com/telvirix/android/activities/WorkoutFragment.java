/*
 * Shows one day's workout: summary counts, a start or resume button and a two-column equipment
 * list, or a no-info state when the date lies outside the shown window. The three-argument
 * constructor stores the workout and date and asks shouldShowWorkoutInfo whether details may be
 * shown. onActivityCreated then walks every set of every block to count completed blocks, find the
 * first unfinished set and collect unique exercises and their equipment. The button passes that
 * position to startWorkoutActivity, which opens WorkoutActivity and marks the workout started.
 */
package com.telvirix.android.activities;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.exceptions.PhaseNotFoundException;
import com.telvirix.android.model.Block;
import com.telvirix.android.model.Exercise;
import com.telvirix.android.model.ExerciseSet;
import com.telvirix.android.model.ExerciseSetResult;
import com.telvirix.android.model.Workout;
import com.telvirix.android.ui.BridgeOnClickListener;
import com.telvirix.android.util.Utils;
import com.bridgeathletic.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTimeConstants;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WorkoutFragment extends Fragment {

	/**
	 * Only the three-argument constructor recomputes this; the no-arg one leaves workout null, so
	 * nothing is shown anyway.
	 */
	boolean shouldShowInfo = true;
	View fragmentMainView = null;

	Workout workout;
	LocalDate viewingDate;
	/**
	 * Read at click time to decide whether the resume position may be used.
	 */
	boolean isTodayViewing;

	TextView workoutDate;
	String dayTitle;

	TextView startStr;
	ImageButton startWorkoutButton;

	TextView duration;
	TextView numberOfBlocks;
	TextView numberOfExcercises;

	String phaseWorkoutDayId;

	List<Block> blocks;

	/**
	 * -1 means no unfinished set was found; both indices are set during the scan.
	 */
	int firstUnfinishedBlockIndex;
	int firstUnfinishedSetIndex;

	public WorkoutFragment() {
		super();
	}

	public WorkoutFragment(Workout w, String dayTitle, LocalDate viewingDate) {
		super();
		this.workout = w;
		this.dayTitle = dayTitle;
		this.viewingDate = viewingDate;

		LocalDate today = new LocalDate();
		this.isTodayViewing = today.compareTo(this.viewingDate) == 0;

		shouldShowInfo = shouldShowWorkoutInfo(today, viewingDate);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		fragmentMainView = inflater.inflate(R.layout.fragment_workout,
				container, false);

		return fragmentMainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With the no-arg constructor the inflated layout is left as it is.
		if (this.workout == null)
			return;

		workoutDate = (TextView) getView().findViewById(R.id.workoutDate);
		// The day number must be the second space-separated word: "Tuesday 14" yields 14, and
		// Utils.getDayOfMonthSuffix's result is appended to the title. Other formats throw.
		int date = Integer.parseInt(this.dayTitle.split(" ")[1]);
		String dateOrdinal = Utils.getDayOfMonthSuffix(date);
		workoutDate.setText(this.dayTitle + dateOrdinal);

		if (shouldShowInfo) {
			fragmentMainView.findViewById(R.id.startWorkoutContainer)
					.setVisibility(View.VISIBLE);
			fragmentMainView.findViewById(R.id.workoutNumberContainer)
					.setVisibility(View.VISIBLE);
			fragmentMainView.findViewById(R.id.txt_no_info).setVisibility(
					View.GONE);
			fragmentMainView.findViewById(R.id.txt_more_info).setVisibility(
					View.GONE);

			fragmentMainView.findViewById(R.id.txt_equipment_list)
					.setVisibility(View.VISIBLE);
			fragmentMainView.findViewById(R.id.scrollView_equipment_list)
					.setVisibility(View.VISIBLE);

			// Keys are ids as strings so they match the pieces split from an exercise's
			// equipmentList. A parse failure leaves the map empty or partial, and the missing
			// names are skipped.
			Map<String, String> equipmentMap = new HashMap<String, String>();
			String jsonStr = Utils.loadJSONFromAsset(this.getActivity(),
					"equipments.json");
			try {
				JSONArray equipmentArray = new JSONArray(jsonStr);
				for (int i = 0; i < equipmentArray.length(); i++) {
					JSONObject job = equipmentArray.getJSONObject(i);
					equipmentMap.put("" + job.getInt("id"),
							job.getString("name"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

			blocks = workout.getBlocks(getActivity());
			phaseWorkoutDayId = workout.phaseWorkoutDayId.toString();

			startStr = (TextView) getView().findViewById(R.id.startWorkoutText);
			startWorkoutButton = (ImageButton) getView().findViewById(
					R.id.startWorkoutButton);

			duration = (TextView) getView().findViewById(R.id.durationText);
			numberOfBlocks = (TextView) getView().findViewById(
					R.id.numberOfBlocksText);
			numberOfExcercises = (TextView) getView().findViewById(
					R.id.numberOfExcercisesText);

			// Reset before the scan; the click listener reads these fields later.
			firstUnfinishedBlockIndex = -1;
			firstUnfinishedSetIndex = 0;

			int blockTotal = blocks.size();
			int completedBlock = 0;

			List<Integer> exerciseIds = new ArrayList<Integer>();
			List<Integer> uncompletedExerciseIds = new ArrayList<Integer>();

			String equipmentsString1 = new String();
			String equipmentsString2 = new String();
			int equipmentCount = 0;

			/**
			 * Counts completed blocks, finds the first unfinished set and
			 * collects the unique exercises and their equipment.
			 */
			for (Block block : blocks) {

				List<ExerciseSet> exerciseSets = block
						.getExerciseSets(getActivity());
				for (ExerciseSet es : exerciseSets) {

					Exercise e = es.getExercise(getActivity());
					ExerciseSetResult result = es.getExerciseSetResult(
							getActivity(), phaseWorkoutDayId);

					// Equipment is read once per exercise id, even if the exercise appears in many
					// sets.
					if (!exerciseIds.contains(e._id)) {
						exerciseIds.add(e._id);
						// Pieces must match map keys exactly; an id written with a space, such as
						// " 3", finds no name and is skipped.
						String[] equipmentIds = e.equipmentList.split(",");
						String name;
						for (String id : equipmentIds) {
							name = equipmentMap.get(id);
							if (name == null
									|| name.equalsIgnoreCase("Bodyweight"))
								continue;
							// The added newlines make this match whole lines only: "Bar" is not
							// found inside "Barbell\n", since "\nBarbell\n" does not contain
							// "\nBar\n".
							if (!("\n" + equipmentsString1).contains("\n" + name + "\n")
									&& !("\n" + equipmentsString2).contains("\n" + name + "\n")) {
								// New names alternate columns: the first, third and fifth go to
								// column 1, the second and fourth to column 2.
								if (equipmentCount % 2 == 0) {
									equipmentsString1 += name + "\n";
								} else {
									equipmentsString2 += name + "\n";
								}
								equipmentCount++;
							}
						}

					}

					// A set with no stored result counts as unfinished, the same as one marked not
					// completed.
					if (result == null || result.completed == 0) {

						if (!uncompletedExerciseIds.contains(e._id))
							uncompletedExerciseIds.add(e._id);

						// Only the first unfinished set, in block order and then set order, is
						// kept as the resume point.
						if (firstUnfinishedBlockIndex == -1) {
							firstUnfinishedBlockIndex = blocks.indexOf(block);
							firstUnfinishedSetIndex = exerciseSets.indexOf(es);
						}

					}
				}

				// A block counts only at exactly 100% complete.
				if (block.getBlockStatus(getActivity(), phaseWorkoutDayId)
						.getCompletedPercent() == 1.0f)
					completedBlock++;
			}

			// setting click behavior
			startWorkoutButton
					.setOnClickListener(new BridgeOnClickListener(
							startWorkoutButton.getTag().toString()) {

						@Override
						public void onBridgeClick(View v) {
							// Resumes at the first unfinished set when there is one and either the
							// day isn't today or performance logging is on; otherwise it starts
							// from the beginning.
							if (firstUnfinishedBlockIndex >= 0
									&& (!isTodayViewing || BridgeApplication
											.getApplication()
											.getPerformanceLogStatus())) {
								startWorkoutActivity(firstUnfinishedBlockIndex,
										firstUnfinishedSetIndex);
							} else {
								// start from the beginning
								startWorkoutActivity(-1, 0);
							}

						}
					});

			// With no blocks both counts are 0, so an empty workout shows as completed.
			if (completedBlock == blockTotal) {
				// whole workout is completed
				startWorkoutButton
						.setImageResource(R.drawable.check_circle_yellow);
				duration.setText("" + blockTotal + " of " + blockTotal
						+ " Blocks Completed");
				numberOfBlocks.setText(workout.countOfAllSets
						+ " Sets Performed");
				numberOfExcercises.setText("" + exerciseIds.size()
						+ " Exercises Performed");
				startStr.setText(R.string.workout_comple);
			} else {
				startWorkoutButton
						.setImageResource(R.drawable.circle_play_selector);
				// Resume is shown once the workout is marked started and has sets, or as soon as
				// any set is completed.
				if ((workout != null && workout.startedStatus == 1 && (workout.countOfAllSets > 0))
						|| workout.countOfCompletedSets > 0) {
					// The whole workout is not completed. some percent of the
					// workout is completed.
					startStr.setText(R.string.resume_workout);
					duration.setText("" + completedBlock + " of " + blockTotal
							+ " Blocks Completed");
					// With 20 sets and 8 completed this shows "12 Sets Remaining".
					numberOfBlocks
							.setText("" + (workout.countOfAllSets - workout.countOfCompletedSets)
									+ " Sets Remaining");
					numberOfExcercises.setText(""
							+ (uncompletedExerciseIds.size())
							+ " Exercises Remaining");
				} else {
					// fresh workout
					startStr.setText(R.string.start_workout);
					numberOfExcercises.setText(exerciseIds.size()
							+ " Exercises");
					numberOfBlocks.setText(blockTotal + " Blocks");
					// If the phase can't be found, the duration keeps its text from the layout.
					try {
						duration.setText(workout.getPhase(getActivity())
								.minutesPerWorkout + " Minutes");
					} catch (PhaseNotFoundException e) {
						e.printStackTrace();
					}
				}
			}

			TextView equipmentCl1 = (TextView) getView().findViewById(
					R.id.txt_equipment_cl_1);
			TextView equipmentCl2 = (TextView) getView().findViewById(
					R.id.txt_equipment_cl_2);

			equipmentCl1.setText(equipmentsString1);
			equipmentCl2.setText(equipmentsString2);

		} else {
			fragmentMainView.findViewById(R.id.startWorkoutContainer)
					.setVisibility(View.GONE);
			fragmentMainView.findViewById(R.id.workoutNumberContainer)
					.setVisibility(View.GONE);

			fragmentMainView.findViewById(R.id.txt_no_info).setVisibility(
					View.VISIBLE);
			fragmentMainView.findViewById(R.id.txt_more_info).setVisibility(
					View.VISIBLE);

			fragmentMainView.findViewById(R.id.txt_equipment_list)
					.setVisibility(View.GONE);
			fragmentMainView.findViewById(R.id.scrollView_equipment_list)
					.setVisibility(View.GONE);
		}
	}

	/**
	 * blockIndex -1 asks WorkoutActivity to start from the beginning; the viewing date goes as
	 * yyyy-MM-dd text.
	 */
	private void startWorkoutActivity(int blockIndex, int setIndex) {
		Intent i = new Intent(getActivity(), WorkoutActivity.class);
		i.putExtra(WorkoutActivity.PHASE_WORKOUT_DAY_ID_EXTRA,
				workout.phaseWorkoutDayId.toString());
		i.putExtra(WorkoutActivity.BLOCK_INDEX_EXTRA, blockIndex);
		i.putExtra(WorkoutActivity.SET_INDEX_EXTRA, setIndex);
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		i.putExtra(WorkoutActivity.VIEWING_DATE_EXTRA,
				formatter.print(viewingDate));
		startActivity(i);

		// mark started when the workout activity is launched
		if (workout.startedStatus == 0) {
			workout.markStarted(getActivity());
		}
	}

	/**
	 * Decides whether a date lies close enough to the current week to show its details: the window
	 * runs from 8 days before this week's Monday to 12 days after it, both ends included.
	 */
	public static boolean shouldShowWorkoutInfo(LocalDate today,
			LocalDate viewingDate) {
		boolean show = true;

		// A Sunday is moved to Monday, which puts it in the next week.
		if (today.getDayOfWeek() == DateTimeConstants.SUNDAY) {
			today = today.plusDays(1);
		}

		// Under Joda's ISO weeks the minimum day of the week is Monday.
		today = today.dayOfWeek().withMinimumValue();

		// If Monday is M, the window runs from the Sunday before last week's Monday (M-8) to next
		// week's Saturday (M+12).
		LocalDate start = today.minusDays(8);
		LocalDate end = today.plusDays(12);

		if (viewingDate.compareTo(start) < 0 || viewingDate.compareTo(end) > 0)
			show = false;

		return show;
	}

}
