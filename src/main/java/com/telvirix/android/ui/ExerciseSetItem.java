/*
 * Inflates the list variant of an exercise-set row and binds its views into fields inherited from
 * ExerciseSetItemBase.
 */
package com.telvirix.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvirix.android.ui.base.ExerciseSetItemBase;
import com.bridgeathletic.R;

public class ExerciseSetItem extends ExerciseSetItemBase {
    public ExerciseSetItem(Context context) {
        super(context);
        // Besides the fields shared with ExerciseSetDetailItem, this layout supplies
        // excerciseName, thumbnailIcon and arrowButton; it does not assign txtWeightBased, which
        // only the detail row binds. The check and coach comment buttons use ids that differ from
        // the detail layout's, so each subclass keeps its own lookups.
        LayoutInflater.from(getContext()).inflate(R.layout.item_exercise_set_list, this, true);
        viewRoot = (ViewGroup) findViewById(R.id.rl_root);
        excerciseName = (TextView) findViewById(R.id.excerciseName);
        thumbnailIcon = (ImageView) findViewById(R.id.thumbnailIcon);
        thumbnailCheckButton = (ImageButton) findViewById(R.id.thumbnailCheckButton);
        coachCommentButton = (Button) findViewById(R.id.exerciseCoachCommentButton);
        fieldsContainer = (LinearLayout) findViewById(R.id.exerciseResultContainer);
        txtReps = (TextView) findViewById(R.id.txt_reps);
        txtTime = (TextView) findViewById(R.id.txt_time);
        txtWeight = (TextView) findViewById(R.id.txt_weight);
        arrowButton = (ImageButton) findViewById(R.id.arrowIconButton);

    }
}
