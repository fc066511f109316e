/*
 * Shows an athlete's training program as a calendar with one page per program week, the chosen
 * day's workout in a fragment below it, and an optional sliding panel that lists that workout.
 * load() reads the program, maps each week index to its phase, sets week 0 to start on a Sunday,
 * and builds the pager adapter. Choosing a day (onDaySelected) or a page (onPageSelected) updates
 * the shared viewing fields, then refreshes the fragment or the phase header. Local broadcasts
 * only set flags and pending values, which onResume applies later. A connectivity receiver pushes
 * progress when the network returns, and the side drawer opens other screens or runs a full sync
 * followed by load().
 */
package com.telvirix.android.activities;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.Log;
import com.telvirix.android.activities.base.BridgeActivity;
import com.telvirix.android.api.model.OrganizationConfigResponse;
import com.telvirix.android.controller.ImageLoader;
import com.telvirix.android.exceptions.ProgramEmptyException;
import com.telvirix.android.model.Athlete;
import com.telvirix.android.model.Phase;
import com.telvirix.android.model.Program;
import com.telvirix.android.model.Workout;
import com.telvirix.android.services.BridgeApiCallback;
import com.telvirix.android.ui.CalendarWeekItem;
import com.telvirix.android.ui.CalendarWeekItemListener;
import com.bridgeathletic.R;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.walnutlabs.android.ProgressHUD;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Days;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class ProgramActivity extends BridgeActivity implements CalendarWeekItemListener, ViewPager.OnPageChangeListener, View.OnClickListener {

    /**
     * Local broadcast action handled by mDateChangeReceiver; its intent carries a LocalDate under
     * WORKOUT_SELECTED_NOTIFY_EXTRA_DATE.
     */
    public static final String WORKOUT_SELECTED_NOTIFY = "ProgramActivity_WORKOUT_SELECTED_NOTIFY";
    /**
     * Local broadcast action handled by mMessageReceiver, which only marks the data for a reload
     * in the next onResume.
     */
    public static final String WORKOUT_DATA_CHANGED_NOTIFY = "ProgramActivity_WORKOUT_DATA_CHANGED_NOTIFY";
    /**
     * Key under which onSaveInstanceState stores whether the sliding panel is expanded.
     */
    public static final String SAVED_STATE_ACTION_BAR_HIDDEN = "saved_state_action_bar_hidden";
    public static final String WORKOUT_SELECTED_NOTIFY_EXTRA_DATE = "ProgramActivity_WORKOUT_SELECTED_NOTIFY_EXTRA_DATE";

    /**
     * Bundle keys for the phase index and the selected day, written in onSaveInstanceState and
     * read back in onCreate.
     */
    private static final String VIEWING_PHASE_KEY = "VIEWING_PHASE_KEY";
    private static final String VIEWING_DAY_IN_WEEK_KEY = "VIEWING_DAY_IN_WEEK_KEY";

    TextView programName;
    TextView phaseName;

    /**
     * Null until Program.fetchProgram succeeds; load keeps the previous value when that call
     * throws.
     */
    Program program;
    List<Phase> phases;
    /**
     * The Sunday that ends the ISO week holding the program's stored start date; every calendar
     * page is a whole number of weeks after it.
     */
    private LocalDate startDate;

    /**
     * Date whose workout the main fragment shows; set to today on the first load and recomputed in
     * onDaySelected.
     */
    private LocalDate viewingDay;
    /**
     * Joda day of week, 1 for Monday through 7 for Sunday, or -1 when no day is highlighted in the
     * calendar.
     */
    int viewingDayOfWeek;
    /**
     * Index of the week page that holds the selected day; it can differ from viewingWeek once the
     * user swipes to another page without tapping a day.
     */
    private int weekOfViewingDay;

    private ViewPager calendarPager;
    private PagerAdapter calendarWeekAdapter;

    /**
     * Index into phases for the page in view, set from phaseForWeek in updatePhaseForViewingWeek.
     */
    int viewingPhase;
    /**
     * Zero-based index of the calendar page in view, also the pager item set again in
     * onWindowFocusChanged.
     */
    private int viewingWeek = 0;
    /**
     * Maps each zero-based week index of the program to the index of its phase in phases.
     */
    private SparseIntArray phaseForWeek;

    private DrawerLayout mDrawerLayout;
    RelativeLayout workoutFragmentContainer;
    private SlidingUpPanelLayout mSlidingLayout;
    private TextView mTxtProgress;
    private ProgressBar mProgressBar;
    private TextView mBlockDetail;
    private ImageView mBlockDetailBack;

    FragmentManager fragmentManager;

    private ConnectivityManager mConnectivityManager;

    private ProgressHUD mProgressHUD;

    private TextView userFullName;

    private ImageView userImage;

    /**
     * Week index and day of week taken from a date broadcast, held until onResume applies them.
     */
    private int mNewWeek;
    private int mNewDay;
    /**
     * Flags set by the local receivers and cleared in onResume once the pending date change or
     * reload has been applied.
     */
    private boolean isDateChange;
    private boolean isNeedReload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        // Must be requested before setContentView, since window features cannot be changed after
        // the content is set.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_program);

        programName = (TextView) findViewById(R.id.programName);
        phaseName = (TextView) findViewById(R.id.programDescription);
        workoutFragmentContainer = (RelativeLayout) findViewById(R.id.fragment_programContainer);
        mProgressBar = (ProgressBar) findViewById(R.id.top_progress);
        mTxtProgress = (TextView) findViewById(R.id.txt_top_progress);
        mSlidingLayout = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        mBlockDetail = (TextView) findViewById(R.id.txt_block_detail);
        mBlockDetailBack = (ImageView) findViewById(R.id.img_block_detail_back);

        mSlidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View view, float v) {

            }

            // While the panel is expanded, the drawer stays locked closed and the panel ignores
            // drags, so the only ways back are the block detail text (handled in onClick) and the
            // back key.
            @Override
            public void onPanelExpanded(View view) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                mSlidingLayout.setTouchEnabled(false);
                mBlockDetail.setClickable(true);
                mBlockDetailBack.setImageResource(R.drawable.ic_bottom_arrow);
            }

            // Undoes each change made on expand, returning the drawer, panel dragging, text
            // clickability and arrow to their collapsed state.
            @Override
            public void onPanelCollapsed(View view) {
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                mSlidingLayout.setTouchEnabled(true);
                mBlockDetail.setClickable(false);
                mBlockDetailBack.setImageResource(R.drawable.ic_right_arrow);
            }

            @Override
            public void onPanelAnchored(View view) {

            }

            @Override
            public void onPanelHidden(View view) {

            }
        });

        // Matches the collapsed state the panel starts in; onPanelExpanded turns clicks on.
        mBlockDetail.setClickable(false);

        viewingPhase = 0;
        viewingWeek =0;
        // -1 means no day is selected yet; load replaces it with today's day of week.
        viewingDayOfWeek = -1;

        // Restores the phase and the highlighted day after a configuration change; viewingWeek is
        // not in the bundle and is recomputed from today's date in load.
        if (savedInstanceState != null) {
            viewingPhase = savedInstanceState.getInt(VIEWING_PHASE_KEY);
            viewingDayOfWeek = savedInstanceState.getInt(VIEWING_DAY_IN_WEEK_KEY);
        }

        //----side menu-----------

        mDrawerLayout = (DrawerLayout) findViewById(R.id.activity_view_root);

        userFullName = (TextView) findViewById(R.id.menuUsername);
        userImage = (ImageView) findViewById(R.id.menuUserIcon);

        isNeedReload = false;
        isDateChange = false;

        Athlete athlete = BridgeApplication.getApplication().getAthlete();

        if(athlete != null){
            userFullName.setText(athlete.fullName);
            // onResume shows a cached profile picture, so the network load runs only when no
            // cached file exists.
            File f = new File(getCacheDir(), ProfileActivity.USER_IMAGE_FILE_NAME);
            if(!f.exists()) {
                ImageLoader imageLoader = ImageLoader.getInstance(ProgramActivity.this);
                imageLoader.loadImage(athlete.imageLink, userImage, -1, -1, 0);
            }

            OrganizationConfigResponse organizationConfigResponse = BridgeApplication.getApplication().getOrganizationConfigResponse();
            // When the athlete belongs to a different organization than the loaded configuration,
            // both the self-assessment and stats entries are shown; otherwise each entry follows
            // its own configuration flag.
            if(!organizationConfigResponse.config.organizationId.equalsIgnoreCase(athlete.organizationId)){
                findViewById(R.id.self_asm_Container).setVisibility(View.VISIBLE);
                findViewById(R.id.statsContainer).setVisibility(View.VISIBLE);
            }
            else {

                if(organizationConfigResponse.config.showSelfAssessment){
                    findViewById(R.id.self_asm_Container).setVisibility(View.VISIBLE);
                }
                else {
                    findViewById(R.id.self_asm_Container).setVisibility(View.GONE);
                }

                if(organizationConfigResponse.config.showStats){
                    findViewById(R.id.statsContainer).setVisibility(View.VISIBLE);
                }
                else {
                    findViewById(R.id.statsContainer).setVisibility(View.GONE);
                }
            }
        }

        calendarPager = (ViewPager) findViewById(R.id.programCalendarContainer);
        // Page changes go to onPageSelected, which moves viewingWeek and refreshes the phase
        // header.
        calendarPager.setOnPageChangeListener(this);

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

        // Registered with the system because connectivity changes are broadcast system-wide,
        // unlike the two workout notifications below, which stay inside the app.
        registerReceiver(mNetworkReceiver, filter);

        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, new IntentFilter(WORKOUT_DATA_CHANGED_NOTIFY));
        LocalBroadcastManager.getInstance(this).registerReceiver(mDateChangeReceiver, new IntentFilter(WORKOUT_SELECTED_NOTIFY));

        String resourceName=  BridgeApplication.getApplication().getLastSelectedSport();
        // Builds a drawable name from the last chosen sport: "Track Field" becomes
        // "mob_track_field". getIdentifier returns 0 when no drawable has that name.
        String bgResourceName = "mob_"+resourceName.toLowerCase(Locale.US).replace(" ", "_");
        int resId = getResources().getIdentifier(bgResourceName, "drawable", getPackageName());
        ((ImageView)findViewById(R.id.image_bg)).setImageResource(resId);

        // Runs after every view, listener and receiver above is set up, since load fills these
        // views and installs the pager adapter.
        load();
    }

    /**
     * Passes only connectivity-change intents on to handleNetworkState.
     */
    private BroadcastReceiver mNetworkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                handleNetworkState(intent);
            }
        }
    };

    private void handleNetworkState(Intent intent) {

        // A true extra means there is no network at all; otherwise the active network is checked,
        // and connected stays false when there is none.
        boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
        boolean connected;
        if (noConnectivity) {
            connected = false;
        } else {
            connected = mConnectivityManager.getActiveNetworkInfo() != null && mConnectivityManager.getActiveNetworkInfo().isConnected();
        }

        // push pending progress once the network is back
        if (connected) {
            try {
                // Every callback ignores its result, and any exception thrown while starting the
                // push is only printed, so the UI shows nothing either way.
                BridgeApplication
                        .getApplication()
                        .getApiService()
                        .pushProgress(new BridgeApiCallback() {
                            @Override
                            public void onSuccess() {
                            }

                            @Override
                            public void onProgress(float percentage) {
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the URI first makes ImageView read the file again, because a URI equal to the
        // current one is skipped and the cached picture may have changed on the profile screen.
        File f = new File(getCacheDir(), ProfileActivity.USER_IMAGE_FILE_NAME);
        if(f.exists()) {
            userImage.setImageURI(null);
            Uri myUri = Uri.fromFile(f);
            userImage.setImageURI(myUri);
        }

        // Applies a date picked elsewhere: the week and day from the broadcast become current, and
        // onDaySelected recomputes viewingDay and shows its workout.
        if(isDateChange){
            isDateChange = false;
            viewingWeek = mNewWeek;
            viewingDayOfWeek = mNewDay;
            weekOfViewingDay = viewingWeek;
            onDaySelected(viewingDayOfWeek);
            // After one second, each week page that currently exists drops its highlight, and the
            // page tagged with weekOfViewingDay highlights the chosen day. Pages created later
            // take the selection from instantiateItem.
            calendarPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < calendarPager.getAdapter().getCount(); i++) {
                        View v = calendarPager.findViewWithTag(i + "");
                        if (v != null && v instanceof CalendarWeekItem) {
                            ((CalendarWeekItem) v).unselectDay();
                        }
                    }

                    try{
                        CalendarWeekItem v = (CalendarWeekItem) calendarPager.findViewWithTag(weekOfViewingDay + "");
                        if (v != null) {
                            v.selectDay(viewingDayOfWeek);
                        }
                    }
                   catch (Exception e){

                   }

                }

            },1000);

        }
        // Reloads the phase progress with refresh set and rebuilds the workout fragment. This
        // follows either a data-change broadcast or a first fragment update in load that threw.
        if(isNeedReload){
            updatePhaseForViewingWeek(true);

            updateWorkoutFragment();
            isNeedReload = false;
        }

    }

    @Override
    protected void onDestroy() {
        // Each receiver registered in onCreate, system or local, is removed here.
        unregisterReceiver(mNetworkReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mDateChangeReceiver);
        super.onDestroy();
    }

    private void load() {

        try {
            // On ProgramEmptyException the user is asked to resync and program keeps its old
            // value, so with no earlier program the rest of load is skipped.
            program = Program.fetchProgram(this);
        } catch (ProgramEmptyException e) {
            e.printStackTrace();
            Log.e("No Program Loaded Exception", e);
            Toast.makeText(this, "Error: Program is not loaded.  Please Resync", Toast.LENGTH_LONG).show();
        }

        if (program != null) {

            programName.setText(program.name);

            // Each phase adds its week count to a running total. For phases of 3 and 2 weeks,
            // weeks 0 to 2 map to phase 0, weeks 3 and 4 map to phase 1, and the pager gets 5
            // pages.
            phases = program.getPhases(this);
            int totalWeeks = 0;
            phaseForWeek = new SparseIntArray();
            int phaseNum = 0;
            for (Phase phase : phases) {
                Integer intWeeksForPhase = Integer.valueOf(phase.weeks);
                // add weeks
                for (int j = 0; j < intWeeksForPhase; j++) {
                    phaseForWeek.put(totalWeeks + j, phaseNum);
                }
                phaseNum++;
                totalWeeks += intWeeksForPhase;
            }
            // Final copy so the anonymous adapter's getCount can read it.
            final int totalWeeksFinal = totalWeeks;
            LocalDate startDateDB = DateTime.parse(program.startDate).toLocalDate();
            // withMaximumValue on dayOfWeek moves the date forward to the Sunday of its ISO week,
            // so a Wednesday start becomes the following Sunday and each page runs Sunday to
            // Saturday.
            startDateDB = startDateDB.dayOfWeek().withMaximumValue();
            startDate = startDateDB;

            LocalDate today = new DateTime().toLocalDate();

            if (viewingDay == null) {
                viewingDay = today;
            }
            Integer todayDayOfWeek = today.getDayOfWeek();
            if (viewingDayOfWeek == -1) {
                viewingDayOfWeek = todayDayOfWeek;
            }

            // Week 0 counts as unset, so the calendar is placed on today's week only then; on a
            // later load, such as after a sync, a nonzero viewingWeek is kept.
            if (viewingWeek == 0 && totalWeeks > 0) {
                // Division rounded down gives the zero-based program week that contains today. For
                // example, 17 days after the start gives 2, and 1 to 7 days before it give -1.
                int thisWeekOfProgram = (int) Math.floor(Days.daysBetween(startDate, today).getDays() / 7.0);
                viewingWeek = thisWeekOfProgram;
                // Before the program starts the calendar opens on week 0, and after it ends on the
                // last week; neither case highlights a day, because today is not on those pages.
                if (viewingWeek < 0) {
                    viewingWeek = 0;
                    viewingDayOfWeek = -1;
                } else if (viewingWeek >= totalWeeks) {
                    viewingWeek = totalWeeks - 1;
                    viewingDayOfWeek = -1;
                }

                weekOfViewingDay = viewingWeek;
            }


            // phaseForWeek has no entries when totalWeeks is 0, so the phase header is updated
            // only for a program that has weeks.
            if (totalWeeks > 0) {
                updatePhaseForViewingWeek(false);
            }

            calendarWeekAdapter = new PagerAdapter() {
                @Override
                public Object instantiateItem(ViewGroup container, int position) {

                    // A day is highlighted only on the page that holds the selected day, and only
                    // when a day is selected; every other page is built unselected.
                    CalendarWeekItem calendarWeekView = new CalendarWeekItem(ProgramActivity.this, ProgramActivity.this);

                    if (position == weekOfViewingDay && viewingDayOfWeek != -1) {
                        calendarWeekView.selectDay(viewingDayOfWeek);
                    } else {
                        calendarWeekView.unselectDay();
                    }

                    Phase lPhase = phases.get(phaseForWeek.get(position));

                    TextView calendarDateText = null;
                    TextView calendarDayText = null;
                    ImageView calendarWorkoutIcon = null;

                    // Page position p covers startDate plus 7p days through 7p plus 6 days; for p
                    // = 2 that is 14 to 20 days after the starting Sunday.
                    LocalDate firstDayOfViewingWeek = startDate.plusDays(position * 7 + 0);


                    // Workouts are keyed by Joda day of week, 1 for Monday through 7 for Sunday.
                    Map<Integer, Workout> workouts = lPhase.getWorkoutsForWeek(ProgramActivity.this, firstDayOfViewingWeek);
                    Set<Integer> workoutsByDayOfWeek = workouts.keySet();
                    String[] dayName = getResources().getStringArray(R.array.day_name);

                    for (int i = 0; i < 7; i++) {
                        LocalDate d = startDate.plusDays(position * 7 + i);

                        // Offset 0 is the Sunday at the start of the page, so it uses the views
                        // numbered 7; offsets 1 to 6 are Monday to Saturday and use the matching
                        // numbers.
                        switch(i) {
                            case 0:
                                calendarDateText = calendarWeekView.calendarDateText7;
                                calendarDayText = calendarWeekView.calendarSundayText;
                                calendarWorkoutIcon = calendarWeekView.calendarWorkoutIcon7;
                                break;
                            case 1:
                                calendarDateText = calendarWeekView.calendarDateText1;
                                calendarDayText = calendarWeekView.calendarMondayText;
                                calendarWorkoutIcon = calendarWeekView.calendarWorkoutIcon1;
                                break;
                            case 2:
                                calendarDateText = calendarWeekView.calendarDateText2;
                                calendarDayText = calendarWeekView.calendarTuesdayText;
                                calendarWorkoutIcon = calendarWeekView.calendarWorkoutIcon2;
                                break;
                            case 3:
                                calendarDateText = calendarWeekView.calendarDateText3;
                                calendarDayText = calendarWeekView.calendarWendsdayText;
                                calendarWorkoutIcon = calendarWeekView.calendarWorkoutIcon3;
                                break;
                            case 4:
                                calendarDateText = calendarWeekView.calendarDateText4;
                                calendarDayText = calendarWeekView.calendarThursdayText;
                                calendarWorkoutIcon = calendarWeekView.calendarWorkoutIcon4;
                                break;
                            case 5:
                                calendarDateText = calendarWeekView.calendarDateText5;
                                calendarDayText = calendarWeekView.calendarFridayText;
                                calendarWorkoutIcon = calendarWeekView.calendarWorkoutIcon5;
                                break;
                            case 6:
                                calendarDateText = calendarWeekView.calendarDateText6;
                                calendarDayText = calendarWeekView.calendarSaturdayText;
                                calendarWorkoutIcon = calendarWeekView.calendarWorkoutIcon6;
                                break;
                        }

                        calendarDateText.setText(String.valueOf(d.getDayOfMonth()));
                        // The date equal to today gets the "today" label in place of its weekday
                        // name.
                        if (d.compareTo(today) == 0) {
                            calendarDayText.setText(getString(R.string.today));
                        } else {
                            calendarDayText.setText(dayName[i]);
                        }

                        // Turns the offset into the workout map's key: offset 0, the Sunday,
                        // becomes key 7, and every other offset is its own key.
                        int index = i;
                        if (i == 0) {
                            index = 7;
                        }

                            if (workoutsByDayOfWeek.contains(index)) {
                                calendarWorkoutIcon.setVisibility(View.VISIBLE);

                                Workout workout = workouts.get(index);
                                // A check marks a workout that has at least one set and all of
                                // them completed; any other workout, including one with zero sets,
                                // gets a dot.
                                if (workout.countOfCompletedSets == workout.countOfAllSets && workout.countOfAllSets > 0) {
                                    calendarWorkoutIcon.setImageResource(R.drawable.check_small);
                                } else {
                                    calendarWorkoutIcon.setImageResource(R.drawable.dot_small);
                                }

                            } else {
                                // INVISIBLE hides the icon but keeps its space in the layout.
                                calendarWorkoutIcon.setVisibility(View.INVISIBLE);
                            }
                    }
                    // onResume, onDaySelected and updateWorkoutFragment find a week's view again
                    // through this position-string tag.
                    calendarWeekView.setTag(position + "");

                    container.addView(calendarWeekView);
                    return calendarWeekView;
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    // Each page is its own view, so the object returned by instantiateItem is
                    // compared by identity.
                    return view == ((View) object);
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    ((ViewPager) container).removeView((View) object);
                }

                @Override
                public int getCount() {
                    return totalWeeksFinal;
                }
            };

            calendarPager.setAdapter(calendarWeekAdapter);

            // If building the fragment throws, the flag makes the next onResume redo the phase
            // update and the fragment.
            try {
                updateWorkoutFragment();
                isNeedReload = false;
            }
            catch (Exception e){
                isNeedReload = true;
            }

        }
    }

    /**
     * Gets the viewed phase's workouts, passing refresh on to getWorkouts, and shows the completed
     * share of all their sets. Integer division rounds down, so 7 of 9 sets gives 700 / 9 = 77
     * percent. With zero total sets, the bar and text keep their previous values.
     */
    public void updatePhaseForViewingWeek(boolean refresh) {
        viewingPhase = phaseForWeek.get(viewingWeek);

        phaseName.setText(phases.get(viewingPhase).name);
        List<Workout> workouts = phases.get(viewingPhase).getWorkouts(this, refresh);
        int totalSets = 0;
        int completedSets = 0;

        for (Workout workout : workouts) {
            totalSets += workout.countOfAllSets;
            completedSets += workout.countOfCompletedSets;
        }

        if (totalSets > 0) {
            int percent = (completedSets * 100 / totalSets);
            mProgressBar.setProgress(percent);
            mTxtProgress.setText(new StringBuilder().append(percent).append("%").toString());
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Each time the window gains focus, the pager moves to viewingWeek; when that changes the
        // page, onPageSelected runs.
        if (program != null && hasFocus) {
            calendarPager.setCurrentItem(viewingWeek);
        }
    }

    /**
     * Shows the workout for viewingDay, or a no-workout fragment, and updates the sliding panel to
     * match; nothing happens when the program has no phases.
     */
    private void updateWorkoutFragment() {

        if (phases.size() > 0) {

            Workout workout = Workout.workoutForDate(this, viewingDay);
            if (workout != null) {

                // Refreshes the selected day's icon, which may have changed since the page was
                // built. The id name uses the Joda day number, so a Sunday looks up
                // calendarWorkoutIcon7, the same view instantiateItem uses for offset 0.
                View v = calendarPager.findViewWithTag(weekOfViewingDay + "");
                if (v != null) {

                    int iconId = getResources().getIdentifier("calendarWorkoutIcon" + (viewingDayOfWeek), "id", getPackageName());
                    ImageView icon = (ImageView) v.findViewById(iconId);

                    if (workout.countOfCompletedSets == workout.countOfAllSets && workout.countOfAllSets > 0) {
                        icon.setImageResource(R.drawable.check_small);
                    } else {
                        icon.setImageResource(R.drawable.dot_small);
                    }
                }

                DateTimeFormatter fmt = DateTimeFormat.forPattern("MMMM d");
                WorkoutFragment workoutFragment = new WorkoutFragment(workout, viewingDay.toString(fmt), viewingDay);
                replaceWorkoutFragment(workoutFragment);

                LocalDate now = new LocalDate();

                // When shown, the list fragment goes into the sliding panel and the panel is
                // collapsed so only its header shows; otherwise the panel is hidden. Each panel
                // state change is posted 100 ms later instead of applied at once.
                if(WorkoutFragment.shouldShowWorkoutInfo(now, viewingDay)) {
                    WorkoutListFragment workoutListFragment = new WorkoutListFragment(workout, viewingDay.toString(fmt), viewingDay);

                    FragmentManager fragmentManager = getFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    transaction.replace(R.id.fragment_WorkoutContainer, workoutListFragment);
                    transaction.commit();

                    mSlidingLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        }
                    }, 100);

                }
                else{
                    mSlidingLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                        }
                    }, 100);
                }
            } else {
                WorkoutNoFragment workoutFragment = new WorkoutNoFragment(viewingDay);
                replaceWorkoutFragment(workoutFragment);

                mSlidingLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    }
                }, 100);
            }
        }
    }
    /**
     * Swaps the main fragment with a fade-in and fade-out; the panel's list fragment in
     * updateWorkoutFragment is replaced without animation.
     */
    private void replaceWorkoutFragment(Fragment workoutFragment){
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.setCustomAnimations(android.R.animator.fade_in, android.R.animator.fade_out);
        transaction.replace(R.id.fragment_programContainer, workoutFragment);
        transaction.commit();
    }

    /**
     * Saves viewingPhase and viewingDayOfWeek so onCreate can restore them.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(SAVED_STATE_ACTION_BAR_HIDDEN, (mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED));
        outState.putInt(VIEWING_PHASE_KEY, viewingPhase);
        outState.putInt(VIEWING_DAY_IN_WEEK_KEY, viewingDayOfWeek);
    }

    public void menuItemClick(View v) {

        switch (v.getId()) {
            case R.id.profileButton:
                Intent i = new Intent(this, ProfileActivity.class);
                startActivity(i);
                break;
            case R.id.feedbackButton:
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","support@example.com", null));
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Feedback from "+userFullName.getText().toString());
                startActivity(emailIntent);
                break;
            case R.id.statsButton:
                Intent j = new Intent(this, StatsActivity.class);
                startActivity(j);
                break;
            case R.id.self_asm_Button:
                Intent asm = new Intent(this, SelfAssessmentActivity.class);
                startActivity(asm);
                break;
            case R.id.syncWorkoutsButton:
                try {
                    Log.i(this, "Attempting to load over API Service");
                    // The progress dialog cannot be cancelled by the back key or an outside touch,
                    // so it stays until a sync callback dismisses it.
                    mProgressHUD = ProgressHUD.show(
                            this, "Syncing Workouts", true, true,
                            new DialogInterface.OnCancelListener(){
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mProgressHUD.dismiss();
                                }
                            }
                    );
                    mProgressHUD.setCancelable(false);
                    mProgressHUD.setCanceledOnTouchOutside(false);
                    mProgressHUD.show();

                    BridgeApplication.getApplication().getApiService().sync(new BridgeApiCallback() {
                        @Override
                        public void onSuccess() {
                            // Callbacks skip the UI when the activity is finishing; after a
                            // successful sync, load rebuilds the program, the phase map and the
                            // pager adapter.
                            if (!isFinishing()) {
                                mProgressHUD.dismiss();
                                Toast.makeText(ProgramActivity.this, "Workouts Synced!", Toast.LENGTH_LONG).show();
                                load();
                            }
                        }

                        @Override
                        public void onProgress(float percentage) {

                        }

                        @Override
                        public void onFailure() {
                            if (!isFinishing()) {
                                mProgressHUD.dismiss();
                                Toast.makeText(ProgramActivity.this, "There was a problem syncing workouts.", Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                } catch (Exception e) {
                    Log.e(this, e);
                }
                break;
            case R.id.aboutBridgeButton:
                Intent k = new Intent(this, AboutBridgeActivity.class);
                startActivity(k);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled;

        // The home item opens the drawer from the start edge, or closes all drawers if it is
        // already open.
        if (item.getItemId() == android.R.id.home) {
            if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                mDrawerLayout.closeDrawers();
            } else {
                mDrawerLayout.openDrawer(Gravity.START);
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onDaySelected(int dayOfWeek) {
        viewingDayOfWeek = dayOfWeek;

        weekOfViewingDay = viewingWeek;

        // Pages start on Sunday, so Joda day 7 is offset 0 and days 1 to 6 are their own offsets;
        // day 3 (Wednesday) in week 2 is startDate plus 2 weeks and 3 days.
        int index = dayOfWeek;
        if (dayOfWeek >= 7) {
            index = 0;
        }
        viewingDay = startDate.plusWeeks(viewingWeek).plusDays(index);

        updateWorkoutFragment();

        for (int i = 0; i < calendarPager.getAdapter().getCount(); i++) {
            View v = calendarPager.findViewWithTag(i + "");
            if (v != null && i != calendarPager.getCurrentItem() && v instanceof CalendarWeekItem) {
                ((CalendarWeekItem) v).unselectDay();
            }
        }

    }

    @Override
    public void onPageScrolled(int i, float v, int i2) {

    }

    @Override
    public void onPageSelected(int i) {
        viewingWeek = i;

        updatePhaseForViewingWeek(false);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onBackPressed() {
        // Back first collapses an expanded or anchored panel, and only otherwise falls through to
        // the default behavior.
        if ((mSlidingLayout != null && mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)|| mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
            mSlidingLayout.setTouchEnabled(true);
            mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        } else {
            super.onBackPressed();
        }
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isNeedReload = true;
        }
    };

    /**
     * Stores the broadcast date's day of week and its week index counted from startDate, so a date
     * 17 days after startDate gives week 2; onResume applies both.
     */
    private BroadcastReceiver mDateChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            isDateChange = true;

            LocalDate date = (LocalDate) intent.getSerializableExtra(WORKOUT_SELECTED_NOTIFY_EXTRA_DATE);

            mNewDay = date.getDayOfWeek();

            int days = Days.daysBetween(startDate, date).getDays();
            mNewWeek = (int) Math.floor(days / 7.0);

        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The side menu button toggles the drawer the same way the home item does in
            // onOptionsItemSelected.
            case R.id.sidemenuButton:
                if (mDrawerLayout.isDrawerOpen(Gravity.START)) {
                    mDrawerLayout.closeDrawers();
                } else {
                    mDrawerLayout.openDrawer(Gravity.START);
                }
                break;
            case R.id.calendarButton:
                Intent intent = new Intent(this, CalendarActivity.class);
                startActivity(intent);
                break;
            // Tapping the block detail text collapses an expanded or anchored panel; the text is
            // clickable only while the panel is expanded.
            case R.id.txt_block_detail:
                if ((mSlidingLayout != null && mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) || mSlidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                    mSlidingLayout.setTouchEnabled(true);
                    mSlidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                break;
        }
    }
}
