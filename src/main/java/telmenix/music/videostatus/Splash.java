/*
 * Splash screen that asks for storage permissions, shows an ad consent dialog when needed, and
 * loads the video catalogue in the background before opening Home. Granting the permissions leads
 * to onSuccess and init. init reads a Firebase instance ID token and posts it to the server
 * through getVideoList, and OkHttpAsync parses the reply into the static flist. Progress is
 * reported through Constant.load, which VideoList polls. Separately, the consent flow ends in
 * goToMain, which loads an interstitial ad. A delayed Runnable opens Home 2.5 seconds after init,
 * whether or not loading has finished.
 */
package telmenix.music.videostatus;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import telmenix.music.videostatus.util.Constant;
import telmenix.music.videostatus.util.Folder;
import telmenix.music.videostatus.util.Helper;

import com.ayoubfletcher.consentsdk.ConsentSDK;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class Splash extends AppCompatActivity {
    /**
     * Built by initConsentSDK in onCreate before checkConsent is called on it.
     */
    private ConsentSDK consentSDK;
    /**
     * Set by onBackPressed so the delayed Home launch posted in init does nothing after the user
     * has left.
     */
    boolean exited = false;
    InterstitialAd interstitialAd;
    Context context;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so the two
     * values must stay equal.
     */
    final int REQUEST_CODE = 101;
    /**
     * Screen size in pixels from Helper, used by getWidth and getHeight to scale values designed
     * for a 1080x1920 screen.
     */
    int width, height;
    /**
     * Static so the list outlives this activity. VideoList copies it once Constant.load reaches 1;
     * CopyAsset clears and refills it, OkHttpAsync appends to it.
     */
    public static ArrayList<Folder> flist = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with Calligraphy so its font injection applies to the views this
        // activity inflates.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN); // this line for full screen

        context = this;
        width =Helper.getWidth(context);
        height =Helper.getHeight(context);

        forUI();

        // The data load starts from here, not from onCreate: init runs only once the permissions
        // are granted, or at once on older platforms.
        checkPermissions();

        initConsentSDK(this);
        // The consent dialog appears only when no earlier consent was stored, a network is up and
        // the user is located in the EEA; every other case loads the ad at once.
        if (!isConsentDone() && isNetworkAvailable() && ConsentSDK.isUserLocationWithinEea(this)) {
            consentSDK.checkConsent(new ConsentSDK.ConsentCallback() {
                @Override
                public void onResult(boolean isRequestLocationInEeaOrUnknown) {
                    // Storing the flag first means later launches skip the dialog; the dialog is
                    // then closed through the library's static Builder.dialog field.
                    setPref();
                    ConsentSDK.Builder.dialog.dismiss();
                    goToMain();
                }
            });
        }
        else {
            goToMain();
        }
    }

    private void forUI() {

    }

    /**
     * Constant.load is 0 while loading, 1 once OkHttpAsync has filled flist, and 2 on any failure;
     * VideoList polls it to decide what to show.
     */
    public void init() {
        // Resetting to 0 makes VideoList keep polling until one of the callbacks below sets 1 or
        // 2.
        Constant.load = 0;
        if(Helper.isNetworkAvailable(context)) {
            // Firebase must be initialised before FirebaseInstanceId can hand out a token.
            FirebaseApp.initializeApp(context);

            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            // Both tasks post the same token; only OkHttpAsync fills flist and
                            // sets Constant.load.
                            new OkHttpAsyncDown().execute(instanceIdResult.getToken());
                            new OkHttpAsync().execute(instanceIdResult.getToken());
                        }
                    }).addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(@NonNull Exception e) {
                    Constant.load = 2;
                    Helper.showLog("TTT", "Problem in FirebaseInstanceID : OnFailure");
                }
            });
        }
        else {
            Constant.load = 2;
            Helper.showLog("TTT", "Problem in FirebaseInstanceID : Internet");
        }
        // Home opens 2500 ms after init whatever the state of Constant.load; VideoList later waits
        // on that flag itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!exited) {
                    startActivity(new Intent(context, Home.class));
                }
            }
        }, 2500);
    }

    private void checkPermissions() {
        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        // Above LOLLIPOP_MR1 (API 23 and later) the permissions must be requested at runtime;
        // earlier versions grant them at install, so init runs directly.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
            requestPermissions(permission, REQUEST_CODE);
        } else {
            onSuccess();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CODE:
                // An empty result (a cancelled request) or any single denial finishes the
                // activity, so init is reached only when every requested permission was granted.
                if (grantResults.length > 0) {
                    for (int i = 0; i < grantResults.length; ++i) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            finish();
                            return;
                        }
                    }
                    onSuccess();
                } else
                    finish();
                break;
        }
    }

    public void onSuccess() {
        init();
    }

    private void copyAsset() {
        new CopyAsset().execute();
    }

    /**
     * Scales a 1080-wide design value with integer division, e.g. on a 720-pixel-wide screen
     * getWidth(40) = 720*40/1080 = 26 (26.67 truncated).
     */
    public int getWidth(int w) {
        return width * w / 1080;
    }

    /**
     * Same scaling against a 1920-high design, e.g. height 1280 gives getHeight(100) =
     * 1280*100/1920 = 66.
     */
    public int getHeight(int h) {
        return height * h / 1920;
    }

    @Override
    public void onBackPressed() {
        exited = true;
        super.onBackPressed();
        finishAffinity();
    }

    /**
     * Static, so it holds no reference to the activity; it downloads the URL in params[0] into the
     * file path in params[1] and reports true only when a complete body was written.
     */
    static class VideoDownloader extends AsyncTask<String, Long, Boolean> {
        private File mediaFile;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected Boolean doInBackground(String... params) {

            OkHttpClient client = new OkHttpClient();
            // get URL from params
            String url = params[0];

            boolean success = false;

            Call call = client.newCall(new Request.Builder().url(url).get().build());

            try {
                // execute request
                Response response = call.execute();
                // Only 200 and 201 count as success; any other status closes the response and
                // returns false without creating a file.
                if (response.code() != 200 && response.code() != 201) {
                    success = false;
                    response.close();
                } else {
                    Headers responseHeaders = response.headers();
                    for (int i = 0, size = responseHeaders.size(); i < size; i++) {
                    }

                    InputStream inputStream = null;
                    OutputStream output = null;
                    try {
                        // prepare vars for read/write
                        inputStream = response.body().byteStream();

                        // The body is copied in 4 KB chunks, with progress published after each
                        // chunk as (bytes so far, total).
                        byte[] buff = new byte[1024 * 4];
                        long downloaded = 0;
                        // OkHttp reports -1 here when the server sends no length, and then the
                        // equality check below can never hold.
                        long target = response.body().contentLength();

                        // create the actual resource file
                        mediaFile = new File(params[1]);
                        output = new FileOutputStream(mediaFile);

                        // publish initial progress
                        publishProgress(0L, target);

                        while (true) {
                            // read from server
                            int readed = inputStream.read(buff);
                            if (readed == -1) {
                                break;
                            }
                            // write to local file
                            output.write(buff, 0, readed);
                            // update status
                            downloaded += readed;
                            // publish current progress
                            publishProgress(downloaded, target);
                            // a cancelled task counts as a failed download
                            if (this.isCancelled()) {
                                // Cancellation returns at once; the finally block still closes
                                // both streams, leaving a partial file on disk.
                                return false;
                            }
                        }
                        // all done, close the file
                        output.flush();
                        output.close();
                        // validate successful download
                        success = downloaded == target;
                    } catch (IOException ignore) {
                        success = false;
                    } finally {
                        // close streams
                        if (inputStream != null) {
                            inputStream.close();
                        }
                        if (output != null) {
                            output.close();
                        }
                    }

                }

            } catch (IOException e1) {
                success = false;
                e1.printStackTrace();
            }
            return success;
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);
            // mediaFile is assigned only after a 200/201 response, so it stays null for rejected
            // requests.
            if (mediaFile != null && mediaFile.exists()) {
                Helper.showLog("TTT", "Download Done : " + mediaFile.getName());
            }
        }
    }

    /**
     * Copies each asset folder folder_common+i, for i from 0 to asset_total-1, into the app's
     * video folder and records a Folder for each copy, then starts init.
     */
    public class CopyAsset extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Helper.showLog("TTT", "CopyAsset Pre");
        }

        @Override
        protected Void doInBackground(Void... voids) {
            Helper.showLog("TTT", "CopyAsset Running..");
            // flist is cleared here, so its contents come from this run plus whatever OkHttpAsync
            // appends afterwards.
            flist.clear();
            for(int i=0 ; i<Constant.asset_total ; i++) {
                String afolder = Constant.folder_common + i;
                String cfolder = Helper.getVFolderPath(context) + "/" + Constant.folder_common + i;
                File cfile = new File(cfolder);
                // A folder already on disk is skipped and is not added to flist, so only freshly
                // copied folders appear in the list.
                if(!cfile.exists()) {
                    try {
                        cfile.mkdirs();
                        Helper.copyFromAsset(context, afolder, cfile.getAbsolutePath());
                        // The thumbnail, template and preview paths are built from file names in
                        // Constant inside the copied folder.
                        String fpath = cfile.getAbsolutePath();
                        String thumb = fpath + "/" + Constant.thumb_file;
                        String template = fpath + "/" + Constant.template_video;
                        String preview = fpath + "/" + Constant.preview_video;
                        flist.add(new Folder(template, preview, thumb));
                        Helper.showLog("TTT", "tv" + i + " : Done");
                    }
                    catch (Exception e) {
                        Helper.showLog("TTT", "Error : " + e.toString());
                    }
                }
                else {
                    Helper.showLog("TTT", "tv" + i + " : Already there");
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            Helper.showLog("TTT", "CopyAsset Over");
            // Starting init here orders the network load after the asset copy has finished.
            init();
        }
    }

    /**
     * Blocking POST sending the package id, token and password; it must run off the main thread,
     * as both tasks call it from doInBackground. It returns the body text, or null on any
     * IOException or non-2xx status.
     */
    String getVideoList(String token) {
        String jsonData = null;
        OkHttpClient client = new OkHttpClient();
        RequestBody formBody = new FormBody.Builder()
                .add("package", Constant.id)
                .add("token", token)
                .add("password", Constant.pass)
                .build();
        Request request = new Request.Builder()
                .url(Constant.server + "getvideostatus.php")
                .post(formBody)
                .build();

        try {
            Response response = client.newCall(request).execute();
            // A non-2xx response is closed and turned into an IOException, so the catch below
            // makes the method return null.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException("Unexpected code " + response);
            }

            jsonData = response.body().string();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    private class OkHttpAsyncDown extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            // Concatenating with "" turns the token argument into a String.
            return getVideoList(""+params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result != null) {
                try {
                    JSONObject mainJson = new JSONObject(result);
                    JSONObject data_object = mainJson.getJSONObject("data");
                    // org.json's getJSONObject throws instead of returning null, so a missing
                    // "data" object reaches the JSONException branch.
                    if(data_object != null) {
                        JSONArray posts = data_object.getJSONArray("posts");
                        // getJSONObject throws when the array holds fewer than down_total posts,
                        // which is logged as problem 2.
                        for (int i = 0; i < Constant.down_total; i++) {
                            JSONObject post = posts.getJSONObject(i);
                        }
                        Helper.showLog("TTT", "All done in OkHttpAsyncDown");
                    }
                    else {
                        Helper.showLog("TTT", "Problem in OkHttpAsyncDown : 1");
                    }
                }
                catch (JSONException e) {
                    Helper.showLog("TTT", "Problem in OkHttpAsyncDown : 2");
                }
            }
            else {
                Helper.showLog("TTT", "Problem in OkHttpAsyncDown : 3");
            }
        }
    }

    private class OkHttpAsync extends AsyncTask<Object, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Object... params) {
            return getVideoList(""+params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            if(result != null) {
                try {
                    JSONObject mainJson = new JSONObject(result);
                    JSONObject data_object = mainJson.getJSONObject("data");
                    if(data_object != null) {
                        JSONArray posts = data_object.getJSONArray("posts");
                        // Starts at down_total, so the first entries are left out; e.g. down_total
                        // 3 and 10 posts append the Folders for indices 3 to 9, seven in all.
                        for (int i = Constant.down_total; i < posts.length(); i++) {
                            JSONObject post = posts.getJSONObject(i);
                            String preview = post.getString("file_name");
                            // replace swaps every occurrence of Constant.id, e.g. ".../ID/a.mp4"
                            // gives template ".../ID/template/a.mp4" and thumb
                            // ".../ID/thumbs/a.png".
                            String template = preview.replace(Constant.id, Constant.id+"/template");
                            // A post without file_name or filesize throws, which sets load to 2
                            // even though earlier posts were already appended to flist.
                            String filesize = post.getString("filesize");
                            String thumb = preview.replace(Constant.id, Constant.id+"/thumbs").replace(".mp4",".png");
                            flist.add(new Folder(template, preview, thumb));
                        }
                        // Set only after the loop, so VideoList never copies flist while posts are
                        // still being appended.
                        Constant.load = 1;
                        Helper.showLog("TTT", "All done in OkHttpAsync");
                    }
                    else {
                        Constant.load = 2;
                        Helper.showLog("TTT", "Problem in OkHttpAsync : 1");
                    }
                }
                catch (JSONException e) {
                    Constant.load = 2;
                    Helper.showLog("TTT", "Problem in OkHttpAsync : 2");
                }
            }
            else {
                Constant.load = 2;
                Helper.showLog("TTT", "Problem in OkHttpAsync : 3");
            }
        }
    }

    private void loadInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_fullscreen_id));
        // The ad request comes from ConsentSDK.getAdRequest rather than being built here.
        interstitialAd.loadAd(ConsentSDK.getAdRequest(this));
    }

    private void initConsentSDK(Context context) {
        // The privacy policy link and publisher id come from string resources and must be set
        // before build.
        consentSDK = new ConsentSDK.Builder(this)
                .addCustomLogTag("CUSTOM_TAG") // Add custom tag default : ConsentSDK
                .addPrivacyPolicy(getString(R.string.privacy_link)) // Add your privacy policy url
                .addPublisherId(getString(R.string.admob_publisher_id)) // Add your admob publisher id
                .build();
    }

    private void goToMain() {
        loadInterstitial();
    }

    void setPref()
    {
        // The file name and key must match those in isConsentDone.
        SharedPreferences pref = getSharedPreferences("consentpreff", MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putBoolean("isDone", true);
        editor.apply(); // commit changes
    }

    /**
     * Returns false until setPref has stored the flag in the same preferences file.
     */
    boolean isConsentDone()
    {
        SharedPreferences pref = getSharedPreferences("consentpreff", MODE_PRIVATE);
        return pref.getBoolean("isDone", false);
    }

    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network means no connection at all, so it is checked before isConnected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
