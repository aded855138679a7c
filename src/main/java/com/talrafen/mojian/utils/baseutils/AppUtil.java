package com.talrafen.mojian.utils.baseutils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class AppUtil {

    /**
     * Dark status bar icons and text when dark is true (Android 6 and later), light ones otherwise.
     */
    public static void setBarTextColor(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = activity.getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
    }

    /**
     * @param colorResId a colour resource id (R.color.*), not a colour value
     */
    public static void setStatusBarColor(Activity activity, int colorResId) {
        activity.getWindow().setStatusBarColor(activity.getResources().getColor(colorResId));
    }

    /**
     * True while the activity can still show a dialog (it is neither finishing nor destroyed).
     */
    public static boolean canShowDialog(Activity activity) {
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }
}
