/*
 * Cuts the image given by path into three equal vertical strips, shows them with number labels,
 * and saves them as PNGs under Images on external storage, one strip per timer tick. Buttons hide
 * or show the labels, recolour them or reverse their numbering; the flags isShowXu and isDao and
 * the value chooseColor are set on the UI thread and read by the timer task on the timer's thread.
 * A save click resets pieceIndex, replaces the timer and schedules task. Each tick saves one strip
 * through saveMyBitmap, and once three are saved the task posts message 1 to mHandler; a failure
 * posts message 2. onDestroy stops the timer under the task's lock before recycling the strips.
 */
package com.talrafen.mojian.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.bean.ImagePiece;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.baseutils.ToastHelper;
import com.talrafen.mojian.utils.baseutils.WatermarkUtil;
import com.talrafen.mojian.utils.colorpicker.ColorPickerDialog;
import com.talrafen.mojian.utils.colorpicker.OnColorPickerListener;
import com.talrafen.mojian.utils.dialogutil.DialogImagePath;
import com.talrafen.mojian.utils.dialogutil.DialogLoading;
import com.talrafen.mojian.utils.download.FileUtils;
import com.talrafen.mojian.utils.network.DateUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MakeLianActivity extends BaseActivity implements View.OnClickListener {
    private Activity activity;

    private ImageView iv01, iv02, iv03;
    private TextView tv01, tv02, tv03;
    private TextView tvColor, tvClean, tvPaiXu, tvReChose, tvSheng;

    private String imagePath = "";
    /**
     * A new dialog is created on every save click and closed by mHandler.
     */
    DialogLoading loading;

    /**
     * Message 1 is posted from the timer thread once all three strips are saved. Here, on the main
     * thread, it closes the loading dialog and shows a dialog whose action finishes the screen.
     * Message 2, posted when a strip can't be saved, closes the loading dialog and says so.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (1 == msg.what) {
                if (loading != null) {
                    loading.dismiss();
                }

                DialogImagePath dg = new DialogImagePath(activity);
                dg.showWarn();
                dg.setOnClick(() -> finish());
            } else if (2 == msg.what) {
                if (loading != null) {
                    loading.dismiss();
                }
                ToastHelper.showCenterToast("保存失败");
            }
        }
    };
    /**
     * Whether saved strips get their number drawn on; it changes together with the labels'
     * visibility.
     */
    private boolean isShowXu = true;
    /**
     * True while the labels read 3, 2, 1 from left to right; the task uses it to choose each
     * strip's number.
     */
    private boolean isDao = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_lian);
        activity = this;
        AppUtil.setBarTextColor(this, true);

        RelativeLayout backLay = findViewById(R.id.back_lay);
        iv01 = findViewById(R.id.show_image_iv1);
        iv02 = findViewById(R.id.show_image_iv2);
        iv03 = findViewById(R.id.show_image_iv3);
        tv01 = findViewById(R.id.tv_01);
        tv02 = findViewById(R.id.tv_02);
        tv03 = findViewById(R.id.tv_03);
        tvColor = findViewById(R.id.change_color_tv);
        tvClean = findViewById(R.id.clean_xu_tv);
        tvPaiXu = findViewById(R.id.pai_xu_tv);
        tvReChose = findViewById(R.id.change_file_image);
        tvSheng = findViewById(R.id.sync_file_lian);

        imagePath = getIntent().getStringExtra("image_path");
        if (!TextUtils.isEmpty(imagePath) && FileUtils.isFileExists(imagePath)) {
            displayImage(imagePath);
        }
        tvSheng.setOnClickListener(this);
        tvPaiXu.setOnClickListener(this);
        tvReChose.setOnClickListener(this);
        tvColor.setOnClickListener(this);
        tvClean.setOnClickListener(this);
        backLay.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                // pieceIndex above zero means a save run stored at least one strip, and only then
                // is result 102 with data "1" set before closing.
                if (pieceIndex > 0) {
                    Intent intent = new Intent(activity, SanLianActivity.class);
                    intent.putExtra("data", "1");
                    setResult(102, intent);
                }
                finish();
                break;

            case R.id.change_color_tv:
                setColor();
                break;

            case R.id.change_file_image:
                // Unlike Back, this always sets result 102 with data "1" before finishing.
                Intent intent = new Intent(activity, SanLianActivity.class);
                intent.putExtra("data", "1");
                setResult(102, intent);
                finish();
                break;

            case R.id.clean_xu_tv:
                //切换序号显示
                if ("移除序号".equals(tvClean.getText().toString())) {
                    tv01.setVisibility(View.GONE);
                    tv02.setVisibility(View.GONE);
                    tv03.setVisibility(View.GONE);
                    tvClean.setText("添加序号");
                    isShowXu = false;
                } else if ("添加序号".equals(tvClean.getText().toString())) {
                    tv01.setVisibility(View.VISIBLE);
                    tv02.setVisibility(View.VISIBLE);
                    tv03.setVisibility(View.VISIBLE);
                    tvClean.setText("移除序号");
                    isShowXu = true;
                }
                break;

            case R.id.pai_xu_tv:
                // Only the outer labels swap, and the middle one stays "2"; the state is read from
                // tv01's text, so a label showing anything else leaves the order unchanged.
                if ("1".equals(tv01.getText().toString())) {
                    isDao = true;
                    tvPaiXu.setText("倒序");
                    tv01.setText("3");
                    tv03.setText("1");
                } else if ("3".equals(tv01.getText().toString())) {
                    isDao = false;
                    tvPaiXu.setText("正序");
                    tv01.setText("1");
                    tv03.setText("3");
                }
                break;

            case R.id.sync_file_lian:
                loading = new DialogLoading(activity);
                loading.showLoading();

                // Reset so that each click saves all three strips again from the start.
                pieceIndex = 0;
                //同步保存到相册; a cancelled Timer and a run TimerTask can't be scheduled again
                timer.cancel();
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        task.run();
                    }
                }, 100, 700);
                break;
        }
    }

    /**
     * Strips from split, index 0 leftmost; null until displayImage decodes a file.
     */
    List<ImagePiece> data;

    private void displayImage(String path) {
        if (path != null && !"".equals(path)) {
            // decodeFile returns null for a missing or undecodable file, which ends here with a
            // toast.
            final Bitmap bitMap = BitmapFactory.decodeFile(path);
            if (bitMap == null) {
                ToastHelper.showCenterToast("获取图片失败");
                return;
            }
            // For a 1000 px wide image, each strip is 333 px wide and starts at x 0, 333 and 666;
            // the last pixel column is dropped.
            data = split(bitMap, 3, 1);
            if (!data.isEmpty()) {
                iv01.setImageBitmap(data.get(0).bitmap);
                iv02.setImageBitmap(data.get(1).bitmap);
                iv03.setImageBitmap(data.get(2).bitmap);
                tv01.setText("1");
                tv02.setText("2");
                tv03.setText("3");
            }
        } else {
            ToastHelper.showCenterToast("获取图片失败");
        }
    }

    /*保存bitmap到本地*/
    public void saveMyBitmap(Bitmap mBitmap, String bitName, int xu, int color) throws IOException {

        // Draws the number at the centre, size 14, in the chosen colour; only the local reference
        // is reassigned.
        if (isShowXu) { //加上序号
            mBitmap = WatermarkUtil.drawTextToCenter(activity, mBitmap, String.valueOf(xu), 14, color);
        }

        String path = Environment.getExternalStorageDirectory() + "/Images/";
        //创建文件夹
        File filePath = new File(path);
        if (!filePath.exists()) {
            filePath.mkdirs();
        }

        // If the file already exists, createNewFile returns false and the stream below overwrites
        // it.
        File f = new File(path, bitName + ".png");
        f.createNewFile();
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(f);
            mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            // Tells the media scanner about the new PNG so gallery apps can list it.
            scanFile(activity, path + bitName + ".png");
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            fOut.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * 通知媒体库扫描文件
     */
    private void scanFile(Activity activity, String path) {
        // ACTION_MEDIA_SCANNER_SCAN_FILE with a file Uri asks the system to index that single
        // file.
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        scanIntent.setData(contentUri);
        activity.sendBroadcast(scanIntent);
    }

    /**
     * Pieces come in row order with index j + i * xPiece; integer division drops leftover pixels
     * on the right and bottom, so for a 3 by 1 split the indexes 0, 1 and 2 run left to right.
     */
    public static List<ImagePiece> split(Bitmap bitmap, int xPiece, int yPiece) {
        List<ImagePiece> pieces = new ArrayList<>();
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int pieceWidth = width / xPiece;
        int pieceHeight = height / yPiece;
        for (int i = 0; i < yPiece; i++) {
            for (int j = 0; j < xPiece; j++) {
                ImagePiece piece = new ImagePiece();
                piece.index = j + i * xPiece;
                int xValue = j * pieceWidth;
                int yValue = i * pieceHeight;
                piece.bitmap = Bitmap.createBitmap(bitmap, xValue, yValue, pieceWidth, pieceHeight);
                pieces.add(piece);
            }
        }
        return pieces;
    }


    /**
     * 颜色监听
     */
    private void setColor() {
        // The picker starts at white; each change recolours the labels live and sets chooseColor,
        // and since confirm and cancel do nothing, the last colour touched stays even after
        // cancel.
        new ColorPickerDialog(activity, Color.WHITE, new OnColorPickerListener() {
            @Override
            public void onColorChange(ColorPickerDialog dialog, int color) {
                chooseColor = color;
                tv01.setTextColor(color);
                tv02.setTextColor(color);
                tv03.setTextColor(color);
            }

            @Override
            public void onColorCancel(ColorPickerDialog dialog) {
            }

            @Override
            public void onColorConfirm(ColorPickerDialog dialog, int color) {
            }
        }).show();
    }

    /**
     * Number of strips saved in the current run; Back reads it to decide whether to return a
     * result.
     */
    int pieceIndex = 0;
    /**
     * Replaced on every save click and set to null in onDestroy, which the task checks before
     * doing anything.
     */
    private Timer timer = new Timer();
    Runnable task = new Runnable() {
        @Override
        public synchronized void run() {
            if (timer == null) { // the screen is gone
                return;
            }
            // Strips are taken from right to left through index 2 - pieceIndex; in normal order
            // they are numbered 3, 2, 1, matching the labels under them, and in reversed order 1,
            // 2, 3.
            if (3 - pieceIndex > 0) {
                try {
                    if (data != null && ! data.isEmpty()){
                        if (isDao) { //倒序
                            saveMyBitmap(data.get(2 - pieceIndex).bitmap, "" + DateUtils.currentTime(), (pieceIndex + 1), chooseColor);
                        } else {
                            saveMyBitmap(data.get(2 - pieceIndex).bitmap, "" + DateUtils.currentTime(), (3 - pieceIndex), chooseColor);
                        }
                        pieceIndex++;
                    } else {
                        // No pieces to save: the run stops and says it failed.
                        timer.cancel();
                        mHandler.sendEmptyMessage(2);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    timer.cancel();
                    mHandler.sendEmptyMessage(2);
                }
            } else {
                // All three strips are saved: the timer stops and the main thread is told to show
                // the finished dialog.
                timer.cancel();
                mHandler.sendEmptyMessage(1);
            }

        }
    };

    /**
     * Starts as white, matching the colour picker's initial value.
     */
    private int chooseColor = Color.WHITE;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Waits for a strip being saved, then stops the timer, so no tick uses what is released
        // below.
        synchronized (task) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
        }

        // Swaps in another layout so the views showing the strips are detached before those
        // bitmaps are recycled.
        setContentView(R.layout.view_null);
        if (data != null && ! data.isEmpty()){
            for (int i = 0; i < data.size(); i++) {
                data.get(i).bitmap.recycle();
            }
        }
        if (mHandler != null){
            // Drops any pending message 1 or 2, so no dialog or toast appears after the screen is
            // gone.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }
}
