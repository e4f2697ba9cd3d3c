/*
 * Checks the step from the template list to rendering against a StatusServer on loopback. Tapping
 * a row opens VideoPreview with that row's Folder, and its create button downloads the template
 * into Helper.getPath and opens OffScreen. A download of a file the server lacks shows a toast and
 * opens nothing. A cancelled download task returns false without keeping its target file open.
 */
package telmenix.music.videostatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.VideoView;

import telmenix.music.videostatus.util.Constant;
import telmenix.music.videostatus.util.Folder;
import telmenix.music.videostatus.util.Helper;
import telmenix.music.videostatus.util.Sp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import videostatus.server.StatusServer;

/**
 * A template tapped in the list is previewed, fetched and handed on to rendering.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    /**
     * Each test sets this; stopServer calls stop on it without a null check, so every test here
     * must start a server.
     */
    StatusServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void tappedTemplateIsFetchedAndOffScreenOpens() throws Exception {
        server = AppRun.startServer(Constant.pass);
        AppRun.launch(true);
        // Constant.load is 1 after a good load and 2 after a failed one (see SplashTest), so once
        // it is non-zero Splash.flist is final and the list can be built.
        AppRun.until(() -> Constant.load != 0);
        VideoList list = Robolectric.buildActivity(VideoList.class).setup().get();
        // Row 1 is the second template; its Folder must equal Splash.flist.get(1), so the list
        // keeps flist's order.
        AppRun.tap(list.findViewById(R.id.rcvlist), 1);

        Intent next = AppRun.next(list, VideoPreview.class);
        Folder folder = (Folder) next.getSerializableExtra("folder");
        assertEquals(Splash.flist.get(1).getTemplate(), folder.getTemplate());
        VideoPreview preview = Robolectric.buildActivity(VideoPreview.class, next).setup().get();
        // The VideoView's shadow records the path it was given, proving the preview plays
        // Folder.getPreview.
        assertEquals(folder.getPreview(), shadowOf((VideoView) preview.findViewById(R.id.videoview)).getVideoPath());

        preview.findViewById(R.id.btncreate).performClick();
        // The fetch runs off the main thread, and the vpath preference stays "default" until a
        // downloaded file's path is saved, so polling it tells when the fetch is done.
        AppRun.until(() -> !"default".equals(Sp.getString(preview, Constant.prefname, Constant.vpath)));
        assertNotNull(AppRun.next(preview, OffScreen.class));
        File fetched = new File(Sp.getString(preview, Constant.prefname, Constant.vpath));
        // The file lands directly in Helper.getPath, the same folder RenderTest's render lays its
        // template in.
        assertEquals(Helper.getPath(preview), fetched.getParent());
        // A byte-for-byte match with the sample the server serves shows the whole file was fetched
        // unchanged.
        assertArrayEquals(Files.readAllBytes(new File("stubs/videostatus/server/YOUR_SERVER_ID/template/grey.mp4").toPath()),
                Files.readAllBytes(fetched.toPath()));
    }

    @Test
    public void failedFetchStartsNothing() throws Exception {
        server = AppRun.startServer(Constant.pass);
        // Both URLs name files the server does not have, so it answers 404 and the fetch must
        // fail.
        Folder folder = new Folder(Constant.server + Constant.id + "/template/missing.mp4",
                Constant.server + Constant.id + "/missing.mp4", "");
        VideoPreview preview = Robolectric.buildActivity(VideoPreview.class,
                new Intent().putExtra("folder", folder)).setup().get();
        preview.findViewById(R.id.btncreate).performClick();
        // The toast appears only after the background fetch fails, hence the wait.
        AppRun.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Download failed, Please try again", ShadowToast.getTextOfLatestToast());
        // Null means no OffScreen intent was recorded.
        assertNull(AppRun.next(preview, OffScreen.class));
    }

    @Test
    public void cancelledFetchClosesItsFile() throws Exception {
        server = AppRun.startServer(Constant.pass);
        File target = File.createTempFile("fetch", ".mp4");
        // The task is called directly rather than executed, so doInBackground runs on the test
        // thread and already sees the cancel set just before.
        Splash.VideoDownloader task = new Splash.VideoDownloader();
        task.cancel(false);
        // The target already exists from createTempFile, so only the return value tells that the
        // cancelled fetch stopped.
        assertFalse(task.doInBackground(Constant.server + Constant.id + "/template/grey.mp4", target.getPath()));
        // On Linux, /proc/self/fd holds one symlink per open descriptor of this process; none may
        // point at target, so the cancelled fetch must have closed its output.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // A descriptor closed between listing and reading, such as the one listFiles used,
                // throws here and is skipped.
                assertNotEquals(target.toPath(), Files.readSymbolicLink(fd.toPath()));
            } catch (IOException closedMeanwhile) {
            }
        }
    }
}
