/*
 * Runs the app's start against a StatusServer. With the right password Splash fills Splash.flist
 * from the server's posts, opens Home after 2500 ms, and the list reached through Home's start
 * button shows both templates. With a wrong password the load ends in state 2, flist stays empty
 * and VideoList shows an error toast with the list and its progress bar hidden. With the
 * permission denied Splash finishes at once.
 */
package telmenix.music.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import telmenix.music.videostatus.util.Constant;
import telmenix.music.videostatus.util.Folder;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import videostatus.server.StatusServer;

/**
 * The start loads the template list from the server and Home's start shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * The permission test starts no server, so this stays null there; hence the check in
     * stopServer.
     */
    StatusServer server;

    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void startLoadsTemplatesOpensHomeAndListShowsThem() throws Exception {
        server = AppRun.startServer(Constant.pass);
        Splash splash = AppRun.launch(true);
        AppRun.until(() -> Constant.load != 0);
        // 1 marks a good load; the wrong-password test below gets 2.
        assertEquals(1, Constant.load);
        // The sample server folder is expected to list two previews.
        assertEquals(2, Splash.flist.size());
        Folder f = Splash.flist.get(0);
        // The preview is the URL as listed; the template adds /template/ before the name and the
        // thumb sits in /thumbs/ as .png, e.g. bars.mp4 gives template/bars.mp4 and
        // thumbs/bars.png.
        String base = Constant.server + Constant.id;
        assertEquals(base + "/bars.mp4", f.getPreview());
        assertEquals(base + "/template/bars.mp4", f.getTemplate());
        assertEquals(base + "/thumbs/bars.png", f.getThumb());

        // Splash starts Home after a 2500 ms delay on the main looper; idleFor moves the looper's
        // clock forward so that start fires without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Home.class.getName(), next.getComponent().getClassName());
        Home home = Robolectric.buildActivity(Home.class, next).setup().get();

        home.findViewById(R.id.ivstart).performClick();
        next = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoList.class.getName(), next.getComponent().getClassName());
        VideoList list = Robolectric.buildActivity(VideoList.class, next).setup().get();
        RecyclerView rcv = list.findViewById(R.id.rcvlist);
        // The list turns visible only once its data has arrived, so it is polled.
        AppRun.until(() -> rcv.getVisibility() == View.VISIBLE);
        assertEquals(2, rcv.getAdapter().getItemCount());
    }

    @Test
    public void wrongPasswordFailsTheLoadAndListShowsError() throws Exception {
        // The server's password differs from the app's, so it answers 403 and the load fails.
        server = AppRun.startServer("not the password");
        AppRun.launch(true);
        AppRun.until(() -> Constant.load != 0);
        assertEquals(2, Constant.load);
        assertEquals(0, Splash.flist.size());

        VideoList list = Robolectric.buildActivity(VideoList.class).setup().get();
        // VideoList reads the failed load state and shows this toast.
        AppRun.until(() -> "Error, Please try again".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, list.findViewById(R.id.rcvlist).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.pbar).getVisibility());
    }

    @Test
    public void deniedPermissionClosesSplash() {
        // Launching with the permission refused must finish Splash without opening anything.
        Splash splash = AppRun.launch(false);
        assertTrue(splash.isFinishing());
    }
}
