/*
 * Gives every screen a permission check that answers through a callback, a shared loading dialog,
 * a support-call prompt, and the folder where pictures and downloads are saved. checkPermission
 * asks only for the permissions still missing and keeps the listener until
 * onRequestPermissionsResult reports the outcome. When nothing is missing, the listener is called
 * at once.
 */
package com.cytator.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.cytator.listener.PermissionCompleteListener;
import com.cytator.util.DialogUtil;
import com.zhongyigo.R;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends Activity {
    private static final int PERMISSION_REQUESTCODE = 10000;
    /**
     * Holds one pending request at a time; a second request made before the first answers replaces
     * it, and only the later listener hears back.
     */
    private PermissionCompleteListener permissionListener;
    private Dialog loadingDialog;

    public void checkPermission(PermissionCompleteListener listener, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        // Also taken when no permissions are passed, so the listener then gets true without any
        // prompt.
        if (denied.isEmpty()) {
            listener.complete(true);
            return;
        }
        permissionListener = listener;
        // Only the missing ones are asked for; for example, with CAMERA granted and
        // READ_EXTERNAL_STORAGE missing, only READ_EXTERNAL_STORAGE is requested.
        ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), PERMISSION_REQUESTCODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Answers to other request codes, or answers that arrive with no stored listener, are left
        // to the superclass.
        if (requestCode != PERMISSION_REQUESTCODE || permissionListener == null) {
            return;
        }
        // An interrupted request comes back empty and counts as refused.
        boolean allow = grantResults.length > 0;
        // One refusal makes the whole answer false: for GRANTED, DENIED the value goes true, true,
        // false.
        for (int result : grantResults) {
            allow &= result == PackageManager.PERMISSION_GRANTED;
        }
        permissionListener.complete(allow);
    }

    public void toSelfSetting() {
        // Opens the system page for this app's details, where the user can grant permissions by
        // hand.
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName())));
    }

    // JavaScript calls these from its own thread, so the dialogs are handled on the UI thread.
    public void showLoadingDialog() {
        // Each call replaces the stored dialog, so hideLoadingDialog only dismisses the most
        // recent one.
        runOnUiThread(() -> loadingDialog = new DialogUtil(this).showLoading("加载中..."));
    }

    public void hideLoadingDialog() {
        runOnUiThread(() -> {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        });
    }

    public void showOper() {
        runOnUiThread(() -> new AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("是否拨打客服电话？")
                .setPositiveButton("是", (dialog, which) -> startActivity(new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + getString(R.string.customer_service_phone)))))
                .setNegativeButton("否", (dialog, which) -> dialog.dismiss())
                .show());
    }

    public String getSDKImgPath() {
        // An app-specific pictures folder on external storage.
        return getExternalFilesDir(Environment.DIRECTORY_PICTURES).getPath();
    }
}
