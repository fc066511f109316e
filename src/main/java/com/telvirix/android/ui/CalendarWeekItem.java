/*
 * Builds a one-week calendar strip of seven day cells, Monday first, each made of a container, a
 * day label, a date label and a workout icon, all looked up from one inflated layout. Tapping a
 * cell highlights it through selectDay and then reports its day number, 1 for Monday up to 7 for
 * Sunday, to the CalendarWeekItemListener given to the constructor. The buttons list holds the
 * seven containers in that same order, so list position plus one is the day number that selectDay
 * and unselectDay use to pick the matching labels. At most one cell is highlighted at a time
 * because selectDay clears all seven first.
 */
package com.telvirix.android.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridgeathletic.R;

import java.util.ArrayList;
import java.util.List;

public class CalendarWeekItem extends LinearLayout
{
    /**
     * Receives the day number after each tap; it is set once in the constructor, and a null value
     * would throw on the first tap, after the tapped cell has already been highlighted.
     */
    private CalendarWeekItemListener listener;

    /**
     * The day views are public so code holding this item can fill in dates and icons directly;
     * each day follows the same pattern of container, day label, date label and icon, numbered 1
     * for Monday through 7 for Sunday.
     */
    public View calendarMondayButton;
    public TextView calendarMondayText;
    public TextView calendarDateText1;
    public ImageView calendarWorkoutIcon1;
    public View calendarTuesdayButton;
    public TextView calendarTuesdayText;
    public TextView calendarDateText2;
    public ImageView calendarWorkoutIcon2;
    public View calendarWednesdayButton;
    public TextView calendarWendsdayText;
    public TextView calendarDateText3;
    public ImageView calendarWorkoutIcon3;
    public View calendarThursdayButton;
    public TextView calendarThursdayText;
    public TextView calendarDateText4;
    public ImageView calendarWorkoutIcon4;
    public View calendarFridayButton;
    public TextView calendarFridayText;
    public TextView calendarDateText5;
    public ImageView calendarWorkoutIcon5;
    public View calendarSaturdayButton;
    public TextView calendarSaturdayText;
    public TextView calendarDateText6;
    public ImageView calendarWorkoutIcon6;
    public View calendarSundayButton;
    public TextView calendarSundayText;
    public TextView calendarDateText7;
    public ImageView calendarWorkoutIcon7;

    /**
     * The seven day containers in day order, Monday at index 0; selectDay reads it at day minus
     * one, so this order must match the numbers passed by the click handlers.
     */
    private List<View> buttons;

    public CalendarWeekItem(Context context, CalendarWeekItemListener listener)
    {
        super(context);
        this.listener = listener;

        // Attaching the inflated layout to this view is what lets the findViewById calls below
        // find the day views.
        LayoutInflater.from(getContext()).inflate(R.layout.item_calender_week, this, true);
        calendarMondayButton = findViewById(R.id.calendarMondayContainer);
        calendarMondayText = (TextView)findViewById(R.id.calendarMondayText);
        calendarDateText1 = (TextView)findViewById(R.id.calendarDateText1);
        calendarWorkoutIcon1 = (ImageView)findViewById(R.id.calendarWorkoutIcon1);

        calendarTuesdayButton = findViewById(R.id.calendarTuesdayContainer);
        calendarTuesdayText = (TextView)findViewById(R.id.calendarTuesdayText);
        calendarDateText2 = (TextView)findViewById(R.id.calendarDateText2);
        calendarWorkoutIcon2 = (ImageView)findViewById(R.id.calendarWorkoutIcon2);

        calendarWednesdayButton = findViewById(R.id.calendarWednesdayContainer);
        calendarWendsdayText = (TextView)findViewById(R.id.calendarWednesdayText);
        calendarDateText3 = (TextView)findViewById(R.id.calendarDateText3);
        calendarWorkoutIcon3 = (ImageView)findViewById(R.id.calendarWorkoutIcon3);

        calendarThursdayButton = findViewById(R.id.calendarThursdayContainer);
        calendarThursdayText = (TextView)findViewById(R.id.calendarThursdayText);
        calendarDateText4 = (TextView)findViewById(R.id.calendarDateText4);
        calendarWorkoutIcon4 = (ImageView)findViewById(R.id.calendarWorkoutIcon4);

        calendarFridayButton = findViewById(R.id.calendarFridayContainer);
        calendarFridayText = (TextView)findViewById(R.id.calendarFridayText);
        calendarDateText5 = (TextView)findViewById(R.id.calendarDateText5);
        calendarWorkoutIcon5 = (ImageView)findViewById(R.id.calendarWorkoutIcon5);

        calendarSaturdayButton = findViewById(R.id.calendarSaturdayContainer);
        calendarSaturdayText = (TextView)findViewById(R.id.calendarSaturdayText);
        calendarDateText6 = (TextView)findViewById(R.id.calendarDateText6);
        calendarWorkoutIcon6 = (ImageView)findViewById(R.id.calendarWorkoutIcon6);

        calendarSundayButton = findViewById(R.id.calendarSundayContainer);
        calendarSundayText = (TextView)findViewById(R.id.calendarSundayText);
        calendarDateText7 = (TextView)findViewById(R.id.calendarDateText7);
        calendarWorkoutIcon7 = (ImageView)findViewById(R.id.calendarWorkoutIcon7);

        // Each container must carry a tag in the layout, since getTag().toString() throws on a
        // missing tag while the constructor runs. The handler highlights first and notifies
        // second, so the listener already sees the new selection when onDaySelected runs.
        calendarMondayButton.setOnClickListener(new BridgeOnClickListener(calendarMondayButton.getTag().toString()) {
            @Override
            public void onBridgeClick(View view) {
                CalendarWeekItem.this.selectDay(1);
                CalendarWeekItem.this.listener.onDaySelected(1);
            }
        });

        calendarTuesdayButton.setOnClickListener(new BridgeOnClickListener(calendarTuesdayButton.getTag().toString()) {
            @Override
            public void onBridgeClick(View view) {
                CalendarWeekItem.this.selectDay(2);
                CalendarWeekItem.this.listener.onDaySelected(2);
            }
        });

        calendarWednesdayButton.setOnClickListener(new BridgeOnClickListener(calendarWednesdayButton.getTag().toString()) {
            @Override
            public void onBridgeClick(View view) {
                CalendarWeekItem.this.selectDay(3);
                CalendarWeekItem.this.listener.onDaySelected(3);
            }
        });

        calendarThursdayButton.setOnClickListener(new BridgeOnClickListener(calendarThursdayButton.getTag().toString()) {
            @Override
            public void onBridgeClick(View view) {
                CalendarWeekItem.this.selectDay(4);
                CalendarWeekItem.this.listener.onDaySelected(4);
            }
        });

        calendarFridayButton.setOnClickListener(new BridgeOnClickListener(calendarFridayButton.getTag().toString()) {
            @Override
            public void onBridgeClick(View view) {
                CalendarWeekItem.this.selectDay(5);
                CalendarWeekItem.this.listener.onDaySelected(5);
            }
        });

        calendarSaturdayButton.setOnClickListener(new BridgeOnClickListener(calendarSaturdayButton.getTag().toString()) {
            @Override
            public void onBridgeClick(View view) {
                CalendarWeekItem.this.selectDay(6);
                CalendarWeekItem.this.listener.onDaySelected(6);
            }
        });

        calendarSundayButton.setOnClickListener(new BridgeOnClickListener(calendarSundayButton.getTag().toString()) {
            @Override
            public void onBridgeClick(View view) {
                CalendarWeekItem.this.selectDay(7);
                CalendarWeekItem.this.listener.onDaySelected(7);
            }
        });

        // This order fixes the day numbering used by selectDay and unselectDay: index 0 is Monday
        // and index 6 is Sunday.
        buttons = new ArrayList<View>();
        buttons.add(calendarMondayButton);
        buttons.add(calendarTuesdayButton );
        buttons.add(calendarWednesdayButton);
        buttons.add(calendarThursdayButton);
        buttons.add(calendarFridayButton);
        buttons.add(calendarSaturdayButton);
        buttons.add(calendarSundayButton);
    }

    /**
     * Resets all seven cells to the unselected look, a Black2_bg background with white day and
     * date text.
     */
    public void unselectDay()
    {
        for(View button : buttons)
        {
            button.setBackgroundColor(getResources().getColor(R.color.Black2_bg));
            TextView day = null;
            TextView date = null;
            // indexOf gives the cell's position in buttons, and adding one turns it into the same
            // 1 to 7 day number that selectDay switches on; the Friday container at index 4
            // becomes case 5.
            switch(buttons.indexOf(button)+1)
            {
                case 1:
                    day = calendarMondayText;
                    date = calendarDateText1;
                    break;
                case 2:
                    day = calendarTuesdayText;
                    date = calendarDateText2;
                    break;

                case 3:
                    day = calendarWendsdayText;
                    date = calendarDateText3;
                    break;

                case 4:
                    day = calendarThursdayText;
                    date = calendarDateText4;
                    break;

                case 5:
                    day = calendarFridayText;
                    date = calendarDateText5;
                    break;

                case 6:
                    day = calendarSaturdayText;
                    date = calendarDateText6;
                    break;

                case 7:
                    day = calendarSundayText;
                    date = calendarDateText7;
                    break;
            }

            // Every value from 1 to 7 has a case, so day and date are set for each of the seven
            // list entries before these calls.
            day.setTextColor(Color.WHITE);
            date.setTextColor(Color.WHITE);
        }
    }

    /**
     * Clears every cell and then gives the chosen day a white background with black text. For
     * example, selectDay(3) takes buttons.get(2), the Wednesday container, and blackens
     * calendarWendsdayText and calendarDateText3. A day outside 1 to 7 makes buttons.get throw
     * after the cells are already cleared. Calling it directly shows a selection without notifying
     * the listener.
     */
    public void selectDay(int day)
    {
        // Clearing first removes the highlight from whichever day was selected before.
        this.unselectDay();
        View button = buttons.get(day - 1);
        button.setBackgroundColor(getResources().getColor(R.color.White));
        TextView txtDay = null;
        TextView date = null;
        switch(day)
        {
            case 1:
                txtDay = calendarMondayText;
                date = calendarDateText1;
                break;
            case 2:
                txtDay = calendarTuesdayText;
                date = calendarDateText2;
                break;
            case 3:
                txtDay = calendarWendsdayText;
                date = calendarDateText3;
                break;
            case 4:
                txtDay = calendarThursdayText;
                date = calendarDateText4;
                break;
            case 5:
                txtDay = calendarFridayText;
                date = calendarDateText5;
                break;
            case 6:
                txtDay = calendarSaturdayText;
                date = calendarDateText6;
                break;
            case 7:
                txtDay = calendarSundayText;
                date = calendarDateText7;
                break;
        }
        txtDay.setTextColor(Color.BLACK);
        date.setTextColor(Color.BLACK);
    }
}
