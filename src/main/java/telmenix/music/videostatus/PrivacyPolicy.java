/*
 * Full-screen page that loads the privacy policy address from string resources into a WebView,
 * under a header and with a back button.
 */
package telmenix.music.videostatus;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the privacy policy page of R.string.privacy_link.
 */
public class PrivacyPolicy extends AppCompatActivity {

    TextView header;
    WebView wv;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        header = findViewById(R.id.my_header_text);
        wv = findViewById(R.id.webview);
        header.setText(R.string.privacy);
        // The page is loaded once, when the activity is created.
        wv.loadUrl(getString(R.string.privacy_link));
    }

    /**
     * Takes a View so it can serve as a click handler; the view is not read.
     */
    public void back(View v) {
        onBackPressed();
    }
}
