/*
 * Robolectric tests that run the app against the server the base class provides: they log in,
 * recover, register, resume and sync through the screens or BridgeApiService, then check both the
 * app's stored state and the athlete JSON on the server. Local work is stored through the model
 * classes first, then a sync button or a service call pushes it, and each test waits with
 * idleUntil on a condition such as an empty unsynced queue or a toast instead of a fixed time.
 * Some tests break the server's data, or stop or restart the server, to drive the failure paths.
 */
package com.telvirix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bridgeathletic.R;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telvirix.android.activities.ProgramActivity;
import com.telvirix.android.activities.RegisterActivity;
import com.telvirix.android.api.AthleteImageRequest;
import com.telvirix.android.model.AssessmentParameter;
import com.telvirix.android.model.BodyWeight;
import com.telvirix.android.model.Comment;
import com.telvirix.android.model.ExerciseSet;
import com.telvirix.android.model.ExerciseSetResult;
import com.telvirix.android.model.Workout;
import com.telvirix.android.services.BridgeApiCallback;
import com.telvirix.android.services.BridgeApiService;
import com.telvirix.android.start.Start;

import intercom.intercomsdk.credentialstore.ICMCredentialStore;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The jobs that talk to the server: login, recovery, register, resume, sync and re-login. */
public class ServerJobsTest extends Jobs {

    @Test
    public void loginStoresTheAthleteFormsAndConfigAndOpensTheProgram() {
        Activity program = loggedIn();
        assertEquals(ProgramActivity.class, program.getClass());
        assertEquals("Preseason Strength", ((TextView) program.findViewById(R.id.programName)).getText().toString());
        BridgeApplication app = BridgeApplication.getApplication();
        assertEquals("Alex Rivera", app.getAthlete().fullName);
        assertEquals(80.5f, app.getAthlete().weight, 0.01f);
        assertEquals("7", app.getOrganizationConfigResponse().config.organizationId);
        assertEquals("Performance Log", app.getPerformanceLogFormResponse().Data.forms.get(0).name);
        // After login the application holds the parsed athlete, organization config and forms, and
        // the local database holds two assessment results of form 11.
        assertEquals(2, AssessmentParameter.getAssessmentResult(program, "11").size());
    }

    @Test
    public void aPasswordWithAPlusOrAnAmpersandLogsIn() {
        // The server's password now holds + and &; in a form-encoded body a raw + reads as a space
        // and & starts a new field, so login passes only if the value is encoded.
        athlete.put("password", "p&ss+word");
        login("alex@example.com", "p&ss+word");
        assertEquals(ProgramActivity.class, next().getClass());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        login("alex@example.com", "wrong");
        // The message comes from the server's reply, so the toast appears only once the request
        // has returned.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Invalid login or password", ShadowToast.getTextOfLatestToast());
        assertTrue(!BridgeApplication.getApplication().isLoggedIn());
    }

    /**
     * Opens the recovery dialog from the login screen, types email and confirms; the request runs
     * in the background, so callers wait for its outcome.
     */
    private void recover(Activity login, String email) {
        login.findViewById(R.id.forgotPasswordButton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edt_email)).setText(email);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void passwordRecoveryIsSilentForAKnownEmailAndTellsAnUnknownOne() throws Exception {
        // With a sport stored, the launch opens the login screen instead of the sport list of a
        // first start.
        BridgeApplication.getApplication().storeLastSelectedSport("Ice Hockey");
        Activity login = Start.launch();
        recover(login, "alex@example.com");
        // A known email must give no toast at all, so there is nothing to wait for: the sleep
        // gives the request time to return before the looper runs its reply and the toasts are
        // counted.
        Thread.sleep(1500);
        idleUntil(() -> true);
        assertEquals(0, ShadowToast.shownToastCount());
        recover(login, "nobody@example.com");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("No athlete is registered with nobody@example.com", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void registerOpensTheSportsRegistrationPage() throws Exception {
        // The stored sport decides both that the login screen opens and which registration page is
        // loaded.
        BridgeApplication.getApplication().storeLastSelectedSport("Ice Hockey");
        Start.launch().findViewById(R.id.registerButton).performClick();
        Activity register = next();
        assertEquals(RegisterActivity.class, register.getClass());
        String url = shadowOf((WebView) register.findViewById(R.id.aboutWebView)).getLastLoadedUrl();
        // The URL is the server base from the bridge.server system property plus the sport as a
        // slug, Ice Hockey giving ice-hockey.
        assertEquals(System.getProperty("bridge.server") + "ice-hockey", url);
        // The page is fetched directly to check that the server answers this URL with the sport's
        // registration page; try-with-resources closes the stream.
        try (InputStream page = new URL(url).openStream()) {
            assertTrue(new String(page.readAllBytes(), StandardCharsets.UTF_8).contains("Register for Ice Hockey"));
        }
    }

    @Test
    public void startingWhileLoggedInGoesStraightToTheProgram() {
        // The program screen is closed while the login stays stored, so the next launch starts
        // logged in.
        loggedIn().finish();
        // The launcher goes on to the program once the organization config has arrived.
        Activity resumed = Start.launch();
        while (!(resumed instanceof ProgramActivity)) {
            resumed = next();
        }
        assertEquals(ProgramActivity.class, resumed.getClass());
        assertEquals("Preseason Strength", ((TextView) resumed.findViewById(R.id.programName)).getText().toString());
    }

    /** Stores an unsynced comment on the second Back Squat set of the given day. */
    private static void comment(Activity program, String phaseWorkoutDayId, String text) {
        Comment comment = new Comment();
        comment.exerciseSetId = 703;
        comment.phaseWorkoutDayId = phaseWorkoutDayId;
        // A fixed timestamp keeps the stored comment independent of the clock.
        comment.date = "2025-01-13 10:00:00";
        comment.text = text;
        // insert stores the comment in the local database, where it stays unsynced until a sync
        // sends it.
        comment.insert(program);
    }

    @Test
    public void syncUploadsPendingWorkThenReloadsTheProgram() {
        Activity program = loggedIn();
        // One of each kind a sync uploads: a result of 6 reps at 95 kg, a comment with characters
        // that need encoding, a body weight of 81 and an assessment value of form 11.
        ExerciseSet.fetchExerciseSet(703, program).storeResult(program, "4003", "6", "0", "95", "kg", 1);
        comment(program, "4003", "Back Squat: Set 2 of 3: felt strong & 5+ reps {easy}");
        BodyWeight weight = new BodyWeight();
        weight.weight = 81f;
        weight.insert(program);
        AssessmentParameter value = new AssessmentParameter();
        value.parameterId = 1102;
        value.valueDouble = "25.0";
        value.formId = "11";
        value.date = "2025-01-13 10:05:00";
        value.insert(program);

        program.findViewById(R.id.syncWorkoutsButton).performClick();
        // One completed set of day 4003 shows only after both the upload and the program reload
        // that follows have run.
        idleUntil(() -> completedSets(program, "4003") == 1);
        // The server keeps the weight as a float string, 95 becoming 95.0.
        assertEquals("95.0", athlete.path("results").path("4003").path("2").path("703").path("weight").asText());
        // The text arrives unchanged, so &, + and the braces survived the request encoding.
        assertEquals("Back Squat: Set 2 of 3: felt strong & 5+ reps {easy}", athlete.path("comments").path(0).path("comment").asText());
        // The server files the comment under day 9, not under the local id 4003 the comment was
        // given.
        assertEquals("9", athlete.path("comments").path(0).path("day").asText());
        assertEquals("81.0", athlete.path("weights").path(0).path("weight").asText());
        assertEquals(25.0, athlete.path("assessments").path("1102").path(0).path("valueDouble").asDouble(), 0);
        // Both queues are empty afterwards, as every uploaded row is marked synced.
        assertEquals(0, ExerciseSetResult.getUnsyncedExerciseSetResults(program).size());
        assertEquals(0, Comment.getUnsyncedComments(program).size());
    }

    @Test
    public void aResultTheServerRefusesFailsTheSyncAndStaysUnsynced() {
        Activity program = loggedIn();
        ExerciseSet.fetchExerciseSet(709, program).storeResult(program, "4004", "3", "0", "100", "kg", 1);
        ((ArrayNode) athlete.path("program").path("blockExerciseSet").path("4")).removeAll();
        program.findViewById(R.id.syncWorkoutsButton).performClick();
        idleUntil(() -> "There was a problem syncing workouts.".equals(ShadowToast.getTextOfLatestToast()));
        // The refused result stays queued as unsynced.
        assertEquals(1, ExerciseSetResult.getUnsyncedExerciseSetResults(program).size());
    }

    @Test
    public void aWrongTokenLogsInAgainAndReplaysTheSync() throws Exception {
        Activity program = loggedIn();
        String oldToken = BridgeApplication.getApplication().getToken();
        // restartServer starts the server afresh; by the test's name the old token is then
        // refused, so the sync has to log in again and replay its upload.
        restartServer();
        ExerciseSet.fetchExerciseSet(709, program).storeResult(program, "4004", "3", "0", "100", "kg", 1);
        program.findViewById(R.id.syncWorkoutsButton).performClick();
        idleUntil(() -> completedSets(program, "4004") == 1);
        JsonNode result = athlete.path("results").path("4004").path("4").path("709");
        assertEquals("3", result.path("reps").asText());
        // A new token shows that a fresh login happened during the sync.
        assertNotEquals(oldToken, BridgeApplication.getApplication().getToken());
    }

    @Test
    public void pushSyncAndReloadAnswerTheirCallerWhenNothingIsPendingACommentIsBrokenOrTheProgramIsBroken() throws Exception {
        Activity program = loggedIn();
        BridgeApiService service = BridgeApplication.getApplication().getApiService();
        // A one-element array lets the anonymous callback record its outcome, since captured
        // locals must be effectively final.
        String[] outcome = new String[1];
        BridgeApiCallback callback = new BridgeApiCallback() {
            public void onSuccess() { outcome[0] = "success"; }
            public void onFailure() { outcome[0] = "failure"; }
            public void onProgress(float percent) { }
        };
        // Nothing is stored locally, so the push has nothing to send and still answers success.
        service.pushProgress(callback);
        idleUntil(() -> outcome[0] != null);
        assertEquals("success", outcome[0]);

        // A comment on day 9999, a day the program does not hold, must not keep the sync from
        // answering success.
        comment(program, "9999", "for a day that is gone");
        // outcome is cleared before each call, so the wait sees this call's answer and not the
        // last one.
        outcome[0] = null;
        service.sync(callback);
        idleUntil(() -> outcome[0] != null);
        assertEquals("success", outcome[0]);

        ((ObjectNode) athlete.path("program").path("blockExerciseSet").path("1").get(0)).put("blockExerciseId", "999");
        outcome[0] = null;
        service.reloadExerciseProgram(callback);
        idleUntil(() -> outcome[0] != null);
        assertEquals("failure", outcome[0]);
    }

    @Test
    public void aFailedPhotoUploadFailsAndLogOutEndsTheMessagingSecureMode() throws Exception {
        loggedIn();
        // Secure mode is switched on directly, so the test can see log out switch it off.
        ICMCredentialStore.enableSecureMode("data", "hmac");
        // With the server stopped the upload cannot connect, so loadDataFromNetwork throws
        // IOException.
        server.stop();
        // An empty temp file is enough as the photo, since the request never gets an answer.
        File photo = File.createTempFile("photo", ".jpg");
        assertThrows(IOException.class, () -> new AthleteImageRequest(photo).loadDataFromNetwork());
        BridgeApplication.getApplication().loggedOut();
        assertFalse(ICMCredentialStore.isSecureMode());
    }
}
