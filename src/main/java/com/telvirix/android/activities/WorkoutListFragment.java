/*
 * Shows the blocks of one workout as list rows, each summing up its distinct exercises, its sets
 * and how much of it is complete. Rows are built in onActivityCreated rather than onCreateView,
 * because they need getView(), which exists only once onCreateView has returned the inflated
 * layout. The workout and viewing date arrive through the constructor and are shared with
 * startWorkoutActivity. Tapping a row opens WorkoutActivity at that block's first set, passing the
 * day id and the date, and marks the workout as started the first time.
 */
package com.telvirix.android.activities;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telvirix.android.model.Block;
import com.telvirix.android.model.ExerciseSet;
import com.telvirix.android.model.Workout;
import com.bridgeathletic.R;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class WorkoutListFragment extends Fragment {
	View fragmentMainView = null;
	ListView workoutList;
	List<Block> blocks;

	Workout workout;
	String phaseWorkoutDayId;
	LocalDate viewingDate;

	public WorkoutListFragment() {
	}

	public WorkoutListFragment(Workout workout, String dayTitle, LocalDate date) {
		this.workout = workout;
		this.viewingDate = date;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		fragmentMainView = inflater.inflate(R.layout.fragment_workout_list,
				container, false);
		return fragmentMainView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// With no workout, no adapter is set and the list stays empty.
		if (workout != null) {
			blocks = workout.getBlocks(getActivity());
			phaseWorkoutDayId = workout.phaseWorkoutDayId.toString();

			workoutList = (ListView) getView().findViewById(R.id.workoutList);
			ArrayList<WorkoutItem> data = new ArrayList<WorkoutItem>();

			// Rows are added in the same order as blocks, so a list position is also the block
			// index used when a row is tapped.
			for (Block block : blocks) {
				List<Integer> exerciseIds = new ArrayList<Integer>();
				List<ExerciseSet> exerciseSets = block
						.getExerciseSets(getActivity());
				// Each exercise id is kept once, so exerciseCount counts distinct exercises while
				// setCount counts every set. For example, sets for exercises 7, 7 and 9 give 2
				// exercises and 3 sets.
				for (ExerciseSet es : exerciseSets) {
					if (!exerciseIds.contains(es.exerciseId)) {
						exerciseIds.add(es.exerciseId);
					}
				}
				WorkoutItem it = new WorkoutItem();
				it.name = block.name;
				it.exerciseCount = exerciseIds.size();
				it.setCount = exerciseSets.size();
				// The status value is scaled to a percentage and the int cast drops the fraction,
				// so 0.876 becomes 87.
				it.completePercent = (int) (block.getBlockStatus(getActivity(), phaseWorkoutDayId).getCompletedPercent() * 100);
				
				data.add(it);
			}

			WorkoutListAdapter workoutListAdapter = new WorkoutListAdapter(
					getActivity(), R.layout.item_block_list, data);

			workoutList.setAdapter(workoutListAdapter);

			workoutList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					startWorkoutActivity(position, 0);
				}
			});

		}
	}

	/**
	 * Opens WorkoutActivity at the given block and set, passing the day id and the viewing date as
	 * a year-month-day string.
	 */
	private void startWorkoutActivity(int blockIndex, int setIndex) {
		Intent i = new Intent(getActivity(), WorkoutActivity.class);
		i.putExtra(WorkoutActivity.PHASE_WORKOUT_DAY_ID_EXTRA,
                workout.phaseWorkoutDayId.toString());
        i.putExtra(WorkoutActivity.BLOCK_INDEX_EXTRA, blockIndex);
        i.putExtra(WorkoutActivity.SET_INDEX_EXTRA, setIndex);
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd");
		i.putExtra(WorkoutActivity.VIEWING_DATE_EXTRA, formatter.print(viewingDate));

		startActivity(i);
		// Only a startedStatus of 0 calls markStarted, so later taps on an already started workout
		// do not mark it again.
		if (workout.startedStatus.intValue() == 0) {
			workout.markStarted(getActivity());
		}
	}

	class WorkoutListAdapter extends ArrayAdapter<WorkoutItem> {
		public WorkoutListAdapter(Context context, int resource,
				List<WorkoutItem> objects) {
			super(context, resource, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			if (convertView == null) {
				LayoutInflater layoutInflater = (LayoutInflater) parent
						.getContext().getSystemService(
								Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.item_block_list_new, parent,
						false);
			} else {
				view = convertView;
			}
			TextView name = (TextView) view.findViewById(R.id.txt_name);
			TextView nameComplete = (TextView) view.findViewById(R.id.txt_name_complete);
			TextView count = (TextView) view.findViewById(R.id.txt_count);
			TextView percent = (TextView) view.findViewById(R.id.txt_percent);
			View lyComplete = view.findViewById(R.id.ly_complete);
			
			WorkoutItem it = getItem(position);
			name.setText(it.name);
			nameComplete.setText(it.name);
			
			// Words are plural only above 1, so 3 exercises with 1 set read "3 Exercises | 1 Set",
			// and 0 reads "0 Exercise".
			String str = ""+ it.exerciseCount;
			if(it.exerciseCount > 1)
				str += " Exercises | ";
			else
				str += " Exercise | ";
			
			str += it.setCount;
			if(it.setCount > 1)
				str += " Sets";
			else
				str += " Set";
			
			count.setText(str);
			percent.setText(""+ it.completePercent + "%");
			
			// The completion layout shows at 100 or more and is hidden otherwise.
			if(it.completePercent >= 100)
				lyComplete.setVisibility(View.VISIBLE);
			else
				lyComplete.setVisibility(View.GONE);
			return view;
		}
	}

	/**
	 * Holds one row's display values, filled in onActivityCreated and read by the adapter.
	 */
	class WorkoutItem {
		String name;
		int exerciseCount;
		int setCount;
		int completePercent;

		public WorkoutItem() {
			name = new String();
			exerciseCount = setCount = completePercent = 0;
		}
	}
}
