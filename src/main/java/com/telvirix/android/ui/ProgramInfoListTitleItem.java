/*
 * Inflates a program information title row and exposes its four text views as public fields for
 * the caller to fill.
 */
package com.telvirix.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridgeathletic.R;

public class ProgramInfoListTitleItem extends LinearLayout
{
    public TextView programNameText;
    public TextView phaseText;
    public TextView startsText;
    public TextView startDateText;

	public ProgramInfoListTitleItem(Context context)
	{
		super(context);
		
		// The lookups rely on these ids existing in this layout; a missing id leaves its field
		// null, and the failure shows only when a caller sets that field's text.
		LayoutInflater.from(getContext()).inflate(R.layout.item_program_info_list_title, this, true);

        programNameText = (TextView)findViewById(R.id.programNameText);
        phaseText = (TextView)findViewById(R.id.phaseText);
        startsText = (TextView)findViewById(R.id.startsText);
        startDateText = (TextView)findViewById(R.id.startDateText);
	}
}
