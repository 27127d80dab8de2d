/*
 * Drives RNTools against a live MainActivity under Robolectric and stands in for the JavaScript
 * side through one JsHost.Answer. setUp builds a fresh activity and RNTools for each test. Each
 * call passes a first callback that fails the test if RNTools uses it, plus the answer, whose args
 * the test then reads. For calls that start another activity, answerLast takes the started intent,
 * checks its action and feeds a result back through Robolectric's shadow, which makes RNTools
 * answer. A photo path is checked by mapping the camera's content URI back to a file in the
 * activity's SDK image folder.
 */
package com.cytator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.cytator.util.RNTools;
import com.cytator.util.SDProgressDialog;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zhongyigo.R;
import com.zhongyigo.wxapi.WXPayEntryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/** Plays JavaScript, and each outside program that RNTools' calls start: camera, gallery, scanner, WeChat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RNToolsTest {
    private MainActivity activity;
    private RNTools rn;
    /**
     * JUnit makes a new instance for each test method, so args start null in every test. Within a
     * test the same answer is reused, so args hold the reply given last.
     */
    private final JsHost.Answer answer = new JsHost.Answer();

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the activity can show dialogs and start other
        // activities.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        rn = JsHost.rnTools(activity);
    }

    @Test
    public void loadingShowsOnBaseActivityOnly() {
        rn.startLoading();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SDProgressDialog && dialog.isShowing());
        rn.stopLoading();
        assertFalse(dialog.isShowing());

        // A plain Activity is now the newest one. With it, startLoading shows no new dialog, so
        // the latest dialog is still the one checked above.
        Robolectric.buildActivity(Activity.class).setup();
        rn.startLoading();
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void exitAppGoesHome() {
        rn.exitApp();
        // Going home starts the CATEGORY_HOME intent and leaves the activity running, unlike
        // finishApp below.
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void finishAppFinishesCurrentActivity() {
        rn.finishApp();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void versionInfo() {
        // Kinds 1, 2 and 3 each answer their own value, and an unlisted kind such as 9 answers the
        // same as kind 1.
        Object[][] cases = {{"1", "1.3.6"}, {"2", "com.zhongyigo"}, {"3", 37}, {"9", "1.3.6"}};
        for (Object[] c : cases) {
            rn.getVersionInfo((String) c[0], args -> fail(), answer);
            assertEquals(c[1], answer.args[0]);
        }
    }

    @Test
    public void orientationZeroIsLandscapeAnyOtherPortrait() {
        // Zero comes again after 1, so a return to landscape is checked after portrait, and 7
        // shows that any non-zero value means portrait.
        int[][] cases = {{0, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE}, {1, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT},
                {0, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE}, {7, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT}};
        for (int[] c : cases) {
            rn.changeScreenOrientation(c[0]);
            assertEquals(c[1], activity.getRequestedOrientation());
        }
    }

    @Test
    public void registrationIdIsThePushInstallId() {
        rn.getRegistrationId(args -> fail(), answer);
        Object id = answer.args[0];
        assertFalse(id.toString().isEmpty());
        // A second call must give the same non-empty id, so the id is kept and not made anew on
        // each call.
        rn.getRegistrationId(args -> fail(), answer);
        assertEquals(id, answer.args[0]);
    }

    @Test
    public void openUrlShowsItInWebView() {
        rn.openurl("https://example.com/page");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // The intent RNTools sent is replayed into a real WebViewNormalActivity. The first child
        // of its content root must be the WebView that loaded the url.
        Activity web = Robolectric.buildActivity(WebViewNormalActivity.class, intent).setup().get();
        WebView view = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("https://example.com/page", shadowOf(view).getLastLoadedUrl());
    }

    @Test
    public void kefuDialsCustomerService() {
        rn.openkefu();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button click reaches its listener through the main looper, so the looper is idled
        // before the started intent is read.
        ShadowLooper.idleMainLooper();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number is read from the string resource, so the test stays in step when that
        // resource changes.
        assertEquals("tel:" + activity.getString(R.string.customer_service_phone), dial.getDataString());
    }

    /** The outside program that the activity started last answers it. */
    private Intent answerLast(String action, int resultCode, Intent data) {
        // getNextStartedActivity takes the intent off the shadow's queue, so the same start can't
        // be answered twice.
        Intent started = shadowOf(activity).getNextStartedActivity();
        // A null action skips the check, for starts such as the photo screen, whose action the
        // test does not fix.
        if (action != null) {
            assertEquals(action, started.getAction());
        }
        // receiveResult finds the request code that went with this intent and delivers the result
        // to the activity's onActivityResult.
        shadowOf(activity).receiveResult(started, resultCode, data);
        return started;
    }

    private void assertCameraPhoto(Intent camera, Object path) {
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes to a FileProvider URI. Its last segment must name a file directly in
        // the SDK image folder, and that file's path must equal the path answered.
        assertTrue(output.toString().startsWith("content://com.zhongyigo.fileprovider/"));
        assertEquals(new File(activity.getSDKImgPath(), output.getLastPathSegment()).getPath(), path);
    }

    @Test
    public void cameraAnswersPhotoPath() {
        rn.openLocalAlbum("1", args -> fail(), answer);
        // The camera sends back no data intent, so RNTools answers with the path it chose for
        // EXTRA_OUTPUT.
        Intent camera = answerLast(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        assertCameraPhoto(camera, answer.args[0]);
    }

    @Test
    public void albumAnswersCopyOfPickedImageOrEmpty() throws Exception {
        File picked = File.createTempFile("picked", ".jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3, 4});
        rn.openLocalAlbum("0", args -> fail(), answer);
        // The pick returns a file URI. RNTools must copy its bytes into the SDK image folder
        // instead of answering the picked path.
        answerLast(Intent.ACTION_PICK, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        File copy = new File((String) answer.args[0]);
        assertEquals(activity.getSDKImgPath(), copy.getParent());
        assertArrayEquals(new byte[]{1, 2, 3, 4}, Files.readAllBytes(copy.toPath()));

        rn.openLocalAlbum("0", args -> fail(), answer);
        // A cancelled pick answers an empty string and does not use the failing callback.
        answerLast(Intent.ACTION_PICK, Activity.RESULT_CANCELED, null);
        assertEquals("", answer.args[0]);
    }

    @Test
    public void scanAnswersDecodedText() {
        rn.openScan(args -> fail(), answer);
        // This is the ZXing scanner's action, and SCAN_RESULT is the extra that holds the decoded
        // text.
        answerLast("com.google.zxing.client.android.SCAN", Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", "scanned text"));
        assertEquals("scanned text", answer.args[0]);
    }

    @Test
    public void photoScreenShowsPhotoAndItsButtonAnswersIndex() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 20 by 20 PNG gives the photo screen something to decode. Native graphics mode
            // lets Bitmap.compress write actual bytes.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        rn.showPhoto(photo.getPath(), "3", args -> fail(), answer);
        // peek leaves the intent queued, so answerLast can still take it after the screen closes.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        PhotoActivity screen = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        ImageView image = screen.findViewById(R.id.photo_image);
        // The drawable is set after setup returns, so the test waits until it appears.
        JsHost.waitFor(() -> image.getDrawable() != null);
        assertNotNull(image.getDrawable());
        screen.findViewById(R.id.photo_btn).performClick();
        assertTrue(screen.isFinishing());
        // Only the screen's result code goes back, with no data intent.
        answerLast(null, shadowOf(screen).getResultCode(), null);
        assertEquals("3", answer.args[0]);
    }

    @Test
    public void ocrAnswersPhotoIdAndParams() {
        rn.openOCR("params", args -> fail(), answer);
        Intent camera = answerLast(MediaStore.ACTION_IMAGE_CAPTURE, Activity.RESULT_OK, null);
        assertCameraPhoto(camera, answer.args[0]);
        assertEquals("", answer.args[1]);
        assertEquals("params", answer.args[2]);
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        rn.openalipay("order", args -> fail(), answer);
        // The answer can arrive after openalipay returns, so the test waits until args are set.
        JsHost.waitFor(() -> answer.args != null);
        // 6001 is the resultStatus that PayTask.payV2 returns, passed on unchanged.
        assertEquals("6001", answer.args[0]);
    }

    @Test
    public void wechatPayAnswersOnceWechatResponds() {
        rn.wechatpay("app", "partner", "prepay", "nonce", "1700000000", "Sign=WXPay", "sign", args -> fail(), answer);
        // Nothing is answered until WeChat calls back.
        assertNull(answer.args);
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // WXPayEntryActivity receives the payment response. Its onResp hands the response to the
        // waiting wechatpay call, which then answers payover.
        entry.onResp(new PayResp());
        assertEquals("payover", answer.args[0]);
        // The entry screen closes itself after passing the response on.
        assertTrue(entry.isFinishing());
    }
}
