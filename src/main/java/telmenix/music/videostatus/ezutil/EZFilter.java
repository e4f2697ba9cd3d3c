/*
 * A render is set up by input, which records the template file, and then carried out by a single
 * blocking call to output. output loads the user's cropped photo into an int array and copies
 * every audio track. It then decodes the template's video packets into a pts-sorted buffer and
 * sends frames from it, oldest pts first, to encode. encode converts each frame to RGB, scales it
 * to the output size and screen-blends it with the photo, then converts it back, encodes it and
 * adds it to the output track. The encoder, the pictures, the buffer and the timing fields are
 * state shared by these calls, so one instance serves one render.
 */
package telmenix.music.videostatus.ezutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import telmenix.music.videostatus.util.Constant;
import telmenix.music.videostatus.util.Helper;
import telmenix.music.videostatus.util.Sp;

import org.jcodec.codecs.h264.H264Decoder;
import org.jcodec.codecs.h264.H264Encoder;
import org.jcodec.common.Codec;
import org.jcodec.common.DemuxerTrack;
import org.jcodec.common.MuxerTrack;
import org.jcodec.common.VideoCodecMeta;
import org.jcodec.common.VideoEncoder;
import org.jcodec.common.io.NIOUtils;
import org.jcodec.common.io.SeekableByteChannel;
import org.jcodec.common.model.ColorSpace;
import org.jcodec.common.model.Packet;
import org.jcodec.common.model.Picture;
import org.jcodec.common.model.Size;
import org.jcodec.containers.mp4.demuxer.MP4Demuxer;
import org.jcodec.containers.mp4.muxer.MP4Muxer;
import org.jcodec.scale.ColorUtil;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Map;
import java.util.TreeMap;

/**
 * The app's renderer. Every frame of the template video is scaled to VIDEO_WIDTH x VIDEO_HEIGHT
 * and screen-blended with the user's photo (Sp, Constant.user1), then encoded to an H.264 MP4 at
 * the template's frame timing; the template's audio is copied unchanged.
 */
public class EZFilter {

    /**
     * The decoder gives frames in decode order; this many are held to put them in pts order.
     */
    private static final int REORDER = 16;

    /**
     * Read with getPath and opened as a file, so it must point to a local file.
     */
    Uri uri;
    int width = Constant.VIDEO_WIDTH, height = Constant.VIDEO_HEIGHT;
    /**
     * ARGB pixels, row-major, width per row; zero (black) wherever no photo was loaded.
     */
    int[] photo;
    H264Encoder encoder = H264Encoder.createH264Encoder();
    MuxerTrack track;
    /**
     * rgb has the decoder's padded frame size, while mixed and yuv have the output size.
     */
    Picture rgb, mixed, yuv;
    ByteBuffer buf;
    /**
     * timescale and duration come from the latest packet read and are reused for every output
     * packet; frameNo numbers the encoded frames from 0.
     */
    int timescale, frameNo;
    long duration;

    public static EZFilter input(Uri uri) {
        EZFilter filter = new EZFilter();
        filter.uri = uri;
        return filter;
    }

    /**
     * Returns once the file at outpath is complete.
     */
    public void output(Context context, String outpath) {
        // A black photo leaves the template unchanged under the screen blend.
        photo = new int[width * height];
        // The photo path is the one Home stored after cropping; if it cannot be decoded, bm is
        // null and the black photo stays.
        Bitmap bm = BitmapFactory.decodeFile(Sp.getString(context, Constant.prefname, Constant.user1));
        if (bm != null) {
            // Scaling to exactly width x height lets getPixels fill the whole array with a stride
            // of width.
            Bitmap.createScaledBitmap(bm, width, height, true).getPixels(photo, 0, width, 0, 0, width, height);
        }
        // Both channels are closed even on failure; an IOException is only logged and output still
        // returns normally.
        try (SeekableByteChannel in = NIOUtils.readableChannel(new File(uri.getPath()));
             SeekableByteChannel out = NIOUtils.writableChannel(new File(outpath))) {
            MP4Demuxer demuxer = MP4Demuxer.createMP4Demuxer(in);
            MP4Muxer muxer = MP4Muxer.createMP4MuxerToChannel(out);
            // Audio packets are passed through without re-encoding, all of them before any video.
            for (DemuxerTrack audio : demuxer.getAudioTracks()) {
                MuxerTrack atrack = muxer.addAudioTrack(audio.getMeta().getCodec(), audio.getMeta().getAudioCodecMeta());
                for (Packet p = audio.nextFrame(); p != null; p = audio.nextFrame()) {
                    atrack.addFrame(p);
                }
            }

            DemuxerTrack video = demuxer.getVideoTrack();
            // The decoder is set up from the track's codec private data, which carries the
            // stream's H.264 parameter sets.
            H264Decoder decoder = H264Decoder.createH264DecoderFromCodecPrivate(video.getMeta().getCodecPrivate());
            Size size = video.getMeta().getVideoCodecMeta().getSize();
            track = muxer.addVideoTrack(Codec.H264, VideoCodecMeta.createSimpleVideoCodecMeta(new Size(width, height), ColorSpace.YUV420J));
            mixed = Picture.create(width, height, ColorSpace.RGB);
            // The encoder's first supported colour space, so encodeFrame accepts this picture.
            yuv = Picture.create(width, height, encoder.getSupportedColorSpaces()[0]);
            // Sized once from the encoder's estimate and reused for every frame.
            buf = ByteBuffer.allocate(encoder.estimateBufferSize(yuv));

            TreeMap<Long, Picture> frames = new TreeMap<>();
            for (Packet p = video.nextFrame(); p != null; p = video.nextFrame()) {
                timescale = p.getTimescale();
                duration = p.getDuration();
                // A fresh picture for each packet, because the map keeps up to 17 decoded frames
                // alive. Both sides are rounded up to a multiple of 16, as the decoder works in
                // whole 16-pixel blocks: a height of 642 becomes (642+15)&~15 = 656.
                Picture frame = Picture.create((size.getWidth() + 15) & ~15, (size.getHeight() + 15) & ~15, ColorSpace.YUV420J);
                // Keyed by pts, so iteration order is display order; a repeated pts replaces the
                // frame held under it.
                frames.put(p.getPts(), decoder.decodeFrame(p.getData(), frame.getData()));
                // With more than REORDER frames held, the lowest pts is taken as final. This holds
                // as long as no frame arrives more than 16 frames behind its display position.
                if (frames.size() > REORDER) {
                    encode(frames.pollFirstEntry(), size);
                }
            }
            // The remaining frames are drained in pts order after the last packet.
            while (!frames.isEmpty()) {
                encode(frames.pollFirstEntry(), size);
            }
            // Writes the file's index; it must come after every track's frames.
            muxer.finish();
        } catch (IOException e) {
            Helper.showLog("EEE", "Render failed : " + e);
        }
    }

    private void encode(Map.Entry<Long, Picture> entry, Size size) throws IOException {
        Picture frame = entry.getValue();
        // Allocated on the first frame at its padded size and reused, since all frames of a track
        // share that size.
        if (rgb == null) {
            rgb = Picture.create(frame.getWidth(), frame.getHeight(), ColorSpace.RGB);
        }
        ColorUtil.getTransform(frame.getColor(), ColorSpace.RGB).transform(frame, rgb);

        // JCodec keeps each RGB value minus 128; per channel: 255 - (255 - t) * (255 - p) / 255.
        byte[] src = rgb.getPlaneData(0), dst = mixed.getPlaneData(0);
        for (int y = 0; y < height; y++) {
            // Nearest-neighbour scaling. The source row is y * sourceHeight / height, times the
            // padded row width, so a source twice the output height reads row 20 for output row
            // 10. Scaling by size and not by the padded size keeps the padding out of the picture.
            int row = y * size.getHeight() / height * rgb.getWidth();
            for (int x = 0; x < width; x++) {
                // Three bytes per pixel, in R, G, B order, in both planes.
                int s = (row + x * size.getWidth() / width) * 3, d = (y * width + x) * 3;
                int p = photo[y * width + x];
                for (int c = 0; c < 3; c++) {
                    int t = src[s + c] + 128;
                    // The shift of 16, 8 or 0 picks red, green or blue from the ARGB int, in the
                    // same order as the plane's bytes.
                    int q = (p >> (16 - 8 * c)) & 0xff;
                    // With t = 100 and q = 200 this gives 255 - 155*55/255 = 255 - 33 = 222,
                    // stored as 94. q = 0 returns t exactly, and q = 255 gives white.
                    dst[d + c] = (byte) (255 - (255 - t) * (255 - q) / 255 - 128);
                }
            }
        }
        ColorUtil.getTransform(ColorSpace.RGB, yuv.getColor()).transform(mixed, yuv);
        // Reset so the encoder writes from the start of the reused buffer.
        buf.clear();
        VideoEncoder.EncodedFrame ef = encoder.encodeFrame(yuv, buf);
        // The pts is the map key, so output timing follows the template's; the key-frame flag
        // comes from the encoder.
        track.addFrame(Packet.createPacket(ef.getData(), entry.getKey(), timescale, duration, frameNo++,
                ef.isKeyFrame() ? Packet.FrameType.KEY : Packet.FrameType.INTER, null));
    }
}
