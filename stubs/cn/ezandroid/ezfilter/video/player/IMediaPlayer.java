// Stand-in for the EZFilter library's player interface.
package cn.ezandroid.ezfilter.video.player;

public interface IMediaPlayer {

    interface OnPreparedListener {
        void onPrepared(IMediaPlayer player);
    }
}
