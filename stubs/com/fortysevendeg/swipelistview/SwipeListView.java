package com.fortysevendeg.swipelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the SwipeListView library, which no registry serves: a ListView whose rows hold a
 * back view (first child) under a front view (last child). Opening a row hides its front and shows
 * its back; closing restores every opened row.
 */
public class SwipeListView extends ListView {

    private final List<ViewGroup> openedRows = new ArrayList<ViewGroup>();

    public SwipeListView(Context context) {
        super(context);
    }

    public SwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void openAnimate(int position) {
        ViewGroup row = (ViewGroup) getChildAt(position - getFirstVisiblePosition());
        if (row == null)
            return;
        // Unlike the library, which slides the front view aside with an animation, this switches
        // visibility at once.
        row.getChildAt(0).setVisibility(View.VISIBLE);
        row.getChildAt(row.getChildCount() - 1).setVisibility(View.INVISIBLE);
        openedRows.add(row);
    }

    public void closeOpenedItems() {
        for (ViewGroup row : openedRows) {
            row.getChildAt(row.getChildCount() - 1).setVisibility(View.VISIBLE);
            row.getChildAt(0).setVisibility(View.GONE);
        }
        openedRows.clear();
    }
}
