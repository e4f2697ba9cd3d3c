package telmenix.music.videostatus;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import telmenix.music.videostatus.util.Constant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import videostatus.server.StatusServer;

/**
 * The app's start on its host here: mvn -q test -Dtest=StartApp. It starts the server stand-in,
 * launches Splash with its permissions granted, lets the main looper run past Splash's 2500 ms,
 * and prints the screen reached and the templates listed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        StatusServer server = AppRun.startServer(Constant.pass);
        System.out.println("Server stand-in at " + Constant.server);
        Splash splash = AppRun.launch(true);
        AppRun.until(() -> Constant.load != 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();
        System.out.println("Reached " + home.getClass().getSimpleName() + "; Constant.load = " + Constant.load
                + "; " + Splash.flist.size() + " templates:");
        for (int i = 0; i < Splash.flist.size(); i++) {
            System.out.println("  template " + Splash.flist.get(i).getTemplate() + ", thumb " + Splash.flist.get(i).getThumb());
        }
        server.stop();
    }
}
