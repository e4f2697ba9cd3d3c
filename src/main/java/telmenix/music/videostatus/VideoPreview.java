/*
 * Lets the user watch a template's preview before making a video from it. init reads the Folder
 * from the "folder" extra and plays its preview on a loop. create downloads the template into the
 * temporary folder on a background task while the progress bar shows. When the download succeeds,
 * it saves that path to preferences and only then starts OffScreen, which picks up the path from
 * there. Leaving the screen stops playback first.
 */
package telmenix.music.videostatus;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import telmenix.music.videostatus.util.Constant;
import telmenix.music.videostatus.util.Folder;
import telmenix.music.videostatus.util.Helper;
import telmenix.music.videostatus.util.Sp;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Plays the preview of the Folder in the "folder" extra; create fetches its template into the
 * temporary folder, stores that path under Constant.vpath and opens OffScreen.
 */
public class VideoPreview extends AppCompatActivity {

    Context context;
    TextView header;
    VideoView vv;
    ProgressBar pbar;
    Folder folder;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_preview);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = VideoPreview.this;
        header = findViewById(R.id.my_header_text);
        vv = findViewById(R.id.videoview);
        pbar = findViewById(R.id.pbar);
        init();
    }

    private void init() {
        header.setText(R.string.preview);
        // The "folder" extra must be present, because the next line dereferences it straight away.
        folder = (Folder) getIntent().getSerializableExtra("folder");
        vv.setVideoPath(folder.getPreview());
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Looping is set in onPrepared because the MediaPlayer only exists once the
                // VideoView has prepared the file.
                mp.setLooping(true);
                mp.start();
            }
        });
    }

    public void create(View v) {
        // The temporary folder is the one Home and OffScreen delete, so the template only needs to
        // last until OffScreen has used it.
        final String tpath = Helper.getPath(context) + "/" + Constant.template_video;
        pbar.setVisibility(View.VISIBLE);
        new Splash.VideoDownloader() {
            @Override
            protected void onPostExecute(Boolean done) {
                // The download runs in the background; this callback runs afterwards with its
                // outcome, which is why the progress bar is hidden here and not in create.
                super.onPostExecute(done);
                pbar.setVisibility(View.GONE);
                if (done) {
                    // Saved before OffScreen starts, so OffScreen reads this template path and not
                    // an older one.
                    Sp.saveString(context, Constant.prefname, Constant.vpath, tpath);
                    startActivity(new Intent(context, OffScreen.class));
                } else {
                    Helper.show(context, "Download failed, Please try again");
                }
            }
        }.execute(folder.getTemplate(), tpath);
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // Stops the looping preview before the screen is left.
        vv.stopPlayback();
        super.onBackPressed();
    }
}
