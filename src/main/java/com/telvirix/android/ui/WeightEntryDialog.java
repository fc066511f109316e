/*
 * Builds the content of a weight entry dialog: an editable value field and a radio group, both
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

public class WeightEntryDialog extends LinearLayout
{
    public EditText valueText;
    public RadioGroup weightTypeRadioGroup;

    public WeightEntryDialog(Context context)
    {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_weight_entry, this, true);
        valueText = (EditText)findViewById(R.id.valueText);
        // A value prefilled through setText is fully selected when the field takes focus, so new
        // input replaces it.
        valueText.setSelectAllOnFocus(true);
        // The soft keyboard is requested implicitly, then a hide is requested for the field's
        // window token, leaving the hide as the last request.
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(valueText, InputMethodManager.SHOW_IMPLICIT);
        InputMethodManager imm1 = (InputMethodManager)getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm1.hideSoftInputFromWindow(valueText.getWindowToken(), 0);

        weightTypeRadioGroup = (RadioGroup) findViewById(R.id.radio_weight_type);
    }

    public void setText(String text)
    {
        valueText.setText(text);
    }
}
