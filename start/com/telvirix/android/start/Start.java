package com.telvirix.android.start;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (README): starts the backend stand-in with its data file (Backend), then boots the
 * real BridgeApplication and the launcher activity under Robolectric, the app's host here,
 * pointed at it, follows the activities it starts the way Android would,
 * then writes a screenshot of the screen it ends on to target/start.png and prints its texts.
 */
public class Start {

    public static void main(String[] args) {
        // The run goes through JUnit so that RobolectricTestRunner provides the Android
        // environment. A plain main would have none.
        Result result = JUnitCore.runClasses(Boot.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        // Exits with 0 only when every test passed. System.exit ends the JVM even while the
        // backend's server threads are still running.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Starts the launcher activity and follows the activities started from it; returns the last. */
    public static Activity launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // This is null when the package has no launcher activity, and the next line then throws.
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        intent.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Activity activity = null;
        // getNextStartedActivity takes each started intent off the queue. The loop follows a chain
        // of forwarding activities and stops when none was started.
        while (intent != null) {
            activity = start(intent);
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return activity;
    }

    /** Starts the activity that the intent names and gives its window focus, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            // An intent without a component fails here, so every followed intent must name its
            // class.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true).get();
            // Runs the work that startup posted to the main looper before the activity is
            // returned.
            ShadowLooper.idleMainLooper();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Appends the texts of the visible text views under view, one per line. */
    public static void texts(View view, StringBuilder out) {
        // An INVISIBLE or GONE view hides its whole subtree, even children marked VISIBLE.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Boot {
        @Test
        public void boot() throws Exception {
            Backend.start();
            Activity activity = launch();
            View root = activity.getWindow().getDecorView();
            // Throws if the decor view has zero width or height, which happens when it was never
            // laid out.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // The path is relative to the working directory, and writing fails if target/ does not
            // exist.
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                // The quality of 100 is ignored for PNG, which is lossless.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            StringBuilder shown = new StringBuilder();
            texts(root, shown);
            System.out.println("Screen: " + activity.getClass().getSimpleName() + " (screenshot: " + png.getAbsolutePath() + ")");
            System.out.print(shown);
        }
    }
}
