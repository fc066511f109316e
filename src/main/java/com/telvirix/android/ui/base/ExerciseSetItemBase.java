package com.telvirix.android.ui.base;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of an exercise set list. Subclasses inflate their layout into it and fill the views they
 * have; thumbnailIcon is null in detail rows and txtWeightBased in list rows.
 */
public class ExerciseSetItemBase extends LinearLayout {

    public ViewGroup viewRoot;
    public TextView excerciseName;
    public ImageView thumbnailIcon;
    public ImageButton thumbnailCheckButton;
    public Button coachCommentButton;
    public LinearLayout fieldsContainer;
    public TextView txtReps;
    public TextView txtTime;
    public TextView txtWeight;
    public TextView txtWeightBased;
    public ImageButton arrowButton;
    /** Mirrors the check button's state. */
    public boolean toggled;

    /**
     * Only the code-built constructor exists; inflating this class from layout XML needs a
     * (Context, AttributeSet) constructor, so rows are created with new and then filled.
     */
    public ExerciseSetItemBase(Context context) {
        super(context);
    }
}
