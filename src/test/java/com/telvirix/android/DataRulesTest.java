/*
 * Robolectric tests that store model rows through the content resolver, into ProgramProvider and
 * MediaProvider, and read them back through the models' own helpers. Each test checks one kind of
 * provider rule: parent filters and position order, row ids versus server ids, values kept on
 * update, change notices on open cursors, and the selection of unsynced rows. The phase, block and
 * result helpers create the rows, and the assertions then read them through other paths. JUnit
 * makes a new instance for every test method, so the context and resolver fields are set up again
 * each time.
 */
package com.telvirix.android;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.telvirix.android.database.ExerciseSetResultsContract;
import com.telvirix.android.model.Block;
import com.telvirix.android.model.Comment;
import com.telvirix.android.model.Exercise;
import com.telvirix.android.model.ExerciseSet;
import com.telvirix.android.model.ExerciseSetResult;
import com.telvirix.android.model.Image;
import com.telvirix.android.model.Phase;
import com.telvirix.android.model.Program;
import com.telvirix.android.model.Workout;
import com.telvirix.android.provider.MediaProvider;
import com.telvirix.android.provider.ProgramProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The rules the providers hold for the models: filters, sort orders, row ids, sync selections,
 * rows read back and change notices.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRulesTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    /**
     * The phase's server id is used as its _id, so nothing has to be read back from the insert.
     */
    private void phase(int id, int programId, int position) {
        Phase phase = new Phase();
        phase._id = id;
        phase.programId = programId;
        phase.position = position;
        phase.name = "Phase " + id;
        phase.weeks = "1";
        resolver.insert(ProgramProvider.PHASES_CONTENT_URI, phase.getContentValues());
    }

    /**
     * A block's server id (blockId) is separate from its row id. The row id is parsed from the
     * returned URI so that later calls on this object, such as update, carry the id the provider
     * actually assigned.
     */
    private Block block(int blockId, int workoutId, int position) {
        Block block = new Block();
        block.blockId = blockId;
        block.workoutId = workoutId;
        block.position = position;
        block.name = "Block " + blockId;
        Uri uri = resolver.insert(ProgramProvider.BLOCKS_CONTENT_URI, block.getContentValues());
        block._id = (int) ContentUris.parseId(uri);
        return block;
    }

    /**
     * Inserted through the model's own insert rather than the resolver. completed is 1 and the day
     * is fixed at "4001", so only the sync status differs between calls.
     */
    private ExerciseSetResult result(int exerciseSetId, int syncStatus) {
        ExerciseSetResult result = new ExerciseSetResult();
        result.exerciseSetId = exerciseSetId;
        result.phaseWorkoutDayId = "4001";
        result.completed = 1;
        result.syncStatus = syncStatus;
        result.insert(context);
        return result;
    }

    @Test
    public void relationUrisFilterByTheirParentAndSort() {
        // Phases are inserted out of position order, and 301 belongs to another program. getPhases
        // must drop 301 and order by position, giving 201 before 202.
        phase(202, 100, 2);
        phase(201, 100, 1);
        phase(301, 101, 1);
        Program program = new Program();
        program._id = 100;
        List<Phase> phases = program.getPhases(context);
        assertEquals(2, phases.size());
        assertEquals(201, phases.get(0)._id.intValue());
        assertEquals(202, phases.get(1)._id.intValue());

        // Block 3 of workout 302 also sits at position 2 and is stored before block 2. A
        // next-block lookup that ignored the workout would therefore return 3 instead of 2.
        Block first = block(1, 301, 1);
        block(3, 302, 2);
        block(2, 301, 2);
        // The caller's own selection is joined with the workout filter.
        assertEquals(2, first.getNextBlock(context).blockId.intValue());
        Workout workout = new Workout();
        workout.workoutId = 301;
        assertEquals(2, workout.getBlocks(context).size());
    }

    @Test
    public void insertsReturnTheRowThatItemUrisRead() {
        // Block 9 is stored first, so block 7's row id need not equal its server id 7.
        block(9, 301, 1);
        Block block = block(7, 301, 2);
        ExerciseSet set = new ExerciseSet();
        set.blockId = 7;
        // The rename goes through update. getBlock reading "Renamed" shows both that the row
        // changed and that the lookup used blockId 7.
        block.name = "Renamed";
        block.update(context);
        // A set names its block by the server id, not by the row id.
        assertEquals("Renamed", set.getBlock(context).name);

        Workout workout = new Workout();
        workout.workoutId = 301;
        workout.phaseWorkoutDayId = 4001;
        workout.date = "2025-01-06 00:00:00";
        Uri uri = resolver.insert(ProgramProvider.WORKOUTS_CONTENT_URI, workout.getContentValues());
        // Same value ContentUris.parseId gives for the returned URI: the last path segment.
        workout._id = Integer.parseInt(uri.getLastPathSegment());
        workout.countOfCompletedSets = 3;
        // update reports the number of rows it changed, which here is exactly one.
        assertEquals(1, workout.update(context));
        // The day id is passed as the string "4001", while the workout stored it as the int 4001.
        assertEquals(3, Workout.fetchWorkoutByPhaseWorkoutDayId("4001", context).countOfCompletedSets);
    }

    @Test
    public void exerciseRowsReadBackAsStored() {
        // An id with no stored row gives null, as a missing exercise set does.
        assertNull(Exercise.fetchExercise(801, context));

        ExerciseSet set = new ExerciseSet();
        set._id = 710;
        set.weight = 100f;
        // Stored with only _id and weight set; every other field keeps its default.
        resolver.insert(ProgramProvider.EXERCISE_SETS_CONTENT_URI, set.getContentValues());
        // A set stored without a measure system shows its weight in kg, the unit it shows then.
        ExerciseSet stored = ExerciseSet.fetchExerciseSet(710, context);
        assertEquals(100f, stored.getWeightInMeasurementSystem(), 0);
    }

    @Test
    public void exerciseImageLinksReachTheOpenListAndImagesKeepTheirFlag() {
        // downloaded is 1 at insert, so any later write that reset it would show up at the final
        // assertion.
        Image image = new Image();
        image._id = 55;
        image.type = "image";
        image.downloaded = 1;
        resolver.insert(MediaProvider.MEDIAS_CONTENT_URI, image.getContentValues());
        // The cursor is opened on exercise 801's image list before any link exists. Inserting the
        // link must then notify this cursor's URI.
        Cursor open = resolver.query(ContentUris.withAppendedId(MediaProvider.EXERCISE_IMAGES_URI, 801), null, null, null, null);
        // A one-element array, because the anonymous observer can only capture effectively final
        // locals.
        boolean[] changed = {false};
        // An observer built with a null handler gets onChange on the notifying thread. That is why
        // the check right after the insert needs no looper run.
        open.registerContentObserver(new ContentObserver(null) {
            @Override
            public void onChange(boolean selfChange) {
                changed[0] = true;
            }
        });
        ContentValues link = new ContentValues();
        link.put("exercise_id", 801);
        link.put("image_id", 55);
        resolver.insert(MediaProvider.EXERCISE_IMAGE_ASSOCIATION_URI, link);
        assertTrue(changed[0]);
        open.close();

        Exercise exercise = new Exercise();
        exercise._id = 801;
        // The linked image is written back unchanged and then read again. Its downloaded flag must
        // still be 1.
        exercise.getImages(context).get(0).update(context);
        assertEquals(Integer.valueOf(1), exercise.getImages(context).get(0).downloaded);
    }

    @Test
    public void onlyUnsyncedRowsAreSelectedAndClearProgramKeepsThem() throws Exception {
        // One synced and one unsynced result, so the selection must return only 702.
        result(701, ExerciseSetResultsContract.SYNC_STATUS_SYNCED);
        result(702, ExerciseSetResultsContract.SYNC_STATUS_NEEDS_SYNC);
        List<ExerciseSetResult> unsynced = ExerciseSetResult.getUnsyncedExerciseSetResults(context);
        assertEquals(1, unsynced.size());
        assertEquals(702, unsynced.get(0).exerciseSetId.intValue());

        Comment comment = new Comment();
        // The comment's day, "4002", differs from the results' "4001", so the assertion shows the
        // comment's own value was kept.
        comment.exerciseSetId = 702;
        comment.phaseWorkoutDayId = "4002";
        comment.text = "heavy";
        comment.insert(context);
        // The comment keeps its day, which the sync needs to find its workout.
        assertEquals("4002", Comment.getUnsyncedComments(context).get(0).phaseWorkoutDayId);

        block(1, 301, 1);
        // Work queued on the main looper runs before the clear rather than after it.
        ShadowLooper.idleMainLooper();
        BridgeApplication.getApplication().getApiService().clearProgram();
        // Blocks are gone after the clear. Of the two results only one is left, and it is the
        // unsynced 702, so unsent work survives clearProgram.
        assertEquals(0, resolver.query(ProgramProvider.BLOCKS_CONTENT_URI, null, null, null, null).getCount());
        assertEquals(1, resolver.query(ProgramProvider.EXERCISE_RESULTS_CONTENT_URI, null, null, null, null).getCount());
        assertEquals(702, ExerciseSetResult.getUnsyncedExerciseSetResults(context).get(0).exerciseSetId.intValue());
    }
}
