/*
 * Inflates one row of a program information list and exposes its five text views as public fields
 * for the code that fills the row.
 */
package com.telvirix.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridgeathletic.R;

public class ProgramInfoListItem extends LinearLayout
{
    public TextView programPhaseText;
    public TextView programPhaseLengthText;
    public TextView programWorkoutsText;
    public TextView programWorkoutDurationText;
    public TextView programPhaseInfoText;


	public ProgramInfoListItem(Context context)
	{
		super(context);
		
		// Inflating with attach set to true places the row's views under this LinearLayout, which
		// lets the lookups below find them; the fields show nothing of their own until a caller
		// sets their text.
		LayoutInflater.from(getContext()).inflate(R.layout.item_program_info_list, this, true);

        programPhaseText = (TextView)findViewById(R.id.programPhaseText);
        programPhaseLengthText = (TextView)findViewById(R.id.programPhaseLengthText);
        programWorkoutsText = (TextView)findViewById(R.id.programWorkoutsText);
        programWorkoutDurationText = (TextView)findViewById(R.id.programWorkoutDurationText);
        programPhaseInfoText = (TextView)findViewById(R.id.programPhaseInfoText);
	}
}
