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

/**
 * Lists the program as a title row followed by one row per phase.
 */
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
		
		
		// If the program is empty the adapter is never set, so the list stays blank; program and
		// phases are assigned together before the adapter reads them.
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
			// One extra row for the program title at position 0.
			return phases.size()+1;
		}

		@Override
		public Object getItem(int i) {
			if(i == 0) {
				return program;
			}
			// Phase rows are shifted by one because position 0 holds the program.
			return phases.get(i-1);
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewgroup) {
			if(i == 0) {
				ProgramInfoListTitleItem view2;
				if(view != null && view instanceof ProgramInfoListTitleItem) 
					view2 = (ProgramInfoListTitleItem)view;
				else	
					view2 =	new ProgramInfoListTitleItem(ProgramInfoActivity.this);
				view2.programNameText.setText(program.name);
				
				// Example: 1 phase gives "(1 phase)", 3 gives "(3 phases)"; 0 also gets "phases".
				view2.phaseText.setText("(" + phases.size() + " phase" + (phases.size() > 1 ? "s" : "") + ")");
				view2.startDateText.setText(program.startDate);
				return view2;
			}
			
			Phase p = phases.get(i-1);
			
			
			ProgramInfoListItem view2;
			
			if(view != null && view instanceof ProgramInfoListItem) 
				view2 = (ProgramInfoListItem)view;
			else
				view2 =	new ProgramInfoListItem(ProgramInfoActivity.this);
			
			// Throws NumberFormatException if weeks is not numeric, and a weeks value of 0 makes
			// the next division throw.
			int weeks = Integer.parseInt(p.weeks);
			// Integer division rounds down: 10 workouts over 3 weeks shows 3 per week.
			int workoutPerWeek = p.countOfAllWorkouts / weeks;
			
			view2.programPhaseText.setText(p.name);
			if(weeks < 2)
				view2.programPhaseLengthText.setText(p.weeks + " week long");
			else
				view2.programPhaseLengthText.setText(p.weeks + " weeks long");
			
			if(workoutPerWeek < 2)
				view2.programWorkoutsText.setText(workoutPerWeek + " workout per week");
			else
				view2.programWorkoutsText.setText(workoutPerWeek + " workouts per week");
			
			view2.programWorkoutDurationText.setText(p.minutesPerWorkout + " minutes per workout");
			
			view2.programPhaseInfoText.setText(p.note);
			
			return view2;
		}

		
		
	}


}
