/*
 * Turns a picked image into the fixed-size photo the renderer uses. onCreate decodes the image
 * behind the "uri" extra into the bitmap field and closes the screen if that fails, so crop only
 * ever runs on a loaded bitmap. crop cuts and scales that bitmap, writes a PNG under the .videos
 * folder and finishes with the file's path as the result for the activity that started it. Any
 * save error keeps the screen open with no result set.
 */
package telmenix.music.videostatus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import telmenix.music.videostatus.util.Constant;
import telmenix.music.videostatus.util.Helper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Shows the image of the "uri" extra; crop cuts its largest centred part with the output frame's
 * ratio, scales it to VIDEO_WIDTH x VIDEO_HEIGHT, saves it and returns its path in "crop".
 */
public class CropActivity extends AppCompatActivity {

    Context context;
    TextView header;
    ImageView iv;
    Bitmap bitmap;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context so views inflated by this activity get Calligraphy's font
        // handling.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        context = CropActivity.this;
        header = findViewById(R.id.my_header_text);
        iv = findViewById(R.id.ivcrop);
        header.setText(R.string.crop);

        Uri uri = Uri.parse(getIntent().getStringExtra("uri"));
        // The stream is closed however decoding ends; a missing or unreadable source leaves bitmap
        // null, which the check below handles.
        try (InputStream in = getContentResolver().openInputStream(uri)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Helper.showLog("EEE", e.toString());
        }
        if (bitmap == null) {
            Helper.show(context, "Image not found");
            finish();
            return;
        }
        iv.setImageBitmap(bitmap);
    }

    public void crop(View v) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Multiplies before dividing to keep integer precision. For a 300x200 source and a 9:16
        // frame, cw = min(300, 200*9/16) = 112, so the height bounds the cut.
        int cw = Math.min(w, h * Constant.VIDEO_WIDTH / Constant.VIDEO_HEIGHT);
        // Continuing the example, ch = 112*16/9 = 199, never more than h because cw was rounded
        // down. The offsets below are then (300-112)/2 = 94 and (200-199)/2 = 0.
        int ch = cw * Constant.VIDEO_HEIGHT / Constant.VIDEO_WIDTH;
        Bitmap part = Bitmap.createBitmap(bitmap, (w - cw) / 2, (h - ch) / 2, cw, ch);
        Bitmap out = Bitmap.createScaledBitmap(part, Constant.VIDEO_WIDTH, Constant.VIDEO_HEIGHT, true);
        // Outside the temporary folder, which Home clears as soon as this result reaches it.
        String path = Helper.getVFolderPath(context) + "/" + Constant.user1 + ".png";
        // If writing fails, the method returns before setResult, so the caller receives nothing
        // and the user can tap crop again.
        try (FileOutputStream fos = new FileOutputStream(path)) {
            out.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            Helper.show(context, "Error while saving image");
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("crop", path));
        finish();
    }

    /**
     * Takes a View so it can serve as a click handler; the view itself is not read, so callers may
     * pass null.
     */
    public void back(View v) {
        onBackPressed();
    }
}
