package com.telvirix.android.ui.base;

/**
 * Told by ExerciseSetListBaseAdapter when the user checks exercises off or on again.
 */
public interface BlockCompletedListener {

    /** Every exercise of the block is completed. */
    void blockCompleted();

    /** An exercise was checked off; comes after blockCompleted when that is called too. */
    void exerciseCompleted();

    /** An exercise was unchecked. */
    void exerciseNotCompleted();

    /** All exercises with this set number are completed. */
    void exerciseSetCompleted(int position, String setNumber);

    /** The set with this number was complete before an exercise of it was unchecked. */
    void exerciseSetNotCompleted(int position, String setNumber);
}
