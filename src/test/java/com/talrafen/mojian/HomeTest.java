/*
 * Robolectric tests of the home screen. Each tool tile and both tab buttons must start or show the
 * expected screen. Back must open an exit dialog that cancel dismisses. Starting with a cached
 * user id must ask the AppServer about membership and cache the answer. Clicks are checked by
 * reading the next started intent from the activity's shadow.
 */
package com.talrafen.mojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.mojian.activity.AiFaceActivity;
import com.talrafen.mojian.activity.HeiBaiActivity;
import com.talrafen.mojian.activity.LoginActivity;
import com.talrafen.mojian.activity.MainActivity;
import com.talrafen.mojian.activity.MakeZhengjActivity;
import com.talrafen.mojian.activity.ManHuaActivity;
import com.talrafen.mojian.activity.Md5Activity;
import com.talrafen.mojian.activity.MyInfoActivity;
import com.talrafen.mojian.activity.PinTuActivity;
import com.talrafen.mojian.activity.QushuiYinActivity;
import com.talrafen.mojian.activity.SanLianActivity;
import com.talrafen.mojian.activity.SexChangeActivity;
import com.talrafen.mojian.activity.ShiGuangActivity;
import com.talrafen.mojian.activity.VipActivity;
import com.talrafen.mojian.utils.baseutils.SharePManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Returns the intent the click started, or null. Reading it takes it off the shadow's queue,
     * so earlier taps do not leak into later checks.
     */
    private Intent tap(MainActivity activity, View view) {
        view.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void toolTilesAndBothTabsOpenTheirScreens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The order must match the adapter's tile order: tile i must open tools[i].
        Class<?>[] tools = {AiFaceActivity.class, ManHuaActivity.class, SexChangeActivity.class,
                ShiGuangActivity.class, HeiBaiActivity.class, MakeZhengjActivity.class, SanLianActivity.class,
                PinTuActivity.class, Md5Activity.class, QushuiYinActivity.class};
        RecyclerView toolList = activity.findViewById(R.id.tool_list_view);
        assertEquals(tools.length, toolList.getAdapter().getItemCount());
        for (int i = 0; i < tools.length; i++) {
            // RecyclerView binds only rows that are laid out. Scrolling to row i and idling the
            // main looper lays it out, so its view holder can be found.
            toolList.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            View tile = toolList.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(tools[i].getName(), tap(activity, tile).getComponent().getClassName());
        }

        // tab_rb_bs switches to the mine page and hides the tool list; tab_rb_as below switches
        // back.
        activity.findViewById(R.id.tab_rb_bs).performClick();
        assertFalse(toolList.isShown());
        Intent login = tap(activity, activity.findViewById(R.id.mine_login_tv));
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login started from home carries type 1. LoginVipTest shows that with type 1, cancel and
        // back only finish instead of starting MainActivity.
        assertEquals(1, login.getIntExtra("type", 0));
        assertEquals(VipActivity.class.getName(),
                tap(activity, activity.findViewById(R.id.mine_vip_tv)).getComponent().getClassName());
        assertEquals(MyInfoActivity.class.getName(),
                tap(activity, activity.findViewById(R.id.mine_info_tv)).getComponent().getClassName());

        activity.findViewById(R.id.tab_rb_as).performClick();
        assertTrue(toolList.isShown());
        assertFalse(activity.findViewById(R.id.mine_login_tv).isShown());
    }

    @Test
    public void backShowsExitDialogWhoseCancelClosesIt() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Idling lets the dialog lay out before its widths and edges are read.
        shadowOf(Looper.getMainLooper()).idle();
        View cancel = dialog.findViewById(R.id.know_user_app);
        // Cancel must be 140 px wide and end exactly where the exit button begins.
        assertEquals(140, cancel.getWidth());
        assertEquals(cancel.getRight(), dialog.findViewById(R.id.exit_user_app).getLeft());
        cancel.performClick();
        assertFalse(dialog.isShowing());
        // Cancel only dismisses the dialog; the activity keeps running.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void resumeWithCachedUserCachesVipFromServer() throws Exception {
        AppServer server = AppServer.start();
        try {
            // Registering the id as a member on the server is what lets isVip answer 1 for it.
            server.members.add("home-user");
            SharePManager.setCachedUserid("home-user");
            Robolectric.buildActivity(MainActivity.class).setup();
            // The membership check is asynchronous. The loop polls for up to 10 s, idling the main
            // looper so its callback can run, and stops as soon as 1 is cached.
            long end = System.currentTimeMillis() + 10000;
            while (SharePManager.getCachedVip() != 1 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(1, SharePManager.getCachedVip());
        } finally {
            // The server is stopped even when the assertion fails, so the next test can start its
            // own.
            server.stop();
        }
    }
}
