/*
 * Shows a window sized to the screen that downloads an APK from the "url" extra into the ykjd
 * folder on external storage and reports progress as a percentage. When the download finishes, the
 * install button starts a chain: on Android O and later it checks that the app may install
 * packages, asks for that right, then falls back to the system unknown-sources screen and rechecks
 * when the user returns. The install itself goes through a FileProvider or file URI to a viewer
 * for the package archive. Whether the install is launched or the download fails, the same
 * "downloadcomplete" event is posted on EventBus and the activity finishes. The user cannot leave
 * in any other way, because touches outside the window and Back are both ignored.
 */
package com.cytator;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.cytator.base.BaseActivity;
import com.cytator.entity.E_MessageEvent;
import com.cytator.util.NoDoubleClickListener;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;
import com.zhongyigo.R;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownloadActivity extends BaseActivity {

    TextView download_tv_status,download_tv;
    ProgressBar download_pb;
    Button download_install;
    File apkFile;
    /**
     * Created with the activity and released in onDestroy, so each screen owns exactly one queue.
     */
    private ThinDownloadManager downloadManager = new ThinDownloadManager();
    /**
     * Filled from the "url" intent extra in onCreate before registerDownloader reads it.
     */
    String url ="";
    /**
     * Request code for the install-packages permission, matched again in
     * onRequestPermissionsResult.
     */
    public static  int INSTALL_APK_REQUESTCODE = 10001;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        url = getIntent().getStringExtra("url");
        // Size the dialog-style window to 75% of the screen
        Display d = getWindowManager().getDefaultDisplay();
        WindowManager.LayoutParams p = getWindow().getAttributes();
        // For example, a 1080x1920 display gives a window 810 pixels wide and 1440 tall.
        p.height = (int) (d.getHeight() * 0.75);
        p.width = (int) (d.getWidth() * 0.75);
        getWindow().setAttributes(p);
        // Together with the empty onBackPressed, this leaves the completion or error paths as the
        // only ways out.
        setFinishOnTouchOutside(false);
        initView();
        // The listener set here does nothing, so the button has no effect until onDownloadComplete
        // replaces it.
        setClickView();
        initNotification();
        registerDownloader();
    }

    void initView() {
        download_tv_status = findViewById(R.id.download_tv_status);
        download_tv = findViewById(R.id.download_tv);
        download_pb = findViewById(R.id.download_pb);
        download_install = findViewById(R.id.download_install);
    }

    void setClickView() {
        download_install.setOnClickListener(new NoDoubleClickListener(){

            @Override
            public void onNoDoubleClick(View v) {
            }
        });
    }


    void initNotification() {
        download_tv_status.setText("中易购，下载中.....");
        download_pb.setProgress(0);
        download_tv.setText("0%");
    }

    private void registerDownloader() {
        // Removing an earlier file first means installApkPackage's existence check can only pass
        // for a file written by this download.
        File file = new File(getSDKImgPath() + "/bozhou.apk");
        if (file.isFile() && file.exists()) {
            file.delete();
        }
        Uri downloadUri = Uri.parse(url);
        Uri destinationUri = Uri.parse(getSDKImgPath() + "/bozhou.apk");
        try {
            DownloadRequest downloadRequest = new DownloadRequest(downloadUri)
                    .setRetryPolicy(new DefaultRetryPolicy())
                    .setDestinationURI(destinationUri)
                    .setPriority(DownloadRequest.Priority.HIGH)
                    .setDownloadContext("download1")
                    .setStatusListener(new DownloadStatusListenerV1() {
                        @Override
                        public void onDownloadComplete(DownloadRequest request) {
                            download_tv_status.setText("下载完成");
                            download_tv.setText("100%");
                            download_pb.setProgress(100);
                            // The install button is shown and given its real action only after the
                            // file is complete, so a half-written APK is never offered for
                            // install.
                            download_install.setVisibility(View.VISIBLE);
                            download_install.setOnClickListener(new NoDoubleClickListener() {
                                @Override
                                public void onNoDoubleClick(View v) {
                                    installApk();
                                }
                            });
                        }

                        @Override
                        public void onDownloadFailed(DownloadRequest request, int errorCode, String errorMessage) {
                            // Download errors are not retried from here; the user can only leave
                            // through the error dialog.
                            showErrorInfo();
                        }

                        @Override
                        public void onProgress(DownloadRequest request, long totalBytes, long downloadedBytes, int progress) {
                            download_pb.setProgress(progress);
                            download_tv.setText(progress + "%");

                        }
                    });
            downloadManager.add(downloadRequest);
        } catch (Exception e) {
            // Any exception while building or queueing the request, such as an unparsable URL,
            // only shows a toast, and the window stays open with progress at 0%.
            Toast.makeText(this, "下载地址有问题，请联系管理员", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public String getSDKImgPath() {
        String state = Environment.getExternalStorageState();
        // The folder is created only when external storage is mounted; otherwise null is returned.
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            String dir = Environment.getExternalStorageDirectory() + "/" + "ykjd";
            File folder = new File(dir);
            if (!folder.exists()) {
                folder.mkdirs();
            }
            return dir;
        }
        return null;
    }


    private void installApk() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From Android O on, installing needs the per-app right to request package installs,
            // so it is checked before every attempt.
            if (getPackageManager().canRequestPackageInstalls()) {
                installApkPackage();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.REQUEST_INSTALL_PACKAGES}, INSTALL_APK_REQUESTCODE);
            }
        } else {
            installApkPackage();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == INSTALL_APK_REQUESTCODE) {
            // An empty result array counts as refused, which leads to the settings screen.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                installApkPackage();
            } else {
                Uri packageURI = Uri.parse("package:" + getPackageName());
                // Opens the system screen for this package's unknown-sources setting; its result
                // comes back through onActivityResult with code 20001.
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                startActivityForResult(intent, 20001);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (20001 == requestCode) {
            // Calls installApk again instead of installing right away, so the right is rechecked
            // and a refusal loops back through the same path.
            installApk();
        }
    }

    private void showErrorInfo() {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage("下载发生异常，请谅解！");
        normalDialog.setPositiveButton("退出更新",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Exiting after a failure posts the same event as a successful install, so
                        // receivers cannot tell the two cases apart from the message alone.
                        sendDownloadStatus();
                    }
                });
        normalDialog.setCancelable(false);
        normalDialog.create().show();
    }


    public void installApkPackage() {
        File file = new File(getSDKImgPath() + "/bozhou.apk");
        if (!file.exists()) {
            Toast.makeText(DownloadActivity.this, "下载文件有问题，请稍后再试", Toast.LENGTH_LONG).show();
            return;
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Above M, a content URI from FileProvider is used together with a read grant. The
        // authority must match the provider declared for this app, or getUriForFile throws.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            Uri uri = FileProvider.getUriForFile(this, "com.zhongyigo.fileprovider", file);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        }

        // Starting only when some activity resolves the intent avoids an ActivityNotFoundException
        // on devices with no installer.
        List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(intent, 0);
        if (resInfoList.size() > 0) {
            startActivity(intent);
        }
        // Runs even when no installer was found, so the window always closes once this point is
        // reached.
        sendDownloadStatus();
    }

    void sendDownloadStatus() {
        EventBus.getDefault().post(new E_MessageEvent("downloadcomplete"));
        finish();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the download queue when the screen goes away, including while a download is
        // still running.
        downloadManager.release();
    }

    @Override
    public void onBackPressed() {
    }
}
