/*
 * Shows a QR code for the "url" intent extra, with the app icon as logo, next to a masked referrer
 * phone number, and shares a composed invitation poster to WeChat chats or Moments. The poster is
 * built by placing a larger QR code at the centre of a background image, overlaying the phone text
 * rendered off screen, and compressing the result with Tiny. The compressed image is then sent to
 * WeChat with a 120x120 thumbnail. regToWx creates the WeChat API object that sendWechat later
 * relies on, and it registers a broadcast receiver that re-registers the app. onDestroy
 * unregisters that receiver.
 */
package com.cytator;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytator.base.BaseActivity;
import com.cytator.util.NoDoubleWeixinClickListener;
import com.cytator.util.QrCodeUtil;
import com.cytator.util.Util;
import com.cytator.util.WatermarkUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhongyigo.R;
import com.zxy.tiny.Tiny;
import com.zxy.tiny.callback.FileWithBitmapCallback;

public class InvitationPersonActivity extends BaseActivity {
    ImageView initationperson_code;
    TextView initationperson_phone,initationperson_shareurl,initationperson_download;
    /**
     * Share target read from the "url" extra; the on-screen code and the poster's code both encode
     * it.
     */
    String content = "";
    BroadcastReceiver wxreceiver;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_initationperson);
        initView();
        operbtn();
        regToWx();
    }

    private void initView() {
        ImageButton activity_back =  findViewById(R.id.activity_back);
        activity_back.setOnClickListener(new NoDoubleWeixinClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                finish();
            }
        });
        content = getIntent().getStringExtra("url");
        initationperson_code = findViewById(R.id.initationperson_code);
        initationperson_phone = findViewById(R.id.initationperson_phone);
        initationperson_shareurl = findViewById(R.id.initationperson_shareurl);
        initationperson_download = findViewById(R.id.initationperson_download);

        String phone = getIntent().getStringExtra("phone");
        // Mask the middle digits of the referrer's phone number
        try {
            // Keeps the first three and the last digits, so "13812345678" becomes "138****5678". A
            // null or too-short value throws, is swallowed, and leaves the label unchanged.
            initationperson_phone.setText("推荐人：" + phone.substring(0, 3) + "****" + phone.substring(7, phone.length()));
        } catch (Exception e) {

        }
        createCode(getIntent().getStringExtra("url"));
    }

    private IWXAPI api;
    /**
     * Unused here; the scene is passed into sendWechat as its type instead.
     */
    private int mTargetScene = 0;

    private void regToWx() {
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

        wxreceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Runs each time the matching refresh broadcast arrives, registering the app again
                // with the same id.
                api.registerApp("YOUR_WECHAT_APP_ID");
            }
        };
        registerReceiver(wxreceiver, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in regToWx; that method must have run, or there would be no
        // receiver to unregister.
        unregisterReceiver(wxreceiver);
    }

    /**
     * Draws the current phone label as white 18sp text on an unattached TextView, so the poster
     * carries exactly what is shown on screen.
     */
    private Bitmap createPhoneBitmap() {
        Bitmap bitmap = null;
        TextView phoneTv = new TextView(this);
        phoneTv.setText(initationperson_phone.getText().toString());
        phoneTv.setTextColor(getResources().getColor(R.color.white));
        phoneTv.setTextSize(18);
        phoneTv.setDrawingCacheEnabled(true);
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // UNSPECIFIED lets the view take its natural text size, and layout gives it those bounds
        // so the drawing cache has something to draw.
        phoneTv.measure(w, h);
        phoneTv.layout(0, 0, phoneTv.getMeasuredWidth(), phoneTv.getMeasuredHeight());
        // createBitmap returns a separate bitmap, so the cache can be destroyed right after
        // without affecting what is returned.
        bitmap = Bitmap.createBitmap(phoneTv.getDrawingCache());
        phoneTv.destroyDrawingCache();
        return bitmap;
    }

    private void operbtn() {
        findViewById(R.id.share_weixin).setOnClickListener(new NoDoubleWeixinClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                sendWechat(SendMessageToWX.Req.WXSceneSession);
            }
        });

        findViewById(R.id.share_circle).setOnClickListener(new NoDoubleWeixinClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                sendWechat(SendMessageToWX.Req.WXSceneTimeline);
            }
        });
    }

    public void sendWechat(final int type) {

        // Builds the poster in two layers: a 700px QR code centred on the background, then the
        // phone bitmap centred on that result.
        final Bitmap bm = WatermarkUtil.createWaterMaskSpecialCenter(BitmapFactory.decodeResource(getResources(), R.mipmap.invitation_bg), createerweima(content));
        final Bitmap newbitmap = WatermarkUtil.createWaterMaskCenter(bm, createPhoneBitmap());
        // The intermediate image is recycled only after the second composition has been built from
        // it.
        bm.recycle();
        Tiny.FileCompressOptions options = new Tiny.FileCompressOptions();
        // Compression size and sampling options passed to Tiny for the shared image.
        options.width = 80;
        options.height = 480;
        options.isKeepSampling = true;
        Tiny.getInstance().source(newbitmap).asFile().withOptions(options).compress(new FileWithBitmapCallback() {
            @Override
            public void callback(boolean isSuccess, Bitmap bitmap, String outfile, Throwable t) {

                // Uses the bitmap from the callback without checking isSuccess.
                WXImageObject imageObject = new WXImageObject(bitmap);
                WXMediaMessage msg = new WXMediaMessage();
                msg.mediaObject = imageObject;
                // The composed poster is recycled only here, once the compressor has handed back
                // its output.
                newbitmap.recycle();
                Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.new_app);
                // The thumbnail is scaled down from the app icon to 120x120 so the share thumbnail
                // stays small.
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 120, 120, true);
                bmp.recycle();
                msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("img");
                req.message = msg;
                // type is WXSceneSession for chats or WXSceneTimeline for Moments, chosen by the
                // button that was pressed.
                req.scene = type;
                api.sendReq(req);
            }
        });

    }

    private String buildTransaction(final String type) {
        // Returns "img" followed by the current time in milliseconds; a null type gives the time
        // alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private void createCode(String content) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.new_app);
        // The on-screen code is 500px, while the shared poster uses the 700px version from
        // createerweima.
        final Bitmap qrCode = QrCodeUtil.createQRCodeWithLogo(content, 500, bmp);
        // If no code could be created, the image view keeps its layout default.
        if (qrCode != null) {
            initationperson_code.setImageBitmap(qrCode);
        }
    }

    private Bitmap createerweima(String url) {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.new_app);
        return QrCodeUtil.createQRCodeWithLogo(url, 700, bmp);
    }
}
