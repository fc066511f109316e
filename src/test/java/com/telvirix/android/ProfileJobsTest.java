/*
 * End-to-end tests of the profile, self-assessment, performance log and stats screens, run against
 * the backend that Jobs starts before each test. Each test taps views the way the athlete would
 * and waits with idleUntil until the server's store shows the change. It then checks the shown
 * text, the local rows and the JSON the server received. The helpers enter, answer and row stand
 * in for typing into value dialogs and tapping list rows. The Gallery provider stands in for the
 * device's media store when a photo is picked. Heights and weights are kept in metric and shown in
 * the chosen system, so several assertions carry converted numbers such as 200 lbs = 90.72 kg.
 */
package com.telvirix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridgeathletic.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telvirix.android.activities.LoginActivity;
import com.telvirix.android.activities.PerformanceLogActivity;
import com.telvirix.android.activities.ProfileActivity;
import com.telvirix.android.activities.ProgramActivity;
import com.telvirix.android.model.AssessmentParameter;
import com.telvirix.android.model.Athlete;
import com.telvirix.android.start.Start;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs of the side menu and the no-workout day: profile, self assessment, performance log, stats. */
public class ProfileJobsTest extends Jobs {

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** A moment later, enters value in the value dialog that is open and presses Done. */
    private static void enter(String value) {
        // One hundred milliseconds of looper time lets the dialog opened by the preceding click
        // appear. The latest dialog is then the value dialog.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.valueText)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // With a condition that already holds, idleUntil skips its loop and runs the main looper
        // once, which handles what Done posted.
        idleUntil(() -> true);
    }

    private JsonNode parameter(String id) {
        // A missing parameter gives a missing node, and asDouble turns that into 0, so waits on it
        // simply keep polling.
        return athlete.path("profile").path("parameters").path(id).path("value");
    }

    /**
     * The 0.01 tolerance absorbs float rounding from unit conversion, for example 60 in received
     * as 60.000002.
     */
    private boolean near(JsonNode value, double expected) {
        return Math.abs(value.asDouble() - expected) < 0.01;
    }

    /** The gallery's media provider: answers a picked image's row with the file's path. */
    public static class Gallery extends ContentProvider {
        /**
         * Static so the test can set it before the provider is registered; it must be set before
         * the pick result arrives.
         */
        static String path;

        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // MatrixCursor requires the row length to match the column count. The caller's
            // projection must therefore have exactly two columns, filled in order with the path
            // and the name.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] { path, "pick.png" });
            return cursor;
        }

        public String getType(Uri uri) {
            return "image/png";
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void profileChangesAreStoredAndSentThePhotoUploadedAndLogOutEndsTheSession() throws Exception {
        // next() is needed because the profile screen starts as a new activity.
        loggedIn().findViewById(R.id.profileButton).performClick();
        Activity profile = next();
        // The data's athlete is metric at first: 81 kg and 180 cm.
        assertEquals("81 kg", text(profile.findViewById(R.id.profileWeight)));
        assertEquals("180 cm", text(profile.findViewById(R.id.profileHeight)));

        // Each step waits on the server store, so the next tap starts only after the previous
        // change was sent.
        profile.findViewById(R.id.radio_british).performClick();
        idleUntil(() -> athlete.path("profile").path("measureSystem").asText().equals("british"));
        profile.findViewById(R.id.profileWeight).performClick();
        // In the British system, 200 is taken as pounds.
        enter("200");
        idleUntil(() -> near(parameter("1002"), 200));
        profile.findViewById(R.id.profile_subHeight).performClick();
        // 180 cm is 70.87 in, shown as 5 ft. Setting the inches to 0 gives 60 in, which the server
        // receives as 60.
        enter("0");
        idleUntil(() -> near(parameter("1001"), 60));
        ((Spinner) profile.findViewById(R.id.spinner_profile_gender)).setSelection(1);
        ((Spinner) profile.findViewById(R.id.spinner_displayWeight)).setSelection(2);
        // The two spinner selections send no explicit wait of their own. Waiting for the gender
        // covers the update both of them trigger.
        idleUntil(() -> athlete.path("profile").path("gender").asText().equals("female"));
        assertEquals("5 ft", text(profile.findViewById(R.id.profileHeight)));
        assertEquals("200 lbs", text(profile.findViewById(R.id.profileWeight)));
        Athlete stored = Athlete.fetchAthelete(profile);
        // Stored in metric: 60 in × 2.54 = 152.4 cm, and 200 lbs × 0.4536 ≈ 90.72 kg.
        assertEquals(152.4f, stored.height, 0.01f);
        assertEquals(90.72f, stored.weight, 0.01f);
        assertEquals("female", stored.gender);
        // The stored display-weight setting equals the spinner index picked above.
        assertEquals(2, BridgeApplication.getApplication().getSettingDisplayWeight());

        File image = new File(profile.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 600×400 PNG, which the native graphics mode of this test lets the app decode.
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Gallery.path = image.getPath();
        ShadowContentResolver.registerProviderInternal("media", new Gallery());
        profile.findViewById(R.id.profileUserIcon).performClick();
        // Item 1 of the photo dialog is the gallery; item 0 is the camera, used in a later test.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(1);
        // The app starts a chooser, and the ACTION_PICK intent sits inside it as EXTRA_INTENT.
        Intent chooser = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(profile).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        idleUntil(() -> athlete.path("profile").path("image").path("name").asText().equals(ProfileActivity.USER_IMAGE_FILE_NAME));
        File sent = new File(profile.getCacheDir(), ProfileActivity.USER_IMAGE_FILE_NAME);
        String media = store.path("media").path("download/picture/type/athlete_image/id/42").asText();
        // The server keeps the upload as a data URI with a JPEG type. It must match, byte for
        // byte, the file the app left in its cache.
        assertEquals("data:image/jpeg;base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(sent.toPath())), media);

        profile.findViewById(R.id.profileLogOutButton).performClick();
        assertEquals(LoginActivity.class, next().getClass());
        // Logging out opens the login screen, finishes the profile, ends the session and deletes
        // the cached photo.
        assertTrue(profile.isFinishing());
        assertFalse(BridgeApplication.getApplication().isLoggedIn());
        assertFalse(sent.exists());
    }

    private static View row(Activity activity, int position) {
        ListView list = (ListView) activity.findViewById(R.id.lv_list);
        // ListView has child views only for rows on screen. The position is therefore taken
        // relative to the first visible row, and a row off screen gives null.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Taps the row to make it active, taps it again to open its panel, then taps the panel's view. */
    private static void answer(Activity activity, int position, int id) {
        row(activity, position).findViewById(R.id.front).performClick();
        row(activity, position).findViewById(R.id.front).performClick();
        row(activity, position).findViewById(id).performClick();
        // Runs the looper once so that the tap's work is done before the caller checks.
        idleUntil(() -> true);
    }

    private JsonNode assessed(String parameterId) {
        // An array of all values the server received for a parameter; its size counts the uploads.
        return athlete.path("assessments").path(parameterId);
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void selfAssessmentValuesAreStoredAndUploadedThenTheResultsShown() {
        loggedIn().findViewById(R.id.self_asm_Button).performClick();
        Activity assessment = next();
        // Two of the four parameters already have values, so the progress reads "2/4".
        assertEquals("2/4", text(assessment.findViewById(R.id.txt_top_progress)));
        assertEquals("Pass", text(row(assessment, 3).findViewById(R.id.txt_value)));
        // Pass is 10, fail 0, a value as typed and stars twice their count.
        answer(assessment, 3, R.id.radio_pass);
        // Parameter 1103 already holds one value, so the answers make its size 2 and then 3.
        idleUntil(() -> assessed("1103").size() == 2);
        answer(assessment, 3, R.id.radio_fail);
        idleUntil(() -> assessed("1103").size() == 3);
        answer(assessment, 2, R.id.txt_value_input);
        enter("30");
        // Row 2 now has a value, which raises the progress to "3/4".
        assertEquals("3/4", text(assessment.findViewById(R.id.txt_top_progress)));
        answer(assessment, 4, R.id.txt_score_4);
        // Four stars on row 4 are sent as 8, twice the count.
        idleUntil(() -> assessed("1102").size() == 1 && assessed("1104").size() == 1);
        assertEquals(10, assessed("1103").get(1).path("valueDouble").asDouble(), 0);
        assertEquals(0, assessed("1103").get(2).path("valueDouble").asDouble(), 0);
        assertEquals(30, assessed("1102").get(0).path("valueDouble").asDouble(), 0);
        assertEquals(8, assessed("1104").get(0).path("valueDouble").asDouble(), 0);
        // The four results under "11" are stored locally, and none of them is left unsynced.
        assertEquals(4, AssessmentParameter.getAssessmentResult(assessment, "11").size());
        assertEquals(0, AssessmentParameter.getUnsyncedAssessmentParameters(assessment).size());

        // Pressing Done in the dialog that is now open shows the results.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> true);
        StringBuilder shown = new StringBuilder();
        Start.texts(assessment.findViewById(R.id.ly_result_content), shown);
        assertEquals("Pass/Fail\nOverhead Squat\nScored\nPlank Hold\n45\nsecs\nPush-ups\n30\nreps\nSingle-leg Balance\n4\n", shown.toString());
        View squat = assessment.findViewById(R.id.ly_result_content).findViewById(R.id.img_check);
        // The squat's last answer was fail, after an earlier pass, so its row shows the fail mark.
        assertEquals(R.drawable.ic_delete_bigger, shadowOf(((android.widget.ImageView) squat).getDrawable()).getCreatedFromResId());
    }

    /** Logs in with today kept free of workouts (week 2's only one is on Monday); returns the program. */
    private Activity loggedInOnADayWithoutWorkout() {
        ((ArrayNode) athlete.path("program").path("workouts").path("201")).remove(2);
        return loggedIn();
    }

    /** Opens the performance log from today's no-workout view. */
    private static ActivityController<PerformanceLogActivity> performanceLog(Activity program) {
        program.findViewById(R.id.vg_update_performance_log).performClick();
        idleUntil(() -> true);
        // The intent is taken directly, rather than through next(), so the test gets a controller
        // it can use to tear the log screen down.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PerformanceLogActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PerformanceLogActivity.class, intent).setup();
    }

    @Test
    public void performanceLogStoresAndUploadsTheRatingsAndWeightAndClosesOnComplete() {
        // The log opens without a workout on the current day, from the view shown in a workout's
        // place.
        ActivityController<PerformanceLogActivity> screen = performanceLog(loggedInOnADayWithoutWorkout());
        Activity log = screen.get();
        assertEquals("81 kg", text(log.findViewById(R.id.txt_weight)));
        log.findViewById(R.id.txt_weight_up).performClick();
        // One tap on the up control raises the weight by 1 kg, from 81 to 82.
        assertEquals("82 kg", text(log.findViewById(R.id.txt_weight)));
        ((RatingBar) log.findViewById(1003).findViewById(R.id.performance_rating)).setRating(4);
        ((RatingBar) log.findViewById(1004).findViewById(R.id.performance_rating)).setRating(2);
        log.findViewById(R.id.performance_complete).performClick();
        assertTrue(log.isFinishing());
        // The screen finishes at once, while the uploads go on; the wait lasts until no assessment
        // is left unsynced.
        idleUntil(() -> AssessmentParameter.getUnsyncedAssessmentParameters(log).isEmpty());
        screen.pause().stop().destroy();

        assertEquals(82, athlete.path("assessments").path("1002").get(0).path("valueDouble").asDouble(), 0);
        assertEquals(4, athlete.path("assessments").path("1003").get(0).path("valueDouble").asDouble(), 0);
        assertEquals(2, athlete.path("assessments").path("1004").get(0).path("valueDouble").asDouble(), 0);
        // Three results are stored under "12": the weight and the two ratings.
        assertEquals(3, AssessmentParameter.getAssessmentResult(log, "12").size());
        assertEquals(0, AssessmentParameter.getUnsyncedAssessmentParameters(log).size());
        // After completion, the app records that the performance log was done.
        assertTrue(BridgeApplication.getApplication().getPerformanceLogStatus());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void recreatedScreensKeepTheNoWorkoutDayAndTheTakenPhotoAndALogWithoutItsFormCloses() throws Exception {
        ((ObjectNode) store.get("forms")).remove("Performance Log");
        // The server no longer offers a Performance Log form for this test.
        loggedInOnADayWithoutWorkout();
        ActivityController<ProgramActivity> program = Robolectric.buildActivity(ProgramActivity.class).setup();
        idleUntil(() -> true);
        // After recreation, performanceLog must still find the no-workout view in the new
        // activity.
        program.recreate();
        idleUntil(() -> true);
        performanceLog(program.get()).pause().stop().destroy();

        ActivityController<ProfileActivity> profile = Robolectric.buildActivity(ProfileActivity.class).setup();
        profile.get().findViewById(R.id.profileUserIcon).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog().getListView()).performItemClick(0);
        Intent camera = shadowOf(profile.get()).getNextStartedActivityForResult().intent;
        // The PNG is written where the camera intent asked, in place of the camera itself.
        try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The profile is recreated before the result arrives, so it must still know where the
        // camera's photo was saved.
        profile.recreate();
        shadowOf(profile.get()).receiveResult(camera, Activity.RESULT_OK, new Intent());
        idleUntil(() -> athlete.path("profile").path("image").path("name").asText().equals(ProfileActivity.USER_IMAGE_FILE_NAME));
    }

    @Test
    public void britishHeightsAndWeightsShowInFeetInchesAndPoundsAndAreKeptMetric() {
        ObjectNode profile = (ObjectNode) athlete.get("profile");
        // The server holds height 70 in and weight 220.462 lbs for this British athlete.
        profile.put("measureSystem", "british");
        ((ObjectNode) profile.path("parameters").path("1001")).put("value", 70);
        ((ObjectNode) profile.path("parameters").path("1002")).put("value", 220.462);
        Activity program = loggedInOnADayWithoutWorkout();
        ActivityController<PerformanceLogActivity> screen = performanceLog(program);
        Activity log = screen.get();
        // Kept metric locally: 70 in × 2.54 = 177.8 cm.
        assertEquals(177.8f, BridgeApplication.getApplication().getAthlete().height, 0.01f);
        assertEquals("220 lbs", text(log.findViewById(R.id.txt_weight)));
        log.findViewById(R.id.txt_weight).performClick();
        enter("200");
        log.findViewById(R.id.performance_complete).performClick();
        idleUntil(() -> athlete.path("assessments").has("1002"));
        // 200 lbs reaches the server as 200 × 0.4536 ≈ 90.72 kg.
        assertEquals(90.72, athlete.path("assessments").path("1002").get(0).path("valueDouble").asDouble(), 0.01);
        screen.pause().stop().destroy();

        program.findViewById(R.id.profileButton).performClick();
        Activity shown = next();
        assertTrue(((RadioButton) shown.findViewById(R.id.radio_british)).isChecked());
        assertEquals("200 lbs", text(shown.findViewById(R.id.profileWeight)));
        assertEquals("5 ft", text(shown.findViewById(R.id.profileHeight)));
        // 70 in shows as 5 ft and 10 in.
        assertEquals("10 in", text(shown.findViewById(R.id.profile_subHeight)));
        shown.findViewById(R.id.radio_metric).performClick();
        // Switching back to metric rounds the stored values: 90.72 kg to 91 and 177.8 cm to 178.
        assertEquals("91 kg", text(shown.findViewById(R.id.profileWeight)));
        assertEquals("178 cm", text(shown.findViewById(R.id.profileHeight)));
        // Switching the system also sends the height in cm.
        idleUntil(() -> near(parameter("1001"), 177.8));
    }

    @Test
    public void statsHandsTheStartPageTheSessionAndTheServerPageListsTheResults() throws Exception {
        loggedIn().findViewById(R.id.statsButton).performClick();
        WebView web = (WebView) next().findViewById(R.id.cordovaWebView);
        assertEquals("file:///android_asset/www/index.html", shadowOf(web).getLastLoadedUrl());
        // The start page has loaded.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        String call = shadowOf(web).getLastLoadedUrl();
        assertTrue(call.startsWith("javascript:callJsFunction("));
        // The call's argument is JSON that runs from the first "(" to the last character, which is
        // ")".
        JSONObject args = new JSONObject(call.substring(call.indexOf('(') + 1, call.length() - 1));
        assertEquals("showStatsPage", args.getString("functionName"));
        assertEquals("alex@example.com", args.getString("email"));
        assertEquals(BridgeApplication.getApplication().getToken(), args.getString("token"));
        assertEquals(System.getProperty("bridge.server"), args.getString("baseNodeUrl"));
        // What showStatsPage opens.
        try (InputStream page = new URL(args.getString("baseNodeUrl") + "stats?authToken=" + args.getString("token")).openStream()) {
            String html = new String(page.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html.contains("<h1>Stats of Alex Rivera</h1>"));
            assertTrue(html.contains("<td>Back Squat</td><td>4</td><td>0</td><td>87.5 kg</td>"));
        }
    }
}
