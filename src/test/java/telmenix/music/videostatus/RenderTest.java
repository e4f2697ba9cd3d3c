/*
 * Runs OffScreen on the mid-grey sample template, with and without a mid-grey photo, and checks
 * the rendered MP4 with jcodec: one audio track, 12 frames, the app's video size and the red of
 * the first frame's centre pixel. render lays the inputs in the folders and preferences OffScreen
 * reads, then waits for its player; centreRed decodes the result. The first test also checks that
 * the screen unlocks, removes the template and shares the output.
 */
package telmenix.music.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import telmenix.music.videostatus.util.Constant;
import telmenix.music.videostatus.util.Helper;
import telmenix.music.videostatus.util.Sp;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.scale.ColorUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * OffScreen renders the template with the photo, plays it and shares it.
 */
@RunWith(RobolectricTestRunner.class)
public class RenderTest {
    /**
     * Paths and preferences written through the application context are the ones OffScreen reads
     * in the same run.
     */
    Context context = RuntimeEnvironment.getApplication();

    /**
     * Lays the mid-grey sample template where VideoPreview puts it, and a mid-grey photo where
     * CropActivity puts it when withPhoto, then runs OffScreen until its player is prepared.
     */
    OffScreen render(boolean withPhoto) throws Exception {
        File template = new File(Helper.getPath(context), Constant.template_video);
        // Files.copy without REPLACE_EXISTING throws if the target exists, so the folder must not
        // already hold a template.
        Files.copy(new File("stubs/videostatus/server/YOUR_SERVER_ID/template/grey.mp4").toPath(), template.toPath());
        // OffScreen finds the template through this vpath preference.
        Sp.saveString(context, Constant.prefname, Constant.vpath, template.getAbsolutePath());
        if (withPhoto) {
            String photo = Helper.getVFolderPath(context) + "/" + Constant.user1 + ".png";
            // 54 x 96 has the 9:16 ratio of a portrait frame.
            Bitmap bm = Bitmap.createBitmap(54, 96, Bitmap.Config.ARGB_8888);
            // 0x80 is 128 in each of red, green and blue, with full alpha.
            bm.eraseColor(0xFF808080);
            try (FileOutputStream out = new FileOutputStream(photo)) {
                // PNG is lossless, so every pixel of the saved photo stays 128.
                bm.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Sp.saveString(context, Constant.prefname, Constant.user1, photo);
        }
        OffScreen screen = Robolectric.buildActivity(OffScreen.class).setup().get();
        // The render has not finished right after setup, so the back press below lands while it is
        // still running.
        assertFalse(screen.prepared);
        // A back press during rendering must only show the wait toast, not close the screen.
        screen.onBackPressed();
        // Runs the main-thread work the back press posted, so the toast exists before it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Please wait, while video is in process", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        AppRun.until(() -> screen.prepared);
        return screen;
    }

    /**
     * Checks the output's tracks and size, decodes its first frame and returns its centre's red.
     */
    int centreRed(String path) throws Exception {
        try (SeekableByteChannel in = NIOUtils.readableChannel(new File(path))) {
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(in);
            // The output must keep exactly one audio track.
            assertEquals(1, demuxer.getAudioTracks().size());
            DemuxerTrack video = demuxer.getVideoTrack();
            // As many frames as the sample template has.
            assertEquals(12, video.getMeta().getTotalFrames());
            Size size = video.getMeta().getVideoCodecMeta().getSize();
            assertEquals(Constant.VIDEO_WIDTH, size.getWidth());
            assertEquals(Constant.VIDEO_HEIGHT, size.getHeight());
            // The decoder is built from the track's codec private data; 544 and 960 are multiples
            // of 16, the H.264 macroblock size, so the buffer holds a frame padded up to whole
            // macroblocks.
            Picture frame = H264Decoder.createH264DecoderFromCodecPrivate(video.getMeta().getCodecPrivate())
                    .decodeFrame(video.nextFrame().getData(), Picture.create(544, 960, ColorSpace.YUV420J).getData());
            Picture rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
            // The decoded picture is YUV; it is converted to packed RGB so a red value can be
            // read.
            ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);
            // jcodec keeps samples as signed bytes shifted down by 128, so adding 128 gives 0 to
            // 255; plane 0 packs three bytes per pixel, so pixel (270, 480) starts at (480 * width
            // + 270) * 3, for a 544-wide frame 3 * (480 * 544 + 270) = 784170.
            return rgb.getPlaneData(0)[(480 * rgb.getWidth() + 270) * 3] + 128;
        }
    }

    @Test
    public void offScreenRendersTheBlendAndUnlocksWhenPlayable() throws Exception {
        OffScreen screen = render(true);
        // The output goes to Helper.getOutputPath under a name starting with this prefix.
        assertTrue(screen.outpath.startsWith(Helper.getOutputPath(context) + "/MusicVideoMaster - "));
        // Both inputs are mid-grey: the screen blend gives 255 - 127 * 127 / 255 = 192.
        int red = centreRed(screen.outpath);
        // The 16 margin allows for lossy H.264 coding and YUV rounding.
        assertTrue("red " + red, Math.abs(red - 192) < 16);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivback).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivoption).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lpbar).getVisibility());
        // The template copy must be gone once rendering has finished.
        assertFalse(new File(Helper.getPath(context), Constant.template_video).exists());

        screen.findViewById(R.id.ivoption).performClick();
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The stream must be exactly the file URI built from outpath.
        assertEquals(Uri.parse("file:///" + screen.outpath), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void withoutPhotoTheFramesStayTheTemplates() throws Exception {
        OffScreen screen = render(false);
        int red = centreRed(screen.outpath);
        // Without a photo nothing is blended, so the centre keeps the template's grey of about
        // 128.
        assertTrue("red " + red, Math.abs(red - 128) < 16);
    }
}
