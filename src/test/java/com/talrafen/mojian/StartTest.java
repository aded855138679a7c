/*
 * Tests the first start of SplashActivity against a local AppServer that records every request:
 * agreeing, declining, the links in the agreement text, a refused phone-state permission, and the
 * permission helper's shortcut when a permission is already held. setUp fixes ANDROID_ID and the
 * slot-0 IMEI so the activation form can be checked field by field, and tearDown stops the server.
 * The static waitFor polls a condition while idling the main looper; StartExample and
 * VideoToolsTest call it too. firstStart and reply reproduce the dialog tap and the system's
 * permission answer, and activation reads back the newest /toJihuo form.
 */
package com.talrafen.mojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.talrafen.mojian.activity.MainActivity;
import com.talrafen.mojian.activity.SplashActivity;
import com.talrafen.mojian.activity.WebActivity;
import com.talrafen.mojian.utils.permission.PermissionUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;
    /**
     * Robolectric supplies a fresh application for each test, so preferences and granted
     * permissions do not leak between tests.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // A fixed ANDROID_ID lets the tests assert the androidid field of the activation form.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        // When phone state is granted, this IMEI is expected in both the imei and device_id
        // fields.
        shadowOf(app.getSystemService(TelephonyManager.class)).setImei(0, "861234567890123");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Default timeout of 10 seconds.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        waitFor(condition, 10000);
    }

    /** Runs the main looper until condition holds; fails after millis. */
    static void waitFor(Callable<Boolean> condition, long millis) throws Exception {
        // The deadline uses wall-clock time because background threads run in real time while the
        // looper is only idled by hand.
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            // The condition is checked before any idling, so if it already holds, the method
            // returns without touching the looper; otherwise it fails with "timed out" once the
            // deadline passes.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep lets background threads make progress between idles.
            Thread.sleep(20);
        }
    }

    /** Taps 同意 or 不同意 in the agreement dialog the first start shows. */
    private SplashActivity firstStart(int answer) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must be showing before the tap and dismissed after it, whichever button is
        // passed.
        assertTrue(dialog.isShowing());
        dialog.findViewById(answer).performClick();
        assertFalse(dialog.isShowing());
        return splash;
    }

    /** Answers the phone-state request the way the user does in the system dialog. */
    private void reply(SplashActivity splash, boolean grant) {
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(PHONE, request.requestedPermissions[0]);
        // Requesting a permission records a start of the system permission screen; draining it
        // here keeps later getNextStartedActivity calls from returning it.
        shadowOf(splash).getNextStartedActivity(); // the system's permission screen
        if (grant) {
            // Only a grant updates the application's permissions, so a permission check stays
            // consistent with the result code sent next.
            shadowOf(app).grantPermissions(PHONE);
        }
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    private Map<String, String> activation() throws Exception {
        // Waits until a /toJihuo request arrives, then reads it again, because the lambda's value
        // is not kept.
        waitFor(() -> lastActivation() != null);
        return lastActivation();
    }

    private Map<String, String> lastActivation() {
        // The server's threads append to received while the test reads it, hence the lock.
        // Scanning from the end returns the newest activation form, or null while none has
        // arrived.
        synchronized (server.received) {
            for (int i = server.received.size() - 1; i >= 0; i--) {
                if (server.received.get(i).path.endsWith("/toJihuo")) {
                    return server.received.get(i).form;
                }
            }
        }
        return null;
    }

    @Test
    public void agreeActivatesShowsTheAdThenOpensHome() throws Exception {
        SplashActivity splash = firstStart(R.id.yes_tv);
        reply(splash, true);

        // Checks every field of the activation form. imei and device_id carry the IMEI, androidid
        // the fixed id, phone_model is brand plus model with spaces removed, oaid is empty, and
        // versions equals the update_version string.
        Map<String, String> device = activation();
        assertEquals("861234567890123", device.get("imei"));
        assertEquals("861234567890123", device.get("device_id"));
        assertEquals("a1b2c3d4e5f60718", device.get("androidid"));
        assertEquals("android", device.get("device"));
        assertEquals((android.os.Build.BRAND + android.os.Build.MODEL).replace(" ", ""), device.get("phone_model"));
        assertEquals("", device.get("oaid"));
        assertEquals(app.getString(R.string.update_version), device.get("versions"));

        ViewGroup container = splash.findViewById(R.id.splash_container);
        waitFor(() -> container.getChildCount() > 0);
        // Nothing has been started before the countdown, so the ad really is on screen.
        assertNull(shadowOf(splash).getNextStartedActivity());
        for (int second = 0; second < TTSplashAd.COUNTDOWN_SECONDS; second++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        Intent next = shadowOf(splash).getNextStartedActivity();
        // After the countdown there is exactly one start, of MainActivity. The splash finishes,
        // and the second read returning null shows that no other activity was started.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertNotNull(home.findViewById(R.id.main_view));
    }

    @Test
    public void declineOpensHomeAndTheSecondStartSkipsTheDialog() {
        SplashActivity splash = firstStart(R.id.no_tv);
        // Declining opens home at once, stores IS_READ_XIEYI as true in the "mojian" preferences
        // and sends nothing to the server.
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(app.getSharedPreferences("mojian", Context.MODE_PRIVATE).getBoolean("IS_READ_XIEYI", false));
        assertTrue(server.received.isEmpty());

        SplashActivity second = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Still one shown dialog, the one from the first start, so the second start skipped the
        // agreement because of the stored flag.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals(MainActivity.class.getName(), shadowOf(second).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachLinkOpensItsPage() throws Exception {
        Robolectric.buildActivity(SplashActivity.class).setup();
        TextView text = ShadowDialog.getLatestDialog().findViewById(R.id.yonghu_check_tv);
        Spanned spanned = (Spanned) text.getText();
        assertEquals("您可阅读《用户协议》和《隐私政策》了解详细信息。如您同意，请点击“同意”开始接受我们的服务。", spanned.toString());
        // Each row holds the link text, the page title and the asset file, in the order the spans
        // are expected to come back from getSpans.
        String[][] links = {{"《用户协议》", "用户协议", "agreement.html"}, {"《隐私政策》", "隐私政策", "privacy.html"}};
        ClickableSpan[] spans = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals(links.length, spans.length);
        for (int i = 0; i < links.length; i++) {
            ClickableSpan span = spans[i];
            assertEquals(links[i][0], spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString());
            span.onClick(text);
            // The span starts its page through the application context, so the start is read from
            // the application's shadow.
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
            WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
            assertEquals(links[i][1], ((TextView) page.findViewById(R.id.web_title_tv)).getText().toString());
            WebView web = page.findViewById(R.id.web_view);
            assertEquals("file:///android_asset/" + links[i][2], shadowOf(web).getLastLoadedUrl());
            try (InputStream in = app.getAssets().open(links[i][2])) {
                // The \A delimiter makes the Scanner read the whole asset as one token, which must
                // contain the page title in an h3. This ties the file to the page it is loaded by.
                assertTrue(new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next().contains("<h3>" + links[i][1] + "</h3>"));
            }
        }
    }

    @Test
    public void refusedPhoneStateStillActivatesWithoutImei() throws Exception {
        SplashActivity splash = firstStart(R.id.yes_tv);
        // Recent Android refuses the IMEI to ordinary apps, whatever the user answers.
        shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        reply(splash, false);
        // A denial shows the toast, but activation is still sent, with an empty imei and the
        // ANDROID_ID kept.
        assertEquals("未授权相关权限，该功能无法使用", ShadowToast.getTextOfLatestToast());
        Map<String, String> device = activation();
        assertEquals("", device.get("imei"));
        assertEquals("a1b2c3d4e5f60718", device.get("androidid"));
    }

    @Test
    public void grantedPermissionAnswersAtOnceWithoutAsking() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        // A one-element array, because the anonymous listener cannot assign to a local variable.
        boolean[] succeeded = {false};
        PermissionUtil.requestEach(splash, new PermissionUtil.OnPermissionListener() {
            @Override
            public void onSucceed() {
                succeeded[0] = true;
            }

            @Override
            public void onFailed(boolean isPermanentlyDenied) {
            }
        }, Manifest.permission.CAMERA);
        // With the permission already held, requestEach calls onSucceed synchronously and records
        // no request.
        assertTrue(succeeded[0]);
        assertNull(shadowOf(splash).getLastRequestedPermission());
    }
}
