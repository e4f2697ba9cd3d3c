/*
 * Drives Home under Robolectric: clicks its share, rate and privacy buttons and checks the intent
 * each one starts, then checks that bringing Home up removes a file left in the app's working
 * folder.
 */
package telmenix.music.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import telmenix.music.videostatus.util.Helper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Home's share, rate and privacy buttons, and its clean-up on resume.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void shareRateAndPrivacyButtons() {
        // The built Home goes through AppRun.answerPermissions with a grant before any button is
        // clicked.
        Home home = AppRun.answerPermissions(Robolectric.buildActivity(Home.class).setup().get(), true);
        // Both the share text and the rate link must end with this suffix; endsWith lets whatever
        // store prefix comes before it vary.
        String store = "details?id=telmenix.music.videostatus";

        home.findViewById(R.id.ivshare).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent arrives wrapped in the chooser as EXTRA_INTENT, so it is unwrapped
        // before its action and text are checked.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(store));

        home.findViewById(R.id.ivrate).performClick();
        Intent rate = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertTrue(rate.getDataString().endsWith(store));

        home.findViewById(R.id.ivprivacy).performClick();
        // Robolectric only records started activities, so PrivacyPolicy is built by hand from the
        // intent AppRun.next gives for it.
        PrivacyPolicy privacy = Robolectric.buildActivity(PrivacyPolicy.class, AppRun.next(home, PrivacyPolicy.class)).setup().get();
        WebView web = privacy.findViewById(R.id.webview);
        // The WebView's shadow records the last URL loaded, so this proves the page shown is the
        // privacy_link string.
        assertEquals(privacy.getString(R.string.privacy_link), shadowOf(web).getLastLoadedUrl());
        // back gets a null View and must still finish the activity.
        privacy.back(null);
        assertTrue(privacy.isFinishing());
    }

    @Test
    public void resumeDeletesTheTemporaryFolder() throws Exception {
        // A file in Helper.getPath's folder plays a template left over from an earlier render.
        File left = new File(Helper.getPath(RuntimeEnvironment.getApplication()), "template.mp4");
        left.createNewFile();
        // setup runs Home through onResume, where that folder's contents must be removed.
        Robolectric.buildActivity(Home.class).setup();
        assertFalse(left.exists());
    }
}
