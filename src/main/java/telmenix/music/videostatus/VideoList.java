/*
 * Grid of available videos that waits for the load started in Splash and then shows Splash.flist.
 * init polls Constant.load once a second. A value of 1 runs LoadingTask, which copies flist into
 * alvideo and attaches a VideoAdapter. A value of 2 shows an error. Tapping an item opens
 * VideoPreview with that Folder.
 */
package telmenix.music.videostatus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import telmenix.music.videostatus.util.Constant;
import telmenix.music.videostatus.util.Folder;
import telmenix.music.videostatus.util.Helper;
import telmenix.music.videostatus.util.RVGridSpacing;
import telmenix.music.videostatus.util.RecyclerTouchListener;
import telmenix.music.videostatus.util.VideoAdapter;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class VideoList extends AppCompatActivity {

    TextView header;
    RecyclerView rcv;
    /**
     * Backing list of the adapter and of the click handler, so positions in the grid index
     * straight into it.
     */
    ArrayList<Folder> alvideo = new ArrayList<>();
    VideoAdapter adapter;
    Context context;
    ProgressBar pbar;
    int width, height;
    AdView adView;
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_list);
        loadBanner();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // this line for full screen

        context = this;
        header = findViewById(R.id.my_header_text);
        rcv = findViewById(R.id.rcvlist);
        pbar = findViewById(R.id.pbar);

        width =Helper.getWidth(context);
        height =Helper.getHeight(context);

        forUI();
        init();
    }

    private void forUI() {

    }

    private void init() {
        header.setText(R.string.videos);

        rcv.setLayoutManager(new GridLayoutManager(context,2));
        // Spacing of 40 design pixels, e.g. 40 on a 1080-wide screen and 26 on a 720-wide one.
        int spacing = getWidth(40);
        // Two columns, matching the GridLayoutManager span of 2.
        rcv.addItemDecoration(new RVGridSpacing(2, spacing, true));
        rcv.addOnItemTouchListener(new RecyclerTouchListener(context,
                rcv, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, final int position) {
                Folder f = alvideo.get(position);
                Intent i = new Intent(context, VideoPreview.class);
                // Passing the Folder object as an extra requires it to be Serializable or
                // Parcelable.
                i.putExtra("folder", f);
                startActivity(i);
            }

            @Override
            public void onLongClick(View view, int position) {
            }
        }));
        rcv.setVisibility(View.GONE);
        pbar.setVisibility(View.VISIBLE);
        // The first check runs at once; while Constant.load stays 0 the Runnable re-posts itself
        // every 1000 ms, and it stops once the value is 1 or 2.
        final Handler h = new Handler();
        // poll until the video list has finished loading
        h.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(Constant.load == 1){
                            new LoadingTask().execute();
                        }
                        else if(Constant.load == 2){
                            pbar.setVisibility(View.GONE);
                            // On failure the grid stays hidden and nothing polls again, so this
                            // screen must be reopened to retry.
                            Helper.show(context, "Error, Please try again");
                        }
                        else{
                            h.postDelayed(this, 1000);
                        }
                    }
                });
            }
        }, 0);
    }

    public void populateList() {
        // Clearing first keeps a repeated load from duplicating entries; the items are shared with
        // flist, not copied.
        alvideo.clear();
        alvideo.addAll(Splash.flist);
    }

    public int getWidth(int w) {
        return width * w / 1080;
    }

    public int getHeight(int h) {
        return height * h / 1920;
    }

    private class LoadingTask extends AsyncTask<Void, Void, Void> {

        public LoadingTask() {
        }

        protected void onPreExecute() {
            super.onPreExecute();
            rcv.setVisibility(View.GONE);
            pbar.setVisibility(View.VISIBLE);
        }

        protected Void doInBackground(Void... urls) {
            populateList();
            return null;
        }

        protected void onPostExecute(Void params) {
            super.onPostExecute(params);
            pbar.setVisibility(View.GONE);
            // An empty list leaves the grid hidden and the spinner gone, with no message shown.
            if (alvideo.size()>0) {
                adapter = null;
                adapter = new VideoAdapter(context, alvideo);
                rcv.setAdapter(adapter);
                rcv.setVisibility(View.VISIBLE);
            } else {
                rcv.setVisibility(View.GONE);
            }
        }
    }

    public void back(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    private void loadBanner() {
        adView = findViewById(R.id.adView);
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }
}
