/*
 * Robolectric tests of login and VIP purchase against the AppServer. WeChat is played by handing
 * SDK responses to WXEntryActivity and WXPayEntryActivity. The tests cover the agreement checkbox
 * that gates login, and where cancel, back and the two links lead depending on the type extra.
 * They also follow the chain from authorisation to cached profile, server login and membership
 * check, then the plan screen, and how pay results are written to and cleared from the paymojian
 * store. Each test gets a fresh server.
 */
package com.talrafen.mojian;

import static com.talrafen.mojian.StartTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrafen.mojian.activity.LoginActivity;
import com.talrafen.mojian.activity.MainActivity;
import com.talrafen.mojian.activity.VipActivity;
import com.talrafen.mojian.activity.WebActivity;
import com.talrafen.mojian.utils.baseutils.CacheShare;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.talrafen.mojian.views.MyGridView;
import com.talrafen.mojian.wxapi.WXEntryActivity;
import com.talrafen.mojian.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import stubserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class LoginVipTest {
    private AppServer server;

    @Before
    public void startServer() throws Exception {
        MainActivity.instance = null; // a home screen left by an earlier test in this JVM
        server = AppServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The newest request the stand-in got for this endpoint, or null. */
    private AppServer.Request received(String endpoint) {
        // The list is scanned under its own lock from the end, so when one endpoint was called
        // several times, the latest call is returned.
        synchronized (server.received) {
            for (int i = server.received.size() - 1; i >= 0; i--) {
                // The leading '/' makes the endpoint match a whole last path segment, so "Vip"
                // does not match a path ending in "isVip".
                if (server.received.get(i).path.endsWith("/" + endpoint)) {
                    return server.received.get(i);
                }
            }
        }
        return null;
    }

    /** Plays WeChat: hands its answer to the app's entry activity through the SDK's own message channel. */
    private static <T extends Activity> T weChatAnswers(Class<T> entry, BaseResp resp) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = bundle;
        MMessageActV2.send(app, args);
        // send only starts the target activity. The started intent is taken from the application
        // shadow and run through a full lifecycle, so onCreate passes it to handleIntent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // setup runs create, start and resume. The pay test finds the entry already finishing on
        // return, which shows onResp ran during onCreate.
        return Robolectric.buildActivity(entry, intent).setup().get();
    }

    private static int imageOf(Activity activity, int id) {
        // Returns the resource id the ImageView's drawable was built from, for comparison with
        // R.mipmap ids.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String textOf(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The screen started by tapping the view, or null. */
    private static Intent tap(Activity activity, int id) {
        // Queued intents are cleared first, so a tap that starts nothing yields null instead of an
        // older intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void agreementBoxMustBeCheckedToLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The box starts checked; this first tap unchecks it, and login is then refused with a
        // toast.
        login.findViewById(R.id.gouxuan_lay).performClick();
        assertEquals(R.mipmap.ic_wx_normal, imageOf(login, R.id.wx_gouxuan_iv));
        login.findViewById(R.id.wx_login_tv).performClick();
        assertEquals("请先勾选并同意用户协议", ShadowToast.getTextOfLatestToast());

        login.findViewById(R.id.gouxuan_lay).performClick();
        assertEquals(R.mipmap.ic_wx_select, imageOf(login, R.id.wx_gouxuan_iv));
        login.findViewById(R.id.wx_login_tv).performClick();
        // Once checked again, login gets past the agreement and stops at the WeChat install check.
        assertEquals("您的设备未安装微信客户端", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelBackAndLinksLeaveTheLoginScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Intent agreement = tap(login, R.id.wx_yonghuxieyi_tv);
        assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
        // The agreement link opens WebActivity with type "1"; the privacy link uses "2".
        assertEquals("1", agreement.getStringExtra("type"));
        assertEquals("2", tap(login, R.id.wx_yinsizhengce_tv).getStringExtra("type"));
        assertEquals(MainActivity.class.getName(), tap(login, R.id.wx_cancle_tv).getComponent().getClassName());
        // Without a type extra, cancel and back both open MainActivity; cancel also closes login.
        assertTrue(login.isFinishing());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), tap(login, R.id.back_lay).getComponent().getClassName());

        // With type 1, as home passes it, both buttons finish without starting any screen.
        Intent fromCaller = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("type", 1);
        for (int button : new int[]{R.id.wx_cancle_tv, R.id.back_lay}) {
            login = Robolectric.buildActivity(LoginActivity.class, fromCaller).setup().get();
            assertNull(tap(login, button));
            assertTrue(login.isFinishing());
        }
    }

    @Test
    public void weChatAuthorisationLogsInAndMovesOn() throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        // Login is paused while the WeChat answer is handled and resumed afterwards; the resume
        // picks up the cached profile.
        controller.pause();
        SendAuth.Resp auth = new SendAuth.Resp();
        auth.errCode = BaseResp.ErrCode.ERR_OK;
        auth.code = "code1";
        WXEntryActivity entry = weChatAnswers(WXEntryActivity.class, auth);
        // getUserInfo runs on a background thread, so the test waits until it closes the entry
        // screen.
        waitFor(entry::isFinishing);
        JSONObject profile = new JSONObject(SharePManager.getCACHED_WX_INFO());
        // The server names the user after the code: code1 gives 微信用户code1.
        assertEquals("微信用户code1", profile.getString("nickname"));

        LoginActivity login = controller.resume().get();
        waitFor(login::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals(profile.getString("openid"), received("wxLogin").form.get("openid"));
        assertEquals(profile.getString("unionid"), received("wxLogin").form.get("unionid"));
        // Login yields a 32-character user id, which is cached and then sent to isVip as id_user.
        assertEquals(32, SharePManager.getCachedUserid().length());
        assertEquals(SharePManager.getCachedUserid(), received("isVip").form.get("id_user"));
        // A new user is not a member, so 0 is cached.
        assertEquals(0, SharePManager.getCachedVip());
    }

    @Test
    public void refusedVipCheckStillLeavesTheLoginScreen() throws Exception {
        // isVip is routed to a 1002 status reply. Login must still close and leave no dialog
        // showing.
        server.route("isVip", r -> AppServer.Reply.status("1002", "查询失败"));
        // A profile already in the cache makes LoginActivity log in on start, with no WeChat step.
        SharePManager.setCACHED_WX_INFO(new JSONObject().put("nickname", "n").put("headimgurl", "")
                .put("openid", "o").put("unionid", "u").toString());
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        waitFor(login::isFinishing);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    private ActivityController<VipActivity> openVip() throws Exception {
        ActivityController<VipActivity> controller = Robolectric.buildActivity(VipActivity.class).setup();
        MyGridView plans = controller.get().findViewById(R.id.pay_guige_list);
        // Plans load asynchronously, and the adapter appears only once they arrive.
        waitFor(() -> plans.getAdapter() != null);
        return controller;
    }

    @Test
    public void vipScreenShowsPlansMembershipAndSwitches() throws Exception {
        SharePManager.setCachedUserid("user1");
        SharePManager.setCachedVip(1);
        // The cached state says member, yet the screen is expected to settle on 未开通会员 once the
        // server answers for user1.
        SharePManager.setCACHED_VIP_END("2020-01-01");
        VipActivity vip = openVip().get();
        MyGridView plans = vip.findViewById(R.id.pay_guige_list);
        // There are three plans. Index 1 is preselected, with the highlighted background and its
        // prices, 98 against an original 198.
        assertEquals(3, plans.getAdapter().getCount());
        View recommended = plans.getAdapter().getView(1, null, plans);
        assertEquals(R.mipmap.ic_vipguig_slt, shadowOf(recommended.findViewById(R.id.middle).getBackground()).getCreatedFromResId());
        assertEquals("98", textOf(vip, R.id.pay_money_tv));
        assertEquals("原价:198", textOf(vip, R.id.vip_original_price));
        waitFor(() -> "未开通会员".equals(textOf(vip, R.id.show_vip_date)));

        // Picking plan 0 changes the price to 18 and the original to 30.
        plans.performItemClick(null, 0, 0);
        assertEquals("18", textOf(vip, R.id.pay_money_tv));
        assertEquals("原价:30", textOf(vip, R.id.vip_original_price));
        // The Alipay and WeChat toggles exclude each other: selecting one resets the other to
        // ic_pay_normal.
        vip.findViewById(R.id.zfb_lay).performClick();
        assertEquals(R.mipmap.ic_pay_select, imageOf(vip, R.id.ali_select));
        assertEquals(R.mipmap.ic_pay_normal, imageOf(vip, R.id.wechat_select));
        vip.findViewById(R.id.weixin_lay).performClick();
        assertEquals(R.mipmap.ic_pay_select, imageOf(vip, R.id.wechat_select));
    }

    @Test
    public void alipayEndsUnpaid() throws Exception {
        SharePManager.setCachedUserid("user1");
        VipActivity vip = openVip().get();
        // Alipay is chosen with the default plan, which the request shows is 年度会员.
        vip.findViewById(R.id.zfb_lay).performClick();
        vip.findViewById(R.id.pay_tv).performClick();
        // The payment ends with the 取消支付 toast, and no membership is cached.
        waitFor(() -> "取消支付".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("年度会员", received("buy_member_ai").form.get("guige_name"));
        assertEquals(0, SharePManager.getCachedVip());
    }

    @Test
    public void weChatPayResultShowsOnResume() throws Exception {
        SharePManager.setCachedUserid("user1");
        ActivityController<VipActivity> controller = openVip();
        // WeChat is the default method, so pay asks the server for a prepay order.
        controller.get().findViewById(R.id.pay_tv).performClick();
        waitFor(() -> received("toPrePay") != null);
        assertEquals("年度会员", received("toPrePay").form.get("guige_name"));

        // The VIP screen is paused while WeChat answers. The pay entry writes succesful, and on
        // resume the screen shows 支付成功 and leaves error in the store.
        controller.pause();
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        assertTrue(weChatAnswers(WXPayEntryActivity.class, paid).isFinishing());
        controller.resume();
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        assertEquals("error", CacheShare.getValue(controller.get(), "paymojian", "payresmj", null));
    }

    @Test
    public void weChatRefusalsAndFailuresAreRecorded() {
        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        assertTrue(weChatAnswers(WXEntryActivity.class, denied).isFinishing());
        // A denied authorisation closes at once and leaves the cached profile empty.
        assertEquals("", SharePManager.getCACHED_WX_INFO());

        Application app = RuntimeEnvironment.getApplication();
        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        weChatAnswers(WXPayEntryActivity.class, cancelled);
        // Each pay answer overwrites the previous value: cancle, then fail.
        assertEquals("cancle", CacheShare.getValue(app, "paymojian", "payresmj", null));
        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        weChatAnswers(WXPayEntryActivity.class, failed);
        assertEquals("fail", CacheShare.getValue(app, "paymojian", "payresmj", null));

        // A result left unread is dropped when the VIP screen closes.
        Robolectric.buildActivity(VipActivity.class).create().destroy();
        // Destroying VipActivity replaced fail with error.
        assertEquals("error", CacheShare.getValue(app, "paymojian", "payresmj", null));
    }
}
