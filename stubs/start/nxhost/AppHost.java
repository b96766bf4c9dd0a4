package nxhost;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the device that hosts the app: Robolectric starts the app's activities from its
 * manifest, runs the main looper and the clock while the app's own threads (AsyncTask, OkHttp,
 * Glide) work, and draws the screen. Used by the start command (StartApp) and the tests.
 */
public final class AppHost {
    private AppHost() {
    }

    /** The versionName the manifest gives, for the stand-in server's own version setting. */
    public static String manifestVersionName() throws IOException {
        String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), "UTF-8");
        Matcher m = Pattern.compile("android:versionName=\"([^\"]+)\"").matcher(manifest);
        return m.find() ? m.group(1) : null;
    }

    /** Starts the launcher activity, as a tap on the app's icon does. */
    public static Activity launch() {
        Context context = RuntimeEnvironment.getApplication();
        return start(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()));
    }

    /** Creates, starts and resumes the activity the intent names. */
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the app for up to {@code millis} of its clock, in steps, giving its background threads
     * real time between steps; returns early once {@code done} holds.
     */
    public static boolean settle(long millis, BooleanSupplier done) {
        long end = SystemClock.uptimeMillis() + millis;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            if (SystemClock.uptimeMillis() >= end) {
                return false;
            }
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /** Runs the app for {@code millis} of its clock. */
    public static void settle(long millis) {
        settle(millis, () -> false);
    }

    /**
     * Runs the app until {@code from} starts another activity (up to {@code millis}), then starts that
     * one; returns it, or null when none was started in time.
     */
    public static Activity next(Activity from, long millis) {
        settle(millis, () -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
        // On a device, startActivity launches the new activity itself. Under Robolectric the
        // intent is only recorded on the shadow, so nothing runs until next() takes the intent and
        // builds the activity here.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Draws the activity's window into a PNG file. */
    public static void screenshot(Activity activity, File png) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
