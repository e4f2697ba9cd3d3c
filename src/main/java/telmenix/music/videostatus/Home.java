/*
 * Home screen: it sizes its images against a 1080x1920 design, asks for storage permissions, and
 * sends each button tap to another screen. The start and creation buttons first show an
 * interstitial ad if one is loaded, open their screen only once the ad is closed, and then load a
 * new ad; with no ad ready they open the screen at once. Granting the permissions runs init, which
 * resolves the folder paths. The option button picks a gallery image and sends it to CropActivity;
 * the cropped path is saved to preferences and VideoList opens. Each resume deletes the folder at
 * Helper.getPath.
 */
package telmenix.music.videostatus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import telmenix.music.videostatus.util.Constant;
import telmenix.music.videostatus.util.Helper;
import telmenix.music.videostatus.util.Sp;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Home extends AppCompatActivity {


    /**
     * Request codes tell the permission result apart from the two activity results handled in
     * onActivityResult, so the three values must stay distinct.
     */
    int REQUEST_CODE=101,REQUEST_GALLERY=102,REQUEST_CROP=103;
    Context context;
    /**
     * Screen size in pixels; getWidth and getHeight scale against these, so they must be read
     * before forUI runs.
     */
    int width,height;
    ImageView ivtitle,ivstart,ivmy,ivs,ivr,ivp;
    LinearLayout lmore;
    /**
     * Set only by init, which runs after permissions are granted; DownloadTask builds its file
     * paths from vfolder, so it is null before then.
     */
    String mainpath,vfolder;
    RelativeLayout relpbar;
    /**
     * After an ad is shown and closed, this is replaced by a new instance through
     * loadInterstitial.
     */
    InterstitialAd interstitialAd;
    AdView adView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context lets Calligraphy apply its fonts to the inflated views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Ads load after setContentView because loadBanner looks up the AdView in the inflated
        // layout.
        loadInterstitial();
        loadBanner();
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context=Home.this;
        relpbar=findViewById(R.id.relpbar);
        ivtitle=findViewById(R.id.ivtitle);
        ivstart=findViewById(R.id.ivstart);
        ivmy=findViewById(R.id.ivcreation);
        ivs=findViewById(R.id.ivshare);
        ivr=findViewById(R.id.ivrate);
        ivp=findViewById(R.id.ivprivacy);
        lmore=findViewById(R.id.linearmore);
        width= Helper.getWidth(context);
        height=Helper.getHeight(context);
        forUI();
        // Asked last; on versions without runtime permissions it goes straight to onSuccess.
        checkPermissions();
    }
    private void forUI(){
        // Sizes are pixels of a 1080x1920 design scaled to this screen; for example, on a 720x1280
        // screen the title becomes 718x225 with a top margin of 236.
        LinearLayout.LayoutParams param1=new LinearLayout.LayoutParams(getWidth(1077), getHeight(338));
        param1.setMargins(0,getHeight(355),0,0);
        ivtitle.setLayoutParams(param1);

        LinearLayout.LayoutParams param2=new LinearLayout.LayoutParams(getWidth(784), getHeight(331));
        ivstart.setLayoutParams(param2);
        // One params object is shared by both large buttons, so they always get the same size.
        ivmy.setLayoutParams(param2);

        lmore.setPadding(0,0,0,getHeight(40));
        LinearLayout.LayoutParams param3=new LinearLayout.LayoutParams(getWidth(75), getHeight(72));
        ivs.setLayoutParams(param3);
        ivp.setLayoutParams(param3);
        ivr.setLayoutParams(param3);
    }


    private void init() {
        mainpath=Helper.getPath(context);  //Main folder path
        // The folder that DownloadTask fills with copies of the raw videos.
        vfolder=Helper.getVFolderPath(context);
    }

    public void start(View v){
        // With no ad ready, navigation happens at once rather than waiting.
        if(interstitialAd.isLoaded()){
            // The listener delays opening VideoList until the user closes the ad, then starts
            // loading the next ad.
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(context,VideoList.class));
                    loadInterstitial();
                }
            });
            interstitialAd.show();
        }else{
            startActivity(new Intent(context,VideoList.class));
        }

    }

    public void creation(View view) {
        // Same ad-then-navigate pattern as start, going to MyCreation instead.
        if(interstitialAd.isLoaded()){
            interstitialAd.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    startActivity(new Intent(context,MyCreation.class));
                    loadInterstitial();
                }
            });
            interstitialAd.show();
        }else{
            startActivity(new Intent(context,MyCreation.class));
        }
    }

    public void share(View v){
        Helper.share(context);
    }

    public void rate(View v){
        Helper.rate(context);
    }

    public void privacy(View v){
        startActivity(new Intent(context,PrivacyPolicy.class));
    }

    private void CopyVideos(){
        // AsyncTask runs the copying off the main thread.
        new DownloadTask().execute();
    }



    public void option(View v) {
        // Starts the image-pick flow that continues in onActivityResult.
        chooseImage();
    }


    /**
     * Copies each raw resource id in Constant.rvideo into vfolder as "Video - <id>.mp4" while the
     * progress layout is shown.
     */
    public class DownloadTask extends AsyncTask<Void,Void,Void>{
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            relpbar.setVisibility(View.VISIBLE);
            Helper.showLog("TTT","DownloadTask Pre");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Helper.showLog("TTT","DownloadTask Running..");
            for(int i=0;i<Constant.rvideo.length;i++){
                int val=Constant.rvideo[i];
                String path=vfolder+File.separator+"Video - "+val+".mp4";
                File f=new File(path);
                // Files already present are kept, so a rerun copies only the missing ones.
                if(!f.exists()){
                    try{
                        Helper.CopyRAWtoSDCard(context,val,path);
                        Helper.showLog("TTT","Video - "+val+".mp4 : Done");
                    }
                    catch (Exception e){
                        e.printStackTrace();
                        Helper.showLog("EEE",e.toString());
                    }
                }else{
                    Helper.showLog("TTT","Video - "+val+".mp4 : Already there");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Helper.showLog("TTT","DownloadTask Over");
            // onPostExecute runs on the UI thread, so the progress layout can be hidden here.
            relpbar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume removes the folder at Helper.getPath, and any exception from that is
        // ignored.
        try{
            String vpath=Helper.getPath(context);
            Helper.deleteFolder(new File(vpath));
        }
        catch (Exception e){}
    }

    private void checkPermissions() {
        String [] permissions={Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        // Runtime permissions start above API 22, so older versions go straight to onSuccess.
        if(Build.VERSION.SDK_INT>Build.VERSION_CODES.LOLLIPOP_MR1)
        {
            this.requestPermissions(permissions,REQUEST_CODE);
        }else{
            onSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==REQUEST_CODE)
        {
            // An empty result array comes from an interrupted request and closes the screen, just
            // like a denial.
            if(grantResults.length>0){
                // One denied permission is enough to finish the activity; onSuccess runs only when
                // every result is granted.
                for(int g:grantResults){
                    if(g!=PackageManager.PERMISSION_GRANTED){
                        finish();
                        return;
                    }
                }
                onSuccess();  //All permission granted
            }else{
                finish();
            }
        }
    }

    public void onSuccess() {
        init();
    }


    public void chooseImage(){
        Intent intent= new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent,REQUEST_GALLERY);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode==RESULT_OK){
            if(requestCode==REQUEST_GALLERY){
                // The picked image URI goes to CropActivity as a string extra under "uri".
                Uri selectedImage=data.getData();
                Intent i=new Intent(context,CropActivity.class);
                i.putExtra("uri",selectedImage+"");
                startActivityForResult(i,REQUEST_CROP);
            }
            else if(requestCode==REQUEST_CROP){
                // CropActivity returns the cropped file path in "crop"; it is stored under
                // Constant.user1, where OffScreen later reads it.
                String path=data.getStringExtra("crop");
                Sp.saveString(context,Constant.prefname,Constant.user1,path);
                Intent i=new Intent(context,VideoList.class);
                startActivity(i);
            }
        }else{
            // Only a cancelled crop shows a message; a cancelled gallery pick is silent.
            if(requestCode==REQUEST_CROP){
                Helper.show(context,"Oops, Crop cancelled");
            }
        }
    }


    /**
     * Multiplies before dividing so integer division loses less; for example, w=75 on a 1440-wide
     * screen gives 100.
     */
    public int getWidth(int w){
        return (width*w)/1080;
    }
    public int getHeight(int h){
        return (height*h)/1920;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finishAffinity also closes the activities below Home in this task.
        finishAffinity();
    }

    private void loadInterstitial() {
        interstitialAd=new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    private void loadBanner() {
        adView=findViewById(R.id.adView);
        adView.loadAd(ConsentSDK.getAdRequest(this));
    }
}
