/*
 * Shows the videos in Helper.getOutputPath as a two-column grid and opens Play for the tapped one.
 * Each resume runs LoadingTask: the grid is hidden behind a progress bar, populateList reads the
 * folder in the background, and onPostExecute attaches a new CreationAdapter, or keeps the grid
 * hidden when no files were found. alvideo is shared by the loader, the adapter and the tap
 * handler, so positions in the grid index into it directly.
 */
package telmenix.music.videostatus;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import telmenix.music.videostatus.util.CreationAdapter;
import telmenix.music.videostatus.util.Helper;
import telmenix.music.videostatus.util.RVGridSpacing;
import telmenix.music.videostatus.util.RecyclerTouchListener;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class MyCreation extends AppCompatActivity {

    Context context;
    TextView header;
    ProgressBar pbar;
    RecyclerView rcv;
    int width,height;
    ArrayList<String> alvideo=new ArrayList<>();
    CreationAdapter adapter;
    AdView adView;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_creation);
        loadBanner();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context=MyCreation.this;
        header=findViewById(R.id.my_header_text);
        rcv=findViewById(R.id.rcvmy);
        pbar=findViewById(R.id.pbar);
        width= Helper.getWidth(context);
        height=Helper.getHeight(context);
        forUI();
        init();
    }

    private void forUI() {
    }

    private void init() {
        header.setText(R.string.my_creation);
        rcv.setLayoutManager(new GridLayoutManager(context,2));
        // The 40px design spacing scaled to screen width; for example, 720 pixels wide gives 26.
        int space=(width*40)/1080;
        // The column count passed here must match the GridLayoutManager's 2.
        rcv.addItemDecoration(new RVGridSpacing(2,space,true));

        rcv.addOnItemTouchListener(new RecyclerTouchListener(context, rcv, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // The adapter was built from this same list, so the tapped position maps to its
                // file path, which Play receives under "video".
                String vidpath=alvideo.get(position);
                Intent i=new Intent(context,Play.class);
                i.putExtra("video",vidpath);
                startActivity(i);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume rather than once in onCreate refreshes the grid after
        // returning from Play, where a video may have been deleted.
        new LoadingTask().execute();
    }

    private class LoadingTask extends AsyncTask<Void, Void, Void> {
        public LoadingTask() {
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            rcv.setVisibility(View.GONE);
            pbar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            populateList();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            pbar.setVisibility(View.GONE);
            // A fresh adapter is built on each load instead of updating the previous one.
            if(alvideo.size()>0){
                adapter=null;
                adapter=new CreationAdapter(context,alvideo);
                rcv.setAdapter(adapter);
                rcv.setVisibility(View.VISIBLE);
            }else{
                rcv.setVisibility(View.GONE);
            }
        }
    }

    public void populateList(){
        // Cleared first so repeated loads do not duplicate entries.
        alvideo.clear();
        String path= Helper.getOutputPath(context);
        File myfile=new File(path);
        File farr[]=myfile.listFiles();
        // listFiles returns null when the path is not a readable directory.
        if(farr==null){
            Helper.show(context,"No Videos Found");
        }
        else{
            for(File file:farr){
                alvideo.add(file.getAbsolutePath());
            }
            // OffScreen names outputs with a shared prefix plus System.currentTimeMillis, so while
            // the timestamps have the same digit count, alphabetical order is creation order.
            Collections.sort(alvideo,String::compareToIgnoreCase);
            Collections.reverse(alvideo);  //Reversing List so that last created becomes first
        }

    }

    public void back(View v){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private void loadBanner() {
        adView=findViewById(R.id.adView);
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }
}
