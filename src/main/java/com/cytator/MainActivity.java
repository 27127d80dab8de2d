/*
 * Starts other apps and screens for camera capture, gallery picking, barcode scanning, photo
 * viewing and ID-card OCR, and routes each answer to a listener the caller supplied. Each public
 * entry point first stores its listener in a field and then starts an activity with its own
 * request code. onActivityResult matches that code and calls the stored listener. Camera and OCR
 * both go through startCamera, which leaves the target file in photoFile for onActivityResult to
 * read. Alipay's blocking pay call runs on a worker thread, while WeChat's answer arrives later in
 * WXPayEntryActivity through the static listener.
 */
package com.cytator;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.alipay.sdk.app.PayTask;
import com.cytator.base.BaseActivity;
import com.cytator.listener.ActivityBtnClickCompleteListener;
import com.cytator.listener.AlipayResultListener;
import com.cytator.listener.OCRResultListener;
import com.cytator.listener.PictureSelectedListener;
import com.cytator.listener.ScanCompleteListener;
import com.cytator.listener.TakePhotoCallBackListener;
import com.cytator.listener.WechatPayResultListener;
import com.idcard.ocr.IdCardOcr;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhongyigo.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The screen React Native draws on; it holds the features that need other programs. */
public class MainActivity extends BaseActivity {
    /**
     * Each code names one kind of pending request, so onActivityResult knows which stored listener
     * to call; the codes must stay distinct.
     */
    private static final int REQUEST_CAMERA = 1, REQUEST_ALBUM = 2, REQUEST_SCAN = 3, REQUEST_PHOTO = 4,
            REQUEST_OCR = 5;
    /** Kept until WeChat answers through WXPayEntryActivity. */
    public static WechatPayResultListener wechatPayResultListener;
    private TakePhotoCallBackListener takePhotoListener;
    private PictureSelectedListener pictureListener;
    private ScanCompleteListener scanListener;
    private ActivityBtnClickCompleteListener btnClickListener;
    private OCRResultListener ocrListener;
    /**
     * Handed back untouched alongside the OCR result.
     */
    private String ocrParams;
    /**
     * Set by startCamera and read when the camera answers; each new camera or OCR request replaces
     * it.
     */
    private File photoFile;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
    }

    public void takePhoto(TakePhotoCallBackListener listener) {
        takePhotoListener = listener;
        startCamera(REQUEST_CAMERA);
    }

    /**
     * ACTION_PICK hands back a single Uri, so the listener gets at most one path.
     */
    public void takePicture(int count, boolean showCamera, PictureSelectedListener listener) {
        pictureListener = listener;
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQUEST_ALBUM);
    }

    public void openscan(ScanCompleteListener listener) {
        scanListener = listener;
        // The scanner is found by this action string alone, and its text comes back in the
        // SCAN_RESULT extra.
        startActivityForResult(new Intent("com.google.zxing.client.android.SCAN"), REQUEST_SCAN);
    }

    public void startNewActivity(String address, ActivityBtnClickCompleteListener listener) {
        btnClickListener = listener;
        // The address extra tells PhotoActivity what to show; its button's RESULT_OK is what leads
        // to btnClickListener.done.
        startActivityForResult(new Intent(this, PhotoActivity.class).putExtra("address", address), REQUEST_PHOTO);
    }

    public void openOCR(String params, OCRResultListener listener) {
        ocrListener = listener;
        ocrParams = params;
        startCamera(REQUEST_OCR);
    }

    public void toalipay(final String order, final AlipayResultListener listener) {
        // payV2 blocks until the Alipay flow ends, so it runs off the UI thread; the listener is
        // then called on the UI thread with the resultStatus and memo entries of the result map.
        new Thread(() -> {
            final Map<String, String> result = new PayTask(this).payV2(order, true);
            runOnUiThread(() -> listener.payResult(result.get("resultStatus"), result.get("memo")));
        }).start();
    }

    public void weixinpay(String appId, String partnerId, String prepayId, String nonceStr, String timeStamp,
                          String packageValue, String sign, WechatPayResultListener listener) {
        // Stored statically because the answer reaches WXPayEntryActivity rather than this
        // activity; a later call replaces the earlier listener.
        wechatPayResultListener = listener;
        IWXAPI api = WXAPIFactory.createWXAPI(this, appId);
        api.registerApp(appId);
        // Every field is copied exactly as the caller passed it; nothing here builds or checks the
        // signature.
        PayReq req = new PayReq();
        req.appId = appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.packageValue = packageValue;
        req.sign = sign;
        api.sendReq(req);
    }

    /** The camera writes its photo to a new file in getSDKImgPath(). */
    private void startCamera(int requestCode) {
        // Named after the current time in milliseconds, so each capture writes a new file in the
        // app's picture folder.
        photoFile = new File(getSDKImgPath(), System.currentTimeMillis() + ".jpg");
        // The camera app gets a content uri rather than a file path; getUriForFile throws if this
        // authority or folder is not set up for the FileProvider.
        Uri uri = FileProvider.getUriForFile(this, "com.zhongyigo.fileprovider", photoFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // Without this grant the camera app could not write through the uri.
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The album branch runs even when cancelled, so its listener always hears back, with an
        // empty list when nothing was picked; every other request is dropped here when not OK, and
        // its listener is never called.
        boolean ok = resultCode == RESULT_OK;
        if (requestCode == REQUEST_ALBUM) {
            List<String> images = new ArrayList<>();
            if (ok && data != null && data.getData() != null) {
                // The picked content is copied first, so the listener receives a file path instead
                // of a uri.
                images.add(copyPicked(data.getData()));
            }
            pictureListener.onSelected(images);
        } else if (!ok) {
            return;
        } else if (requestCode == REQUEST_CAMERA) {
            takePhotoListener.onResult(photoFile.getPath());
        } else if (requestCode == REQUEST_SCAN) {
            scanListener.result(data.getStringExtra("SCAN_RESULT"));
        } else if (requestCode == REQUEST_PHOTO) {
            btnClickListener.done();
        } else if (requestCode == REQUEST_OCR) {
            // Recognition runs here on the UI thread; the listener gets the photo path,
            // recognizeFront's output for that path, and the params saved by openOCR.
            ocrListener.result(photoFile.getPath(), IdCardOcr.recognizeFront(photoFile.getPath()), ocrParams);
        }
    }

    /**
     * Copies the content behind uri into a new time-named jpg in the picture folder and returns
     * its path, or "" when opening or copying throws.
     */
    private String copyPicked(Uri uri) {
        File file = new File(getSDKImgPath(), System.currentTimeMillis() + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop; each pass writes only the n
            // bytes just read.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        } catch (Exception e) {
            return "";
        }
        return file.getPath();
    }
}
