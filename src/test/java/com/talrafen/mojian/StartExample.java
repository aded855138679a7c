/*
 * Runs a first start end to end against a local AppServer and writes a PNG of the agreement
 * dialog, the splash ad and the home screen; it prints its progress and asserts nothing. It reuses
 * StartTest.waitFor to drive the main looper until the ad view appears. The server is stopped in
 * the finally block, so its port is released even when a step throws.
 */
package com.talrafen.mojian;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.talrafen.mojian.activity.MainActivity;
import com.talrafen.mojian.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.AppServer;

/**
 * Starts the app as a first-time user would, with Robolectric playing the device: the server
 * stand-in, the agreement (同意), the phone-state request (allowed), activation, the blank splash
 * ad and the home screen. A PNG of each screen goes to target/start/.
 * Run with: mvn test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        AppServer server = AppServer.start();
        try {
            // setup() runs create, start and resume, so the first-start dialog is already showing
            // and getLatestDialog returns it.
            SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            Dialog agreement = ShadowDialog.getLatestDialog();
            save(splash, agreement, "1-agreement");

            agreement.findViewById(R.id.yes_tv).performClick();
            ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
            // The grant goes into the shadow application before the result is delivered, so a
            // permission check made while handling the result agrees with the GRANTED value passed
            // in.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
            // Robolectric never answers a permission request by itself, so the result callback is
            // invoked directly with the request's own code and permissions.
            splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});

            ViewGroup container = splash.findViewById(R.id.splash_container);
            // The ad view is added asynchronously, so the test polls until the container has a
            // child; by then the first recorded request is printed as the activation form.
            StartTest.waitFor(() -> container.getChildCount() > 0);
            System.out.println("activation sent to the server stand-in: " + server.received.get(0).form);
            save(splash, null, "2-splash-ad");

            // Each idleFor advances the main looper's clock by one second without real waiting, so
            // the ad's countdown runs out and the splash starts the next activity.
            for (int second = 0; second < TTSplashAd.COUNTDOWN_SECONDS; second++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            }
            Intent next = shadowOf(splash).getNextStartedActivity();
            System.out.println("the ad's countdown ended; opening " + next.getComponent().getClassName());
            // Building MainActivity from the captured intent hands it the same extras the splash
            // sent.
            MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            save(home, null, "3-home");
        } finally {
            server.stop();
        }
    }

    /** Draws the activity's window, and the dialog's window centred over it, into a PNG. */
    private static void save(Activity activity, Dialog dialog, String name) throws Exception {
        // Fifty rounds of idle plus a 20 ms sleep give about a second of real time for background
        // loads to post their results to the main thread before drawing.
        for (int i = 0; i < 50; i++) { // a second for Glide to load the pictures in the background
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        // The decor view must already be laid out, because createBitmap rejects a zero width or
        // height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        root.draw(canvas);
        if (dialog != null) {
            View window = dialog.getWindow().getDecorView();
            // The half-transparent black fill dims the activity underneath before the dialog is
            // drawn on top.
            canvas.drawColor(0x80000000);
            // Centres the dialog. For example, a 480-wide root and a 400-wide dialog give a
            // horizontal offset of (480 - 400) / 2 = 40.
            canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        File file = new File("target/start", name + ".png");
        // The path is relative to the process's working directory, and mkdirs creates target/start
        // on the first save.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file.getAbsolutePath());
    }
}
