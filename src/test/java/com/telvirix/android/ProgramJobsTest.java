/*
 * Robolectric tests of the program screen, driven through its views: each test logs in, lets the
 * main looper settle, then compares the texts and icons the views show with values worked out from
 * start(). The helpers build on each other: pick pages the week strip and taps a day, week and
 * mark read a page of the strip, and dayCell steps the calendar screen to a month and returns a
 * day's cell. Some tests first edit the athlete JSON through node, so the login loads changed
 * data.
 */
package com.telvirix.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.bridgeathletic.R;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telvirix.android.activities.AboutBridgeActivity;
import com.telvirix.android.activities.ProfileActivity;
import com.telvirix.android.activities.ProgramInfoActivity;
import com.telvirix.android.activities.SelfAssessmentActivity;
import com.telvirix.android.activities.StatsActivity;
import com.telvirix.android.model.ExerciseSet;
import com.telvirix.android.model.ExerciseSetResult;
import com.telvirix.android.start.Start;
import com.telvirix.android.ui.CalendarWeekItem;
import com.telvirix.android.util.Utils;

import org.joda.time.LocalDate;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The program's jobs: the week view, its side menu, the calendar, about, feedback and the push on reconnect. */
public class ProgramJobsTest extends Jobs {

    /** Runs the main looper past the screens' short delays. */
    static void settle() {
        // Advances the paused main looper's clock by two seconds and runs every task that falls
        // due on the way, so work posted with a delay has run before the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The texts shown under the view of id, one a line. */
    static String shown(Activity activity, int id) {
        StringBuilder out = new StringBuilder();
        // Start.texts walks the view found by id and appends its texts to out, so the expected
        // strings in the assertions end each text with a newline.
        Start.texts(activity.findViewById(id), out);
        return out.toString();
    }

    /** The drawable an icon shows, 0 when it is hidden. */
    static int mark(ImageView icon) {
        // Robolectric's drawable shadow records the resource id the drawable was built from, so
        // the result compares directly with R.drawable constants; INVISIBLE and GONE both give 0.
        return icon.getVisibility() == View.VISIBLE ? shadowOf(icon.getDrawable()).getCreatedFromResId() : 0;
    }

    /** The week strip's page of a week. */
    static CalendarWeekItem week(Activity program, int week) {
        // Pages are tagged with their week index as a string; findViewWithTag reaches only the
        // pages the ViewPager currently holds as children and returns null for any other.
        return (CalendarWeekItem) program.findViewById(R.id.programCalendarContainer).findViewWithTag(week + "");
    }

    /** Swipes the week strip to a week and picks the day of the container id. */
    static void pick(Activity program, int week, int day) {
        ((ViewPager) program.findViewById(R.id.programCalendarContainer)).setCurrentItem(week);
        // The page is made current first so it is among the pages the pager has created before its
        // day container is looked up and clicked.
        week(program, week).findViewById(day).performClick();
        // settle lets the panel of the tapped day rebuild before the caller reads it.
        settle();
    }

    /** Logs in and lets the program screen settle. */
    static Activity program() {
        Activity program = loggedIn();
        // The program screen posts part of its loading, so it is settled before any test reads it.
        settle();
        return program;
    }

    /** The program's first Sunday; the data puts today in the week after it. */
    static LocalDate start() {
        LocalDate today = new LocalDate();
        // Joda numbers Monday 1 to Sunday 7, so the remainder by 7 is 0 on Sunday and the days
        // since Sunday otherwise. On a Wednesday (3) this is today minus 3 days, this week's
        // Sunday, minus one more week; on a Sunday it is just today minus a week.
        return today.minusDays(today.getDayOfWeek() % 7).minusWeeks(1);
    }

    /**
     * The heading the day panel shows: full month name, day number, then the suffix Utils gives
     * for that day of the month.
     */
    static String title(LocalDate day) {
        return day.toString("MMMM d") + Utils.getDayOfMonthSuffix(day.getDayOfMonth());
    }

    @Test
    public void theWeekViewShowsThePhaseTheWeekAndThePickedDaysWorkout() {
        Activity program = program();
        // Today falls in the week after start(), so the strip opens on page 1, the second week.
        assertEquals(1, ((ViewPager) program.findViewById(R.id.programCalendarContainer)).getCurrentItem());
        assertEquals("Preseason Strength\nFoundation\n", shown(program, R.id.programName) + shown(program, R.id.programDescription));
        assertEquals("50%\n", shown(program, R.id.txt_top_progress));
        // Page 0 holds the week after start(): icon 1 is its Monday, start()+1, with a completed
        // workout, icon 3 its Wednesday, start()+3, with a begun one, and icon 2, Tuesday, is
        // hidden.
        CalendarWeekItem first = week(program, 0);
        assertEquals(R.drawable.check_small, mark(first.calendarWorkoutIcon1));
        assertEquals(0, mark(first.calendarWorkoutIcon2));
        assertEquals(R.drawable.dot_small, mark(first.calendarWorkoutIcon3));

        pick(program, 0, R.id.calendarMondayContainer);
        // A finished day lists what was done, blocks completed and sets performed, while the begun
        // Wednesday below lists what is left.
        assertEquals(title(start().plusDays(1)) + "\nWorkout Complete\n2 of 2 Blocks Completed\n4 Sets Performed\n2 Exercises Performed\n"
                + "Equipment\nDumbbells\nBench\n\nBarbell\n\n", shown(program, R.id.fragment_programContainer));
        pick(program, 0, R.id.calendarWednesdayContainer);
        assertEquals(title(start().plusDays(3)) + "\nResume Workout\n0 of 1 Blocks Completed\n2 Sets Remaining\n2 Exercises Remaining\n"
                + "Equipment\n", shown(program, R.id.fragment_programContainer));
        // On a begun day the workout list shows each block's completion share.
        assertEquals("Press and Core\n2 Exercises | 4 Sets\n50%\n", shown(program, R.id.fragment_WorkoutContainer));
        pick(program, 1, R.id.calendarMondayContainer);
        // Page 1's Monday is start()+8, not yet begun, so the panel shows the planned minutes and
        // counts instead of progress.
        assertEquals(title(start().plusDays(8)) + "\nStart Workout\n45 Minutes\n2 Blocks\n2 Exercises\n"
                + "Equipment\nDumbbells\nBench\n\nBarbell\n\n", shown(program, R.id.fragment_programContainer));
        assertEquals("Warm-up\n1 Exercise | 1 Set\n0%\nStrength\n1 Exercise | 3 Sets\n0%\n", shown(program, R.id.fragment_WorkoutContainer));
        pick(program, 1, R.id.calendarTuesdayContainer);
        // Tuesday has nothing planned; only the start of the panel text is checked.
        assertTrue(shown(program, R.id.fragment_programContainer).startsWith("No workout scheduled\n"));
    }

    @Test
    public void theSideMenuOpensEachScreenAndMailsFeedback() {
        Activity program = program();
        program.findViewById(R.id.sidemenuButton).performClick();
        settle();
        // a drawn frame moves the drawer, as the screen's next frame would
        program.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        // isDrawerVisible(START) is true only once the drawer has moved on screen, which the drawn
        // frame above brings about.
        assertTrue(((DrawerLayout) program.findViewById(R.id.activity_view_root)).isDrawerVisible(Gravity.START));
        // buttons and screens are parallel arrays: each click must start the screen at the same
        // index, and getNextStartedActivity hands back the started intents in order, one per
        // click.
        int[] buttons = {R.id.profileButton, R.id.statsButton, R.id.self_asm_Button, R.id.aboutBridgeButton};
        Class<?>[] screens = {ProfileActivity.class, StatsActivity.class, SelfAssessmentActivity.class, AboutBridgeActivity.class};
        for (int i = 0; i < buttons.length; i++) {
            program.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        }
        program.findViewById(R.id.feedbackButton).performClick();
        // The feedback button starts a SENDTO intent rather than a screen of the app.
        Intent mail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // Scheme and scheme-specific part are joined back so the whole mailto URI is compared as
        // one string.
        assertEquals("mailto:support@example.com", mail.getData().getScheme() + ":" + mail.getData().getSchemeSpecificPart());
        assertEquals("Feedback from Alex Rivera", mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void aboutLoadsItsPage() {
        program().findViewById(R.id.aboutBridgeButton).performClick();
        Activity about = next();
        // next() gives the screen the click started, and the WebView shadow records the last URL
        // passed to loadUrl.
        assertEquals("http://www.company.example", shadowOf((WebView) about.findViewById(R.id.aboutWebView)).getLastLoadedUrl());
    }

    @Test
    public void aPendingResultReachesTheServerWhenTheNetworkComesBack() {
        Activity program = loggedIn();
        // Stores a local, unsynced result of 6 reps at 95 kg for set 703 of day 4003.
        ExerciseSet.fetchExerciseSet(703, program).storeResult(program, "4003", "6", "0", "95", "kg", 1);
        // Robolectric's connectivity shadow now reports a connected Wi-Fi network, so a check of
        // the active network made after the broadcast finds the device online.
        shadowOf(program.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The connectivity broadcast is what starts the push; without it the result would stay
        // local even with a network.
        program.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Waiting for the unsynced queue to empty ends as soon as the result is marked synced,
        // instead of after a fixed time.
        idleUntil(() -> ExerciseSetResult.getUnsyncedExerciseSetResults(program).isEmpty());
        // Results sit under the day id, then a second key, then the set id.
        assertEquals("6", athlete.path("results").path("4003").path("2").path("703").path("reps").asText());
    }

    /** Moves the calendar from the month of shown to the month of day and returns the day's cell. */
    static View dayCell(Activity calendar, LocalDate shown, LocalDate day) {
        // Steps one month per click from the shown month toward the day's month. month is kept on
        // the 1st so it can equal day.withDayOfMonth(1), and isAfter picks the direction: the 1st
        // of a later month is after day, so that case goes back.
        for (LocalDate month = shown.withDayOfMonth(1); !month.equals(day.withDayOfMonth(1)); ) {
            boolean back = month.isAfter(day);
            calendar.findViewById(back ? R.id.bt_previous_month : R.id.bt_next_month).performClick();
            month = month.plusMonths(back ? -1 : 1);
        }
        // The month heading confirms the calendar reached the month before the cell is taken.
        assertEquals(day.toString("MMMM") + "\n", shown(calendar, R.id.txt_month));
        // Cells run Sunday first, seven a row: the weekday of the 1st mod 7 is its column, Sunday
        // being 0, and each later day adds one. For a month starting on a Wednesday (3) the 15th
        // is cell 3 + 14 = 17, the id cell_2_3.
        int cell = day.withDayOfMonth(1).getDayOfWeek() % 7 + day.getDayOfMonth() - 1;
        // The cell id is built by name from row and column and resolved through the resources at
        // run time.
        return calendar.findViewById(calendar.getResources().getIdentifier("cell_" + cell / 7 + "_" + cell % 7, "id", calendar.getPackageName()));
    }

    @Test
    public void theCalendarMarksWorkoutDaysListsThePhasesAndOpensThePickedDate() {
        Activity program = program();
        program.findViewById(R.id.calendarButton).performClick();
        Activity calendar = next();
        LocalDate today = new LocalDate();
        assertEquals("Preseason Strength\nFoundation\n", shown(calendar, R.id.programName) + shown(calendar, R.id.phaseName));
        // The program starts at start(), so today is day 8 + weekday mod 7 of the 14-day
        // Foundation phase: on a Wednesday, 8 + 3 gives day 11.
        assertEquals("2 weeks long\n | Day " + (8 + today.getDayOfWeek() % 7) + " of 14\n1 workout per week\n45 minutes per workout\n",
                shown(calendar, R.id.txt_week_long) + shown(calendar, R.id.txt_day_count) + shown(calendar, R.id.txt_workout_count) + shown(calendar, R.id.txt_minute));
        // The calendar is moved a month ahead first, so dayCell, told it shows next month, has to
        // walk back.
        calendar.findViewById(R.id.bt_next_month).performClick();
        // start()+1 has a completed workout and gets the black check.
        View done = dayCell(calendar, today.plusMonths(1), start().plusDays(1));
        assertEquals(R.drawable.check_small_black, mark(done.findViewById(R.id.img_check)));
        // start()+3 has a begun workout and gets the black dot.
        View begun = dayCell(calendar, start().plusDays(1), start().plusDays(3));
        assertEquals(R.drawable.dot_small_black, mark(begun.findViewById(R.id.img_check)));
        // start()+15 is day 2 after the 14-day Foundation phase, inside Power, and its planned
        // workout gets the plain dot.
        View power = dayCell(calendar, start().plusDays(3), start().plusDays(15));
        assertEquals(R.drawable.dot_small, mark(power.findViewById(R.id.img_check)));

        calendar.findViewById(R.id.programInfoButton).performClick();
        Activity info = next();
        assertEquals(ProgramInfoActivity.class, info.getClass());
        // start() appears in the ISO form LocalDate.toString gives.
        assertEquals("Preseason Strength\n(2 phases)\nStarts:\n" + start() + "\nFoundation\n2 weeks long\n1 workout per week\n45 minutes per workout\n"
                + "Build a base of strength and movement quality.\nPower\n1 week long\n1 workout per week\n60 minutes per workout\n"
                + "Convert strength into power.\n", shown(info, R.id.programInfoListView));

        // The first tap on a day only selects it and shows its phase: start()+15 is day 2 of the
        // 7-day Power phase.
        power.performClick();
        assertEquals("Power\n1 week long\n | Day 2 of 7\n", shown(calendar, R.id.phaseName) + shown(calendar, R.id.txt_week_long) + shown(calendar, R.id.txt_day_count));
        // A second tap on the same day closes the calendar.
        power.performClick();
        assertTrue(calendar.isFinishing());
        settle();
        // Robolectric drives no lifecycle on its own, so the program screen is resumed and given
        // focus by hand; the assertions after show it applies the picked date by then.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(program);
        program.onWindowFocusChanged(true);
        settle();
        assertEquals("Power\n", shown(program, R.id.programDescription));
        assertTrue(shown(program, R.id.fragment_programContainer).startsWith(title(start().plusDays(15)) + "\nStart Workout\n60 Minutes\n"));
        // start()+15 is the Monday of page 2, which the test expects painted White as the picked
        // day.
        assertEquals(program.getColor(R.color.White), ((ColorDrawable) week(program, 2).calendarMondayButton.getBackground()).getColor());
    }

    /** The athlete's data node at the JSON pointer, to edit before logging in. */
    ObjectNode node(String pointer) {
        // at takes a JSON pointer such as /program/programs/100; a path that is missing gives
        // Jackson's missing node and one that names a non-object gives another node type, and
        // either fails the cast with ClassCastException.
        return (ObjectNode) athlete.at(pointer);
    }

    @Test
    public void theStripCountsWeeksFromTheSnappedSundayAndMarksEachWorkoutInItsDaysCell() {
        // A start of start()-6, a Monday, snaps to the Sunday start()-7, so page 1 runs from
        // start()+1 to start()+7 and its seventh cell is start()+7, a Sunday.
        node("/program/programs/100").put("startDate", start().minusDays(6).toString());
        // Workout 201/2 moves onto that Sunday, the last cell of page 1.
        node("/program/workouts/201/2").put("date", start().plusWeeks(1) + " 00:00:00");
        // The test expects a dot on page 2's Monday even with workout 202/0 given zero sets.
        node("/program/workouts/202/0").put("countOfAllSets", "0");
        Activity program = program();
        CalendarWeekItem second = week(program, 1);
        assertEquals(start().plusWeeks(1).getDayOfMonth() + "", second.calendarDateText7.getText().toString());
        assertEquals(R.drawable.dot_small, mark(second.calendarWorkoutIcon7));
        assertEquals(R.drawable.dot_small, mark(week(program, 2).calendarWorkoutIcon1));
        pick(program, 1, R.id.calendarSundayContainer);
        assertTrue(shown(program, R.id.fragment_programContainer).startsWith(title(start().plusWeeks(1)) + "\nStart Workout\n"));
    }

    @Test
    public void afterTheLastWeekTheStripShowsItUnpickedAndEachPhaseItsOwnTruncatedProgress() {
        // Ten weeks back puts today past the program's three pages, so the strip stops on its last
        // page, 2, and today's cell there stays unpicked.
        node("/program/programs/100").put("startDate", start().minusWeeks(10).toString());
        // Removing this result lowers Foundation's share; by the test's name the 41% below is cut
        // off, not rounded.
        node("/results/4001/2").remove("704");
        Activity program = program();
        ViewPager weeks = program.findViewById(R.id.programCalendarContainer);
        assertEquals(2, weeks.getCurrentItem());
        assertEquals("Power\n0%\n", shown(program, R.id.programDescription) + shown(program, R.id.txt_top_progress));
        // Day cells of a page are tagged with the US English weekday name, such as Monday.
        View today = week(program, 2).findViewWithTag(new LocalDate().dayOfWeek().getAsText(Locale.US));
        assertEquals(program.getColor(R.color.Black2_bg), ((ColorDrawable) today.getBackground()).getColor());
        // Paging back to week 0 switches the header to that week's phase and its own progress.
        weeks.setCurrentItem(0);
        assertEquals("Foundation\n41%\n", shown(program, R.id.programDescription) + shown(program, R.id.txt_top_progress));
    }
}
