package telmenix.music.videostatus;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import telmenix.music.videostatus.util.Constant;

import org.robolectric.Robolectric;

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
        Splash splash = Robolectric.buildActivity(Splash.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        String[] permissions = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] results = new int[permissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (grant) {
            shadowOf(splash.getApplication()).grantPermissions(permissions);
        }
        splash.onRequestPermissionsResult(101, permissions, results);
        return splash;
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
