/*
 * Walks the athlete through one workout day, with a ViewPager of block headers above a ListView of
 * the selected block's exercise sets. Every rebuild goes through showBlock, which reloads the
 * workout from storage, so page changes, returns from another screen and broadcasts all show
 * current data. A COMPLETE_NOTIFY broadcast advances the pager, and the resulting page change
 * rebuilds the list. A DOWNLOAD_COMPLETE_NOTIFY broadcast only redraws the current block. The
 * receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.telvirix.android.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.telvirix.android.BridgeApplication;
import com.telvirix.android.activities.base.BridgeActivity;
import com.telvirix.android.controller.ImageLoader;
import com.telvirix.android.model.Block;
import com.telvirix.android.model.Exercise;
import com.telvirix.android.model.ExerciseSet;
import com.telvirix.android.model.Image;
import com.telvirix.android.model.Workout;
import com.telvirix.android.ui.BlockSliderItem;
import com.telvirix.android.ui.ExerciseSetItem;
import com.telvirix.android.ui.base.BlockCompletedListener;
import com.telvirix.android.ui.base.ExerciseSetItemBase;
import com.telvirix.android.ui.base.ExerciseSetListBaseAdapter;
import com.bridgeathletic.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The workout of one scheduled day: a header page per block (BlockSliderItem) and the current
 * block's exercise sets as ExerciseSetItem rows, whose adapter stores and pushes the results.
 * A row opens ExerciseSetActivity; a completed block moves on to the next one, and the last one
 * closes the screen.
 */
public class WorkoutActivity extends BridgeActivity implements BlockCompletedListener, ViewPager.OnPageChangeListener {
    /**
     * Keys of the intent extras. The phase workout day id selects the workout, the block and set
     * indexes are optional starting points, and the viewing date string becomes the action bar
     * subtitle.
     */
    public static final String PHASE_WORKOUT_DAY_ID_EXTRA = "OPHASE_WORKOUT_DAY_ID_EXTRA";
    public static final String BLOCK_INDEX_EXTRA = "BLOCK_INDEX_EXTRA";
    public static final String SET_INDEX_EXTRA = "SET_INDEX_EXTRA";
    public static final String VIEWING_DATE_EXTRA = "VIEWING_DATE_EXTRA";
    /**
     * Local broadcast actions that mMessageReceiver handles while the activity exists.
     */
    public static final String COMPLETE_NOTIFY = "WorkoutActivity_complete_notify";
    public static final String DOWNLOAD_COMPLETE_NOTIFY = "WorkoutActivity_download_complete_notify";

    private String phaseWorkoutDayId;
    private Workout workout;
    private List<Block> blocks;
    private ViewPager blockSliderContainer;
    private ListView exerciseSetList;
    /**
     * showBlock replaces this on every rebuild, and the list's wrapper adapter reads through this
     * field, so it serves the newest one.
     */
    private ExerciseSetListBaseAdapter exerciseSetListAdapter;

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any other action here is DOWNLOAD_COMPLETE_NOTIFY, the only other action in the
            // filter, and it redraws the current block at its current scroll position.
            if (COMPLETE_NOTIFY.equals(intent.getAction())) {
                blockCompleted();
            } else {
                showBlock(blockSliderContainer.getCurrentItem(), exerciseSetList.getFirstVisiblePosition());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_workout);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        Bundle extras = getIntent().getExtras();
        phaseWorkoutDayId = extras.getString(PHASE_WORKOUT_DAY_ID_EXTRA);
        // The workout and blocks loaded here feed the pager and the image download; showBlock
        // loads them again before each rebuild.
        workout = Workout.fetchWorkoutByPhaseWorkoutDayId(phaseWorkoutDayId, this);
        blocks = workout.getBlocks(this);
        setTitle(workout.name);
        getActionBar().setSubtitle(extras.getString(VIEWING_DATE_EXTRA));

        blockSliderContainer = (ViewPager) findViewById(R.id.blockSliderContainer);
        exerciseSetList = (ListView) findViewById(R.id.exerciseSetList);
        blockSliderContainer.setAdapter(new BlockSliderAdapter());
        // The listener is set before setCurrentItem, so starting on a nonzero block also runs
        // onPageSelected, which shows that block at set 0. The showBlock call right after then
        // applies the set index from the extras.
        blockSliderContainer.setOnPageChangeListener(this);

        // -1 starts the workout from its first block.
        int blockIndex = Math.max(extras.getInt(BLOCK_INDEX_EXTRA, -1), 0);
        blockSliderContainer.setCurrentItem(blockIndex);
        showBlock(blockIndex, extras.getInt(SET_INDEX_EXTRA, 0));

        IntentFilter filter = new IntentFilter(COMPLETE_NOTIFY);
        filter.addAction(DOWNLOAD_COMPLETE_NOTIFY);
        // Registered here rather than in onResume, so broadcasts still reach this activity while
        // another screen such as ExerciseSetActivity is in front.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver, filter);
        downloadImages();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // ExerciseSetActivity may have changed results and counts.
        showBlock(blockSliderContainer.getCurrentItem(), exerciseSetList.getFirstVisiblePosition());
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);
        super.onDestroy();
    }

    /**
     * Rebuilds the rows of the block at index from the stored results, scrolled to setIndex.
     */
    private void showBlock(int index, int setIndex) {
        // With no blocks there is nothing to show, and the list keeps no adapter. Otherwise index
        // must be a valid block position.
        if (blocks.isEmpty()) {
            return;
        }
        // Reloads from storage so the rows show results and counts written since the last rebuild,
        // for example by ExerciseSetActivity.
        workout = Workout.fetchWorkoutByPhaseWorkoutDayId(phaseWorkoutDayId, this);
        blocks = workout.getBlocks(this);
        Block block = blocks.get(index);
        // A fresh adapter for this block's sets. The activity is passed in as well and implements
        // BlockCompletedListener.
        exerciseSetListAdapter = new ExerciseSetListBaseAdapter(this, workout, block, block.getExerciseSets(this), this) {
            @Override
            public ExerciseSetItemBase getExerciseSetItemView(int position, View convertView, ViewGroup parent) {
                // Reuses convertView when one is given; the cast expects every recycled row to be
                // an ExerciseSetItem built here.
                ExerciseSetItem item = convertView == null ? new ExerciseSetItem(WorkoutActivity.this) : (ExerciseSetItem) convertView;
                final ExerciseSet exerciseSet = (ExerciseSet) getItem(position);
                Exercise exercise = exerciseSet.getExercise(WorkoutActivity.this);
                item.excerciseName.setText(exercise.name);
                ImageLoader.getInstance(WorkoutActivity.this).loadImage(exercise.getThumbnailUrl(), item.thumbnailIcon, 0);
                // One listener serves both the row and its arrow button, opening
                // ExerciseSetActivity for this set within the same workout day.
                View.OnClickListener open = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent i = new Intent(WorkoutActivity.this, ExerciseSetActivity.class);
                        i.putExtra(ExerciseSetActivity.EXERCISE_SET_ID, exerciseSet._id.intValue());
                        i.putExtra(ExerciseSetActivity.PHASE_WORKOUT_DAY_ID_EXTRA, phaseWorkoutDayId);
                        startActivity(i);
                    }
                };
                item.setOnClickListener(open);
                item.arrowButton.setOnClickListener(open);
                return item;
            }
        };
        // A thin adapter that forwards count, items and views to exerciseSetListAdapter and uses
        // the position as the item id.
        exerciseSetList.setAdapter(new BaseAdapter() {
            public int getCount() {
                return exerciseSetListAdapter.getCount();
            }

            public Object getItem(int position) {
                return exerciseSetListAdapter.getItem(position);
            }

            public long getItemId(int position) {
                return position;
            }

            public View getView(int position, View convertView, ViewGroup parent) {
                return exerciseSetListAdapter.getView(position, convertView, parent);
            }
        });
        // Scrolls so that row setIndex is at the top; 0 shows the block from its first set.
        exerciseSetList.setSelection(setIndex);
    }

    /**
     * Fetches the thumbnails and images of every exercise of the workout into the image cache.
     */
    private void downloadImages() {
        // The LinkedHashSet drops urls shared by several exercises and keeps the order they were
        // found in, each thumbnail before its exercise's images.
        Set<String> urls = new LinkedHashSet<String>();
        for (Block block : blocks) {
            for (ExerciseSet exerciseSet : block.getExerciseSets(this)) {
                Exercise exercise = exerciseSet.getExercise(this);
                urls.add(exercise.getThumbnailUrl());
                for (Image image : exercise.getImages(this)) {
                    urls.add(image.getImageUrl());
                }
            }
        }
        // A failed download start is only printed. The screen stays usable, and ImageLoader still
        // fetches each thumbnail as its row is drawn.
        try {
            BridgeApplication.getApplication().getApiService().downloadWorkout(new ArrayList<String>(urls));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void blockCompleted() {
        // For example, with 3 blocks, finishing index 1 moves the pager to index 2, and
        // onPageSelected rebuilds the list. Finishing index 2 gives next = 3, which is not below
        // 3, so the screen closes.
        int next = blockSliderContainer.getCurrentItem() + 1;
        if (next < blocks.size()) {
            blockSliderContainer.setCurrentItem(next);
        } else {
            finish();
        }
    }

    /**
     * Only block completion matters on this screen, so the exercise and set callbacks stay empty.
     */
    @Override
    public void exerciseCompleted() {
    }

    @Override
    public void exerciseNotCompleted() {
    }

    @Override
    public void exerciseSetCompleted(int position, String setNumber) {
    }

    @Override
    public void exerciseSetNotCompleted(int position, String setNumber) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // A block reached by swiping or by blockCompleted is shown from its first set.
        showBlock(index, 0);
    }

    /**
     * One BlockSliderItem header per block, e.g. "Block 2 of 3" over the block's name.
     */
    private class BlockSliderAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return blocks.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BlockSliderItem item = new BlockSliderItem(WorkoutActivity.this);
            // position counts from 0, while the header counts from 1.
            item.blockNumberHeader.setText("Block " + (position + 1) + " of " + blocks.size());
            item.blockNameHeader.setText(blocks.get(position).name);
            // The view itself is the page's key, which isViewFromObject matches by identity.
            container.addView(item);
            return item;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
