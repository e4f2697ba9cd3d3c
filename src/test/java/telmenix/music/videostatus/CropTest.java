/*
 * Robolectric test of the photo flow from Home through CropActivity and back. pickImage registers
 * a generated PNG under a content URI, presses the photo button and returns the gallery result to
 * Home. It then hands back the crop request Home starts. One test crops and checks the saved
 * image's size and centre, plus that Home stores the path and moves on to VideoList. The other
 * backs out and checks the toast and that nothing is stored.
 */
package telmenix.music.videostatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import telmenix.music.videostatus.util.Constant;
import telmenix.music.videostatus.util.Sp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * Home's photo button picks an image, CropActivity crops it and Home stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class CropTest {

    /**
     * Starts the pick from Home and hands back, as the gallery would, a 300x200 image that is
     * green in its middle band (x 90 to 209) and red at the sides; returns the crop request.
     */
    ShadowActivity.IntentForResult pickImage(Home home) {
        // The band is wider than the 9:16 centre cut, so a centred crop is green to its edges,
        // while a crop off the centre would show red.
        Bitmap bm = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bm.eraseColor(0xFFFF0000);
        for (int x = 90; x < 210; x++) {
            for (int y = 0; y < 200; y++) {
                bm.setPixel(x, y, 0xFF00FF00);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Any content URI works; the shadow resolver serves the PNG bytes when CropActivity opens
        // it.
        Uri uri = Uri.parse("content://media/external/images/media/7");
        shadowOf(home.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        home.findViewById(R.id.btnphoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        // Plays the gallery's reply; Home must react by starting CropActivity for a result, with
        // the URI as a string extra.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
        ShadowActivity.IntentForResult crop = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(CropActivity.class.getName(), crop.intent.getComponent().getClassName());
        assertEquals(uri.toString(), crop.intent.getStringExtra("uri"));
        return crop;
    }

    @Test
    public void pickedPhotoIsCroppedFromItsCentreAndStored() {
        Home home = AppRun.answerPermissions(Robolectric.buildActivity(Home.class).setup().get(), true);
        ShadowActivity.IntentForResult request = pickImage(home);
        // Built from Home's own request, so the "uri" extra is exactly what Home sent.
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        // crop does not read its view, so null stands in for the button.
        crop.crop(null);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Intent result = shadowOf(crop).getResultIntent();
        String path = result.getStringExtra("crop");

        Bitmap out = BitmapFactory.decodeFile(path);
        assertEquals(Constant.VIDEO_WIDTH, out.getWidth());
        assertEquals(Constant.VIDEO_HEIGHT, out.getHeight());
        // The 9:16 centre of the source is x 94 to 205, all green: so are the crop's edges.
        assertEquals(0xFF00FF00, out.getPixel(2, 480));
        assertEquals(0xFF00FF00, out.getPixel(Constant.VIDEO_WIDTH - 3, 480));

        // Home receives the crop result the same way it would from the real activity.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, result);
        assertEquals(path, Sp.getString(home, Constant.prefname, Constant.user1));
        // Storing the photo is followed by opening the template list.
        assertNotNull(AppRun.next(home, VideoList.class));
    }

    @Test
    public void cancelledCropSaysSoAndStoresNothing() {
        Home home = AppRun.answerPermissions(Robolectric.buildActivity(Home.class).setup().get(), true);
        ShadowActivity.IntentForResult request = pickImage(home);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, request.intent).setup().get();
        // back sets no result, so the activity ends with the default RESULT_CANCELED.
        crop.back(null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(crop).getResultCode());

        // A cancelled crop brings no data; Home's toast is posted, hence the looper run before
        // checking it.
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        ShadowLooper.idleMainLooper();
        assertEquals("Oops, Crop cancelled", ShadowToast.getTextOfLatestToast());
        // Still reads "default", so no path was saved.
        assertEquals("default", Sp.getString(home, Constant.prefname, Constant.user1));
    }
}
