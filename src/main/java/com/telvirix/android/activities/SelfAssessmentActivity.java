/*
 * Runs a self-assessment form that the application has already loaded and cached. It puts a
 * made-up intro entry at position 0 of the form's first parameter group and loads the user's saved
 * results for the form. If every real parameter already has a result, it shows a two-column
 * results grid; otherwise it shows a swipe list whose active row selects the exercise video and
 * the input for that exercise. Each score, pass/fail choice or typed value goes through
 * updateResult, which stores the result, uploads it and, for a new result, advances to the next
 * incomplete row. The parameter id list and parameterResult are shared by the progress count,
 * findNextIncompleteItem and showResult, and the adapter's active index decides which parameter an
 * input applies to.
 */
package com.telvirix.android.activities;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.VideoView;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.activities.base.BridgeActivity;
import com.telvirix.android.adapter.SelfAssessmentListAdapter;
import com.telvirix.android.adapter.SelfAssessmentListAdapter.ViewHolder;
import com.telvirix.android.api.model.AssessmentFormDataApi;
import com.telvirix.android.api.model.AssessmentFormResponse;
import com.telvirix.android.controller.ImageLoader;
import com.telvirix.android.model.AssessmentParameter;
import com.telvirix.android.ui.ValueEntryDialog;
import com.bridgeathletic.R;
import com.fortysevendeg.swipelistview.SwipeListView;

import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SelfAssessmentActivity extends BridgeActivity {
	/**
	 * Parameter type values, always compared with equalsIgnoreCase against the parameter's
	 * parameterType.
	 */
	public static final String TYPE_MAX_TIME = "max-time";
	public static final String TYPE_MAX_REPS_TIME = "max-reps-time";
	public static final String TYPE_PASS_FAIL = "pass-fail";
	public static final String TYPE_OTHER = "other";
	/**
	 * The sentinel id of the intro entry, used both in the parameter id list and, as a decimal
	 * string, as the key in the parameter and exercise maps; onCreate checks for it so that the
	 * intro is inserted only once.
	 */
	public static final int INTRO_VIDEO_ID = Integer.MAX_VALUE;
	private static final String INTRO_VIDEO_URL = "https://media.example/intro-video.mp4";
	private static final String INTRO_VIDEO_THUMB = "https://media.example/intro-thumb.png";
	/**
	 * Stored in valueInt for pass/fail parameters; showResult shows a cross only for exactly
	 * VALUE_FAIL and a check for any other value.
	 */
	public static final int VALUE_PASS = 10;
	public static final int VALUE_FAIL = 0;
	private ProgressBar mProgressBar;
	private ImageView mPlayIcon;
	private ImageView mVideoThumb;
	private SwipeListView mSwipeListView;
	private View mResultScrollView;
	private LinearLayout mResultLayout;
	/**
	 * The results row being filled in showResult; each row holds two cells, item_1 and item_2.
	 */
	private LinearLayout mLastResultRow;

	private AssessmentFormResponse mSelfAssessmentFormResponse;
	private TextView mTxtProgress;
	private SelfAssessmentListAdapter mListAdapter;
	private VideoView mVideoView;
	/**
	 * Results already saved for this form; updateResult appends new ones, and the progress count
	 * is the size of this list.
	 */
	private List<AssessmentParameter> parameterResult; // Assessment result of current user

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setContentView(R.layout.activity_self_asesment);
		mSelfAssessmentFormResponse = BridgeApplication.getApplication().getSelfAssessmentFormResponse();

		// Without a cached response the method returns before any view is looked up or any
		// listener is set, leaving only the bare layout.
		if (mSelfAssessmentFormResponse == null || mSelfAssessmentFormResponse.Data == null) {
			return;
		}
		
		// fake intro Exercise/Parameter/Content on the top of Data list
		int parameterId = mSelfAssessmentFormResponse.Data.forms.get(0).parameterGroups.get(0).parameters.get(0);
		// The response object is cached on the application and changed in place, so if the
		// activity is created again the first id is already the sentinel and the intro is not
		// added a second time.
		if (parameterId != SelfAssessmentActivity.INTRO_VIDEO_ID) {
			mSelfAssessmentFormResponse.Data.forms.get(0).parameterGroups.get(0).parameters.add(0, SelfAssessmentActivity.INTRO_VIDEO_ID);
			AssessmentFormDataApi.Parameter parameter = new AssessmentFormDataApi.Parameter();
			parameter.exerciseId = SelfAssessmentActivity.INTRO_VIDEO_ID;
			parameter.parameterId = SelfAssessmentActivity.INTRO_VIDEO_ID;
			parameter.parameterType = SelfAssessmentActivity.TYPE_OTHER;
			// Map keys are ids turned into strings, so the sentinel is added as INTRO_VIDEO_ID+""
			// to match the lookups elsewhere.
			mSelfAssessmentFormResponse.Data.parameters.put(INTRO_VIDEO_ID+"", parameter);
			
			AssessmentFormDataApi.Exercise exercise = new AssessmentFormDataApi.Exercise();
			exercise.name = "Welcome Intro";
			
			exercise.thumbnail = new AssessmentFormDataApi.Exercise.Thumbnail();
			exercise.thumbnail.url = SelfAssessmentActivity.INTRO_VIDEO_THUMB;
			
			exercise.video = new AssessmentFormDataApi.Exercise.Video();
			exercise.video.url = SelfAssessmentActivity.INTRO_VIDEO_URL;
			mSelfAssessmentFormResponse.Data.exercises.put(INTRO_VIDEO_ID+"", exercise);
		}
		// end of fake intro video data
		
		AssessmentFormDataApi.Form form = mSelfAssessmentFormResponse.Data.forms.get(0);
		parameterResult = AssessmentParameter.getAssessmentResult(this, form.id);

		mProgressBar = (ProgressBar) findViewById(R.id.top_progress);
		mTxtProgress = (TextView) findViewById(R.id.txt_top_progress);
		mVideoView = (VideoView) findViewById(R.id.video_view);
		mPlayIcon = (ImageView) findViewById(R.id.play_video);
		mVideoThumb = (ImageView) findViewById(R.id.video_thumb);
		mSwipeListView = (SwipeListView) findViewById(R.id.lv_list);
		mResultScrollView = findViewById(R.id.ly_result);
		mResultLayout = (LinearLayout) findViewById(R.id.ly_result_content);

		// The minus one leaves the intro out of the count: with 6 ids in the list there are 5 real
		// parameters, and 5 saved results open the grid at once, in which case the list, adapter
		// and video listeners are never set up.
		int total = mSelfAssessmentFormResponse.Data.forms.get(0).parameterGroups.get(0).parameters.size() - 1;		
		int complete = parameterResult.size();
		
		if (total == complete) {
			showResult();
		} else {
			// When a video ends, the play overlay comes back; only the end of the intro video
			// (active index 0) moves on by itself, one second later, to the first row with no
			// result.
			mVideoView.setOnCompletionListener(new OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mPlayIcon.setVisibility(View.VISIBLE);
					mVideoThumb.setVisibility(View.VISIBLE);
					if (mListAdapter.getActiveItemIndex() == 0) {
						// Intro
						final int index = findNextIncompleteItem(mListAdapter.getActiveItemIndex());
						mSwipeListView.postDelayed(new Runnable() {
							@Override
							public void run() {
								selectItem(index);
							}
						}, 1000);
					}
				}
			});

			// Returning false means the error is not treated as handled, so MediaPlayer also calls
			// the completion listener above.
			mVideoView.setOnErrorListener(new OnErrorListener() {
				@Override
				public boolean onError(MediaPlayer arg0, int arg1, int arg2) {
					mPlayIcon.setVisibility(View.VISIBLE);
					return false;
				}
			});

			mListAdapter = new SelfAssessmentListAdapter(mSelfAssessmentFormResponse, parameterResult);

			mSwipeListView.setAdapter(mListAdapter);
			
			SelfAssessmentListAdapter.CustomEventListener onItemClickListener = new SelfAssessmentListAdapter.CustomEventListener() {
				@Override
				public void onItemClick(View v, final int position) {
					// Tapping the active row opens its back view for input, except on the intro,
					// where only the txt_value label (showing "Skip") moves on to the next
					// incomplete row.
					if (mListAdapter.getActiveItemIndex() == position) {
						if (position > 0) {
							mSwipeListView.openAnimate(position);
						} else {
							if (v.getId() == R.id.txt_value) {
								// Skip
								final int index = findNextIncompleteItem(mListAdapter.getActiveItemIndex());
								mSwipeListView.postDelayed(new Runnable() {
									@Override
									public void run() {
										selectItem(index);
									}
								}, 250);																
							}
						}
					} else {
						// activeItem reads the adapter's current active index to restyle the old
						// row, so it has to run before setActiveItemIndex changes that index.
						activeItem(position);
						mListAdapter.setActiveItemIndex(position);
						mListAdapter.notifyDataSetChanged();
					}
				}

				@Override
				public void onViewClick(View v) {
					handleViewClick(v);
				}
			};
			
			mListAdapter.setCustomEventListener(onItemClickListener);
			// false jumps straight to the first incomplete row, without the delayed animated
			// scroll.
			updateProgressBar(false);
		}
	}

	/**
	 * Restyles the rows and loads the video first, then scrolls; the adapter's active index is set
	 * in the first onScroll callback, which removes itself, so the list is redrawn once, after
	 * scrolling has begun.
	 */
	private void selectItem(final int index) {
		activeItem(index);
		mSwipeListView.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				mSwipeListView.setOnScrollListener(null);
				mListAdapter.setActiveItemIndex(index);
				mListAdapter.notifyDataSetChanged();
			}
		});
		mSwipeListView.smoothScrollToPositionFromTop(index, 0);		
	}

	/**
	 * Fills the results grid with a "Pass/Fail" section and then a "Scored" section, going through
	 * the parameter ids in form order from position 1 so that the intro is left out.
	 */
	private void showResult() {
		LayoutInflater inflater = LayoutInflater.from(this);
		List<Integer> params = mSelfAssessmentFormResponse.Data.forms.get(0).parameterGroups.get(0).parameters;
		View v = inflater.inflate(R.layout.item_assessment_result_header, mResultLayout, false);
		TextView pf = (TextView) v.findViewById(R.id.headerText);
		pf.setText("Pass/Fail");
		mResultLayout.addView(v);

		// Result for Pass-Fail
		int count = 0;
		for (int i = 1; i < params.size(); ++i) {
			int id = mSelfAssessmentFormResponse.Data.forms.get(0).parameterGroups.get(0).parameters.get(i);
			AssessmentFormDataApi.Parameter parameter = mSelfAssessmentFormResponse.Data.parameters.get(id + "");
			if (!parameter.parameterType.equalsIgnoreCase(TYPE_PASS_FAIL))
				continue;
			
			// Only the first saved result that matches the parameter is shown, and parameters with
			// no result get no cell.
			for (AssessmentParameter result : parameterResult) {
				if (result.parameterId != parameter.parameterId)
					continue;
				
				AssessmentFormDataApi.Exercise exercise = mSelfAssessmentFormResponse.Data.exercises.get(parameter.exerciseId + "");
				// An even count starts a new row and fills item_1, an odd count fills item_2:
				// three results give row one with both cells and row two with only item_1.
				if (count % 2 == 0) {
					mLastResultRow = (LinearLayout) inflater.inflate(R.layout.item_self_assessment_result_row,
							mResultLayout, false);
					mResultLayout.addView(mLastResultRow);
				}

				View view = (count % 2 == 0) ? mLastResultRow.findViewById(R.id.item_1) : mLastResultRow.findViewById(R.id.item_2);
				ImageView thumb = (ImageView) view.findViewById(R.id.img_thumb);
				ImageView check = (ImageView) view.findViewById(R.id.img_check);
				TextView name = (TextView) view.findViewById(R.id.txt_name);
				TextView score = (TextView) view.findViewById(R.id.txt_score);
				TextView unit = (TextView) view.findViewById(R.id.txt_unit);

				thumb.setVisibility(View.VISIBLE);
				check.setVisibility(View.VISIBLE);
				name.setVisibility(View.VISIBLE);
				score.setVisibility(View.GONE);
				unit.setVisibility(View.GONE);

				ImageLoader.getInstance(this).loadImage(exercise.thumbnail.url, thumb, 0);
				name.setText(exercise.name);

				if (result.valueInt == VALUE_FAIL) {
					check.setImageResource(R.drawable.ic_delete_bigger);
				} else {
					check.setImageResource(R.drawable.ic_check_bigger);
				}
				count++;
				break;
			}
		}

		// Result for score parameters
		v = inflater.inflate(R.layout.item_assessment_result_header, mResultLayout, false);
		TextView sc = (TextView) v.findViewById(R.id.headerText);
		sc.setText("Scored");
		mResultLayout.addView(v);

		// The count is reset so that the "Scored" section starts on its own row, below its header.
		count = 0;
		for (int i = 1; i < params.size(); ++i) {
			int id = mSelfAssessmentFormResponse.Data.forms.get(0).parameterGroups.get(0).parameters.get(i);
			AssessmentFormDataApi.Parameter parameter = mSelfAssessmentFormResponse.Data.parameters.get(id + "");
			if (parameter.parameterType.equalsIgnoreCase(TYPE_PASS_FAIL))
				continue;
			
			for (AssessmentParameter result : parameterResult) {
				if (result.parameterId != parameter.parameterId)
					continue;
				
				AssessmentFormDataApi.Exercise exercise = mSelfAssessmentFormResponse.Data.exercises.get(parameter.exerciseId + "");
				if (count % 2 == 0) {
					mLastResultRow = (LinearLayout) inflater.inflate(R.layout.item_self_assessment_result_row,
							mResultLayout, false);
					mResultLayout.addView(mLastResultRow);
				}

				View view = (count % 2 == 0) ? mLastResultRow.findViewById(R.id.item_1) : mLastResultRow.findViewById(R.id.item_2);
				ImageView thumb = (ImageView) view.findViewById(R.id.img_thumb);
				ImageView check = (ImageView) view.findViewById(R.id.img_check);
				TextView name = (TextView) view.findViewById(R.id.txt_name);
				TextView score = (TextView) view.findViewById(R.id.txt_score);
				TextView unit = (TextView) view.findViewById(R.id.txt_unit);

				thumb.setVisibility(View.VISIBLE);
				check.setVisibility(View.GONE);
				name.setVisibility(View.VISIBLE);
				score.setVisibility(View.VISIBLE);
				unit.setVisibility(View.VISIBLE);

				ImageLoader.getInstance(this).loadImage(exercise.thumbnail.url, thumb, 0);
				name.setText(exercise.name);

				// setScore stores the 1 to 5 score doubled, so halving gives it back: a stored 8
				// shows as 4, with no unit. Time and reps values are shown as entered, with their
				// unit.
				if (parameter.parameterType.equalsIgnoreCase(TYPE_OTHER)) {
					score.setText(result.valueInt / 2 + "");
					unit.setVisibility(View.GONE);
				} else if (parameter.parameterType.equalsIgnoreCase(TYPE_MAX_TIME)) {
					score.setText(result.valueInt + "");
					unit.setText("secs");
					unit.setVisibility(View.VISIBLE);
				} else if (parameter.parameterType.equalsIgnoreCase(TYPE_MAX_REPS_TIME)) {
					score.setText(result.valueInt + "");
					unit.setText("reps");
					unit.setVisibility(View.VISIBLE);
				}

				count++;
				break;
			}
		}
		
		mResultScrollView.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows how many real parameters are done; with integer division, 2 of 6 gives 33 percent and
	 * the text "2/6".
	 */
	private void updateProgressBar(boolean smoothScroll) {
		int total = mSelfAssessmentFormResponse.Data.forms.get(0).parameterGroups.get(0).parameters.size() - 1;
		int complete = parameterResult.size();
		mProgressBar.setProgress(complete * 100 / total);
		mTxtProgress.setText(complete + "/" + total);

		// On completion the grid appears only after the dialog's OK button is pressed.
		if (total == complete) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int arg1) {
					dialog.dismiss();
					showResult();
				}
			});
			AlertDialog dialog = builder.create();
			dialog.setTitle("Congratulations!");
			dialog.setMessage("You passed  the self assessment.");
			dialog.show();
		} else {
			// The search for the next row starts just after the active row; smoothScroll is true
			// after a new result is saved, and then the move waits one second and scrolls with
			// animation.
			final int index = findNextIncompleteItem(mListAdapter.getActiveItemIndex());
			if (smoothScroll) {
				mSwipeListView.postDelayed(new Runnable() {
					@Override
					public void run() {
						selectItem(index);
					}
				}, 1000);
			} else {
				activeItem(index);
				mListAdapter.setActiveItemIndex(index);
				mListAdapter.notifyDataSetChanged();
				mSwipeListView.setSelection(index);
			}
		}
	}

	/**
	 * Walks the ids in a circle, beginning after index: with 5 ids and index 3 it checks 4, 0, 1,
	 * 2, 3. It returns the first position with no result, or 0 if every position has one.
	 */
	private int findNextIncompleteItem(int index) {
		List<Integer> params = mSelfAssessmentFormResponse.Data.forms.get(0).parameterGroups.get(0).parameters;
		for (int i = 0; i < params.size(); ++i) {
			int pos = (i + index + 1) % params.size();
			Integer id = params.get(pos);
			
			// skip Intro Video if there is a result available
			if (pos == 0) {
				if (parameterResult.size() > 0)
					continue;
			}
			
			AssessmentFormDataApi.Parameter parameter = mSelfAssessmentFormResponse.Data.parameters.get(id + "");
			boolean hasResult = false;
			for (AssessmentParameter result : parameterResult) {
				if (result.parameterId == parameter.parameterId) {
					hasResult = true;
					break;
				}
			}
			
			if (!hasResult)
				return pos;
		}

		return 0;
	}

	/**
	 * Works on the view of the active row; if that row has scrolled off screen, getViewByPosition
	 * returns null and the click does nothing.
	 */
	private void handleViewClick(View v) {
		View parent = getViewByPosition(mListAdapter.getActiveItemIndex(), mSwipeListView);
		if (parent != null) {
			ViewHolder viewHolder = (ViewHolder) parent.getTag();
			switch (v.getId()) {
			case R.id.txt_score_5:
			case R.id.txt_score_4:
			case R.id.txt_score_3:
			case R.id.txt_score_2:
			case R.id.txt_score_1:
				setScore(viewHolder, v);
				break;
			case R.id.txt_value_input:
				// The active index is a position in the same id list that includes the intro, so
				// the id of the active row is read directly from that list.
				int id = mSelfAssessmentFormResponse.Data.forms.get(0).parameterGroups.get(0).parameters.get(mListAdapter.getActiveItemIndex());
				AssessmentFormDataApi.Parameter parameter = mSelfAssessmentFormResponse.Data.parameters.get(id + "");
				String type = parameter.parameterType;
				showInputDialog(viewHolder, type);
				break;
			case R.id.radio_pass:
				mSwipeListView.closeOpenedItems();
				viewHolder.mFrontValue.setText("Pass");
				viewHolder.mFrontValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				viewHolder.mCheck.setVisibility(View.VISIBLE);
				updateResult(VALUE_PASS);
				break;
			case R.id.radio_fail:
				mSwipeListView.closeOpenedItems();
				viewHolder.mFrontValue.setText("Non-Pass");
				viewHolder.mFrontValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				viewHolder.mCheck.setVisibility(View.VISIBLE);
				updateResult(VALUE_FAIL);
				break;
			}
		}
	}

	private void showInputDialog(final ViewHolder viewHolder, String type) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		// A title is set only for the two time and reps types; other types open the dialog without
		// one.
		if (TYPE_MAX_TIME.equalsIgnoreCase(type)) {
			builder.setTitle(R.string.enter_time);
		} else if (TYPE_MAX_REPS_TIME.equalsIgnoreCase(type)) {
			builder.setTitle(R.string.enter_reps);
		}

		ValueEntryDialog tmp_dialog = new ValueEntryDialog(this);
		builder.setView(tmp_dialog);
		final EditText valueText = tmp_dialog.valueText;

		builder.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String value = valueText.getText().toString();
				// Text that is empty or not an integer is dropped without any message, and nothing
				// is saved.
				try {
					int t = Integer.parseInt(value);
					viewHolder.mValueInput.setText(value);
					viewHolder.mCheck.setVisibility(View.VISIBLE);
					updateResult(t);
					
					// The opened back view is closed after a 100 ms delay, not at once.
					mSwipeListView.postDelayed(new Runnable() {
						@Override
						public void run() {
							mSwipeListView.closeOpenedItems();							
						}
					}, 100);
				} catch (Exception e) {
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int arg1) {
				dialog.dismiss();
			}
		});
		
		AlertDialog dialog = builder.create();
		// Returning true takes every keyboard action on the field, so the keyboard's action key
		// never closes the dialog or submits the value.
		valueText.setOnEditorActionListener(new OnEditorActionListener() {	
			@Override
			public boolean onEditorAction(TextView arg0, int arg1, KeyEvent arg2) {
				return true;
			}
		});
		
		dialog.show();
		// Selecting the text and showing the keyboard run 50 ms after the dialog is shown, so a
		// new value replaces the old one.
		valueText.postDelayed(new Runnable() {

			@Override
			public void run() {
				valueText.setSelectAllOnFocus(true);
				valueText.setSelected(true);
				valueText.setSelection(0, valueText.getText().length());
				InputMethodManager keyboard = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(valueText, 0);
			}
		}, 50);
	}	

	/**
	 * Resets all five buttons to white and then highlights only the chosen one; an unknown id
	 * leaves none highlighted and a score of 0.
	 */
	private void setScore(final ViewHolder viewHolder, View selectedView) {
		viewHolder.mScore1.setBackgroundColor(Color.WHITE);
		viewHolder.mScore2.setBackgroundColor(Color.WHITE);
		viewHolder.mScore3.setBackgroundColor(Color.WHITE);
		viewHolder.mScore4.setBackgroundColor(Color.WHITE);
		viewHolder.mScore5.setBackgroundColor(Color.WHITE);

		int score = 0;
		switch (selectedView.getId()) {
		case R.id.txt_score_1:
			score = 1;
			viewHolder.mScore1.setBackgroundColor(Color.YELLOW);
			break;
		case R.id.txt_score_2:
			score = 2;
			viewHolder.mScore2.setBackgroundColor(Color.YELLOW);
			break;
		case R.id.txt_score_3:
			score = 3;
			viewHolder.mScore3.setBackgroundColor(Color.YELLOW);
			break;
		case R.id.txt_score_4:
			score = 4;
			viewHolder.mScore4.setBackgroundColor(Color.YELLOW);
			break;
		case R.id.txt_score_5:
			score = 5;
			viewHolder.mScore5.setBackgroundColor(Color.YELLOW);
			break;
		}

		viewHolder.mFrontValue.setText(score + "");
		viewHolder.mFrontValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		viewHolder.mCheck.setVisibility(View.VISIBLE);
		mSwipeListView.closeOpenedItems();
		// Doubling maps the scores 1 to 5 onto 2 to 10; showResult halves the value back for the
		// "other" type.
		updateResult(score * 2);
	}

	/**
	 * Saves the value for the parameter of the active row. An existing result is updated in place,
	 * upserted and uploaded, and progress does not change.
	 */
	private void updateResult(double value) {
		int id = mSelfAssessmentFormResponse.Data.forms.get(0).parameterGroups.get(0).parameters.get(mListAdapter.getActiveItemIndex());
		AssessmentFormDataApi.Parameter parameter = mSelfAssessmentFormResponse.Data.parameters.get(id + "");
		AssessmentFormDataApi.Form form = mSelfAssessmentFormResponse.Data.forms.get(0);
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		boolean wasSet = false;
		
		for (AssessmentParameter result : parameterResult) {
			if (result.parameterId != parameter.parameterId)
				continue;
			
			wasSet = true;
			// The value is stored twice, as text and as a truncated int: 8.0 becomes "8.0" and 8.
			result.valueDouble = value + "";
			result.valueInt = (int) value;
			result.date = formatter.print(new DateTime());
			result.upsert(this);
			try {
				// An upload failure is only logged; the result stays stored on the device.
				BridgeApplication.getApplication().getApiService().uploadAssessmentParameter(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		
		if (!wasSet) {
			// new
			AssessmentParameter result = new AssessmentParameter();
			result._id = null;// new result record
			result.formId = form.id;
			result.syncStatus = 0;
			result.parameterId = parameter.parameterId;
			result.valueDouble = value + "";
			result.valueInt = (int) value;
			result.date = formatter.print(new DateTime());
						
			// A new result joins parameterResult, and so counts toward progress, only if the
			// insert returns a URI; its row id is taken from the last segment of that URI.
			Uri uri = result.insert(this);
			if (uri != null) {
				result._id = (int) ContentUris.parseId(uri);
				parameterResult.add(result);
				updateProgressBar(true);
				try {
					BridgeApplication.getApplication().getApiService().uploadAssessmentParameter(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * A null url plays whatever path activeItem set last, so the video starts only after a row has
	 * been made active.
	 */
	private void playVideo(String url) {
		if (url != null) {
			mVideoView.setVideoPath(url);
		}
		mVideoView.requestFocus();
		mVideoView.start();
	}

	/**
	 * Restyles the rows on screen: the old active row goes back to black, and loses its "Skip"
	 * label if it was the intro. The new row turns white and gets an arrow, either with "Skip" for
	 * the intro or on any other row still showing no value.
	 */
	private void activeItem(int position) {
		View v = getViewByPosition(mListAdapter.getActiveItemIndex(), mSwipeListView);
		if (v != null) {
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			viewHolder.mFrontView.setBackgroundColor(Color.BLACK);
			viewHolder.mThumb.setBackgroundResource(R.drawable.border_assessment_thumb);
			viewHolder.mFrontValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			if (mListAdapter.getActiveItemIndex() == 0) {
				viewHolder.mFrontValue.setText("");
			}
		}

		// Rows off screen have no view and are skipped here; the adapter's notifyDataSetChanged
		// redraws them later.
		v = getViewByPosition(position, mSwipeListView);
		if (v != null) {
			mSwipeListView.closeOpenedItems();
			ViewHolder viewHolder = (ViewHolder) v.getTag();
			viewHolder.mFrontView.setBackgroundColor(Color.WHITE);
			viewHolder.mThumb.setBackgroundColor(Color.BLACK);
			if (position == 0) {
				viewHolder.mFrontValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow_big, 0);
				viewHolder.mFrontValue.setText("Skip");
			} else {
				if (viewHolder.mFrontValue.getText().length() == 0) {
					viewHolder.mFrontValue.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_right_arrow_big, 0);
				}
			}
		}

		// The video path is set without starting it; playback begins only when the play icon is
		// tapped.
		int id = mSelfAssessmentFormResponse.Data.forms.get(0).parameterGroups.get(0).parameters.get(position);
		AssessmentFormDataApi.Parameter parameter = mSelfAssessmentFormResponse.Data.parameters.get(id + "");
		AssessmentFormDataApi.Exercise exercise = mSelfAssessmentFormResponse.Data.exercises.get(parameter.exerciseId + "");
		mPlayIcon.setVisibility(View.VISIBLE);
		mVideoThumb.setVisibility(View.VISIBLE);
		ImageLoader.getInstance(this).loadImage(exercise.thumbnail.url, mVideoThumb, 0);
		mVideoView.stopPlayback();
		mVideoView.setVideoPath(exercise.video.url);
	}

	/**
	 * Hides the thumbnail overlay and plays the path that activeItem set.
	 */
	public void onViewClick(View v) {
		switch (v.getId()) {
		case R.id.play_video:
			mPlayIcon.setVisibility(View.INVISIBLE);
			mVideoThumb.setVisibility(View.INVISIBLE);
			playVideo(null);
			break;
		}
	}

	/**
	 * Only visible rows have child views, so the child index is counted from the first visible
	 * position: with position 3 first and 4 children, position 5 is child 2 and position 7 gives
	 * null.
	 */
	public View getViewByPosition(int pos, ListView listView) {
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			return null;
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}
}
