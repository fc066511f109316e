/*
 * Builds the content of a plain text entry dialog around one public EditText, which setText
 * prefills and the calling code can read.
 */
package com.telvirix.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.bridgeathletic.R;

public class TextEntryDialog extends LinearLayout
{
    public EditText valueText;

    public TextEntryDialog(Context context)
    {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.dialog_text_entry, this, true);
        valueText = (EditText)findViewById(R.id.valueText);
        // With select-all on focus, text set through setText is highlighted when the field gains
        // focus, so typing replaces it.
        valueText.setSelectAllOnFocus(true);
        // The keyboard is first requested implicitly and then a hide is requested for the field's
        // window token, in that order.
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
