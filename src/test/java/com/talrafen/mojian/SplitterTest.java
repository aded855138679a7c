/*
 * Robolectric tests, run with native graphics so bitmaps hold real pixels, for the three-strip
 * splitter and its crop view. pickAndCrop plays the system picker's answer to SanLianActivity with
 * a content Uri. It confirms the in-app CropImageActivity and hands that activity's result back to
 * the entry screen, which then starts MakeLianActivity. Test pictures are written as PNGs with
 * ImageIO, and saved strips are read back and checked pixel by pixel. The last test drives
 * CropImageView directly with touch events.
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
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.talrafen.mojian.activity.CropImageActivity;
import com.talrafen.mojian.activity.MakeLianActivity;
import com.talrafen.mojian.activity.SanLianActivity;
import com.talrafen.mojian.views.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SplitterTest {
    /**
     * The colour of the test pictures; redPixels treats every other colour as a drawn label.
     */
    private static final int GREY = 0x808080;
    private final Application app = RuntimeEnvironment.getApplication();

    /** A picture made for the run: left part colour left, the rest colour right. */
    private File picture(String name, int width, int height, int split, int left, int right) throws Exception {
        BufferedImage picture = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                // Columns left of split get the left colour, so split 0 makes the whole picture
                // the right colour.
                picture.setRGB(x, y, x < split ? left : right);
            }
        }
        File file = new File(app.getFilesDir(), name);
        ImageIO.write(picture, "png", file);
        return file;
    }

    /** Answers the system picker with the picture, confirms the crop and opens the splitter. */
    private MakeLianActivity pickAndCrop(SanLianActivity entry, File picture) throws Exception {
        // The entry screen must already have started the picker; this consumes that intent.
        Intent picker = shadowOf(entry).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        shadowOf(entry).receiveResult(picker, Activity.RESULT_OK, new Intent()
                .setData(FileProvider.getUriForFile(app, app.getString(R.string.file_name), picture)));
        Intent toCrop = shadowOf(entry).getNextStartedActivity();
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, toCrop).setup().get();
        crop.findViewById(R.id.confirm_crop_tv).performClick();
        // Runs the main looper 1300 ms ahead so the crop screen's work after the click completes
        // and the screen finishes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1300));
        assertTrue(crop.isFinishing());
        // The crop screen's own result code and intent are delivered to the entry screen, which
        // must then start MakeLianActivity.
        shadowOf(entry).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        Intent toMake = shadowOf(entry).getNextStartedActivity();
        assertEquals(MakeLianActivity.class.getName(), toMake.getComponent().getClassName());
        return Robolectric.buildActivity(MakeLianActivity.class, toMake).setup().get();
    }

    private static String labels(Activity make) {
        StringBuilder text = new StringBuilder();
        for (int id : new int[]{R.id.tv_01, R.id.tv_02, R.id.tv_03}) {
            TextView label = make.findViewById(id);
            // Any label that is not visible counts as "-", so three hidden labels read "---" and
            // the default reads "123".
            text.append(label.getVisibility() == View.VISIBLE ? label.getText() : "-");
        }
        return text.toString();
    }

    /** Saves the strips; returns the three new files, each as its pixels, once the dialog shows. */
    private List<BufferedImage> save(Activity make) throws Exception {
        File folder = new File(Environment.getExternalStorageDirectory(), "Images");
        // folder.list() must not be null, so the Images folder must exist before this is called;
        // names already there are excluded from the count.
        List<String> before = Arrays.asList(folder.list());
        make.findViewById(R.id.sync_file_lian).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.image_path_btn) != null);
        List<BufferedImage> strips = new ArrayList<>();
        for (File file : folder.listFiles()) {
            // Only files new since the click count, and names starting with 三联_ are skipped, so
            // exactly three strip PNGs must remain.
            if (!before.contains(file.getName()) && !file.getName().startsWith("三联_")) {
                assertTrue(file.getName().endsWith(".png"));
                strips.add(ImageIO.read(file));
            }
        }
        assertEquals(3, strips.size());
        return strips;
    }

    /** Counts the clearly red pixels; every pixel that is not the picture's grey must lean to red. */
    private static int redPixels(BufferedImage strip) {
        // Each strip must be 400 wide.
        assertEquals(400, strip.getWidth());
        int count = 0;
        for (int x = 0; x < strip.getWidth(); x++) {
            for (int y = 0; y < strip.getHeight(); y++) {
                // Alpha is masked off so only RGB is compared with the grey.
                int rgb = strip.getRGB(x, y) & 0xFFFFFF;
                if (rgb != GREY) {
                    int red = rgb >> 16, green = (rgb >> 8) & 0xFF, blue = rgb & 0xFF;
                    // Every non-grey pixel must lean red, which lets through the blended edges of
                    // a label. A pixel counts only if red exceeds green by more than 0x40:
                    // 0xFF4040 counts (255 - 64), while 0x907878 passes the check but does not
                    // count (144 - 120).
                    assertTrue(red >= 0x80 && green <= 0x80 && blue <= 0x80);
                    count += red - green > 0x40 ? 1 : 0;
                }
            }
        }
        return count;
    }

    @Test
    public void splitIntoThreeNumberedStrips() throws Exception {
        // 1200x800 is taller than 1080:640, so the crop is the full width, 711 high: strips of 400.
        File picture = picture("pick.png", 1200, 800, 0, GREY, GREY);
        SanLianActivity entry = Robolectric.buildActivity(SanLianActivity.class).setup().get();
        entry.findViewById(R.id.sanlian_choose_btn).performClick();
        MakeLianActivity make = pickAndCrop(entry, picture);
        // Every strip must be 400 by 711, a third of the 1200-wide crop.
        for (int id : new int[]{R.id.show_image_iv1, R.id.show_image_iv2, R.id.show_image_iv3}) {
            Bitmap strip = ((BitmapDrawable) ((ImageView) make.findViewById(id)).getDrawable()).getBitmap();
            assertEquals(400, strip.getWidth());
            assertEquals(711, strip.getHeight());
        }
        assertEquals("123", labels(make));
        TextView order = make.findViewById(R.id.pai_xu_tv);
        // pai_xu_tv toggles between 321 with 倒序 and 123 with 正序; clean_xu_tv toggles the numbers
        // off and back on.
        order.performClick();
        assertEquals("321", labels(make));
        assertEquals("倒序", order.getText().toString());
        order.performClick();
        assertEquals("123", labels(make));
        assertEquals("正序", order.getText().toString());
        make.findViewById(R.id.clean_xu_tv).performClick();
        assertEquals("---", labels(make));
        make.findViewById(R.id.clean_xu_tv).performClick();
        assertEquals("123", labels(make));

        make.findViewById(R.id.change_color_tv).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((LinearLayout) picker.findViewById(R.id.color_swatch_row)).getChildAt(2).performClick();
        picker.findViewById(R.id.color_confirm_tv).performClick();
        assertFalse(picker.isShowing());
        assertEquals(Color.RED, ((TextView) make.findViewById(R.id.tv_03)).getCurrentTextColor());

        for (BufferedImage strip : save(make)) {
            // Numbers drawn in red leave more than 10 clearly red pixels in each saved strip.
            assertTrue(redPixels(strip) > 10);
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.image_path_btn).performClick();
        // The dialog's button must also finish the splitter.
        assertTrue(make.isFinishing());

        // Again without numbers, saved twice on one screen (the dialog closed with back in between);
        // back after the save, then 更换图片, each offer the picker again.
        entry.findViewById(R.id.sanlian_choose_btn).performClick();
        make = pickAndCrop(entry, picture);
        make.findViewById(R.id.clean_xu_tv).performClick();
        for (BufferedImage strip : save(make)) {
            // With the numbers hidden, no strip may contain any red.
            assertEquals(0, redPixels(strip));
        }
        // Each save adds three files that were not in Images before it, so a second save on the
        // same screen is counted on its own.
        ShadowDialog.getLatestDialog().onBackPressed();
        for (BufferedImage strip : save(make)) {
            assertEquals(0, redPixels(strip));
        }
        make.findViewById(R.id.back_lay).performClick();
        // The entry screen gets the back result, and pickAndCrop then expects it to have started
        // the picker again.
        shadowOf(entry).receiveResult(make.getIntent(), shadowOf(make).getResultCode(), shadowOf(make).getResultIntent());
        make = pickAndCrop(entry, picture);
        make.findViewById(R.id.change_file_image).performClick();
        assertTrue(make.isFinishing());
        shadowOf(entry).receiveResult(make.getIntent(), shadowOf(make).getResultCode(), shadowOf(make).getResultIntent());
        // 更换图片 must likewise finish the splitter and make the entry screen start the picker.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(entry).getNextStartedActivity().getAction());
    }

    @Test
    public void undecodableOrUnsavablePicturesSayTheyFailed() throws Exception {
        File broken = new File(app.getFilesDir(), "broken.png");
        // Text bytes under a .png name, passed straight in as image_path, so decoding fails during
        // setup.
        Files.write(broken.toPath(), "not a picture".getBytes());
        Intent intent = new Intent(app, MakeLianActivity.class).putExtra("image_path", broken.getPath());
        Robolectric.buildActivity(MakeLianActivity.class, intent).setup();
        assertEquals("获取图片失败", ShadowToast.getTextOfLatestToast());

        // A file stands where the Images folder goes, so no strip can be written.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Images").createNewFile());
        // A 300x100 picture that decodes, so the only failure left is writing the strips.
        intent.putExtra("image_path", picture("pick.png", 300, 100, 0, GREY, GREY).getPath());
        MakeLianActivity make = Robolectric.buildActivity(MakeLianActivity.class, intent).setup().get();
        make.findViewById(R.id.sync_file_lian).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog must close and the toast must report 保存失败.
        waitFor(() -> !loading.isShowing());
        assertEquals("保存失败", ShadowToast.getTextOfLatestToast());
    }

    /** The crop is the picture's pixels under the frame, after a finger moved it and at the edge. */
    @Test
    public void cropFollowsTheFrame() throws Exception {
        // Blue up to x 1080, green after; the 1080x640 frame starts centred at x 540.
        File picture = picture("wide.png", 2160, 640, 1080, 0x0000FF, 0x00FF00);
        CropImageView view = new CropImageView(app);
        // A 540x600 view, and the picture is 2160 wide, so it is drawn at a quarter scale.
        view.layout(0, 0, 540, 600);
        // The third and fourth arguments set the crop frame to 1080x640, the picture's full
        // height.
        view.setDrawable(Drawable.createFromPath(picture.getPath()), 1080, 640);
        // The picture is shown at a quarter, so 50 view pixels move the frame by 200.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 150, 330, 0));
        // A 50-pixel move shifts the frame left edge from 540 to 740. Crop x 339 is then picture x
        // 1079, which is blue, and crop x 340 is picture x 1080, which is green. The 30-pixel
        // vertical move changes nothing because the frame already spans the full height.
        Bitmap crop = view.getCropImage();
        assertEquals(1080, crop.getWidth());
        assertEquals(640, crop.getHeight());
        assertEquals(Color.BLUE, crop.getPixel(339, 0));
        assertEquals(Color.GREEN, crop.getPixel(340, 639));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 900, 300, 0));
        // Moving far right stops the frame at the right edge, where its left edge is 2160 - 1080 =
        // 1080, so crop x 0 is green.
        assertEquals(Color.GREEN, view.getCropImage().getPixel(0, 0));

        view.setDrawable(null, 1080, 640);
        // Without a drawable there is no crop, and drawing leaves the view's centre pixel at 0,
        // fully transparent.
        assertNull(view.getCropImage());
        Bitmap shown = Bitmap.createBitmap(540, 600, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertEquals(0, shown.getPixel(270, 300));
    }
}
