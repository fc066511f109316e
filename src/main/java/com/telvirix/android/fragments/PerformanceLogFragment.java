/*
 * Builds a daily self-assessment screen from the first form in the cached assessment response.
 * Each parameter gets either a rating row or a weight row with up/down buttons and a typed-entry
 * dialog. Results already saved for the viewing day are loaded, then matched to rows by using each
 * parameter id as the row's view id. On stop, or when the complete button is tapped, storeResult
 * reads back each row it finds and updates or inserts local results. It uploads them only when a
 * value changed since the rows were filled. Weight edits also rewrite the stored athlete record at
 * once.
 */
package com.telvirix.android.fragments;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.api.model.AssessmentFormDataApi;
import com.telvirix.android.api.model.AssessmentFormResponse;
import com.telvirix.android.model.AssessmentParameter;
import com.telvirix.android.model.Athlete;
import com.telvirix.android.provider.AthleteProvider;
import com.telvirix.android.ui.ValueEntryDialog;
import com.bridgeathletic.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class PerformanceLogFragment extends Fragment implements
		View.OnClickListener, RatingBar.OnRatingBarChangeListener
{

	/**
	 * Argument key for the day to show, given as a yyyy-MM-dd string; without it the fragment uses
	 * today.
	 */
	public static final String VIEWING_DATE = "PerformanceLogFragment_VIEWING_DATE";
	
	private CompleteListener mCompleteListener;
	public interface CompleteListener
	{
		public void onComplete();
	}
	
	
	
	/**
	 * Maps a parameter name to the string resource shown in its info dialog. Names missing from
	 * the map get no dialog.
	 */
	Map<String, Integer> infoHintMap;
	/**
	 * Set by any rating or weight change, and it decides whether storeResult uploads. It is
	 * cleared after loading and after the complete button.
	 */
	private boolean isValueChanged;
	AssessmentFormResponse assessmentForms;
	private Athlete athlete;
	/**
	 * Results already stored for the viewing day. storeResult updates these in place and appends
	 * any it newly inserts.
	 */
	List<AssessmentParameter> parameterResult;
	/**
	 * The weight in the display unit (kg or lbs), as a whole number.
	 */
	int bodyWeight;
	/**
	 * The weight row's text view. If the form has several weight parameters, only the last one
	 * built is kept here.
	 */
	TextView txtBodyWeight;

	/**
	 * Public no-argument constructor, which the framework uses when it recreates the fragment.
	 */
	public PerformanceLogFragment()
	{
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_performance_log,
				container, false);
		

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		athlete = BridgeApplication.getApplication().getAthlete();
		assessmentForms = BridgeApplication.getApplication()
				.getPerformanceLogFormResponse();
		// Returns before any view is built, so no rows exist; storeResult then stores nothing.
		if (assessmentForms == null || assessmentForms.Data == null)
			return;

		// Keys must match parameter names exactly, because rating rows tag their info button with
		// param.name and onClick looks that tag up here.
		infoHintMap = new HashMap<String, Integer>();

		infoHintMap.put("Muscle Fatigue", R.string.physical_fatigue_msg);
		infoHintMap.put("Muscle Soreness", R.string.muscle_sore_msg);

		infoHintMap.put("Academic/Workplace Stress", R.string.academic_msg);
		infoHintMap.put("Sleep Quality", R.string.sleep_quality_msg);
		infoHintMap.put("Nutrition", R.string.nutrition_msg);
		infoHintMap.put("Hydration", R.string.hydration_msg);

		infoHintMap.put("Excitement", R.string.excitement_msg);

		View v = getView();

		LinearLayout vg = (LinearLayout) v
				.findViewById(R.id.vg_performance_list_container);
		View btn = v.findViewById(R.id.performance_complete);
		btn.setOnClickListener(this);

		// Only the first form is shown, so forms must hold at least one entry or get(0) throws.
		AssessmentFormDataApi.Form form = assessmentForms.Data.forms.get(0);

		LocalDate viewingDate;
		if(getArguments()!=null && getArguments().getString(VIEWING_DATE)!=null)
		{
			DateTimeFormatter dateFormatter = DateTimeFormat.forPattern("yyyy-MM-dd");
			viewingDate = dateFormatter.parseLocalDate(getArguments().getString(VIEWING_DATE));
		}
		else
			viewingDate =new LocalDate();
		
		// The query window runs from the start of the viewing day up to the start of the next day.
		// Both ends are printed with the same pattern that storeResult uses for result dates.
		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		parameterResult = AssessmentParameter.getAssessmentResult(getActivity(), form.id, formatter.print(viewingDate.toDateTimeAtStartOfDay()),formatter.print(viewingDate.plusDays(1).toDateTimeAtStartOfDay()));

		for (int i = 0; i < form.parameterGroups.size(); i++) {
			AssessmentFormDataApi.ParameterGroup group = form.parameterGroups
					.get(i);
			View groupTitle = getActivity().getLayoutInflater().inflate(
					R.layout.performance_group_title, vg, false);
			((TextView) groupTitle).setText(group.name);

			vg.addView(groupTitle);

			for (int j = 0; j < group.parameters.size(); j++) {
				// Group entries are keys into the parameters map, looked up by their string form.
				AssessmentFormDataApi.Parameter param = assessmentForms.Data.parameters
						.get(group.parameters.get(j).toString());

				// A weight-type parameter gets the stepper row, and every other type gets a rating
				// bar.
				if (param.parameterType.equalsIgnoreCase("weight")) {
					View item = getActivity().getLayoutInflater().inflate(
							R.layout.performance_list_weight_item, vg, false);
					TextView name = (TextView) (item
							.findViewById(R.id.txt_performance_title));

					txtBodyWeight = (TextView) (item.findViewById(R.id.txt_weight));

					View buttonUpWeight = item
							.findViewById(R.id.txt_weight_up);

					View buttonDwnWeight = item
							.findViewById(R.id.txt_weight_down);
					
					buttonUpWeight.setOnClickListener(this);
					buttonDwnWeight.setOnClickListener(this);
					// The row's view id is the parameter id. This is how saved results find their
					// row here and in storeResult.
					item.setId(param.parameterId);
					name.setText(param.hint);

					// athlete.weight is in kg, and the row shows it in the athlete's unit. For
					// example, 70 kg shows as 154 lbs for a non-metric system, since 70 × 2.20462
					// ≈ 154.3.
					bodyWeight = convertWeight(athlete.weight, athlete.measureSystem);
					txtBodyWeight.setText(getDisplayWeight(athlete.weight,athlete.measureSystem));
					txtBodyWeight.setOnClickListener(this);
					vg.addView(item);
				} else {
					View item = getActivity().getLayoutInflater().inflate(
							R.layout.performance_list_rate_item, vg, false);
					TextView name = (TextView) (item
							.findViewById(R.id.txt_performance_title));

					View infoButton = item.findViewById(R.id.performance_info);
					RatingBar ratingBar = (RatingBar) item
							.findViewById(R.id.performance_rating);
					ratingBar.setOnRatingBarChangeListener(this);
					
					item.setId(param.parameterId);

					// This tag lets onClick find the parameter's info text in infoHintMap.
					infoButton.setTag(param.name);

					name.setText(param.hint);
					infoButton.setOnClickListener(this);
					vg.addView(item);
				}

			}
		}

		// Saved values replace the defaults. A rating row gets the stored rating, and a weight row
		// gets the stored kg value converted to the display unit.
		for (AssessmentParameter result : parameterResult) {
			View item = vg.findViewById(result.parameterId);
			if (item != null) {
				if (item.findViewById(R.id.performance_rating) != null) {
					RatingBar ratingBar = (RatingBar) item
							.findViewById(R.id.performance_rating);

					ratingBar.setRating(Float.parseFloat(result.valueDouble));
				} else if (item.findViewById(R.id.txt_weight) != null) {
					TextView txtView = (TextView) (item
							.findViewById(R.id.txt_weight));
					// valueDouble is text, so it is parsed as a float. For example, "70.0" becomes
					// 154 for a non-metric athlete.
					bodyWeight=convertWeight(Float.parseFloat(result.valueDouble),athlete.measureSystem);
					txtView.setText(bodyWeight+ " "
							+ getMeasurementWeight(athlete.measureSystem));

				}
			}
		}
		// The setRating calls above fire onRatingChanged, so the flag must be cleared only after
		// all saved values are applied.
		isValueChanged = false;
	}

	@Override
	public void onStop() {
		// Saves on every stop, but uploads only if a value changed since loading or since the last
		// complete tap.
		storeResult(isValueChanged);
		super.onStop();
	}

	/**
	 * Shows a dialog titled with the parameter name and the text of the given string resource,
	 * closed by its Ok button.
	 */
	private void showInfo(String titleString, int infoString) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_HOLO_LIGHT);

		alertDialogBuilder.setTitle(titleString);
		alertDialogBuilder.setMessage(getString(infoString));
		alertDialogBuilder.setPositiveButton("Ok",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * Reads each row found in the container back into a value. Rating rows give their star count,
	 * and weight rows give the leading number of their text, converted to kg when the system is
	 * british. A matching result is updated; otherwise a new one is inserted and kept. Results go
	 * to the API only when isUpload is true, and upload errors are only logged.
	 */
	private void storeResult(boolean isUpload) {
		if (assessmentForms == null || assessmentForms.Data == null)
			return;
		LinearLayout vg = (LinearLayout) getView().findViewById(
				R.id.vg_performance_list_container);
		AssessmentFormDataApi.Form form = assessmentForms.Data.forms.get(0);

		DateTimeFormatter formatter = DateTimeFormat.forPattern("yyyy-MM-dd HH:mm:ss");
		for (int i = 0; i < form.parameterGroups.size(); i++) {
			AssessmentFormDataApi.ParameterGroup group = form.parameterGroups
					.get(i);

			for (int j = 0; j < group.parameters.size(); j++) {
				AssessmentFormDataApi.Parameter param = assessmentForms.Data.parameters
						.get(group.parameters.get(j).toString());

				View item = vg.findViewById(param.parameterId);
				if (item != null) {
					// Stays 0 when neither widget is found or the weight text cannot be parsed.
					float value = 0;

					if (item.findViewById(R.id.performance_rating) != null) {
						RatingBar ratingBar = (RatingBar) item
								.findViewById(R.id.performance_rating);

						value = ratingBar.getRating();
					} else if (item.findViewById(R.id.txt_weight) != null) {
						TextView txtView = (TextView) (item
								.findViewById(R.id.txt_weight));
						try {
							value = Integer.parseInt(txtView.getText()
									.toString().split(" ")[0]);
							// Example: "154 lbs" becomes 154 / 2.20462 ≈ 69.85 kg.
							if(athlete.measureSystem.equalsIgnoreCase("british"))
							{
								value = (float) (value/2.20462);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					
					boolean wasSet = false;
					for (AssessmentParameter result : parameterResult) {
						if (result.parameterId == param.parameterId) {
							wasSet = true;
							// valueDouble keeps the float as text, so 3.5 becomes "3.5", while
							// valueInt truncates it to 3.
							result.valueDouble = value + "";
							result.valueInt = (int) value;

							result.date = formatter.print(new DateTime());
							result.upsert(getActivity());

							if (isUpload) {
								try {
									BridgeApplication.getApplication()
											.getApiService()
											.uploadAssessmentParameter(result);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							// Stops at the first result with this parameter id, so at most one
							// result per parameter is updated.
							break;
						}
					}

					if (!wasSet) {
						AssessmentParameter result = new AssessmentParameter();
						result._id = null;
						result.formId = form.id;
						result.syncStatus = 0;
						result.parameterId = param.parameterId;

						result.valueDouble = value + "";
						result.valueInt = (int) value;
						result.date = formatter.print(new DateTime());

						Uri newAssesUri = result
								.insert(getActivity());

						// The new result is kept in parameterResult only when the insert returns a
						// URI. Later saves then update that row instead of inserting again.
						if (newAssesUri != null) {
							result._id = (int) ContentUris.parseId(newAssesUri);
							parameterResult.add(result);

							if (isUpload) {
								try {
									BridgeApplication.getApplication()
											.getApiService()
											.uploadAssessmentParameter(result);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					}

				}

			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.performance_complete:
			BridgeApplication.getApplication().setPerformanceLogStatus(true);
			
			// The flag is passed before it is cleared. Changed values are uploaded once here, and
			// the onStop save that follows stores them without uploading.
			storeResult(isValueChanged);
			isValueChanged = false;

			if (mCompleteListener != null) {
				mCompleteListener.onComplete();
			} else {
				getActivity().finish();
			}
			
			break;
		case R.id.txt_weight:
			showInputWeight();
			break;

		case R.id.txt_weight_down:
			// Stepping down stops at 0, and stepping up has no limit.
			if (bodyWeight > 0) {
				bodyWeight--;
				showWeight();
				isValueChanged = true;

			}
			break;
		case R.id.txt_weight_up:
			bodyWeight++;
			showWeight();
			isValueChanged = true;
			break;

		default:

			break;
		}

		// Runs after the switch for every clicked view; in this fragment only info buttons carry a
		// String tag.
		if (v.getTag() != null && v.getTag() instanceof String) {

			if (infoHintMap.get((String) v.getTag()) != null)
				showInfo((String) v.getTag(),
						infoHintMap.get((String) v.getTag()));
		}

	}

	/**
	 * Shows bodyWeight with its unit, then writes it back to the athlete through updateWeight.
	 */
	private void showWeight() {
		String measurementWeight = getMeasurementWeight(athlete.measureSystem);
		txtBodyWeight.setText(bodyWeight + " " + measurementWeight);
		updateWeight();
	}

	/**
	 * Recovers the number by stripping non-digits, and the unit from what remains. For example,
	 * "154 lbs" gives 154 lbs, saved as about 69.85 kg; any other unit is saved unchanged. The
	 * athlete is then set on the application and rewritten through the provider: a delete on the
	 * athlete URI with no selection, followed by one insert.
	 */
	private void updateWeight() {
		String number = txtBodyWeight.getText().toString().replaceAll("\\D+","");
		
		if(txtBodyWeight.getText().toString().replace(number, "").trim().equalsIgnoreCase("lbs"))
		{
			athlete.weight = (float) (Float.parseFloat(number)/2.20462);
		}
		else
		{
			athlete.weight = Float.parseFloat(number);
		}
		
		
		BridgeApplication.getApplication().setAthlete(athlete);
		this.getActivity().getContentResolver().delete(AthleteProvider.ATHLETE_CONTENT_URI, null, null);
		this.getActivity().getContentResolver().insert(AthleteProvider.ATHLETE_CONTENT_URI, athlete.getContentValues());
	}

	/**
	 * Opens a dialog prefilled with the digits of the shown weight. On acceptance the entry is
	 * parsed as an integer, and the old weight is kept if parsing fails. The weight is then shown
	 * and saved, and the value is marked as changed.
	 */
	private void showInputWeight() {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity(),
				AlertDialog.THEME_HOLO_DARK);
		alert.setTitle("Enter Weight");

		// Set a value entry view to get user input
		final ValueEntryDialog tmp_dialog = new ValueEntryDialog(getActivity());
		String number = txtBodyWeight.getText().toString().replaceAll("\\D+","");
		tmp_dialog.setText(number);
		alert.setView(tmp_dialog);

		final EditText valueText = tmp_dialog.valueText;

		alert.setPositiveButton("Done", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();

				try {
					bodyWeight = Integer.parseInt(valueText.getText()
							.toString());
				} catch (Exception e) {
				}
				showWeight();
				isValueChanged = true;
			}
		});

		alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		});

		final AlertDialog dialog = alert.create();

		// Any editor action, not only the done key, accepts the value and closes the dialog.
		valueText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				dialog.dismiss();

				try {
					bodyWeight = Integer.parseInt(valueText.getText()
							.toString());
				} catch (Exception e) {
				}
				showWeight();
				isValueChanged = true;
				return true;
			}
		});

		dialog.show();

		// Runs 50 ms after show, so the text is selected and the keyboard requested once the
		// dialog is displayed.
		valueText.postDelayed(new Runnable() {
			@Override
			public void run() {
				valueText.setSelectAllOnFocus(true);
				valueText.setSelected(true);
				valueText.setSelection(0,valueText.getText().length());

				InputMethodManager keyboard = (InputMethodManager) getActivity()
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(valueText, 0);
			}
		}, 50);

	}
	
	/**
	 * Rounds a kg value to a whole number in the display unit. "metric" keeps kg, and any other
	 * system multiplies by 2.20462; for example, 70.4 gives 70 or 155.
	 */
	private int convertWeight(Float metricNumber, String displayMeasureSystem)
	{
		if(displayMeasureSystem.equals("metric"))
		{
			return Math.round(metricNumber);
		}
		else
		{
			return (int)Math.round(metricNumber*2.20462);
		}
	}

	/**
	 * Same rounding as convertWeight with the unit appended; for example, 70 gives "70 kg" or "154
	 * lbs".
	 */
	private String getDisplayWeight(Float metricNumber, String displayMeasureSystem)
	{
		if(displayMeasureSystem.equals("metric"))
		{
			return Math.round(metricNumber)+" kg";
		}
		else
		{
			return Math.round(metricNumber*2.20462)+" lbs";
		}
	}
	
	/**
	 * The comparison is case-sensitive, so anything but exactly "metric" reads as lbs.
	 */
	private String getMeasurementWeight(String measureSystem)
	{
		if(measureSystem.equals("metric"))
		{
			return "kg";
		}
		else
		{
			return "lbs";
		}
	}
	
	/**
	 * Set this before the complete button is tapped. Without a listener, that button finishes the
	 * host activity instead.
	 */
	public void setCompleteListener(CompleteListener listener)
	{
		this.mCompleteListener=listener;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// fromUser is ignored, so programmatic setRating calls also mark a change.
		isValueChanged=true;
	}
}
