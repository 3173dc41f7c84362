package ch.zalridex.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import ch.zalridex.android.activity.Zalridex;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.time.Duration;

/**
 * The start example (README): does the host's part and no more. Robolectric creates the application
 * from the manifest and launches the launcher activity; the example follows the screen that it opens
 * and prints what that screen shows. The backend stand-in runs on its own (build/start.sh).
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Activity launcher = Robolectric.buildActivity(Zalridex.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Activity screen = launcher;
        if (next != null) {
            screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        }
        System.out.println("activity: " + screen.getClass().getName());
        System.out.println("title:    " + screen.getTitle());
        for (String text : AppTest.visibleTexts(screen.getWindow().getDecorView())) {
            System.out.println("text:     " + text);
        }
    }
}
