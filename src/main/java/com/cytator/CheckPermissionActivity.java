/*
 * Shows the welcome layout, then after a 1.5 second delay asks the base class's checkPermission
 * for phone state, storage, network state and camera. If all are allowed, MainActivity is started
 * and this screen finishes. If any is refused, a dialog that cannot be cancelled offers either
 * toSelfSetting or closing the app. onRestart runs the same check again, so coming back to this
 * screen retries the permissions instead of staying stuck on the dialog.
 */
package com.cytator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.cytator.base.BaseActivity;
import com.cytator.listener.PermissionCompleteListener;
import com.zhongyigo.R;

public class CheckPermissionActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // The delay keeps the welcome layout on screen before the permission prompt can cover it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startNext();
            }
        }, 1500);
    }

    void startNext() {
        // The listener gets one answer for the whole set, so a single refused permission is enough
        // to show the dialog.
        checkPermission(new PermissionCompleteListener() {
            @Override
            public void complete(boolean allow) {
                if (allow) {
                    goToNext();
                } else {
                    showPermissionDialog();
                }
            }
        }, Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CAMERA);
    }

    void goToNext() {
        toMain();
    }

    void toMain() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing here removes this screen from the back stack, so Back in MainActivity does not
        // return to the welcome screen.
        finish();
    }

    void showPermissionDialog() {
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("为了保证您能正常更新APP，请在应用信息-->权限管理中允许申请的权限");
        normalDialog.setPositiveButton("是",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        toSelfSetting();
                    }
                });
        normalDialog.setNegativeButton("否",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        // With cancel disabled, the dialog can only be left through one of its two buttons:
        // settings or exit.
        normalDialog.setCancelable(false);
        normalDialog.create().show();
    }

    protected void onRestart() {
        super.onRestart();
        // Runs the check again each time the activity comes back to the front, for example after
        // leaving through toSelfSetting.
        startNext();
    }
}
