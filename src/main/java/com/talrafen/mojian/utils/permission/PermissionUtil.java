package com.talrafen.mojian.utils.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.app.ActivityCompat;

/**
 * Asks for one runtime permission and answers through the listener: at once when it is already
 * granted, else from the user's reply to the system request.
 */
public class PermissionUtil {
    private static int requestCount;

    public interface OnPermissionListener {
        void onSucceed();

        /**
         * @param isPermanentlyDenied true when the system will not ask the user again
         */
        void onFailed(boolean isPermanentlyDenied);
    }

    /**
     * The activity must be an androidx ComponentActivity (every BaseActivity is): the reply comes
     * back through its activity result registry.
     */
    public static void requestEach(final Activity activity, final OnPermissionListener listener, final String permission) {
        if (ActivityCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            listener.onSucceed();
            return;
        }
        final ActivityResultLauncher<?>[] launcher = new ActivityResultLauncher<?>[1];
        ActivityResultLauncher<String> request = ((ComponentActivity) activity).getActivityResultRegistry().register(
                "PermissionUtil" + (requestCount++), new ActivityResultContracts.RequestPermission(),
                new ActivityResultCallback<Boolean>() {
                    @Override
                    public void onActivityResult(Boolean granted) {
                        launcher[0].unregister();
                        if (granted) {
                            listener.onSucceed();
                        } else {
                            listener.onFailed(!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission));
                        }
                    }
                });
        launcher[0] = request;
        request.launch(permission);
    }
}
