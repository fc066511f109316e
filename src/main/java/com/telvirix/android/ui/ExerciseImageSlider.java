/*
 * Inflates a slide layout holding one caption text and one image, and exposes both as public
 * fields so the code that creates each slide fills them in directly.
 */
package com.telvirix.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridgeathletic.R;

public class ExerciseImageSlider extends RelativeLayout
{
    public TextView exerciseDetailText;
    public ImageView exerciseDetailImage;

    public ExerciseImageSlider(Context context) {
        super(context);
        LayoutInflater.from(getContext()).inflate(R.layout.item_exercise_image_slider, this, true);
        exerciseDetailText = (TextView) findViewById(R.id.exerciseDetailText);
        exerciseDetailImage = (ImageView) findViewById(R.id.exerciseDetailImage);
    }
}
