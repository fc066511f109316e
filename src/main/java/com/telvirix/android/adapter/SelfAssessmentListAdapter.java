/*
 * Binds the parameters of an assessment form to list rows. It takes them from the first form's
 * first parameter group and resolves each through the form data's parameter and exercise maps.
 * Each row shows the exercise name and thumbnail, and one input panel chosen by parameter type: a
 * value entry, pass/fail radios or a 1-5 score. Results already recorded in parameterResult fill
 * in the row's value and check mark. One active index highlights a row and is the only row that
 * can be enabled. Clicks go to an optional CustomEventListener: the row's front reports its
 * position, and input controls report only the view.
 */
package com.telvirix.android.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telvirix.android.activities.SelfAssessmentActivity;
import com.telvirix.android.api.model.AssessmentFormDataApi;
import com.telvirix.android.api.model.AssessmentFormResponse;
import com.telvirix.android.controller.ImageLoader;
import com.telvirix.android.model.AssessmentParameter;
import com.bridgeathletic.R;

import java.util.List;

public class SelfAssessmentListAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Stays null until setCustomEventListener is called; until then, clicks do nothing.
	 */
	private CustomEventListener mCustomEventListener;
	/**
	 * onItemClick comes from a row's front area with its position. onViewClick comes from score,
	 * pass/fail and value controls, and the caller must tell them apart by the view's id.
	 */
	public interface CustomEventListener {
		public void onItemClick(View v, int position);

		public void onViewClick(View v);
	}
	public void setCustomEventListener(CustomEventListener listener) {
		this.mCustomEventListener = listener;
	}
	
	/**
	 * -1 matches no position, so no row is highlighted or enabled until an index is set.
	 */
	private int mActiveIndex = -1;
	private AssessmentFormResponse mSelfAssessmentFormResponse;
	/**
	 * Recorded answers, matched to rows by parameterId.
	 */
	private List<AssessmentParameter> parameterResult;
	
	
	public SelfAssessmentListAdapter(AssessmentFormResponse form, List<AssessmentParameter> result) {
		this.mSelfAssessmentFormResponse = form;
		this.parameterResult = result;
	}

	/**
	 * Set the index of the list item that should be active.
	 */
	public void setActiveItemIndex(int position) {
		mActiveIndex = position;
	}

	/**
	 * Get the index of the currently active list item.
	 */
	public int getActiveItemIndex() {
		return mActiveIndex;
	}

	public static class ViewHolder {
		public View mFrontView;
		public View mBackScore;
		public View mBackValue;
		public View mBackPassFail;
		public ImageView mThumb;
		public ImageView mCheck;
		public TextView mFrontName;
		public TextView mFrontValue;
		public TextView mScore1;
		public TextView mScore2;
		public TextView mScore3;
		public TextView mScore4;
		public TextView mScore5;
		public RadioGroup mRadioGroupPassFail;
		public RadioButton mPass;
		public RadioButton mFail;
		public TextView mValueName;
		public TextView mValueInput;
	}

	@Override
	public int getCount() {
		// Counts only the parameter ids in the first group of the first form; any other forms or
		// groups are not shown.
		return mSelfAssessmentFormResponse.Data.forms.get(0).parameterGroups.get(0).parameters.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// The maps are keyed by strings, so parameter id 12 is looked up as "12". The parameter's
		// exerciseId is converted the same way.
		int id = mSelfAssessmentFormResponse.Data.forms.get(0).parameterGroups.get(0).parameters.get(position);
		AssessmentFormDataApi.Parameter parameter = mSelfAssessmentFormResponse.Data.parameters.get(id + "");
		AssessmentFormDataApi.Exercise exercise = mSelfAssessmentFormResponse.Data.exercises.get(parameter.exerciseId + "");

		// The holder and listeners that do not depend on position are created once per inflated
		// row, then reused through the view's tag.
		if (convertView == null) {
			LayoutInflater li = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = li.inflate(R.layout.self_assessment_row, parent, false);
			viewHolder = new ViewHolder();

			viewHolder.mFrontView = convertView.findViewById(R.id.front);
			viewHolder.mBackScore = convertView.findViewById(R.id.ly_score);
			viewHolder.mBackValue = convertView.findViewById(R.id.ly_value);
			viewHolder.mBackPassFail = convertView.findViewById(R.id.ly_pass_fail);
			viewHolder.mThumb = (ImageView) convertView.findViewById(R.id.img_thumb);
			viewHolder.mCheck = (ImageView) convertView.findViewById(R.id.img_check);
			viewHolder.mFrontName = (TextView) convertView.findViewById(R.id.txt_name);
			viewHolder.mFrontValue = (TextView) convertView.findViewById(R.id.txt_value);
			viewHolder.mScore1 = (TextView) convertView.findViewById(R.id.txt_score_1);
			viewHolder.mScore2 = (TextView) convertView.findViewById(R.id.txt_score_2);
			viewHolder.mScore3 = (TextView) convertView.findViewById(R.id.txt_score_3);
			viewHolder.mScore4 = (TextView) convertView.findViewById(R.id.txt_score_4);
			viewHolder.mScore5 = (TextView) convertView.findViewById(R.id.txt_score_5);
			viewHolder.mRadioGroupPassFail = (RadioGroup) convertView.findViewById(R.id.ly_pass_fail);
			viewHolder.mPass = (RadioButton) convertView.findViewById(R.id.radio_pass);
			viewHolder.mFail = (RadioButton) convertView.findViewById(R.id.radio_fail);
			viewHolder.mValueName = (TextView) convertView.findViewById(R.id.txt_value_name);
			viewHolder.mValueInput = (TextView) convertView.findViewById(R.id.txt_value_input);

			viewHolder.mScore1.setOnClickListener(this);
			viewHolder.mScore2.setOnClickListener(this);
			viewHolder.mScore3.setOnClickListener(this);
			viewHolder.mScore4.setOnClickListener(this);
			viewHolder.mScore5.setOnClickListener(this);
			viewHolder.mPass.setOnClickListener(this);
			viewHolder.mFail.setOnClickListener(this);
			viewHolder.mValueInput.setOnClickListener(this);
			
			// Keeps the right-hand indicator of both radios in step with the checked one. Any id
			// other than radio_pass, including a cleared check, shows fail as checked.
			viewHolder.mRadioGroupPassFail.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					if (checkedId == R.id.radio_pass) {
						setRadioState((RadioButton)group.findViewById(R.id.radio_pass), true);
						setRadioState((RadioButton)group.findViewById(R.id.radio_fail), false);
					} else {
						setRadioState((RadioButton)group.findViewById(R.id.radio_pass), false);
						setRadioState((RadioButton)group.findViewById(R.id.radio_fail), true);
					}
				}
			});
			
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// A new listener is made on every bind because it captures position, so a recycled row
		// reports its current position.
		View.OnClickListener itemClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mCustomEventListener != null) {
					mCustomEventListener.onItemClick(v, position);
				}
			}
		};
		
		viewHolder.mFrontView.setOnClickListener(itemClickListener);
		viewHolder.mFrontValue.setOnClickListener(itemClickListener);

		// The value text and check mark are reset first, because a recycled row may still show
		// another parameter's result.
		viewHolder.mFrontValue.setText("");
		viewHolder.mCheck.setVisibility(View.GONE);
		// The active row is white with a black thumb and a right arrow; every other row goes back
		// to the black style.
		if (position == mActiveIndex) {
			viewHolder.mFrontView.setBackgroundColor(Color.WHITE);
			viewHolder.mThumb.setBackgroundColor(Color.BLACK);
			viewHolder.mFrontValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow_big, 0);
			// The intro row shows "Skip" while active.
			if (parameter.parameterId == SelfAssessmentActivity.INTRO_VIDEO_ID) {
				viewHolder.mFrontValue.setText("Skip");
			}
		} else {
			viewHolder.mFrontView.setBackgroundColor(Color.BLACK);
			viewHolder.mThumb.setBackgroundResource(R.drawable.border_assessment_thumb);
			viewHolder.mFrontValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		viewHolder.mFrontName.setText(exercise.name);

		ImageLoader.getInstance(parent.getContext()).loadImage(exercise.thumbnail.url, viewHolder.mThumb, 0);

		String type = parameter.parameterType;
		// Type names are compared ignoring case. Each case shows one panel, hides the other two
		// and resets its inputs to an unanswered state, which a matching result below may then
		// overwrite.
		if (SelfAssessmentActivity.TYPE_MAX_TIME.equalsIgnoreCase(type)) {
			viewHolder.mValueInput.setText("0");
			viewHolder.mValueName.setText(R.string.enter_time);
			viewHolder.mBackValue.setVisibility(View.VISIBLE);
			viewHolder.mBackScore.setVisibility(View.GONE);
			viewHolder.mBackPassFail.setVisibility(View.GONE);
		} else if (SelfAssessmentActivity.TYPE_MAX_REPS_TIME.equalsIgnoreCase(type)) {
			viewHolder.mValueInput.setText("0");
			viewHolder.mValueName.setText(R.string.enter_reps);
			viewHolder.mBackValue.setVisibility(View.VISIBLE);
			viewHolder.mBackScore.setVisibility(View.GONE);
			viewHolder.mBackPassFail.setVisibility(View.GONE);
		} else if (SelfAssessmentActivity.TYPE_PASS_FAIL.equalsIgnoreCase(type)) {
			viewHolder.mPass.setChecked(false);
			viewHolder.mFail.setChecked(false);
			viewHolder.mBackPassFail.setVisibility(View.VISIBLE);
			viewHolder.mBackScore.setVisibility(View.GONE);
			viewHolder.mBackValue.setVisibility(View.GONE);
		} else if (SelfAssessmentActivity.TYPE_OTHER.equalsIgnoreCase(type)) {
			viewHolder.mScore1.setBackgroundColor(Color.WHITE);
			viewHolder.mScore2.setBackgroundColor(Color.WHITE);
			viewHolder.mScore3.setBackgroundColor(Color.WHITE);
			viewHolder.mScore4.setBackgroundColor(Color.WHITE);
			viewHolder.mScore5.setBackgroundColor(Color.WHITE);
			viewHolder.mBackScore.setVisibility(View.VISIBLE);
			viewHolder.mBackValue.setVisibility(View.GONE);
			viewHolder.mBackPassFail.setVisibility(View.GONE);
		}
		
		// Only the first result with this parameter's id is applied. With none, the row keeps the
		// reset values from above.
		for (AssessmentParameter result : parameterResult) {
			if (result.parameterId != parameter.parameterId)
				continue;
			viewHolder.mCheck.setVisibility(View.VISIBLE);
			viewHolder.mFrontValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if (SelfAssessmentActivity.TYPE_MAX_TIME.equalsIgnoreCase(type)) {
				viewHolder.mFrontValue.setText(result.valueInt+" secs");
				viewHolder.mValueInput.setText(result.valueInt+"");
			} else if (SelfAssessmentActivity.TYPE_MAX_REPS_TIME.equalsIgnoreCase(type)) {
				viewHolder.mFrontValue.setText(result.valueInt+" reps");
				viewHolder.mValueInput.setText(result.valueInt+"");
			} else if (SelfAssessmentActivity.TYPE_PASS_FAIL.equalsIgnoreCase(type)) {
				// For pass-fail, only a stored VALUE_PASS means pass; any other value shows
				// "Non-Pass".
				if (result.valueInt == SelfAssessmentActivity.VALUE_PASS) {
					viewHolder.mFrontValue.setText("Pass");
					setRadioState(viewHolder.mPass, true);
					setRadioState(viewHolder.mFail, false);
				} else {
					viewHolder.mFrontValue.setText("Non-Pass");
					setRadioState(viewHolder.mPass, false);
					setRadioState(viewHolder.mFail, true);
				}
			} else if (SelfAssessmentActivity.TYPE_OTHER.equalsIgnoreCase(type)) {
				// The stored value is halved with integer division, so 6 and 7 both give score 3
				// and highlight the third box. A result of 0 or above 5 highlights none.
				viewHolder.mFrontValue.setText(""+result.valueInt/2);
				switch (result.valueInt/2) {
				case 1:
					viewHolder.mScore1.setBackgroundColor(Color.YELLOW);
					break;
				case 2:
					viewHolder.mScore2.setBackgroundColor(Color.YELLOW);
					break;
				case 3:
					viewHolder.mScore3.setBackgroundColor(Color.YELLOW);
					break;
				case 4:
					viewHolder.mScore4.setBackgroundColor(Color.YELLOW);
					break;
				case 5:
					viewHolder.mScore5.setBackgroundColor(Color.YELLOW);
					break;
				default:
					break;
				}
			}
			break;
		}

		return convertView;
	}

	/**
	 * Only the active row can be clicked, and row 0 never can, even when it is the active one.
	 */
	@Override
	public boolean isEnabled(int position) {
		return (position == mActiveIndex && position > 0);
	}

	@Override
	public void onClick(View v) {
		if(mCustomEventListener != null) {
			mCustomEventListener.onViewClick(v);
		}
	}
	
	/**
	 * getCompoundDrawables returns left, top, right and bottom, so index 2 is the right drawable,
	 * and the button must have one. Setting state_checked or an empty state switches how a
	 * state-aware drawable looks without changing the button's checked flag.
	 */
	private void setRadioState(RadioButton btn, boolean checked) {
		Drawable[] drawables = btn.getCompoundDrawables();
		if (checked)
			drawables[2].setState(new int[]{android.R.attr.state_checked});
		else
			drawables[2].setState(new int[]{});
	}
	
	
}
