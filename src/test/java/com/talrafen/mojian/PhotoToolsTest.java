package com.talrafen.mojian;

import static com.talrafen.mojian.StartTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.talrafen.mojian.activity.AiFaceActivity;
import com.talrafen.mojian.activity.ConfirmImageActivity;
import com.talrafen.mojian.activity.FaceResultActivity;
import com.talrafen.mojian.activity.HeiBaiActivity;
import com.talrafen.mojian.activity.LoginActivity;
import com.talrafen.mojian.activity.MainActivity;
import com.talrafen.mojian.activity.MakeFaceActivity;
import com.talrafen.mojian.activity.MakeHeiBaiActivity;
import com.talrafen.mojian.activity.MakeManHActivity;
import com.talrafen.mojian.activity.MakeResultActivity;
import com.talrafen.mojian.activity.MakeSGActivity;
import com.talrafen.mojian.activity.MakeSexActivity;
import com.talrafen.mojian.activity.MakeZhengjActivity;
import com.talrafen.mojian.activity.ManHuaActivity;
import com.talrafen.mojian.activity.SexChangeActivity;
import com.talrafen.mojian.activity.ShiGuangActivity;
import com.talrafen.mojian.activity.VipActivity;
import com.talrafen.mojian.activity.ZhengjResultActivity;
import com.talrafen.mojian.bean.StyleBean;
import com.talrafen.mojian.bean.ZhengJBean;
import com.google.gson.Gson;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.yalantis.ucrop.UCrop;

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

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.URI;
import java.util.ArrayList;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import stubserver.AppServer;

/**
 * The AI photo tools as a user takes them: entry screen, picker, uCrop, upload to the server
 * stand-in, result screen and saving. The picker's, the camera's and uCrop's answers are played
 * as the activity results those apps return.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoToolsTest {
    /**
     * Each member test adds this id to server.members and caches it as the logged-in user in
     * SharePManager; the first test leaves it out of members to reach VipActivity.
     */
    private static final String USER = "u-photo";
    private final Application app = RuntimeEnvironment.getApplication();
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = AppServer.start();
        // FileProvider caches the folders of the first test that used it; every test has its own.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        // sCache is a private static field, hence setAccessible and get(null); clearing it makes
        // FileProvider rebuild its folder roots from this test's application.
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        // Granted up front so pickers, camera and saving go ahead without a permission request;
        // resultScreensSurviveFailedSavesAndLeaving later denies WRITE to reach that request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A small two-colour picture made for the run. */
    private File image(String name) throws Exception {
        // 48x40 pixels, blue where x < 24 and white elsewhere; the format follows the name, so
        // "me.jpg" is written as jpg and "face.png" as png.
        BufferedImage picture = new BufferedImage(48, 40, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 48; x++) {
            for (int y = 0; y < 40; y++) {
                picture.setRGB(x, y, x < 24 ? 0x3366CC : 0xFFFFFF);
            }
        }
        // Same name, same file: a loop that calls image("my me.png") on each pass overwrites the
        // earlier picture.
        File file = new File(app.getFilesDir(), name);
        ImageIO.write(picture, name.endsWith(".png") ? "png" : "jpg", file);
        return file;
    }

    /** Opens a tool's entry screen as a logged-in member and waits for its VIP check. */
    private <T extends Activity> T entryAsMember(Class<T> type) throws Exception {
        server.members.add(USER);
        SharePManager.setCachedUserid(USER);
        T entry = Robolectric.buildActivity(type).setup().get();
        // Blocks until the entry screen's VIP check has stored 1; without it the next tool button
        // could still route to VipActivity, as the first test shows for non-members.
        waitFor(() -> SharePManager.getCachedVip() == 1);
        return entry;
    }

    /** Opens the screen the activity started last, as the system would. */
    private <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // opened once; the new screen is built from that same intent so it gets the extras.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Answers the source dialog and then the system album (a content Uri) or camera with the picture. */
    private void pick(Activity screen, File picture, boolean camera) throws Exception {
        // Clicks the camera or the album row in the latest dialog, then takes the request that
        // click started.
        ShadowDialog.getLatestDialog().findViewById(camera ? R.id.camera_photo_tv : R.id.camera_album_tv).performClick();
        Intent request = shadowOf(screen).getNextStartedActivity();
        Intent answer = null;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.getAction());
            // The camera answers by writing to the EXTRA_OUTPUT Uri the app chose and returning no
            // data, so answer stays null.
            try (OutputStream out = app.getContentResolver().openOutputStream(request.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                Files.copy(picture.toPath(), out);
            }
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, request.getAction());
            // The album answers with a content Uri from FileProvider, using the authority named by
            // R.string.file_name.
            answer = new Intent().setData(FileProvider.getUriForFile(app, app.getString(R.string.file_name), picture));
        }
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, answer);
    }

    /** Answers the album with the picture's own file Uri, as a gallery that hands out paths does. */
    private void pickFile(Activity screen, File picture) {
        ShadowDialog.getLatestDialog().findViewById(R.id.camera_album_tv).performClick();
        shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
    }

    /** Answers uCrop with a crop written where it was asked to write, or with a cancel; returns that place. */
    private File crop(Activity screen, boolean cancel) throws Exception {
        Intent request = shadowOf(screen).getNextStartedActivity();
        Uri output = request.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // The app chooses the output place; a cancel leaves it unwritten, so the screen has to
        // fall back to the uncropped picture.
        File cropped = new File(output.getPath());
        if (cancel) {
            shadowOf(screen).receiveResult(request, Activity.RESULT_CANCELED, null);
        } else {
            // Files.copy without REPLACE_EXISTING throws if the target exists, so each uCrop
            // request has to name a fresh output file.
            Files.copy(image("crop.png").toPath(), cropped.toPath());
            shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        }
        return cropped;
    }

    private static void tapItem(Activity screen, int position) {
        RecyclerView list = screen.findViewById(R.id.type_choose_view);
        // Scrolling and then laying out again makes the list bind a holder for position, so
        // findViewHolderForAdapterPosition does not return null for items off screen.
        list.scrollToPosition(position);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.bg_lay).performClick();
    }

    /** Confirms on ConfirmImageActivity and returns the form the server stand-in received. */
    private AppServer.Request confirm(ConfirmImageActivity confirm) throws Exception {
        // The size before the click is an index: received.get(before) is the first request made
        // after confirming, which is the upload.
        int before = server.received.size();
        confirm.findViewById(R.id.choose_confirm_btn).performClick();
        // The confirm screen starts the result screen only once the upload has been answered, so
        // this also waits for the server's reply.
        waitFor(() -> shadowOf(confirm).peekNextStartedActivity() != null);
        return server.received.get(before);
    }

    /** Waits until the view shows the picture at url, fetched from the server stand-in. */
    private void assertShows(ImageView view, String url) throws Exception {
        String path = URI.create(url).getPath();
        assertTrue(url.startsWith(server.url()));
        waitFor(() -> view.getDrawable() != null
                && server.received.stream().anyMatch(r -> r.method.equals("GET") && r.path.equals(path)));
    }

    /** Saves the result: a file under Images/, then the dialog whose button goes back home. */
    private void save(Activity result, int button, String prefix) throws Exception {
        result.findViewById(button).performClick();
        // The dialog's button exists only once saving has finished.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.image_path_btn) != null);
        // Exactly one file with the tool's prefix must appear under external storage's Images, and
        // ImageIO must decode it.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Images").listFiles((dir, name) -> name.startsWith(prefix));
        assertEquals(1, saved.length);
        assertNotNull(ImageIO.read(saved[0]));
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.image_path_btn).performClick();
        assertFalse(dialog.isShowing());
        // The dialog's button must both close the dialog and start MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(result).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void entryScreensSendLoggedOutUsersToLoginAndNonMembersToVip() throws Exception {
        // entries and buttons are paired by index. The first pass uses an empty id, which means
        // logged out; the second uses USER, which is not in server.members.
        Class<?>[] entries = {ManHuaActivity.class, HeiBaiActivity.class, AiFaceActivity.class, SexChangeActivity.class, ShiGuangActivity.class};
        int[] buttons = {R.id.manhua_choose_btn, R.id.heibai_choose_btn, R.id.ai_choose_btn, R.id.sex_choose_btn, R.id.shiguang_choose_btn};
        for (String user : new String[]{"", USER}) {
            SharePManager.setCachedUserid(user);
            for (int i = 0; i < entries.length; i++) {
                Activity entry = Robolectric.buildActivity(entries[i].asSubclass(Activity.class)).setup().get();
                entry.findViewById(buttons[i]).performClick();
                // For a logged-in user ShiGuangActivity first shows a warning dialog, and its
                // warn_vip_btn is what opens VipActivity.
                if (!user.isEmpty() && entry instanceof ShiGuangActivity) {
                    ShadowDialog.getLatestDialog().findViewById(R.id.warn_vip_btn).performClick();
                }
                Intent next = shadowOf(entry).getNextStartedActivity();
                assertEquals((user.isEmpty() ? LoginActivity.class : VipActivity.class).getName(), next.getComponent().getClassName());
                if (user.isEmpty()) {
                    // Login is opened with type 1.
                    assertEquals(1, next.getIntExtra("type", 0));
                }
            }
        }
    }

    @Test
    public void slidersRevealMoreOrLessOfTheFrontPicture() {
        for (Class<? extends Activity> type : new Class[]{ManHuaActivity.class, HeiBaiActivity.class}) {
            Activity slider = Robolectric.buildActivity(type).setup().get();
            ImageView front = slider.findViewById(R.id.front_iv);
            // Integer arithmetic: if the front bitmap starts 900 wide, full is 1000, and the last
            // drag to 1040 must stop at 1000.
            int full = ((BitmapDrawable) front.getDrawable()).getBitmap().getWidth() * 10 / 9;
            drag(front, full - 10, 60);
            // Dragging from near the full width down to x 60 must crop the front picture to 60
            // pixels and hide gundong_iv.
            assertEquals(View.GONE, slider.findViewById(R.id.gundong_iv).getVisibility());
            assertEquals(60, ((BitmapDrawable) front.getDrawable()).getBitmap().getWidth());
            drag(front, 60, 150);
            assertEquals(150, ((BitmapDrawable) front.getDrawable()).getBitmap().getWidth());
            drag(front, 150, full + 40);
            assertEquals(full, ((BitmapDrawable) front.getDrawable()).getBitmap().getWidth());
        }
    }

    private static void drag(View view, float fromX, float toX) {
        long time = SystemClock.uptimeMillis();
        // Down at fromX, a move to toX and an up at toX, all at y 20 and one timestamp, so the
        // view sees one straight drag.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, (int) fromX}, {MotionEvent.ACTION_MOVE, (int) toX}, {MotionEvent.ACTION_UP, (int) toX}}) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time, step[0], step[1], 20, 0));
        }
    }

    @Test
    public void cartoonInEachStyle() throws Exception {
        ManHuaActivity entry = entryAsMember(ManHuaActivity.class);
        entry.findViewById(R.id.manhua_choose_btn).performClick();
        MakeManHActivity styles = next(entry, MakeManHActivity.class);
        // List positions 0 to 4 must send these aitype values in this order.
        String[] values = {"anime", "3d", "handdrawn", "sketch", "artstyle"};
        for (int i = 0; i < values.length; i++) {
            tapItem(styles, i);
            styles.findViewById(R.id.manhua_confirm_btn).performClick();
            pickFile(styles, image("my face" + i + ".png"));
            File cropped = crop(styles, false);
            ConfirmImageActivity confirm = next(styles, ConfirmImageActivity.class);
            // The confirm screen gets the crop output path inside the StyleBean extra.
            assertEquals(cropped.getPath(), ((StyleBean) confirm.getIntent().getSerializableExtra("choose_bean")).getImg_path());
            assertEquals(values[i], confirm(confirm).form.get("aitype"));
            MakeResultActivity result = next(confirm, MakeResultActivity.class);
            assertShows(result.findViewById(R.id.final_show_iv), result.getIntent().getStringExtra("image_path"));
            // Only the last style is saved, so exactly one 漫画 file exists when save counts them.
            if (i == values.length - 1) {
                save(result, R.id.shig_save_btn, "漫画");
            }
        }
    }

    @Test
    public void genderBothWaysFromCameraAndUncroppedImage() throws Exception {
        SexChangeActivity entry = entryAsMember(SexChangeActivity.class);
        entry.findViewById(R.id.sex_choose_btn).performClick();
        MakeSexActivity styles = next(entry, MakeSexActivity.class);
        // Position 0 must upload gender "1" and position 1 gender "0".
        String[] genders = {"1", "0"};
        for (int i = 0; i < genders.length; i++) {
            tapItem(styles, i);
            styles.findViewById(R.id.sex_confirm_btn).performClick();
            if (i == 0) {
                pick(styles, image("me.jpg"), true);
            } else {
                pickFile(styles, image("my me.jpg"));
            }
            // Both crops are cancelled, so the confirm screen must carry the uncropped picture: an
            // existing file whose path does not contain CacheImg.
            crop(styles, true);
            ConfirmImageActivity confirm = next(styles, ConfirmImageActivity.class);
            String uncropped = ((StyleBean) confirm.getIntent().getSerializableExtra("choose_bean")).getImg_path();
            assertTrue(new File(uncropped).exists());
            assertFalse(uncropped.contains("CacheImg"));
            assertEquals(genders[i], confirm(confirm).form.get("gender"));
            MakeResultActivity result = next(confirm, MakeResultActivity.class);
            assertShows(result.findViewById(R.id.final_show_iv), result.getIntent().getStringExtra("image_path"));
            if (i == 1) {
                save(result, R.id.shig_save_btn, "性别");
            }
        }
    }

    @Test
    public void ageBothWaysAndAnImageTheServerCannotDecode() throws Exception {
        ShiGuangActivity entry = entryAsMember(ShiGuangActivity.class);
        entry.findViewById(R.id.shiguang_choose_btn).performClick();
        MakeSGActivity styles = next(entry, MakeSGActivity.class);
        // Position 0 must upload age "80" and position 1 age "10".
        String[] ages = {"80", "10"};
        for (int i = 0; i < ages.length; i++) {
            tapItem(styles, i);
            styles.findViewById(R.id.shig_confirm_btn).performClick();
            pickFile(styles, image("my me.png"));
            crop(styles, false);
            ConfirmImageActivity confirm = next(styles, ConfirmImageActivity.class);
            assertEquals(ages[i], confirm(confirm).form.get("age"));
            MakeResultActivity result = next(confirm, MakeResultActivity.class);
            assertShows(result.findViewById(R.id.final_show_iv), result.getIntent().getStringExtra("image_path"));
            if (i == 1) {
                save(result, R.id.shig_save_btn, "时光");
            }
        }

        File broken = new File(app.getFilesDir(), "broken.jpg");
        // Text bytes under a .jpg name, sent through the album's content Uri with the crop
        // cancelled, so the upload carries bytes the server cannot read as an image.
        Files.write(broken.toPath(), "not a picture".getBytes());
        styles.findViewById(R.id.shig_confirm_btn).performClick();
        pick(styles, broken, false);
        crop(styles, true);
        ConfirmImageActivity confirm = next(styles, ConfirmImageActivity.class);
        int before = server.received.size();
        confirm.findViewById(R.id.choose_confirm_btn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog shows at once and must close when the failed upload is answered.
        assertTrue(loading.isShowing());
        waitFor(() -> !loading.isShowing());
        // replaceAll keeps the last path segment, so a path such as "/api/upLoadShig" becomes
        // "upLoadShig".
        assertEquals("upLoadShig", server.received.get(before).path.replaceAll(".*/", ""));
        // The toast asks for a different picture, and the confirm screen stays open instead of
        // moving on.
        assertEquals("图片无法识别，请换一张图片", ShadowToast.getTextOfLatestToast());
        assertFalse(confirm.isFinishing());
    }

    @Test
    public void colouring() throws Exception {
        HeiBaiActivity entry = entryAsMember(HeiBaiActivity.class);
        entry.findViewById(R.id.heibai_choose_btn).performClick();
        // Colouring has no style list: the entry screen opens the picker directly and passes the
        // crop output to MakeHeiBaiActivity as image_path.
        pickFile(entry, image("old photo.png"));
        File cropped = crop(entry, false);
        MakeHeiBaiActivity make = next(entry, MakeHeiBaiActivity.class);
        assertEquals(cropped.getPath(), make.getIntent().getStringExtra("image_path"));
        int before = server.received.size();
        make.findViewById(R.id.heibai_confirm_btn).performClick();
        waitFor(() -> shadowOf(make).peekNextStartedActivity() != null);
        // The upload must carry an img form field.
        assertNotNull(server.received.get(before).form.get("img"));
        MakeResultActivity result = next(make, MakeResultActivity.class);
        assertShows(result.findViewById(R.id.final_show_iv), result.getIntent().getStringExtra("image_path"));
        save(result, R.id.shig_save_btn, "黑白");
    }

    @Test
    public void faceSwapWithTwoImages() throws Exception {
        AiFaceActivity entry = entryAsMember(AiFaceActivity.class);
        entry.findViewById(R.id.ai_choose_btn).performClick();
        MakeFaceActivity make = next(entry, MakeFaceActivity.class);
        View confirm = make.findViewById(R.id.face_confirm_btn);
        confirm.performClick();
        // Confirming before any pick shows the toast asking for a face picture and sends nothing.
        assertEquals("请选取面部图片", ShadowToast.getTextOfLatestToast());

        make.findViewById(R.id.choose_all_lay1).performClick();
        pick(make, image("face.png"), false);
        crop(make, false);
        // After the face is picked from the album and cropped, its preview shows, and confirming
        // now asks for a body picture.
        assertEquals(View.VISIBLE, make.findViewById(R.id.choose_show_iv1).getVisibility());
        confirm.performClick();
        assertEquals("请选取身体图片", ShadowToast.getTextOfLatestToast());

        make.findViewById(R.id.choose_all_lay2).performClick();
        pick(make, image("body.jpg"), true);
        // The body comes from the camera with the crop cancelled, so it is uploaded uncropped.
        crop(make, true);
        int before = server.received.size();
        confirm.performClick();
        waitFor(() -> shadowOf(make).peekNextStartedActivity() != null);
        AppServer.Request upload = server.received.get(before);
        // img and img_template must differ, so the face and the body are sent as two pictures and
        // not one picture twice.
        assertFalse(upload.form.get("img").equals(upload.form.get("img_template")));
        FaceResultActivity result = next(make, FaceResultActivity.class);
        assertShows(result.findViewById(R.id.final_show_iv), result.getIntent().getStringExtra("image_path"));
        save(result, R.id.result_save_btn, "换脸_");
    }

    @Test
    public void resultScreensSurviveFailedSavesAndLeaving() throws Exception {
        MakeResultActivity result = Robolectric.buildActivity(MakeResultActivity.class,
                new Intent(app, MakeResultActivity.class).putExtra("image_path", server.url() + "/stored/gone.png")).setup().get();
        result.findViewById(R.id.shig_save_btn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitFor(() -> !loading.isShowing());
        // The loading dialog closes and the failure is shown as 保存失败.
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());

        // Both result screens left while the picture still downloads.
        byte[] picture = Files.readAllBytes(image("slow.png").toPath());
        // This route waits 300 ms before serving, so both saves below are still downloading when
        // their screens are destroyed.
        server.route("slow.png", r -> {
            Thread.sleep(300);
            return AppServer.Reply.bytes("image/png", picture);
        });
        String slow = server.url() + "/slow.png";
        ArrayList<ZhengJBean> sizes = new ArrayList<>();
        // Built through Gson with only img_url, the way a size entry arrives in the server's JSON.
        sizes.add(new Gson().fromJson("{\"img_url\":\"" + slow + "\"}", ZhengJBean.class));
        Throwable[] crash = {null};
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Any exception thrown on a thread that reaches the default handler is recorded; the
        // previous handler is put back in finally so later tests keep it.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            ActivityController<MakeResultActivity> makeResult = Robolectric.buildActivity(MakeResultActivity.class,
                    new Intent(app, MakeResultActivity.class).putExtra("image_path", slow)).setup();
            makeResult.get().findViewById(R.id.shig_save_btn).performClick();
            makeResult.pause().stop().destroy();
            ActivityController<ZhengjResultActivity> idResult = Robolectric.buildActivity(ZhengjResultActivity.class,
                    new Intent(app, ZhengjResultActivity.class).putExtra("image_entry", sizes)).setup();
            idResult.get().findViewById(R.id.zhengj_save_btn).performClick();
            idResult.pause().stop().destroy();
            // Gives the delayed downloads time to finish after the screens are gone, so any
            // failure they cause happens before crash is checked.
            Thread.sleep(1500);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);

        // An ID photo screen opened without pictures; a face swap result that may read but not write.
        Robolectric.buildActivity(ZhengjResultActivity.class).setup();
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        FaceResultActivity face = Robolectric.buildActivity(FaceResultActivity.class).setup().get();
        face.findViewById(R.id.result_save_btn).performClick();
        // With WRITE denied, save must request that permission first.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(face).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void idPhotoInEachColourWithBothSizes() throws Exception {
        // No entry screen here, so the VIP state is not waited for; the member id is only set on
        // the server and in the cache.
        server.members.add(USER);
        SharePManager.setCachedUserid(USER);
        MakeZhengjActivity make = Robolectric.buildActivity(MakeZhengjActivity.class).setup().get();
        for (int colour = 0; colour < 3; colour++) {
            // Positions 0 to 2 are the background colours, and each must be uploaded as background
            // "0" to "2".
            tapItem(make, colour);
            make.findViewById(R.id.zhengj_confirm_btn).performClick();
            // Choosing here shows a warning dialog, and its warn_chose_btn opens the source
            // dialog.
            ShadowDialog.getLatestDialog().findViewById(R.id.warn_chose_btn).performClick();
            pickFile(make, image("my me.png"));
            crop(make, false);
            ConfirmImageActivity confirm = next(make, ConfirmImageActivity.class);
            File again = colour == 1 ? image("id again.png") : null;
            if (again != null) { // picked again on the confirm screen, crop cancelled
                confirm.findViewById(R.id.rechoose_title_tv).performClick();
                pickFile(confirm, again);
                crop(confirm, true);
            }
            AppServer.Request upload = confirm(confirm);
            if (again != null) {
                // The upload must hold the bytes of the re-picked file, unchanged because its crop
                // was cancelled.
                assertArrayEquals(Files.readAllBytes(again.toPath()), upload.files.get("img"));
            }
            assertEquals(String.valueOf(colour), upload.form.get("background"));
            assertNotNull(upload.files.get("img"));
            ZhengjResultActivity result = next(confirm, ZhengjResultActivity.class);
            // The result screen receives the sizes as a list of ZhengJBean; item 0 shows first,
            // and tapping item 1 must switch to the second url.
            List<ZhengJBean> sizes = (List<ZhengJBean>) result.getIntent().getSerializableExtra("image_entry");
            ImageView shown = result.findViewById(R.id.choose_show_iv);
            assertShows(shown, sizes.get(0).getImg_url());
            tapItem(result, 1);
            assertShows(shown, sizes.get(1).getImg_url());
            if (colour == 2) {
                // Saved on the last colour only, under the prefix for the second size and colour
                // 2.
                save(result, R.id.zhengj_save_btn, "证件照_2寸照片_2_");
            }
        }
    }
}
