/*
 * Robolectric tests of the creations list and the Play screen. creations makes empty output files
 * named as the renderer names them, so MyCreation lists them without any rendering. The first test
 * checks that the list is sorted newest first and that a tap opens Play with that file. The second
 * drives Play's share and delete buttons, then checks that the list reloads and that deleting a
 * missing file gives a different message.
 */
package telmenix.music.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import telmenix.music.videostatus.util.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

/**
 * My creations lists the rendered videos; Play plays, shares and deletes one.
 */
@RunWith(RobolectricTestRunner.class)
public class CreationTest {
    /**
     * The application context, so the output folder is the one the activities use.
     */
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Output files named as OffScreen names them, with the given millisecond stamps.
     */
    String[] creations(long... stamps) throws Exception {
        String[] paths = new String[stamps.length];
        for (int i = 0; i < stamps.length; i++) {
            File f = new File(Helper.getOutputPath(context), "MusicVideoMaster - " + stamps[i] + ".mp4");
            // Empty files are enough, since the screens only list, play and delete them by path.
            f.createNewFile();
            paths[i] = f.getAbsolutePath();
        }
        return paths;
    }

    @Test
    public void creationsShowNewestFirstAndTapOpensPlay() throws Exception {
        // The stamps are deliberately out of order, so the expected order 3000, 2000, 1000 proves
        // the list is sorted and not just in creation order.
        String[] paths = creations(1700000001000L, 1700000003000L, 1700000002000L);
        // Home asks for permissions as it starts; granting them lets it run normally.
        Home home = AppRun.answerPermissions(Robolectric.buildActivity(Home.class).setup().get(), true);
        home.findViewById(R.id.ivcreation).performClick();
        // MyCreation is built from the very intent Home started, so the test also checks Home's
        // navigation.
        MyCreation mine = Robolectric.buildActivity(MyCreation.class, AppRun.next(home, MyCreation.class)).setup().get();
        RecyclerView rcv = mine.findViewById(R.id.rcvmy);
        // The list is filled in the background and made visible once loaded.
        AppRun.until(() -> rcv.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList(paths[1], paths[2], paths[0]), mine.alvideo);

        // Row 0 is the newest file, paths[1].
        AppRun.tap(rcv, 0);
        assertEquals(paths[1], AppRun.next(mine, Play.class).getStringExtra("video"));
    }

    @Test
    public void playSharesAndDeletesTheVideo() throws Exception {
        String[] paths = creations(1700000001000L, 1700000002000L);
        // Built directly, without Home, since only the list's reload is under test.
        ActivityController<MyCreation> list = Robolectric.buildActivity(MyCreation.class).setup();
        AppRun.until(() -> list.get().alvideo.size() == 2);
        Play play = Robolectric.buildActivity(Play.class, new Intent().putExtra("video", paths[0])).setup().get();
        assertEquals(paths[0], shadowOf(play.vv).getVideoPath());

        play.findViewById(R.id.ivshare).performClick();
        // Sharing goes through a chooser, so the send intent is the chooser's EXTRA_INTENT.
        Intent send = shadowOf(play).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("file:///" + paths[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));

        play.findViewById(R.id.ivdelete).performClick();
        // The toast is posted to the main looper, so it only exists after the looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals("Video Deleted", ShadowToast.getTextOfLatestToast());
        assertFalse(new File(paths[0]).exists());
        assertTrue(play.isFinishing());
        // Pausing and resuming makes MyCreation list the folder again, now without the deleted
        // file.
        list.pause().resume();
        AppRun.until(() -> list.get().alvideo.size() == 1);
        assertEquals(paths[1], list.get().alvideo.get(0));

        // The same path again, now gone, to check the message for a missing file.
        Play again = Robolectric.buildActivity(Play.class, new Intent().putExtra("video", paths[0])).setup().get();
        again.findViewById(R.id.ivdelete).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("Sorry,Video not Exist", ShadowToast.getTextOfLatestToast());
    }
}
