package ms.innova.prendilapatente;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.concurrent.TimeUnit;

import ms.innova.prendilapatente.activities.SlashscreenActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a run: media info for the raw sounds, and each started activity launched in
 * turn as Android would.
 */
public class Host {

    /** An hour-long source: ShadowMediaPlayer posts a looping track's end twice, so a short one floods the looper. */
    public static void media() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
    }

    /** Launches the splash and follows it to the screen it opens (the game-type screen). */
    public static Activity start() {
        media();
        Activity splash = Robolectric.buildActivity(SlashscreenActivity.class).setup().get();
        return next(splash);
    }

    /** Waits (main looper and background tasks) until the activity starts another, then launches it. */
    public static <T extends Activity> T next(Activity from) {
        return launch(started(from));
    }

    public static Intent started(Activity from) {
        long end = System.currentTimeMillis() + 20000;
        Intent intent;
        while ((intent = shadowOf(from).getNextStartedActivity()) == null) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
            }
            shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        return intent;
    }

    public static <T extends Activity> T launch(Intent intent) {
        return Host.<T>controller(intent).get();
    }

    /** Launches the activity the intent names and returns its controller. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> controller(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Taps the view with that id and launches the screen it starts. */
    public static <T extends Activity> T open(Activity from, int id) {
        from.findViewById(id).performClick();
        return next(from);
    }

    /** Pauses the screen as Android does when another one comes in front of it. */
    public static void pause(Activity activity) {
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
    }
}
