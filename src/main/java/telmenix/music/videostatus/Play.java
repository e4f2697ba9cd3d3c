/*
 * Plays one saved video whose path arrives in the "video" extra, sizing its views against a
 * 1080x1920 design. Playback starts by itself once the VideoView is prepared, with a
 * MediaController anchored to it for user control. Delete stops playback, removes the file and, if
 * that worked, leaves the screen; share pauses and hands a file URI to Helper.shareVideo. Back
 * always stops playback before finishing.
 */
package telmenix.music.videostatus;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import telmenix.music.videostatus.util.Helper;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Play extends AppCompatActivity {

    Context context;
    TextView header;
    int width,height;
    VideoView vv;
    String vpath;
    LinearLayout lbottom,lvideo;
    ImageView ivshare,ivdelete;


    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_play);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context=Play.this;
        header=findViewById(R.id.my_header_text);
        vv=findViewById(R.id.videoview);
        lbottom=findViewById(R.id.linearbottom);
        ivshare=findViewById(R.id.ivshare);
        ivdelete=findViewById(R.id.ivdelete);
        lvideo=findViewById(R.id.linearvideo);


        width= Helper.getWidth(context);
        height=Helper.getHeight(context);
        forUI();
        init();
    }

    private void forUI() {
        // The bottom bar height is scaled from 150 design pixels; for example, a 1280-high screen
        // gives 100.
        lbottom.getLayoutParams().height=getHeight(150);
        // Both icon dimensions use the height scale, so the icons stay square on any aspect ratio.
        LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(getHeight(80),getHeight(80));
        ivshare.setLayoutParams(params);
        ivdelete.setLayoutParams(params);

        // Reuses the layout's existing params so that only the margins change.
        LinearLayout.LayoutParams params1=(LinearLayout.LayoutParams)lvideo.getLayoutParams();
        params1.setMargins(getWidth(90),getHeight(60),getWidth(90),getHeight(60));
        lvideo.setLayoutParams(params1);
        lvideo.setPadding(getHeight(5),getHeight(5),0,getHeight(5));
    }

    private void init() {
        header.setText(R.string.preview);
        vpath=getIntent().getStringExtra("video");
        vv.setVideoPath(vpath);
        // The video starts only after preparing finishes, without any user input.
        vv.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.start();
            }
        });


        MediaController mc=new MediaController(context);
        mc.setAnchorView(vv);
        vv.setMediaController(mc);


        StrictMode.VmPolicy.Builder builder=new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.JELLY_BEAN_MR2){
            builder.detectFileUriExposure();
        }
    }

    public void delete(View v){
        vv.stopPlayback();
        File file=new File(vpath);
        // Only a successful delete leaves the screen; MyCreation reloads on resume, so the removed
        // video drops out of its grid.
        if(file.exists()){
           boolean del= file.delete();
           if(del){
               Helper.show(context,"Video Deleted");
               onBackPressed();
           }
            else{
               Helper.show(context,"Error while deleting video");
           }
        }else{
            Helper.show(context,"Sorry,Video not Exist");
        }
    }

        public void share(View v){
            // Pausing rather than stopping lets playback resume after sharing.
            vv.pause();
            Uri shareuri=Uri.parse("file:///" + vpath);
            Helper.shareVideo(context,shareuri);
        }


    /**
     * Same 1080-wide scaling as Home; for example, 90 on a 720-wide screen gives 60.
     */
    public int getWidth(int w){
        return (width*w)/1080;
    }
    public int getHeight(int h){
        return (height*h)/1920;
    }

    public void back(View v){
        onBackPressed();
    }


    @Override
    public void onBackPressed() {
        // Playback is stopped before finishing so the player does not keep running as the activity
        // closes.
        vv.stopPlayback();
        super.onBackPressed();
        finish();
    }
}
