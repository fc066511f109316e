/*
 * Draws one month as a grid of 6 rows by 7 cells plus an optional note bar per row, finding each
 * view by a resource name such as cell_2_3 or row_note_2. setData stores a status code per cell,
 * the notes keyed by row and a MonthDisplayHelper, then repaints everything; each cell's status
 * sets its colours and its dot or check icon. A click on a cell maps it to the grid position row *
 * 7 + column, selects it and passes that position to the listener. setData must run before any
 * click, and before setSelectedDay with a position of 0 or more, because painting reads the stored
 * data.
 */
package com.telvirix.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.MonthDisplayHelper;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridgeathletic.R;

public class CalendarMonthItem extends FrameLayout {

	
	/**
	 * Statuses for mCellData. The CURRENT_PHASE ones paint yellow cells instead of black, and
	 * CELL_STATUS_NONE hides a cell's contents and ignores clicks.
	 */
	public final static int CELL_STATUS_NO_WORKOUT = 0;
	public final static int CELL_STATUS_WORKOUT_INCOMPLETE = 1;
	public final static int CELL_STATUS_WORKOUT_COMPLETE = 2;
	public final static int CELL_STATUS_CURRENT_PHASE_NO_WORKOUT = 3;
	public final static int CELL_STATUS_CURRENT_PHASE_WORKOUT_INCOMPLETE = 4;
	public final static int CELL_STATUS_CURRENT_PHASE_WORKOUT_COMPLETE = 5;
	public final static int CELL_STATUS_NONE = 8;
	
	private SparseArray<String> mRowNote;
	/**
	 * Grid position of the selected cell, 0 to 41, or -1 for none; it is not a day of the month.
	 */
	private int mSelectedDay = -1;
	private int[][] mCellData;
	private MonthDisplayHelper mMonthDisplayHelper;
	
	public interface OnCellClickListener {
        public void OnCellClick(int day);
    }
	
	private OnCellClickListener mOnCellClickListener;

    public void setOnCellClickListener(OnCellClickListener listener) {
        this.mOnCellClickListener = listener;
    }
	
	public CalendarMonthItem(Context context) {
		this(context, null);
	}
	
	View.OnClickListener mCellClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// Finds which of the 42 cells was clicked by resolving each cell's id name and
			// comparing it with the clicked view's id.
			for(int i=0; i<6; i++){
				for(int j=0; j<7; j++){
					int id = getResources().getIdentifier(
							"cell_" + i + "_" + j,	"id",
							getContext().getPackageName());
					
					if(id == v.getId()){
						if(CalendarMonthItem.this.mCellData[i][j] == CELL_STATUS_NONE)
							return;
						
						// This is the grid position: row 2, column 3 gives 2 * 7 + 3 = 17, which
						// updateCell(int) turns back into that row and column.
						int day = i*7 + j;
						setSelectedDay(day);
						if(mOnCellClickListener != null)
							mOnCellClickListener.OnCellClick(day);
						
						return;
					}
				}
			}
			
		}
	};
	
	public CalendarMonthItem(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CalendarMonthItem(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Passing attachToRoot true adds the layout's children to this view, so the cell ids can
		// be found on it right away.
		LayoutInflater.from(getContext()).inflate(
				R.layout.item_calender_month, this, true);
		
		for(int i=0; i<6; i++){
			for(int j=0; j<7; j++){
				View cell = getCell(i,j);
				cell.setOnClickListener(mCellClick);
			}
		}
	}
	
	/**
	 * The old cell is repainted first so its highlight is cleared; when there was no prior
	 * selection, updateCell skips the -1.
	 */
	public void setSelectedDay(int day) {
		int oldSelectedDay = mSelectedDay;
		mSelectedDay = day;
		updateCell(oldSelectedDay);
		updateCell(mSelectedDay);
	}
	
	/**
	 * cellData must hold at least 6 rows of 7 statuses and rowNote must not be null, since reDraw
	 * reads both for every row and cell.
	 */
	public void setData(int[][] cellData, SparseArray<String> rowNote, MonthDisplayHelper monthDisplayHelper) {
		mCellData = cellData;
		mRowNote = rowNote;
		mMonthDisplayHelper = monthDisplayHelper;
		
		reDraw();
	}
	
	private void reDraw(){
		for(int i=0; i<6; i++){
			int rowNoteCoverId = getResources().getIdentifier( "row_note_cover_" + i,
					"id", getContext().getPackageName());
			int rowNoteId = getResources().getIdentifier( "row_note_" + i,
					"id", getContext().getPackageName());
			
			View rowNoteCoverView = findViewById(rowNoteCoverId);
			TextView rowNoteTextView = (TextView) findViewById(rowNoteId);
			
			if(mRowNote.get(i) != null){
				rowNoteTextView.setText(mRowNote.get(i));
				rowNoteCoverView.setVisibility(VISIBLE);
			}
			else {
				rowNoteCoverView.setVisibility(GONE);
			}
			
			for(int j=0; j<7; j++){
				updateCell(i,j);
			}
		}
	}
	
	/**
	 * Negative positions, such as -1 for no selection, repaint nothing; position 17 repaints row
	 * 2, column 3.
	 */
	private void updateCell(int day){
		if(day >= 0)
			updateCell(day/7, day%7);
	}
	
	private void updateCell(int week, int day) {
		int id = getResources().getIdentifier( "cell_" + week + "_" + day,
				"id", getContext().getPackageName());
		
		View cellView = findViewById(id);
		TextView textView = (TextView) cellView.findViewById(R.id.txt_day);
		ImageView imageView = (ImageView) cellView.findViewById(R.id.img_check);
		
		// Only cells inside the current month get a day number; other cells keep whatever text
		// they held.
		if(mMonthDisplayHelper.isWithinCurrentMonth(week, day))
			textView.setText(mMonthDisplayHelper.getDayAt(week, day) + "");
		
		int position = week*7 + day;
		boolean isSelected = (position == mSelectedDay);
		
		
		int dayTextColor = Color.BLACK;		
		int normalTextColor = Color.WHITE;
		
		// Clears the background first; a CELL_STATUS_NONE cell has no case in the next switch and
		// keeps it cleared.
		cellView.setBackgroundResource(0);
		
		switch(mCellData[week][day]){
			case CELL_STATUS_NO_WORKOUT:
				cellView.setBackgroundColor(Color.BLACK);
				textView.setTextColor(normalTextColor);
				break;
			case CELL_STATUS_WORKOUT_INCOMPLETE:
				cellView.setBackgroundColor(Color.BLACK);
				textView.setTextColor(normalTextColor);
				imageView.setImageResource(R.drawable.dot_small);
				break;
			case CELL_STATUS_WORKOUT_COMPLETE:
				cellView.setBackgroundColor(Color.BLACK);
				textView.setTextColor(normalTextColor);
				imageView.setImageResource(R.drawable.check_small);
				break;
				
			case CELL_STATUS_CURRENT_PHASE_NO_WORKOUT:
				cellView.setBackgroundColor(Color.YELLOW);
				textView.setTextColor(dayTextColor);
				break;
			case CELL_STATUS_CURRENT_PHASE_WORKOUT_INCOMPLETE:
				cellView.setBackgroundColor(Color.YELLOW);
				textView.setTextColor(dayTextColor);
				imageView.setImageResource(R.drawable.dot_small_black);
				break;
			case CELL_STATUS_CURRENT_PHASE_WORKOUT_COMPLETE:
				cellView.setBackgroundColor(Color.YELLOW);
				textView.setTextColor(dayTextColor);
				imageView.setImageResource(R.drawable.check_small_black);
				break;
		}
		
		// Visibility is set apart from colour. No-workout cells hide the icon, which may still
		// hold an earlier image, and NONE cells hide both text and icon.
		switch(mCellData[week][day]){
			case CELL_STATUS_NO_WORKOUT:
			case CELL_STATUS_CURRENT_PHASE_NO_WORKOUT:
				textView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.INVISIBLE);
				break;
			case CELL_STATUS_WORKOUT_INCOMPLETE:
			case CELL_STATUS_WORKOUT_COMPLETE:
			case CELL_STATUS_CURRENT_PHASE_WORKOUT_INCOMPLETE:
			case CELL_STATUS_CURRENT_PHASE_WORKOUT_COMPLETE:
				textView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.VISIBLE);
				break;
			case CELL_STATUS_NONE:
				textView.setVisibility(View.INVISIBLE);
				imageView.setVisibility(View.INVISIBLE);
				break;
		}
		
		// The selected cell turns white with black text, and its icon switches to the black dot or
		// check so it stays visible on white.
		if(isSelected){
			cellView.setBackgroundColor(Color.WHITE);
			textView.setTextColor(dayTextColor);
			switch(mCellData[week][day]){
				case CELL_STATUS_WORKOUT_INCOMPLETE:
				case CELL_STATUS_CURRENT_PHASE_WORKOUT_INCOMPLETE:
					imageView.setImageResource(R.drawable.dot_small_black);
					break;
				case CELL_STATUS_WORKOUT_COMPLETE:
				case CELL_STATUS_CURRENT_PHASE_WORKOUT_COMPLETE:
					imageView.setImageResource(R.drawable.check_small_black);
					break;
			}
		}
	}

	private View getCell(int week, int day) {
		int id = getResources().getIdentifier( "cell_" + week + "_" + day,
				"id", getContext().getPackageName());
		
		return findViewById(id);
	}
}
