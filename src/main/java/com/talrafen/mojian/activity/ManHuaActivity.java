/*
 * Shows a before/after preview, where dragging on the front image changes how much of a decoded
 * resource bitmap is visible. The same screen's button sends the user to LoginActivity,
 * VipActivity or, after a storage permission check, MakeManHActivity, depending on the cached user
 * id and VIP flag in SharePManager. onResume refreshes that VIP flag from the server for logged-in
 * users, so the button reads whatever value was last cached.
 */
package com.talrafen.mojian.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.talrafen.mojian.R;
import com.talrafen.mojian.base.BaseActivity;
import com.talrafen.mojian.bean.VipBean;
import com.talrafen.mojian.utils.baseutils.AppUtil;
import com.talrafen.mojian.utils.baseutils.LogUtil;
import com.talrafen.mojian.utils.baseutils.SharePManager;
import com.talrafen.mojian.utils.baseutils.ToastHelper;
import com.talrafen.mojian.utils.network.ErrorBean;
import com.talrafen.mojian.utils.network.RetrofitManagers;
import com.talrafen.mojian.utils.network.RxManager;
import com.talrafen.mojian.utils.network.RxObserverListener;
import com.talrafen.mojian.utils.permission.PermissionUtil;
import com.talrafen.mojian.utils.screenutil.DensityUtil;

import java.util.HashMap;
import java.util.Map;

public class ManHuaActivity extends BaseActivity implements View.OnClickListener {
    /**
     * startx is the x of the last ACTION_DOWN, reset to 0 on ACTION_UP; endx is the width, in
     * bitmap pixels, of the slice currently shown.
     */
    float startx;
    float endx = 0;
    /**
     * after is the full decoded image; smallBitmap is always its left part from x 0 to the current
     * cut width, at full height.
     */
    private Bitmap after, smallBitmap;
    private ImageView ivGundong, ivFront;
    private Activity activity;

    RelativeLayout xiaoguoLay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_man_hua);
        AppUtil.setBarTextColor(this, true);
        activity = this;
        after = BitmapFactory.decodeResource(getResources(), R.mipmap.manhualvjing_datu_riman);
        RelativeLayout backLay = findViewById(R.id.back_lay);
        TextView mainBtn = findViewById(R.id.manhua_choose_btn);
        xiaoguoLay = findViewById(R.id.xiaoguo_lay);

        ivGundong = findViewById(R.id.gundong_iv);
        ivFront = findViewById(R.id.front_iv);
        // The integer product is divided before being stored as a float: a 1000-pixel-wide image
        // gives endx 900, so 90% is shown at first.
        endx = after.getWidth() * 9 / 10;
        smallBitmap = Bitmap.createBitmap(after, 0, 0, (int) endx, after.getHeight());
        ivFront.setImageBitmap(smallBitmap);
        initListener();
        backLay.setOnClickListener(this);
        mainBtn.setOnClickListener(this);
    }

    private void initListener() {
        ivFront.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The touch x in the view's own coordinates is used directly as the cut width in
                // the bitmap.
                float x = event.getX();
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    //按下的时候  存储x
                    startx = x;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    //移动的时候存储  x
                    ivGundong.setVisibility(View.GONE);
                    endx = event.getX();
                    // A move only counts once it is more than 20 pixels from the down point: for
                    // example, down at 500 and move to 470 differs by 30, so the visible width
                    // becomes 470.
                    if (startx - endx > 20) {//往左滑
                        if (endx > 0 && endx < after.getWidth()) {
                            // createBitmap needs a region inside the source and a nonzero width;
                            // if endx is between 0 and 1 the int cast gives 0, so a width of 2 is
                            // used instead.
                            smallBitmap = Bitmap.createBitmap(after, 0, 0, Math.abs((int) endx) > 0 ? Math.abs((int) endx) : 2, after.getHeight() > 0 ? after.getHeight() : DensityUtil.dip2px(activity, 370));
                            ivFront.setImageBitmap(smallBitmap);
                        }
                    } else if (endx - startx > 20 && endx > 0) {
                        if (endx > 0 && endx < after.getWidth()) {
                            smallBitmap = Bitmap.createBitmap(after, 0, 0, Math.abs((int) endx) > 0 ? Math.abs((int) endx) : 2, after.getHeight() > 0 ? after.getHeight() : DensityUtil.dip2px(activity, 370));
                            ivFront.setImageBitmap(smallBitmap);
                        } else {
                            smallBitmap = Bitmap.createBitmap(after, 0, 0, after.getWidth(), after.getHeight());
                            ivFront.setImageBitmap(smallBitmap);
                        }
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    //抬起的时候
                    startx = 0;
                }
                // Consuming ACTION_DOWN is what keeps the later move and up events arriving at
                // this listener.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_lay:
                finish();
                break;
            case R.id.manhua_choose_btn:
                // When LogUtil.isOpen is set, the cached VIP flag is forced to 1 before the check,
                // so logged-in users always reach the permission step.
                if (LogUtil.isOpen) {
                    SharePManager.setCachedVip(1);
                }
                // A missing user id leads to login with type 1; a logged-in VIP goes on to the
                // permission check and MakeManHActivity, and anyone else is sent to VipActivity.
                if (TextUtils.isEmpty(SharePManager.getCachedUserid())) {
                    Intent intent = new Intent(activity, LoginActivity.class);
                    intent.putExtra("type", 1);
                    startActivity(intent);
                } else {
                    if (SharePManager.getCachedVip() == 1) {
                        initStoragePermission();
                    } else {
                        startActivity(new Intent(activity, VipActivity.class));
                    }
                }
                break;
        }
    }

    private void initStoragePermission() {
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.requestEach(activity, new PermissionUtil.OnPermissionListener() {
                @Override
                public void onSucceed() {
                    toIntent();
                }

                @Override
                public void onFailed(boolean isPermanentlyDenied) {
                    ToastHelper.showToast("未授权相关权限，该功能无法使用");
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            toIntent();
        }
    }

    private void toIntent() {
        startActivity(new Intent(activity, MakeManHActivity.class));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running this on every resume means that coming back from the login or VIP screen
        // refreshes the cached VIP state.
        if (!TextUtils.isEmpty(SharePManager.getCachedUserid())) {
            getIsVip();
        }
    }

    private void getIsVip() {
        Map<String, String> map = new HashMap<>();
        map.put("id_user", SharePManager.getCachedUserid());
        map.put("versions", activity.getString(R.string.update_version));
        LogUtil.log(map.toString());
        RxManager manager = new RxManager();
        RetrofitManagers retrofitManagers = RetrofitManagers.getInstance();
        retrofitManagers.setHEADER_URL("https://api.example/xiangji_mojian/");
        // The request is asynchronous: only a non-null body updates membership, expiry and member
        // type, and a tap before it returns reads the older cached value; error statuses leave the
        // cache unchanged.
        manager.addObserver(retrofitManagers.doRequest(retrofitManagers.getRequestService().isVip(map), new RxObserverListener<VipBean>() {

            @Override
            public void onSuccess(VipBean vipBean) {
                if (vipBean != null) {
                    SharePManager.setCachedVip(vipBean.getIs_member());
                    SharePManager.setCACHED_VIP_END(vipBean.getTime_to());
                    SharePManager.setCACHED_VIP_TYPE(vipBean.getMember_type());
                }
            }

            @Override
            public void onStatus(ErrorBean errorBean) {

            }
        }));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both bitmaps are recycled and cleared here, so nothing may use them after onDestroy.
        if (after != null) {
            after.recycle();
            after = null;
        }
        if (smallBitmap != null) {
            smallBitmap.recycle();
            smallBitmap = null;
        }
    }
}
