/*
 * Shows the current program and its phases in one list. onCreate fetches the program and its
 * phases into fields that the inner adapter reads on every call. The adapter serves the program as
 * a title row at position 0 and phase i-1 at each later position i. If fetching throws
 * ProgramEmptyException, the trace is printed and no adapter is set, so the list stays empty.
 */
package com.telvirix.android.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.telvirix.android.activities.base.BridgeActivity;
import com.telvirix.android.exceptions.ProgramEmptyException;
import com.telvirix.android.model.Phase;
import com.telvirix.android.model.Program;
import com.telvirix.android.ui.ProgramInfoListItem;
import com.telvirix.android.ui.ProgramInfoListTitleItem;
import com.bridgeathletic.R;

import java.util.List;

public class ProgramInfoActivity extends BridgeActivity {
	
	Program program;
	List<Phase> phases;
	
	ListView programInfoListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_program_info);
		
		programInfoListView = (ListView)findViewById(R.id.programInfoListView);
		getActionBar().setDisplayShowHomeEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		
		
		// Both fields are filled before the adapter is attached, because getCount and getView read
		// them as soon as the list asks for rows.
		try {
			this.program = Program.fetchProgram(this);
			this.phases = this.program.getPhases(this);
			programInfoListView.setAdapter(new ProgramInfoAdapter());
		} catch (ProgramEmptyException e) {
			e.printStackTrace();
		}
		
		
		
	}
	
	class ProgramInfoAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One row more than there are phases, for the title; 3 phases give 4 rows.
			return phases.size()+1;
		}

		@Override
		public Object getItem(int i) {
			if(i == 0) {
				return program;
			}
			return phases.get(i-1);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			if(i == 0) {
				ProgramInfoListTitleItem titleItem;
				// The adapter reports a single view type, so a recycled row may be either row
				// class; it is reused only when its class matches and is built fresh otherwise.
				if(view != null && view instanceof ProgramInfoListTitleItem) 
					titleItem = (ProgramInfoListTitleItem)view;
				else	
					titleItem =	new ProgramInfoListTitleItem(ProgramInfoActivity.this);
				titleItem.programNameText.setText(program.name);
				
				// Example: 1 phase gives "(1 phase)", 3 gives "(3 phases)"; 0 also gets "phase".
				titleItem.phaseText.setText("(" + phases.size() + " phase" + (phases.size() > 1 ? "s" : "") + ")");
				titleItem.startDateText.setText(program.startDate);
				return titleItem;
			}
			
			// Position 1 is the first phase, hence the offset of one for the title row.
			Phase p = phases.get(i-1);
			
			
			ProgramInfoListItem phaseItem;
			
			if(view != null && view instanceof ProgramInfoListItem) 
				phaseItem = (ProgramInfoListItem)view;
			else
				phaseItem =	new ProgramInfoListItem(ProgramInfoActivity.this);
			
			// weeks is stored as text and parsed here; a non-numeric value throws
			// NumberFormatException, and "0" makes the next division throw ArithmeticException.
			int weeks = Integer.parseInt(p.weeks);
			// Integer division truncates: 12 workouts over 4 weeks gives 3 per week, but 10 over 4
			// gives 2.
			int workoutPerWeek = p.countOfAllWorkouts / weeks;
			
			phaseItem.programPhaseText.setText(p.name);
			// Below 2 takes the singular, so "1 weeks" never appears; the same rule picks
			// "workout" or "workouts" further down.
			if(weeks < 2)
				phaseItem.programPhaseLengthText.setText(p.weeks + " week long");
			else
				phaseItem.programPhaseLengthText.setText(p.weeks + " weeks long");
			
			if(workoutPerWeek < 2)
				phaseItem.programWorkoutsText.setText(workoutPerWeek + " workout per week");
			else
				phaseItem.programWorkoutsText.setText(workoutPerWeek + " workouts per week");
			
			phaseItem.programWorkoutDurationText.setText(p.minutesPerWorkout + " minutes per workout");
			
			phaseItem.programPhaseInfoText.setText(p.note);
			
			return phaseItem;
		}

		
		
	}


}
