/*
 * Drives three home-screen tools, each opened from MainActivity's tool list: the MD5 changer, the
 * link-based video saver, and the reward-video gate in front of the saver and the ShiGuang tool.
 * Each test starts its own AppServer and grants external-storage permissions. Sample videos are
 * generated with ffmpeg on the machine running the tests. fromHome, paste, saves, assertPlays and
 * watchRewardVideo chain the UI steps. The local waitFor lengthens StartTest's timeout to 20
 * seconds because downloads and frame decoding run in the background.
 */
package com.talrafen.mojian;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.mojian.activity.LoginActivity;
import com.talrafen.mojian.activity.MainActivity;
import com.talrafen.mojian.activity.MakeSGActivity;
import com.talrafen.mojian.activity.Md5Activity;
import com.talrafen.mojian.activity.Md5PlayActivity;
import com.talrafen.mojian.activity.QushuiYinActivity;
import com.talrafen.mojian.activity.ShiGuangActivity;
import com.talrafen.mojian.activity.WebActivity;
import com.talrafen.mojian.utils.adutil.TTAdManagerHolder;
import com.talrafen.mojian.utils.baseutils.SharePManager;

import org.apache.commons.codec.digest.DigestUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import stubserver.AppServer;
import stubserver.VideoSites;

@RunWith(RobolectricTestRunner.class)
public class VideoToolsTest {
    /**
     * Adapter positions of the tiles in the home tool list.
     */
    private static final int SHIGUANG_TILE = 3;
    private static final int MD5_TILE = 8;
    private static final int SAVER_TILE = 9;
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // Storage is granted up front so the tools read and write external storage without asking
        // first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void md5ChangerShowsFrameRewritesVideoAndPlaysIt() throws Exception {
        Md5Activity activity = fromHome(MD5_TILE, Md5Activity.class);
        activity.findViewById(R.id.update_file_md5).performClick();
        // Pressing change before a file is picked only shows the empty-path toast.
        assertEquals("路径为空,请重新选择", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.md5_jies_tv).performClick();
        Intent rules = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), rules.getComponent().getClassName());
        // The rules link opens WebActivity with the type extra "3".
        assertEquals("3", rules.getStringExtra("type"));

        File video = makeVideo(new File(Environment.getExternalStorageDirectory(), "DCIM/clip.mp4"));
        activity.findViewById(R.id.choose_video_path).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // receiveResult delivers the picker's answer, a file URI for the generated clip, to the
        // activity's result handler.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(video)));
        ImageView frame = activity.findViewById(R.id.show_video_iv);
        // The preview frame is decoded in the background, so the test polls for it.
        waitFor(() -> frame.getDrawable() != null);

        String before = DigestUtils.md5Hex(Files.readAllBytes(video.toPath()));
        activity.findViewById(R.id.update_file_md5).performClick();
        // The digests before and after must differ, so the file was rewritten in place under the
        // same path.
        assertNotEquals(before, DigestUtils.md5Hex(Files.readAllBytes(video.toPath())));
        Intent play = shadowOf(activity).getNextStartedActivity();
        Md5PlayActivity player = Robolectric.buildActivity(Md5PlayActivity.class, play).setup().get();
        ImageView playerFrame = player.findViewById(R.id.full_video_iv);
        // 160 is the width of the generated clip, from the 160x120 size given to ffmpeg.
        assertEquals(160, playerFrame.getLayoutParams().width);
        waitFor(() -> playerFrame.getDrawable() != null);
        assertPlays(player, player.findViewById(R.id.video_play_view), video);
        player.findViewById(R.id.save_file_md5).performClick();
        assertEquals("已修改MD5视频已覆盖原视频", ShadowToast.getTextOfLatestToast());
        player.findViewById(R.id.rechoose_video).performClick();
        // The re-choose button finishes the player and returns to the changer.
        assertTrue(player.isFinishing());

        // A name with a space in it is rewritten too.
        File spaced = makeVideo(new File(Environment.getExternalStorageDirectory(), "DCIM/my clip.mp4"));
        String spacedBefore = DigestUtils.md5Hex(Files.readAllBytes(spaced.toPath()));
        activity.findViewById(R.id.choose_video_path).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(spaced)));
        activity.findViewById(R.id.update_file_md5).performClick();
        assertNotEquals(spacedBefore, DigestUtils.md5Hex(Files.readAllBytes(spaced.toPath())));
    }

    @Test
    public void memberSavesKuaishouThenDouyinVideoWithoutWatermark() throws Exception {
        // Registering the id with the server and caching it locally makes the user a logged-in
        // member, and the test waits until the membership lookup has stored vip as 1.
        server.members.add("video-member");
        SharePManager.setCachedUserid("video-member");
        QushuiYinActivity activity = fromHome(SAVER_TILE, QushuiYinActivity.class);
        waitFor(() -> SharePManager.getCachedVip() == 1);
        paste(activity, "打开快手看看这个作品");
        // Text without a link only shows the copy-a-link toast.
        assertEquals("请先复制视频链接", ShadowToast.getTextOfLatestToast());

        // The link sits inside surrounding share text, and the download must land under Movies
        // with the given name.
        saves(activity, "看看这个作品 " + server.url() + VideoSites.KUAISHOU_SHARE + " 复制打开快手", "快手小猫跳舞.mp4");
        activity.findViewById(R.id.save_file_shuiyin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Saving shows an alert whose message names the Movies folder.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("Movies"));
        activity.findViewById(R.id.shuiyin_file_cotinue).performClick();
        // Continue returns to the input layout with the field cleared.
        assertTrue(activity.findViewById(R.id.shuiyin_tiqu_lay).isShown());
        assertFalse(activity.findViewById(R.id.video_play_lay).isShown());
        assertEquals("", ((EditText) activity.findViewById(R.id.video_url_et)).getText().toString());

        saves(activity, "长按复制 " + server.url() + VideoSites.DOUYIN_SHARE + " 打开抖音看视频", "抖音海边日落.mp4");
        // The server saw a /play/ request and no /playwm/ request, so only the first of the two
        // paths was requested.
        assertTrue(server.received.stream().anyMatch(r -> r.path.endsWith("/play/")));
        assertFalse(server.received.stream().anyMatch(r -> r.path.endsWith("/playwm/")));
    }

    @Test
    public void saverSendsGuestToLoginAndRefusesLinksItCannotResolve() throws Exception {
        QushuiYinActivity guest = fromHome(SAVER_TILE, QushuiYinActivity.class);
        paste(guest, server.url() + VideoSites.KUAISHOU_SHARE);
        // With no cached user id, the saver sends the user to LoginActivity instead of fetching.
        assertEquals(LoginActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());

        server.members.add("video-member");
        SharePManager.setCachedUserid("video-member");
        QushuiYinActivity activity = fromHome(SAVER_TILE, QushuiYinActivity.class);
        waitFor(() -> SharePManager.getCachedVip() == 1);
        // A host the saver does not handle gives the unsupported-platform toast. A share id the
        // server does not know gives the data-error toast and leaves the player hidden.
        paste(activity, server.url() + "/weibo.com/tv/show/1034");
        waitFor(() -> "暂不支持该平台链接".equals(ShadowToast.getTextOfLatestToast()));
        paste(activity, server.url() + "/douyin.com/share/video/7000000000000000001/");
        waitFor(() -> "数据异常，请更换视频链接".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(activity.findViewById(R.id.video_play_lay).isShown());
        // The clean video can't be fetched; Kuaishou can't be reached (nothing listens on port 1).
        server.routePrefix("/douyin.com/aweme/v1/play/", r -> AppServer.Reply.redirect(server.url() + "/stored/gone.mp4"));
        for (String link : new String[]{server.url() + VideoSites.DOUYIN_SHARE, "http://127.0.0.1:1/v.kuaishou.com/s/Ks7fQ2"}) {
            // Clearing toasts keeps the previous failure's toast from satisfying the next wait;
            // each case must end with the download-failed toast and the progress dialog closed.
            ShadowToast.reset();
            paste(activity, link);
            waitFor(() -> "视频下载失败".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
        }
    }

    @Test
    public void watchedRewardVideoUnlocksOneUseForNonMember() throws Exception {
        SharePManager.setCachedUserid("video-guest");
        // A user id without membership, with the ad manager initialised so a reward video can
        // load.
        TTAdManagerHolder.init(RuntimeEnvironment.getApplication());
        QushuiYinActivity saver = fromHome(SAVER_TILE, QushuiYinActivity.class);
        paste(saver, server.url() + VideoSites.KUAISHOU_SHARE);
        Dialog choice = watchRewardVideo();
        waitFor(() -> saver.findViewById(R.id.video_play_lay).isShown());
        // After one watched video the same link opens a new gate dialog, so the unlock covers a
        // single use.
        paste(saver, server.url() + VideoSites.KUAISHOU_SHARE);
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again != choice && again.isShowing() && again.findViewById(R.id.warn_video_btn) != null);

        ShiGuangActivity shiGuang = fromHome(SHIGUANG_TILE, ShiGuangActivity.class);
        shiGuang.findViewById(R.id.shiguang_choose_btn).performClick();
        watchRewardVideo();
        // peekNextStartedActivity waits without consuming, so the next line can still read the
        // start of MakeSGActivity.
        waitFor(() -> shadowOf(shiGuang).peekNextStartedActivity() != null);
        assertEquals(MakeSGActivity.class.getName(), shadowOf(shiGuang).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Picks "watch a video" in the DialogWarnVideo that is showing and waits until the ad is over.
     */
    private Dialog watchRewardVideo() throws Exception {
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        choice.findViewById(R.id.warn_video_btn).performClick();
        // Waits until a later dialog has appeared and closed, which marks the end of the ad.
        waitFor(() -> ShadowDialog.getLatestDialog() != choice && !ShadowDialog.getLatestDialog().isShowing());
        return choice;
    }

    private void saves(QushuiYinActivity activity, String text, String name) throws Exception {
        paste(activity, text);
        waitFor(() -> activity.findViewById(R.id.video_play_lay).isShown());
        File saved = new File(Environment.getExternalStorageDirectory(), "Movies/" + name);
        // A non-empty file shows the download was written, not just created.
        assertTrue(saved.length() > 0);
        ImageView frame = activity.findViewById(R.id.full_video_iv);
        assertEquals(160, frame.getLayoutParams().width);
        waitFor(() -> frame.getDrawable() != null);
        assertPlays(activity, activity.findViewById(R.id.video_play_shuiview), saved);
    }

    private static void paste(QushuiYinActivity activity, String text) {
        ((EditText) activity.findViewById(R.id.video_url_et)).setText(text);
        activity.findViewById(R.id.qushuiyin_tv).performClick();
    }

    private static void assertPlays(Activity activity, VideoView videoView, File video) {
        activity.findViewById(R.id.play_image_iv).performClick();
        assertEquals(video.getPath(), shadowOf(videoView).getVideoPath());
        // The listener is fired by hand because Robolectric's VideoView never prepares a file
        // itself; only then does isPlaying report true.
        shadowOf(videoView).getOnPreparedListener().onPrepared(null);
        assertTrue(videoView.isPlaying());
    }

    private static <T extends Activity> T fromHome(int tile, Class<T> type) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView tools = main.findViewById(R.id.tool_list_view);
        // Scrolling and idling lay out the tile's row; without it,
        // findViewHolderForAdapterPosition can return null for an off-screen position.
        tools.scrollToPosition(tile);
        shadowOf(Looper.getMainLooper()).idle();
        tools.findViewHolderForAdapterPosition(tile).itemView.performClick();
        // The tool activity is built from the intent MainActivity started, so it receives the same
        // extras.
        return Robolectric.buildActivity(type, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private static File makeVideo(File video) throws Exception {
        video.getParentFile().mkdirs();
        // Generates a one-second 160x120 test pattern at 10 fps. -y overwrites an existing file
        // and -nostdin keeps ffmpeg from waiting on input. ffmpeg must be on the PATH, and an exit
        // code of 0 is required.
        Process process = new ProcessBuilder("ffmpeg", "-nostdin", "-loglevel", "error", "-y", "-f", "lavfi",
                "-i", "testsrc=duration=1:size=160x120:rate=10", "-pix_fmt", "yuv420p", video.getPath()).inheritIO().start();
        assertEquals(0, process.waitFor());
        return video;
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        StartTest.waitFor(condition, 20000);
    }
}
