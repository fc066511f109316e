package com.telvirix.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database file behind MediaProvider, ProgramProvider and AthleteProvider. Ids and flags
 * are declared INTEGER, so selections that bind them as String arguments still match.
 */
public class BridgeDatabase extends SQLiteOpenHelper
{
	private static final String DATABASE_NAME = "bridge.db";
	/**
	 * onCreate runs only for a new file. A higher version runs onUpgrade on existing files
	 * instead.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * A plain INTEGER PRIMARY KEY holds the server's id; AUTOINCREMENT keys are local and are never
	 * handed out twice, not even after the program tables are cleared.
	 */
	private static final String[] TABLES = {
		"programs (_id INTEGER PRIMARY KEY, name TEXT, start_date TEXT)",
		"phases (_id INTEGER PRIMARY KEY, program_id INTEGER, position INTEGER, name TEXT, note TEXT, weeks TEXT, "
				+ "minutes_per_workout TEXT, all_workouts_count INTEGER, past_workouts_count INTEGER, completed_workouts_count INTEGER)",
		"workouts (_id INTEGER PRIMARY KEY AUTOINCREMENT, workout_id INTEGER, phase_id INTEGER, phase_workout_day_id INTEGER, "
				+ "name TEXT, position INTEGER, day_num INTEGER, date TEXT, started_status INTEGER, count_of_all_sets INTEGER, "
				+ "count_of_completed_sets INTEGER, workout_duration TEXT)",
		"blocks (_id INTEGER PRIMARY KEY AUTOINCREMENT, block_id INTEGER, workout_id INTEGER, name TEXT, position INTEGER, "
				+ "type TEXT, total_sets_count INTEGER)",
		"block_statuses (_id INTEGER PRIMARY KEY AUTOINCREMENT, block_id INTEGER, phase_workout_day_id INTEGER, "
				+ "total_sets_count INTEGER, completed_sets_count INTEGER)",
		"exercise_sets (_id INTEGER PRIMARY KEY, block_id INTEGER, exercise_id INTEGER, set_number INTEGER, position INTEGER, "
				+ "has_reps INTEGER, has_time INTEGER, has_weight INTEGER, reps_count TEXT, time TEXT, weight REAL, "
				+ "weight_input_value INTEGER, weight_type TEXT, measure_system TEXT, note TEXT, total_sets_count TEXT)",
		"exercises (_id INTEGER PRIMARY KEY, name TEXT, note TEXT, position INTEGER, equipment TEXT, measure_system TEXT, "
				+ "default_image_id INTEGER, default_video_id INTEGER)",
		"exercise_set_results (_id INTEGER PRIMARY KEY AUTOINCREMENT, exercise_set_id INTEGER, phase_workout_day_id INTEGER, "
				+ "completed INTEGER, date TEXT, reps TEXT, time TEXT, weight TEXT, measureSystem TEXT, sync_status INTEGER)",
		"assessment_parameters (_id INTEGER PRIMARY KEY AUTOINCREMENT, form_id TEXT, parameter_id INTEGER, value_double TEXT, "
				+ "value_int INTEGER, date TEXT, sync_status INTEGER)",
		"body_weights (_id INTEGER PRIMARY KEY AUTOINCREMENT, workout_id INTEGER, user_id INTEGER, weigh_date TEXT, "
				+ "weight REAL, sync_status INTEGER)",
		"comments (_id INTEGER PRIMARY KEY AUTOINCREMENT, exercise_set_id INTEGER, phase_workout_day_id INTEGER, body TEXT, "
				+ "date TEXT, sync_status INTEGER)",
		"athlete (_id INTEGER PRIMARY KEY, birth_date TEXT, email TEXT, experience_level TEXT, facebook_id TEXT, "
				+ "facility TEXT, first_name TEXT, full_name TEXT, last_name TEXT, gender TEXT, is_approved TEXT, "
				+ "is_associate_with_facebook INTEGER, is_coach INTEGER, jersey_number TEXT, organization_id TEXT, phone TEXT, "
				+ "position TEXT, terms_accepted TEXT, use_metric TEXT, zip TEXT, height REAL, weight REAL, sport_id INTEGER, "
				+ "sportImage TEXT, sportName TEXT, measureSystemField TEXT, imageName TEXT, imageLink TEXT)",
		"images (_id INTEGER PRIMARY KEY, type TEXT, description TEXT, filename TEXT, url TEXT, position INTEGER, "
				+ "thumbnail_id INTEGER, large_image_id INTEGER, downloaded INTEGER)",
		"videos (_id INTEGER PRIMARY KEY, type TEXT, description TEXT, filename TEXT, url TEXT, position INTEGER, "
				+ "thumbnail_id INTEGER, large_video_id INTEGER)",
		// No _id here: MediaProvider joins this table with images and reads the columns by name.
		"exercise_images (exercise_id INTEGER, image_id INTEGER)"
	};

	private static BridgeDatabase sInstance;

	private final Context mContext;

	public BridgeDatabase(Context context)
	{
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		// Kept only so getInstance can tell whether the shared helper belongs to the current
		// application context.
		mContext = context;
	}

	/**
	 * The helper ProgramProvider and AthleteProvider share, so that the program reload thread and
	 * the main thread write through one connection instead of contending for the file lock. A new
	 * application context (a new process, or a new Robolectric test) gets a new helper.
	 */
	public static synchronized BridgeDatabase getInstance(Context context)
	{
		Context application = context.getApplicationContext();
		// Compared by identity. Any other context object, even for the same file, gets a fresh
		// helper.
		if (sInstance == null || sInstance.mContext != application)
		{
			sInstance = new BridgeDatabase(application);
		}
		return sInstance;
	}

	@Override
	public void onCreate(SQLiteDatabase db)
	{
		// SQLiteOpenHelper runs onCreate in a transaction, so a failing statement leaves no
		// partial schema.
		for (String table : TABLES)
		{
			// Each entry is "name (columns)", so the table name must come first.
			db.execSQL("CREATE TABLE " + table);
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		// Version 1 is the only schema so far.
	}
}
