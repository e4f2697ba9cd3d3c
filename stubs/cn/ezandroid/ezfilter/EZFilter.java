// Stand-in for the EZFilter library's video player, which renders with OpenGL: nothing is drawn;
// into() reports the player prepared on the main thread when the video file exists.
package cn.ezandroid.ezfilter;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import cn.ezandroid.ezfilter.environment.SurfaceFitView;
import cn.ezandroid.ezfilter.video.player.IMediaPlayer;

import java.io.File;

public class EZFilter {

    public static Builder input(Uri uri) {
        return new Builder(uri);
    }

    public static class Builder implements IMediaPlayer {
        Uri uri;
        IMediaPlayer.OnPreparedListener listener;

        Builder(Uri uri) {
            this.uri = uri;
        }

        public Builder setLoop(boolean loop) {
            return this;
        }

        public Builder setPreparedListener(IMediaPlayer.OnPreparedListener listener) {
            this.listener = listener;
            return this;
        }

        public void into(SurfaceFitView view) {
            new Handler(Looper.getMainLooper()).post(() -> {
                if (listener != null && new File(uri.getPath()).exists()) {
                    listener.onPrepared(this);
                }
            });
        }
    }
}
