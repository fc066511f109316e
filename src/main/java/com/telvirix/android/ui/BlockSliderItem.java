/*
 * A row view that inflates item_block_slider into itself and exposes its block number and name
 * headers for callers to fill.
 */
package com.telvirix.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridgeathletic.R;

public class BlockSliderItem extends LinearLayout {

    public BlockSliderItem(Context context) {
        super(context);
        // Passing attachToRoot true makes the layout children of this view, so the lookups below
        // find the headers.
        LayoutInflater.from(getContext()).inflate(R.layout.item_block_slider, this, true);
        blockNumberHeader = (TextView) findViewById(R.id.blockNumberHeader);
        blockNameHeader = (TextView) findViewById(R.id.blockNameHeader);
    }

    public TextView blockNumberHeader;
    public TextView blockNameHeader;


}
