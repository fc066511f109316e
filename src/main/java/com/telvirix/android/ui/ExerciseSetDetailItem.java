/*
 * Inflates the detail-list variant of an exercise-set row and binds its views into fields
 * inherited from ExerciseSetItemBase, the same fields ExerciseSetItem fills from its own layout.
 */
package com.telvirix.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvirix.android.ui.base.ExerciseSetItemBase;
import com.bridgeathletic.R;

public class ExerciseSetDetailItem extends ExerciseSetItemBase {
    public ExerciseSetDetailItem(Context context) {
        super(context);
        // Unlike ExerciseSetItem, this constructor assigns txtWeightBased and does not assign
        // excerciseName, thumbnailIcon or arrowButton, so code using those fields must account for
        // which row type it holds.
        LayoutInflater.from(getContext()).inflate(R.layout.item_exercise_set_detail_list, this, true);
        viewRoot = (ViewGroup) findViewById(R.id.rl_root);
        thumbnailCheckButton = (ImageButton) findViewById(R.id.exerciseDetailCheckButton);
        coachCommentButton = (Button) findViewById(R.id.exerciseDetailCoachCommentButton);
        fieldsContainer = (LinearLayout) findViewById(R.id.exerciseResultContainer);
        txtReps = (TextView) findViewById(R.id.txt_reps);
        txtTime = (TextView) findViewById(R.id.txt_time);
        txtWeight = (TextView) findViewById(R.id.txt_weight);
        txtWeightBased = (TextView) findViewById(R.id.txt_weight_based);
    }
}
