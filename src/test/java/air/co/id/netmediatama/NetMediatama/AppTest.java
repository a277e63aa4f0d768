package air.co.id.netmediatama.NetMediatama;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistub.ApiServer;

/**
 * Base of the app's tests: the web API's stand-in runs in this JVM, and the helpers wait for loaders and tasks the
 * way a user waits for the screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static {
        ApiServer.start();
    }

    /** Runs the main looper until the condition holds, failing after ten seconds. */
    protected static void waitFor(final BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (final InterruptedException e) {
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Starts an activity as the system would and waits for it to be resumed. */
    protected static <T extends Activity> T launch(final Class<T> activity, final Intent intent) {
        return Robolectric.buildActivity(activity, intent.setClass(RuntimeEnvironment.getApplication(), activity))
                .setup().get();
    }

    /** The activity that the given one asked the system to start. */
    protected static Intent nextStarted(final Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The texts a user sees on the screen, in order. */
    protected static List<String> visibleTexts(final View view) {
        final List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return texts;
    }

    private static void collect(final View view, final List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
