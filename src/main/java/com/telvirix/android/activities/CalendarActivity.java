/*
 * Shows a month calendar of the user's training program: each day is marked with its workout
 * status, rows are labelled with phase and week, and a sliding panel gives the selected day's
 * phase summary. load runs once from onCreate. It fetches the program, builds the week-to-phase
 * map and the program date range, then calls viewMonth and updatePhaseInfo for today, both of
 * which read what load set. viewMonth fills the 6×7 grid of cell codes and row notes and hands
 * them to the CalendarMonthItem. getDate maps a tapped cell back to a date through the helper that
 * viewMonth stored.
 */
package com.telvirix.android.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.MonthDisplayHelper;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvirix.android.Log;
import com.telvirix.android.activities.base.BridgeActivity;
import com.telvirix.android.exceptions.ProgramEmptyException;
import com.telvirix.android.model.Phase;
import com.telvirix.android.model.Program;
import com.telvirix.android.model.Workout;
import com.telvirix.android.ui.CalendarMonthItem;
import com.bridgeathletic.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class CalendarActivity extends BridgeActivity implements OnClickListener {
	private TextView mTopProgramName, mTopPhaseName;
	private View mProgramInfoButton;
	private TextView mBottomProgramName, mBottomPhaseName;
	private SlidingUpPanelLayout mSlidingLayout;
	private ImageView mPhaseInfoButton;
	private TextView mDayCount, mWeekCount, mWorkoutCount, mMinuteCount;
	private TextView mPhaseDescript;
	private CalendarMonthItem mCalendarMonth;
	private TextView mTxtMonth;

	private MonthDisplayHelper mMonthDisplayHelper;
	private LocalDate mViewingDay;
	private LocalDate mStartDate; // Indicates the first day of first week in
									// program
	private LocalDate mEndDate;
	private int mTotalWeeks;
	/**
	 * Maps each zero-based program week, counted from mStartDate, to the index of its phase in
	 * mPhases; filled in load.
	 */
	private SparseIntArray mPhaseForWeek;
	private LocalDate mToday;
	/**
	 * Zero-based program week containing today; set only when today falls inside the program.
	 */
	private int mTodayWeek;
	/**
	 * Phase containing today, or null when today is outside the program; viewMonth highlights only
	 * this phase.
	 */
	private Phase mTodayPhase;
	private LocalDate mSelectedDay;

	Program mProgram;
	List<Phase> mPhases;

	/**
	 * Cell codes by row and column of the displayed grid, cell index = row*7+column: 0 no workout,
	 * 1 workout with unfinished sets, 2 all sets done, 3 to 5 the same three inside today's phase
	 * before today, 8 outside the viewed month.
	 */
	private int mCellData[][] = new int[6][7];
	/**
	 * Label per grid row, keyed by row index, naming the phase and week that the row's first day
	 * falls in.
	 */
	private SparseArray<String> mRowNote = new SparseArray<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		mTopProgramName = (TextView) findViewById(R.id.programName);
		mTopPhaseName = (TextView) findViewById(R.id.phaseName);
		mProgramInfoButton = findViewById(R.id.programInfoButton);
		mBottomProgramName = (TextView) findViewById(R.id.txt_program_name);
		mBottomPhaseName = (TextView) findViewById(R.id.txt_phase_name);
		mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
		mPhaseInfoButton = (ImageView) findViewById(R.id.phaseInfoButton);
		mWorkoutCount = (TextView) findViewById(R.id.txt_workout_count);
		mWeekCount = (TextView) findViewById(R.id.txt_week_long);
		mMinuteCount = (TextView) findViewById(R.id.txt_minute);
		mDayCount = (TextView) findViewById(R.id.txt_day_count);
		mPhaseDescript = (TextView) findViewById(R.id.txt_phase_description);
		mCalendarMonth = (CalendarMonthItem) findViewById(R.id.calendarMonthItem);
		mTxtMonth = (TextView) findViewById(R.id.txt_month);
		// The bottom names become visible as soon as the panel starts sliding and are hidden again
		// only when it fully collapses.
		mSlidingLayout.setPanelSlideListener(new PanelSlideListener() {
			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				if (mBottomProgramName.getVisibility() != View.VISIBLE) {
					mBottomProgramName.setVisibility(View.VISIBLE);
					mBottomPhaseName.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPanelExpanded(View panel) {
				mPhaseInfoButton.setImageResource(R.drawable.ic_bottom_arrow);
			}

			@Override
			public void onPanelCollapsed(View panel) {
				mPhaseInfoButton.setImageResource(R.drawable.ic_right_arrow);
				mBottomProgramName.setVisibility(View.GONE);
				mBottomPhaseName.setVisibility(View.GONE);
			}

			@Override
			public void onPanelAnchored(View panel) {

			}

			@Override
			public void onPanelHidden(View panel) {
			}

		});
		// Hidden at start; only onPanelSlide makes them visible.
		mBottomProgramName.setVisibility(View.GONE);
		mBottomPhaseName.setVisibility(View.GONE);
		// load must run before any cell tap, because getDate and the checks in the listener read
		// mViewingDay, mMonthDisplayHelper, mSelectedDay and the program range that load sets.
		load();
		mCalendarMonth
				.setOnCellClickListener(new CalendarMonthItem.OnCellClickListener() {

					@Override
					public void OnCellClick(int index) {
						LocalDate date = getDate(index);
						// The first tap on a day selects it and refreshes the panel; a second tap
						// on the already selected day opens it, but only when it lies between
						// mStartDate and mEndDate inclusive.
						if (mSelectedDay.compareTo(date) == 0) {
							if (date.compareTo(mStartDate) >= 0
									&& date.compareTo(mEndDate) <= 0) {
								// The date travels as the broadcast extra, and the activity then
								// finishes, returning to whatever listens for this action.
								Intent intent = new Intent(
										ProgramActivity.WORKOUT_SELECTED_NOTIFY);
								intent.putExtra(
										ProgramActivity.WORKOUT_SELECTED_NOTIFY_EXTRA_DATE,
										date);
								LocalBroadcastManager.getInstance(
										CalendarActivity.this).sendBroadcast(
										intent);
								finish();
							}
						} else {
							mSelectedDay = date;
							updatePhaseInfo(mSelectedDay);
						}
					}
				});

	}

	private void load() {
		try {
			// On ProgramEmptyException mProgram stays null and all of the setup below is skipped.
			mProgram = Program.fetchProgram(this);
		} catch (ProgramEmptyException e1) {
			e1.printStackTrace();
			Log.e("No Program Loaded Exception", e1);
			Toast.makeText(this,
					"Error: Program is not loaded.  Please Resync",
					Toast.LENGTH_LONG).show();
		}
		if (mProgram != null) {
			mPhases = mProgram.getPhases(this);
			mTotalWeeks = 0;
			int phaseNum = 0;
			mPhaseForWeek = new SparseIntArray();
			// Phases are laid end to end: with phases of 2 and 3 weeks, weeks 0 and 1 map to phase
			// 0, weeks 2 to 4 map to phase 1, and mTotalWeeks becomes 5.
			for (Phase phase : mPhases) {
				Integer intWeeksForPhase = Integer.valueOf(phase.weeks);
				for (int i = 0; i < intWeeksForPhase; i++) {
					mPhaseForWeek.put(mTotalWeeks + i, phaseNum);
				}
				phaseNum++;
				mTotalWeeks += intWeeksForPhase;
			}

			mStartDate = DateTime.parse(mProgram.startDate).toLocalDate();
			// mEndDate is the last day inside the program, inclusive: a 5-week program ends 34
			// days after mStartDate.
			mEndDate = mStartDate.plusWeeks(mTotalWeeks);
			mEndDate = mEndDate.minusDays(1);
			mToday = new DateTime().toLocalDate();

			mTopProgramName.setText(mProgram.name);
			mBottomProgramName.setText(mProgram.name);
			mTopPhaseName.setText("");
			mBottomPhaseName.setText("");

			if (mToday.compareTo(mStartDate) >= 0
					&& mToday.compareTo(mEndDate) <= 0) {
				// Finds the first week boundary after today and steps back one. With today 10 days
				// after the start, i=2 is the first boundary past it, so mTodayWeek is 1. The
				// range check above ensures a boundary is found by i = mTotalWeeks.
				for (int i = 0; i <= mTotalWeeks; i++) {
					if (mStartDate.plusWeeks(i).compareTo(mToday) > 0) {
						mTodayWeek = i - 1;
						break;
					}
				}
				mTodayPhase = mPhases.get(mPhaseForWeek.get(mTodayWeek));
				if (mTodayPhase != null)
					mTopPhaseName.setText(mTodayPhase.name);
			}

			mSelectedDay = mToday;
			viewMonth(mToday);
			updatePhaseInfo(mSelectedDay);
		}
	}

	@Override
	public void onBackPressed() {
		// Back first collapses an expanded or anchored panel; only otherwise does it leave the
		// activity.
		if (mSlidingLayout != null
				&& mSlidingLayout.getPanelState() == PanelState.EXPANDED
				|| mSlidingLayout.getPanelState() == PanelState.ANCHORED) {
			mSlidingLayout.setTouchEnabled(true);
			mSlidingLayout.setPanelState(PanelState.COLLAPSED);
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.programInfoButton:
			Intent i = new Intent(this, ProgramInfoActivity.class);
			startActivity(i);
			break;
		case R.id.bt_previous_month:
			// Navigation is relative to mViewingDay, which viewMonth replaces, so repeated taps
			// step one month at a time.
			viewMonth(mViewingDay.minusMonths(1));
			break;
		case R.id.bt_next_month:
			viewMonth(mViewingDay.plusMonths(1));
			break;
		}
	}

	private void updatePhaseInfo(LocalDate date) {
		if (date.compareTo(mStartDate) >= 0 && date.compareTo(mEndDate) <= 0) {
			int i;
			Phase phase;
			int phaseWeek = 0;
			int week = 0;
			// Same search as in load: week is the last boundary not after date, so a date 10 days
			// in gives week 1.
			for (i = 0; i <= mTotalWeeks; i++) {
				if (mStartDate.plusWeeks(i).compareTo(date) > 0) {
					week = i - 1;
					break;
				}
			}
			phase = mPhases.get(mPhaseForWeek.get(week));

			mTopProgramName.setText(mProgram.name);
			mBottomProgramName.setText(mProgram.name);
			mTopPhaseName.setText(phase.name);
			mBottomPhaseName.setText(phase.name);

			// Get Summary for the Phase
			int weeks = Integer.parseInt(phase.weeks);
			// Integer division: 10 workouts over a 3-week phase shows 3 per week.
			int workoutPerWeek = phase.countOfAllWorkouts.intValue() / weeks;

			if (weeks < 2) {
				mWeekCount.setText(phase.weeks + " week long");
			} else {
				mWeekCount.setText(phase.weeks + " weeks long");
			}
			if (workoutPerWeek < 2) {
				mWorkoutCount.setText(workoutPerWeek + " workout per week");
			} else {
				mWorkoutCount.setText(workoutPerWeek + " workouts per week");
			}

			mMinuteCount.setText(phase.minutesPerWorkout + " minutes per workout");
			mPhaseDescript.setText(phase.note);

			// Walks the phases in order, summing their weeks, to find the selected phase's start.
			// With phases of 2 and 3 weeks, a date 17 days after mStartDate lies in the second
			// phase, which starts 14 days in, so the panel shows Day 4 of 21.
			for (i = 0; i < mPhases.size(); i++) {
				Phase tmpPhase = mPhases.get(i);
				LocalDate phaseStart = mStartDate.plusWeeks(phaseWeek);
				LocalDate phaseEnd = phaseStart.plusWeeks(Integer
						.valueOf(tmpPhase.weeks));
				phaseEnd = phaseEnd.minusDays(1);
				int totalDay = Integer.valueOf(tmpPhase.weeks) * 7;
				if (tmpPhase._id == phase._id) {
					int d = Days.daysBetween(phaseStart, date).getDays() + 1;
					mDayCount.setText(" | Day " + d + " of " + totalDay);
					break;
				}
				phaseWeek += Integer.valueOf(tmpPhase.weeks);
			}

			mSlidingLayout.setPanelState(PanelState.COLLAPSED);
			mProgramInfoButton.setVisibility(View.VISIBLE);
		} else {

			// Outside the program range the panel is hidden and the program info button is
			// removed.
			mTopProgramName.setText("No program assigned for the selected date");
			mTopPhaseName.setText("");
			mSlidingLayout.setPanelState(PanelState.HIDDEN);
			mProgramInfoButton.setVisibility(View.GONE);
		}
	}

	private LocalDate getDate(int index) {
		// First day of the viewed month.
		LocalDate monthStart = mViewingDay.minusDays(mViewingDay
				.getDayOfMonth() - 1);
		// The offset is the number of grid cells before the 1st: with the 1st on a Wednesday it is
		// 3, so index 3 is the 1st and index 0 is the Sunday before it, in the previous month.
		int startOffset = mMonthDisplayHelper.getOffset();
		return monthStart.plusDays(index - startOffset);
	}

	private void viewMonth(LocalDate date) {
		mTxtMonth.setText(date.toString("MMMM"));
		mViewingDay = date;
		// Calendar months are zero-based while Joda months are one-based, hence the -1; the third
		// argument, 1, is Calendar.SUNDAY, so each grid row starts on Sunday.
		mMonthDisplayHelper = new MonthDisplayHelper(date.getYear(),
				date.getMonthOfYear() - 1, 1);
		// Notes from the previously viewed month have to go before the new ones are added.
		mRowNote.clear();
		LocalDate monthStart = date.minusDays(date.getDayOfMonth() - 1);
		// Last day of the month, reached by adding the days left after date.
		LocalDate monthEnd = date.plusDays(mMonthDisplayHelper
				.getNumberOfDaysInMonth() - date.getDayOfMonth());
		List<Workout> workouts = Workout.getWorkouts(this, monthStart,
				monthEnd);

		SparseArray<Workout> workoutMap = new SparseArray<Workout>();
		DateTimeFormatter formatter = DateTimeFormat
				.forPattern("yyyy-MM-dd HH:mm:ss");

		for (Workout workout : workouts) {
			LocalDate dayOfWorkout = formatter.parseLocalDate(workout.date);
			// Keyed by zero-based day of month; if two workouts share a day, the later one in the
			// list wins.
			workoutMap.put(dayOfWorkout.getDayOfMonth() - 1, workout);
		}

		int startOffset = mMonthDisplayHelper.getOffset();
		// Last cell index holding a day of this month: a 30-day month with offset 3 fills cells 3
		// to 32.
		int endOffset = mMonthDisplayHelper.getNumberOfDaysInMonth()
				+ startOffset - 1;

		// Prepare data for mCalendarMonth
		for (int i = 0; i < 6; i++) {
			for (int j = 0; j < 7; j++) {
				// Every one of the 42 cells is rewritten here, so codes from the previously shown
				// month never carry over into this one.
				int day = i * 7 + j;
				if (day >= startOffset && day <= endOffset) {
					Workout workout = workoutMap.get(day - startOffset);
					if (workout == null) {
						// no workout on this day
						mCellData[i][j] = 0;
					} else {
						// A workout with no sets stays at code 1 even though both counts are
						// equal.
						if (workout.countOfAllSets == workout.countOfCompletedSets && workout.countOfAllSets > 0) {
							// all sets completed
							mCellData[i][j] = 2;
						} else {
							mCellData[i][j] = 1;
						}
					}
				} else {
					// cell outside the viewed month
					mCellData[i][j] = 8;
				}
			}
		}
		// Prepare notes for mCalendarMonth

		SparseArray<LocalDate> sundayList = new SparseArray<LocalDate>();
		// Date of the grid's first cell, the Sunday on or before the 1st; each later row starts
		// one week after it.
		LocalDate firstSunday = monthStart.minusDays(startOffset);

		// Rows 4 and 5 count only when their first cell is inside the month, so 4, 5 or 6 rows can
		// get notes.
		int numRow = 4;
		if (mMonthDisplayHelper.isWithinCurrentMonth(4, 0))
			numRow = 5;
		if (mMonthDisplayHelper.isWithinCurrentMonth(5, 0))
			numRow = 6;

		for (int i = 0; i < numRow; i++) {
			sundayList.put(i, firstSunday.plusWeeks(i));
		}
		// Phase start dates are rebuilt by summing the earlier phases' weeks from mStartDate,
		// matching the layout built in load.
		int phaseWeek = 0;
		for (int i = 0; i < mPhases.size(); i++) {
			Phase phase = mPhases.get(i);
			LocalDate phaseStart = mStartDate.plusWeeks(phaseWeek);
			LocalDate phaseEnd = phaseStart.plusWeeks(Integer
					.valueOf(phase.weeks));
			phaseEnd = phaseEnd.minusDays(1);

			// Only today's phase is highlighted; when today is outside the program mTodayPhase is
			// null and no cell changes.
			if (mTodayPhase != null && mTodayPhase._id == phase._id) {
				boolean isInThisMonth = false;
				int startDay = 0;
				if (phaseStart.compareTo(monthStart) >= 0
						&& phaseStart.compareTo(monthEnd) <= 0) {
					// startDay and endDay are cell indexes; when the phase does not start or end
					// inside the month they default to cell 0 and one past the month's last cell.
					startDay = phaseStart.getDayOfMonth() - 1 + startOffset;
					isInThisMonth = true;
				}
				int endDay = endOffset + 1;
				if (phaseEnd.compareTo(monthStart) >= 0
						&& phaseEnd.compareTo(monthEnd) <= 0) {
					endDay = phaseEnd.getDayOfMonth() - 1 + startOffset;
					isInThisMonth = true;
				}
				// This check covers a phase that spans the whole month with neither boundary
				// inside it.
				if (phaseStart.compareTo(monthStart) < 0
						&& phaseEnd.compareTo(monthEnd) > 0) {
					isInThisMonth = true;
				}
				if (isInThisMonth) {
					if (mToday.compareTo(monthStart) >= 0
							&& mToday.compareTo(monthEnd) <= 0) {
						// When today is in this month, marking stops just before today's cell.
						endDay = mToday.getDayOfMonth() - 1 + startOffset;
					}
					// For months after today's nothing is marked. The loop end is exclusive, so
					// today's cell, or the phase's last day when it ends this month, keeps its
					// plain code, and cells coded 8 match no case and stay unchanged.
					if (mToday.compareTo(monthStart) >= 0) {
						// Mark the days of the current phase before today
						for (int j = startDay; j < endDay; j++) {
							int row = j / 7;
							int column = j % 7;
							switch (mCellData[row][column]) {
							case 0:
								mCellData[row][column] = 3;
								break;
							case 1:
								mCellData[row][column] = 4;
								break;
							case 2:
								mCellData[row][column] = 5;
								break;
							}
						}
					}
				}
			}

			// The same overlap test as above, now applied to every phase to build the row notes.
			if ((phaseStart.compareTo(monthStart) >= 0 && phaseStart
					.compareTo(monthEnd) <= 0)
					|| (phaseEnd.compareTo(monthStart) >= 0 && phaseEnd
							.compareTo(monthEnd) <= 0)
					|| (phaseStart.compareTo(monthStart) < 0 && phaseEnd
							.compareTo(monthEnd) > 0)) {
				for (int j = 0; j < numRow; j++) {
					LocalDate sunday = sundayList.get(j);
					if (sunday.compareTo(phaseStart) >= 0
							&& sunday.compareTo(phaseEnd) <= 0) {
						// Week number within the phase: a row whose Sunday is 9 days after
						// phaseStart is week 2, labelled for example Base Week 2/4, while a phase
						// named test week gets test week 2/4.
						int days = Days.daysBetween(phaseStart, sunday)
								.getDays();
						int weeks = (days / 7) + 1;
						String name = phase.name;
						if (name.equalsIgnoreCase("test week")) {
							name += " " + weeks;
						} else {
							name += " Week " + weeks;
						}
						name += "/" + phase.weeks;
						mRowNote.put(j, name);
					}
				}
			}
			phaseWeek += Integer.valueOf(phase.weeks);
		}
		mCalendarMonth.setData(mCellData, mRowNote, mMonthDisplayHelper);
		// The selected cell uses the same offset mapping as getDate; -1 means no cell is selected
		// because the selected day is in another month.
		if (mSelectedDay.compareTo(monthStart) >= 0
				&& mSelectedDay.compareTo(monthEnd) <= 0) {
			mCalendarMonth
					.setSelectedDay(mSelectedDay.getDayOfMonth() + startOffset
							- 1);
		} else {
			mCalendarMonth.setSelectedDay(-1);
		}
	}
}
