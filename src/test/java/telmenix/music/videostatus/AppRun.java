package telmenix.music.videostatus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import telmenix.music.videostatus.util.Constant;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import videostatus.server.StatusServer;

/**
 * The host's part of a run, as Android and the user do it: the server stand-in, the launch of
 * Splash, the permission dialog, and time passing on the main looper.
 */
class AppRun {

    static StatusServer startServer(String password) throws IOException {
        StatusServer server = new StatusServer(new File("stubs/videostatus/server"), Constant.id, password);
        Constant.server = server.start();
        return server;
    }

    /**
     * Launches Splash and answers its permission request as the system dialog would.
     */
    static Splash launch(boolean grant) {
        Splash.flist.clear();
        return answerPermissions(Robolectric.buildActivity(Splash.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get(), grant);
    }

    /**
     * Answers the activity's permission request as the system dialog would.
     */
    static <T extends Activity> T answerPermissions(T activity, boolean grant) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        activity.onRequestPermissionsResult(request.requestCode, permissions, results);
        return activity;
    }

    /**
     * The next started activity of class cls, passing over others (such as permission requests),
     * or null.
     */
    static Intent next(Activity activity, Class<?> cls) {
        for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }

    /**
     * Taps the grid's child at index, as a finger would, once the grid has laid it out.
     */
    static void tap(RecyclerView rcv, int index) {
        until(() -> rcv.getChildCount() > index);
        View child = rcv.getChildAt(index);
        float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
        rcv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        rcv.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Runs the main looper, letting background tasks work, until the condition holds.
     */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 60000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
