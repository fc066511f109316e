/*
 * Receives the tapped day, 1 for Monday through 7 for Sunday.
 */
package com.telvirix.android.ui;

public interface CalendarWeekItemListener
{
    public void onDaySelected(int day);
}
