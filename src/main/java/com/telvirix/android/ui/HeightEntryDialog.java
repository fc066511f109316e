/*
 * Builds the content of a height entry dialog: an editable value field and a radio group, both
 * public so the code showing the dialog can set and read them.
 */
package com.telvirix.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.bridgeathletic.R;

public class HeightEntryDialog extends LinearLayout
{
    public EditText valueText;
    public RadioGroup heightTypeRadioGroup;

    public HeightEntryDialog(Context context)
    {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_height_entry, this, true);
        valueText = (EditText)findViewById(R.id.valueText);
        // Selecting all text on focus means typing replaces a value prefilled through setText
        // instead of appending to it.
        valueText.setSelectAllOnFocus(true);
        // Requests the soft keyboard implicitly and then at once asks to hide it for the field's
        // window token, so the hide request is the last one this constructor makes.
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(valueText, InputMethodManager.SHOW_IMPLICIT);
        InputMethodManager imm1 = (InputMethodManager)getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm1.hideSoftInputFromWindow(valueText.getWindowToken(), 0);

        heightTypeRadioGroup = (RadioGroup) findViewById(R.id.radio_height_type);
    }

    public void setText(String text)
    {
        valueText.setText(text);
    }
}
