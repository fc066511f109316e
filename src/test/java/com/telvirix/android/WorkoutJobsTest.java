/*
 * Robolectric tests of doing a workout: they open a day from the week strip or the workout screen
 * straight from an intent, check sets off or enter their values, then read the rows, the local
 * completion counts and the athlete JSON after upload. The helpers chain: day opens a day's panel,
 * row scrolls the set list until a position is on screen and returns its row, and enter fills the
 * value dialog a row field opens. The last test checks the weight rules on ExerciseSet and on the
 * results an adapter builds from it, with no screen open.
 */
package com.telvirix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bridgeathletic.R;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telvirix.android.activities.WorkoutActivity;
import com.telvirix.android.model.Block;
import com.telvirix.android.model.Comment;
import com.telvirix.android.model.ExerciseSet;
import com.telvirix.android.model.ExerciseSetResult;
import com.telvirix.android.model.Workout;
import com.telvirix.android.start.Start;
import com.telvirix.android.ui.base.ExerciseSetItemBase;
import com.telvirix.android.ui.base.ExerciseSetListBaseAdapter;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Doing a workout and the exercise set detail; the rules of completion and weight units. */
public class WorkoutJobsTest extends Jobs {

    /** Logs in and picks a day of a week (0 or 1) in the program's week strip. */
    private static Activity day(int week, int dayView) {
        Activity program = loggedIn();
        ViewPager weeks = (ViewPager) program.findViewById(R.id.programCalendarContainer);
        weeks.setCurrentItem(week);
        // Pages are tagged with their week index as a string, and only pages the pager holds are
        // found, which is why the page is made current first.
        weeks.findViewWithTag("" + week).findViewById(dayView).performClick();
        idleUntil(() -> true);
        return program;
    }

    private static ExerciseSetItemBase row(Activity workout, int position) {
        ListView list = (ListView) workout.findViewById(R.id.exerciseSetList);
        idleUntil(() -> list.getChildCount() > 0);
        // ListView holds views only for rows on screen, so an off-screen position is scrolled in
        // with setSelection and the wait lasts until the layout shows it.
        if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
            list.setSelection(position);
            idleUntil(() -> list.getFirstVisiblePosition() <= position && position <= list.getLastVisiblePosition());
        }
        // getChildAt counts visible children only: for position 5 with rows 3 to 7 on screen, the
        // child is index 2.
        return (ExerciseSetItemBase) list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Types value into the entry dialog that a tap on field opens and presses Done. */
    private static void enter(TextView field, String value, int unit) {
        field.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.valueText)).setText(value);
        // A unit of 0 leaves the dialog's unit as it is; any other value is the id of the unit
        // radio button to press.
        if (unit != 0) {
            dialog.findViewById(unit).performClick();
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The short idle runs what Done posted, so the row shows the new value when the caller
        // reads it.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }

    @Test
    public void aWorkoutDoneSetBySetReachesTheServerAndShowsComplete() throws Exception {
        Activity program = day(1, R.id.calendarMondayContainer);
        program.findViewById(R.id.startWorkoutButton).performClick();
        Activity workout = next();
        assertEquals(WorkoutActivity.class, workout.getClass());
        ViewPager blocks = (ViewPager) workout.findViewById(R.id.blockSliderContainer);
        assertEquals(0, blocks.getCurrentItem());
        ExerciseSetItemBase goblet = row(workout, 0);
        assertEquals("Goblet Squat", goblet.excerciseName.getText().toString());
        enter(goblet.txtReps, "8", 0);
        // 44 is entered as pounds; the row shows that unit, while the server below gets kilograms.
        enter(goblet.txtWeight, "44", R.id.radio_lbs);
        assertEquals("44 lbs", goblet.txtWeight.getText().toString());
        // Checking the only set of block 0 moves the pager on to block 1 and counts one completed
        // set for day 4003.
        goblet.thumbnailCheckButton.performClick();
        idleUntil(() -> true);
        assertEquals(1, blocks.getCurrentItem());
        assertEquals(1, completedSets(workout, "4003"));
        // Block 1 holds three Back Squat sets, rows 0 to 2; checking all of them completes the
        // workout, which closes the screen.
        for (int i = 0; i < 3; i++) {
            ExerciseSetItemBase set = row(workout, i);
            assertEquals("Back Squat", set.excerciseName.getText().toString());
            set.thumbnailCheckButton.performClick();
        }
        assertTrue(workout.isFinishing());
        assertEquals(4, completedSets(workout, "4003"));
        // The upload runs in the background, so the wait lasts until the server holds all three
        // Back Squat results and the Goblet Squat result with its reps.
        idleUntil(() -> athlete.path("results").path("4003").path("2").size() == 3 && athlete.at("/results/4003/1/701").has("reps"));
        assertEquals("8", athlete.at("/results/4003/1/701/reps").asText());
        // 44 lbs is stored in kilograms: 44 / 2.20462 ≈ 19.96.
        assertEquals(19.96, athlete.at("/results/4003/1/701/weight").asDouble(), 0.01);

        // The program screen is resumed by hand, as coming back from the workout would on a
        // device, and then shows the day as complete.
        getInstrumentation().callActivityOnResume(program);
        idleUntil(() -> true);
        assertEquals("Workout Complete", ((TextView) program.findViewById(R.id.startWorkoutText)).getText().toString());
        ImageView icon = (ImageView) program.findViewById(R.id.calendarWorkoutIcon1);
        assertEquals(R.drawable.check_small, shadowOf(icon.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void resumeOpensAtTheFirstUnfinishedSet() {
        Activity program = day(0, R.id.calendarWednesdayContainer);
        assertEquals("Resume Workout", ((TextView) program.findViewById(R.id.startWorkoutText)).getText().toString());
        program.findViewById(R.id.startWorkoutButton).performClick();
        // peekNextStartedActivity reads the intent without taking it, so next() can still start
        // the workout from it; index 2 is the first set not yet done.
        assertEquals(2, shadowOf(program.getApplication()).peekNextStartedActivity().getIntExtra(WorkoutActivity.SET_INDEX_EXTRA, -1));
        Activity workout = next();
        // The list opens scrolled toward that set rather than at the top.
        assertTrue(((ListView) workout.findViewById(R.id.exerciseSetList)).getFirstVisiblePosition() > 0);
        // Set 1 is done and checked; set 2, a Push-up, is the first open one.
        assertTrue(row(workout, 1).thumbnailCheckButton.isSelected());
        assertEquals("Push-up", row(workout, 2).excerciseName.getText().toString());
        assertFalse(row(workout, 2).thumbnailCheckButton.isSelected());
    }

    @Test
    public void aSetRowOpensItsImagesSetsTimerCommentVideoAndHistory() throws Exception {
        Activity program = day(1, R.id.calendarMondayContainer);
        ListView panel = (ListView) program.findViewById(R.id.workoutList);
        // The day panel lists the day's two blocks; tapping the second opens the workout on block
        // 1.
        idleUntil(() -> panel.getChildCount() == 2);
        panel.performItemClick(panel.getChildAt(1), 1, 1);
        Activity workout = next();
        assertEquals(1, ((ViewPager) workout.findViewById(R.id.blockSliderContainer)).getCurrentItem());
        // Tapping the row itself, not its check button, opens the detail of that set, the second
        // of three.
        row(workout, 1).performClick();
        Activity detail = next();
        // The idle runs the work the detail screen posted on opening before its texts are read.
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        TextView set = (TextView) detail.findViewById(R.id.currentSetText);
        assertEquals("Set #2 of 3", set.getText().toString());
        detail.findViewById(R.id.arrowLeftButton).performClick();
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertEquals("Set #1 of 3", set.getText().toString());
        // On the first set the left arrow is disabled, so it cannot go below set 1.
        assertFalse(detail.findViewById(R.id.arrowLeftButton).isEnabled());

        ViewPager images = (ViewPager) detail.findViewById(R.id.exerciseSliderContainer);
        ImageView image = (ImageView) images.getChildAt(0).findViewById(R.id.exerciseDetailImage);
        // The first image page loads its picture in the background; a BitmapDrawable shows it has
        // arrived.
        idleUntil(() -> image.getDrawable() instanceof BitmapDrawable);

        detail.findViewById(R.id.timerButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.start).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        // The application keeps the timer's start in timeSaving, so the count outlives the
        // dismissed dialog.
        idleUntil(() -> BridgeApplication.getApplication().timeSaving != null);
        // A running timer goes on in the next timer dialog.
        detail.findViewById(R.id.timerButton).performClick();
        Chronometer timer = (Chronometer) ShadowDialog.getLatestDialog().findViewById(R.id.chronometer);
        // The new dialog's chronometer base equals the kept start, so the count goes on from the
        // first start.
        assertEquals(BridgeApplication.getApplication().timeSaving.longValue(), timer.getBase());
        // Reset stops it: the shown time stays at zero (the dialog's window shown, as on a device).
        timer.getRootView().dispatchWindowVisibilityChanged(View.VISIBLE);
        ShadowDialog.getLatestDialog().findViewById(R.id.reset).performClick();
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        // Three seconds of running the looper after reset still leave 00:00, so the timer did not
        // tick on.
        assertEquals("00:00", timer.getText().toString());

        detail.findViewById(R.id.notesButton).performClick();
        AlertDialog note = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) note.findViewById(R.id.noteText)).setText("felt strong");
        note.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> athlete.path("comments").size() == 1 && Comment.getUnsyncedComments(detail).isEmpty());
        // The server's text carries the exercise name and set position before the note, here set 1
        // of 3.
        assertEquals("Back Squat: Set 1 of 3: felt strong", athlete.path("comments").path(0).path("comment").asText());

        WebView history = (WebView) detail.findViewById(R.id.tutorialView);
        // The history page is filled once the WebView reports 100% progress, by loading a
        // javascript: URL that calls the page's function with the set's past results as JSON.
        shadowOf(history).getWebChromeClient().onProgressChanged(history, 100);
        String url = shadowOf(history).getLastLoadedUrl();
        assertTrue(url.startsWith("javascript:callJsFunction({\"functionName\":\"showHistoriesPage\",\"histories\":[{"));
        // One past result holds 4 reps at 87.5 in metric.
        assertTrue(url.contains("\"reps\":\"4\",\"time\":\"0\",\"weight\":\"87.5\",\"measureSystem\":\"metric\"}"));

        detail.findViewById(R.id.playVideoButton).performClick();
        Activity video = next();
        // The video path is the server base plus the exercise's file under media/video.
        assertEquals(System.getProperty("bridge.server") + "media/video/905.mp4",
                shadowOf((VideoView) video.findViewById(R.id.video)).getVideoPath());
    }

    /** The stored share of completed sets of the first block of a day. */
    private static float blockPercent(Activity activity, String phaseWorkoutDayId) {
        // Takes the first block of the day's workout and reads its stored status, 0.5 when half
        // its sets are done.
        Block block = Workout.fetchWorkoutByPhaseWorkoutDayId(phaseWorkoutDayId, activity).getBlocks(activity).get(0);
        return block.getBlockStatus(activity, phaseWorkoutDayId).getCompletedPercent();
    }

    @Test
    public void checkingOffCountsUpToTheTotalsAndTheBlockPercentageFollows() {
        // Day 4002 has 4 sets (2 done); with a workout total of 3 its count stops at 3.
        ((ObjectNode) store.at("/athletes/0/program/workouts/201/1")).put("countOfAllSets", "3");
        Activity program = loggedIn();
        // Start.start opens the workout screen straight from an intent naming the day, without the
        // week strip.
        Activity workout = Start.start(new Intent(program, WorkoutActivity.class).putExtra(WorkoutActivity.PHASE_WORKOUT_DAY_ID_EXTRA, "4002"));
        // 2 of the block's 4 sets are done, giving 0.5.
        assertEquals(0.5f, blockPercent(workout, "4002"), 0);
        row(workout, 2).thumbnailCheckButton.performClick();
        row(workout, 3).thumbnailCheckButton.performClick();
        // Checking rows 2 and 3 completes all 4 sets of the block, giving 1.0, while the day's
        // count stops at its total of 3 and the workout closes.
        assertEquals(3, completedSets(workout, "4002"));
        assertEquals(1f, blockPercent(workout, "4002"), 0);
        assertTrue(workout.isFinishing());
        // Unchecking row 0 clears its check; the day's count falls to 2 and the block, with 3 of 4
        // sets done, shows 0.75.
        row(workout, 0).thumbnailCheckButton.performClick();
        assertFalse(row(workout, 0).thumbnailCheckButton.isSelected());
        assertEquals(2, completedSets(workout, "4002"));
        assertEquals(0.75f, blockPercent(workout, "4002"), 0);
    }

    @Test
    public void weightsAreKeptInKgAndShownInTheSetsOrTheChosenUnit() {
        ExerciseSet set = new ExerciseSet();
        set._id = 709;
        set.exerciseId = 802;
        set.setNumber = 1;
        set.weight = 100f;
        set.measureSystem = "british";
        // A british set shows its kilogram weight in pounds at 2.2 per kg: 100 kg gives 220 lbs.
        assertEquals(220f, set.getWeightInMeasurementSystem(), 0);
        assertEquals(100f, set.getWeightInMeasurementSystem("metric"), 0);
        assertEquals("lbs", set.getMeasurementSystem());

        ExerciseSetResult programmed = result(set);
        // Without a stored display setting the result follows the set's unit: 220.0 lbs, which in
        // kg is 220 / 2.20462 ≈ 99.79.
        assertEquals("220.0", programmed.getWeightInMeasurementSystem());
        assertEquals("lbs", programmed.getMeasurementSystem());
        assertEquals(99.79f, Float.parseFloat(programmed.getWeightInMetric()), 0.01f);
        // Display setting 2 shows kilograms whatever the set's unit.
        BridgeApplication.getApplication().storeSettingDisplayWeight(2);
        ExerciseSetResult inKg = result(set);
        assertEquals("kg", inKg.getMeasurementSystem());
        assertEquals(99.79f, Float.parseFloat(inKg.getWeightInMeasurementSystem()), 0.01f);
        // Setting 1 shows pounds, so a 90 kg metric set shows 90 × 2.2 = 198.0 lbs.
        BridgeApplication.getApplication().storeSettingDisplayWeight(1);
        set.measureSystem = "metric";
        set.weight = 90f;
        ExerciseSetResult inLbs = result(set);
        assertEquals("lbs", inLbs.getMeasurementSystem());
        assertEquals("198.0", inLbs.getWeightInMeasurementSystem());
        // Entering 220.462 lbs stores 100 kg, so conversion back to kilograms uses about 2.20462
        // per kg.
        inLbs.setWeight("220.462", "lbs");
        assertEquals(100f, Float.parseFloat(inLbs.getWeightInMetric()), 0.001f);
    }

    /** The result of set that a workout screen's rows start from, with the display-weight setting applied. */
    private static ExerciseSetResult result(ExerciseSet set) {
        // The Workout carries only the day id 4004, and the Block is empty.
        Workout day = new Workout();
        day.phaseWorkoutDayId = 4004;
        // The anonymous subclass only supplies getExerciseSetItemView, returning null, because
        // only getResult is called and no row is ever built.
        return new ExerciseSetListBaseAdapter(RuntimeEnvironment.getApplication(), day, new Block(), Arrays.asList(set), null) {
            public ExerciseSetItemBase getExerciseSetItemView(int position, View convertView, ViewGroup parent) {
                return null;
            }
        }.getResult(set);
    }
}
