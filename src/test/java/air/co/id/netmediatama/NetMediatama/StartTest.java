/*
 * Launches the app's launcher activity under Robolectric and checks what a first and a later start
 * lead to. The launcher class is read from the package manager's launch intent rather than named
 * in the code. The first test checks that the walkthrough shows "Get Started" and "Skip" and saves
 * a PNG of its screen, then taps skip. The second test uses the finish button instead. In both
 * tests, a second launch in the same test must go straight to HomeActivity, so it depends on what
 * the first launch left behind.
 */
package air.co.id.netmediatama.NetMediatama;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import air.co.id.netmediatama.NetMediatama.view.activity.main.HomeActivity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the manifest's launcher as a phone opens it. Also the README's start command, which prints the texts
 * of the first screen and writes its screenshot to target/start.png.
 */
public class StartTest extends AppTest {

    /**
     * The cast from Class<?> is unchecked, hence the suppression; Class.forName throws
     * ClassNotFoundException if the launch component's class cannot be loaded.
     */
    @SuppressWarnings("unchecked")
    private static Activity startLauncher() throws Exception {
        final Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        final Class<? extends Activity> launcher =
                (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        // setup() runs create, start and resume and makes the activity visible, so the decor view
        // has a laid-out size for the screenshot.
        return Robolectric.buildActivity(launcher, launch).setup().get();
    }

    @Test
    public void firstStartShowsTheWalkthroughAndSkipLeadsLaterStartsHome() throws Exception {
        final Activity walkthrough = startLauncher();
        final View screen = walkthrough.getWindow().getDecorView();
        final List<String> texts = visibleTexts(screen);
        System.out.println("The first screen shows: " + texts);
        // A decor view of zero width or height would make createBitmap throw
        // IllegalArgumentException.
        final Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream(new File("target/start.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + new File("target/start.png").getAbsolutePath());
        assertTrue(texts.contains("Get Started"));
        assertTrue(texts.contains("Skip"));

        walkthrough.findViewById(R.id.button_skip).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(walkthrough).getComponent().getClassName());
        assertTrue(walkthrough.isFinishing());

        // After skip, a fresh launch must hand over to HomeActivity at once and finish itself.
        final Activity later = startLauncher();
        assertEquals(HomeActivity.class.getName(), nextStarted(later).getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void finishOnTheLastPageAlsoLeadsLaterStartsHome() throws Exception {
        final Activity walkthrough = startLauncher();
        ((ViewPager) walkthrough.findViewById(R.id.pager_walkthrough)).setCurrentItem(2);
        // The pager was set to index 2, the third page, just before this click.
        walkthrough.findViewById(R.id.button_finish).performClick();
        assertEquals(HomeActivity.class.getName(), nextStarted(walkthrough).getComponent().getClassName());

        final Activity later = startLauncher();
        assertEquals(HomeActivity.class.getName(), nextStarted(later).getComponent().getClassName());
    }
}
