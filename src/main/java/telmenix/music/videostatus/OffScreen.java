/*
 * Produces and previews the final video. It reads the chosen video path from preferences and sets
 * a timestamped output path in the output folder. On a background thread it passes the input
 * through the project's ezutil EZFilter to write that output, then switches to the UI thread to
 * play the output in a loop in the SurfaceFitView through the ezfilter library. Back and share
 * stay hidden, and back is refused, until the player reports it is prepared. At that point the
 * temporary folder is deleted.
 */
package telmenix.music.videostatus;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import telmenix.music.videostatus.ezutil.EZFilter;
import telmenix.music.videostatus.util.Constant;
import telmenix.music.videostatus.util.Helper;
import telmenix.music.videostatus.util.Sp;

import cn.ezandroid.ezfilter.environment.SurfaceFitView;
import cn.ezandroid.ezfilter.video.player.IMediaPlayer;

import java.io.File;
import java.lang.reflect.Method;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class OffScreen extends AppCompatActivity {

    Context context;
    SurfaceFitView mRenderView;
    TextView header;
    int width, height;
    String vpath;
    String ipath;
    String outpath;
    ImageView ivback, ivmore;
    LinearLayout lpbar;
    /**
     * Set only in onPrepared; until then onBackPressed shows a wait message instead of leaving.
     */
    boolean prepared = false;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_off_screen_video);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = OffScreen.this;
        header = findViewById(R.id.my_header_text);
        ivmore = findViewById(R.id.ivoption);
        ivback = findViewById(R.id.ivback);
        mRenderView = findViewById(R.id.render_view);

        lpbar = findViewById(R.id.lpbar);

        width = Helper.getWidth(context);
        height = Helper.getHeight(context);
        forUI();
        init();

    }


    private void forUI() {
    }


    public void init() {
        header.setText(R.string.preview);

        vpath = Sp.getString(context, Constant.prefname, Constant.vpath);
        ipath = Sp.getString(context, Constant.prefname, Constant.user1);
        // The millisecond timestamp makes each run's file name distinct; the same path is played
        // here and shared by option.
        outpath=Helper.getOutputPath(context)+"/MusicVideoMaster - "+ System.currentTimeMillis() + ".mp4";

        // While processing, back is hidden and the progress layout is shown, and the header's
        // option icon becomes a share button.
        ivback.setVisibility(View.INVISIBLE);
        ivmore.setImageResource(R.drawable.btn_share_header);
        lpbar.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                @SuppressLint("PrivateApi") Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                m.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Processing runs off the main thread, and the playback setup that touches views is posted
        // back with runOnUiThread.
        new Thread() {
            @Override
            public void run() {

                File mFile = new File(vpath);
                EZFilter.input(Uri.parse(mFile.getAbsolutePath()))
                        .output(context, outpath);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {


                        // The fully qualified name separates the library's EZFilter from the
                        // project's ezutil EZFilter imported above.
                        cn.ezandroid.ezfilter.EZFilter.input(Uri.parse(outpath)).

                                setLoop(true).

                                setPreparedListener(new IMediaPlayer.OnPreparedListener() {
                                    @Override
                                    public void onPrepared(IMediaPlayer player) {
                                        // From here the back button and onBackPressed both allow
                                        // leaving the screen.
                                        prepared = true;
                                        lpbar.setVisibility(View.GONE);
                                        ivmore.setVisibility(View.VISIBLE);
                                        ivback.setVisibility(View.VISIBLE);

                                        //Deleting temporary folder
                                        String mfolder = Helper.getPath(context);
                                        Helper.deleteFolder(new File(mfolder));


                                    }
                                }).into(mRenderView);



                    }
                });
            }
        }.start();

    }


    public void back(View v) {
        onBackPressed();
    }


    public void option(View v) {
        // Shares the output as a file URI, which depends on the StrictMode change made in init.
        Uri urishare = Uri.parse("file:///" + outpath);
        Helper.shareVideo(context, urishare);
    }

    @Override
    public void onBackPressed() {
        if(prepared){
            Intent i = new Intent(context, Home.class);
            // Back goes to Home rather than the previous screen, and this activity then finishes.
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
            finish();
        }
        else{
            Helper.show(context,"Please wait, while video is in process");
        }
    }
}
