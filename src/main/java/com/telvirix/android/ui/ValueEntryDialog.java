/*
 * Builds the content of a numeric or free value entry dialog from one public EditText, prefilled
 * by setText and readable by the code that shows it.
 */
package com.telvirix.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bridgeathletic.R;

public class ValueEntryDialog extends LinearLayout
{
    public EditText valueText;

    public ValueEntryDialog(Context context)
    {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_value_entry, this, true);
        valueText = (EditText)findViewById(R.id.valueText);
        // Focusing the field selects its whole text, so a prefilled value is overwritten by the
        // first keystroke.
        valueText.setSelectAllOnFocus(true);
        // The implicit show request is followed straight away by a hide request for the field's
        // window token.
        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(valueText, InputMethodManager.SHOW_IMPLICIT);
        InputMethodManager imm1 = (InputMethodManager)getContext().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm1.hideSoftInputFromWindow(valueText.getWindowToken(), 0);
    }

    public void setText(String text)
    {
        valueText.setText(text);
    }
}
