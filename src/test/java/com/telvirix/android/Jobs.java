package com.telvirix.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.bridgeathletic.R;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.telvirix.android.model.Workout;
import com.telvirix.android.start.Backend;
import com.telvirix.android.start.Start;
import com.telvirix.server.BridgeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the job tests: the backend of Backend runs for each test (its store is kept in
 * {@link #athlete} and {@link #store} to look into), and the steps of the jobs are done the way
 * the athlete does them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Jobs {
    /**
     * The backend's live data. Tests change it before login and read it afterwards to see what the
     * app sent.
     */
    protected ObjectNode store;
    protected ObjectNode athlete;
    protected BridgeServer server;

    @Before
    public void startServer() throws Exception {
        store = BridgeServer.load(Backend.DATA);
        athlete = (ObjectNode) store.path("athletes").get(0);
        server = Backend.start(store);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Restarts the server on its port with the same store; it then knows no token. */
    protected void restartServer() throws Exception {
        server.stop();
        server = new BridgeServer(store);
        // The same port as the bridge.server property the app is pointed at, so the app keeps
        // reaching the new server.
        server.start(URI.create(System.getProperty("bridge.server")).getPort());
    }

    /** Runs the main looper until done holds; the app's requests answer on other threads. */
    public static void idleUntil(BooleanSupplier done) {
        // A 30 second limit. A step that never completes fails with the last toast, which may
        // carry the app's error message.
        long end = System.nanoTime() + 30_000_000_000L;
        while (!done.getAsBoolean()) {
            ShadowLooper.idleMainLooper();
            if (System.nanoTime() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                // A short sleep lets the request threads answer instead of spinning.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        // One more pass runs what the final answer queued, before the caller checks anything.
        ShadowLooper.idleMainLooper();
    }

    /** Waits for the next activity the app starts and starts it. */
    public static Activity next() {
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the intent that ended the wait.
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return Start.start(started[0]);
    }

    /** From the app's start with a sport picked, types the credentials on the login screen and logs in. */
    public static Activity login(String email, String password) {
        BridgeApplication.getApplication().storeLastSelectedSport("Ice Hockey");
        Activity login = Start.launch();
        ((EditText) login.findViewById(R.id.emailTextBox)).setText(email);
        ((EditText) login.findViewById(R.id.passwordTextBox)).setText(password);
        login.findViewById(R.id.logInButton).performClick();
        return login;
    }

    /** The stored count of completed sets of a day; -1 while a reload has the day removed. */
    public static int completedSets(Context context, String phaseWorkoutDayId) {
        Workout workout = Workout.fetchWorkoutByPhaseWorkoutDayId(phaseWorkoutDayId, context);
        return workout == null ? -1 : workout.countOfCompletedSets;
    }

    /** Logs in as the data's athlete and returns the program screen that opens. */
    public static Activity loggedIn() {
        login("alex@example.com", "secret");
        return next();
    }
}
