/*
 * Checks the invitation screen that RNTools.shareWechat opens. The QR code it shows must decode
 * back to the shared link, the phone line must be masked, and the poster saved on share must carry
 * both the code and the phone line. The last test uses QrCodeUtil directly, covering size, a
 * centred logo, and the null answers for empty content or a non-activity context. Codes are read
 * back with ZXing, so the assertions are on decoded content rather than on pixels alone.
 */
package com.cytator;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.cytator.util.QrCodeUtil;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.zhongyigo.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.Comparator;

/**
 * NATIVE graphics gives bitmaps real pixels, which decode needs in order to find a code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InvitationPersonActivityTest {
    private static final String URL = "https://example.com/invite?code=42";

    /**
     * Copies all pixels into an int array row by row, binarizes them and reads a QR code;
     * QRCodeReader throws when none is found, which fails the test.
     */
    private static String decode(Bitmap bitmap) throws Exception {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        return new QRCodeReader().decode(binary).getText();
    }

    /**
     * Opens the screen the way JavaScript would, through shareWechat on a running MainActivity.
     */
    private InvitationPersonActivity open(String phone) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JsHost.rnTools(main).shareWechat(URL, phone);
        return Robolectric.buildActivity(InvitationPersonActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
    }

    private static String phoneLine(Activity activity) {
        return ((TextView) activity.findViewById(R.id.initationperson_phone)).getText().toString();
    }

    @Test
    public void showsCodeAndMaskedPhoneAndGoesBack() throws Exception {
        InvitationPersonActivity activity = open("13812345678");
        ImageView code = activity.findViewById(R.id.initationperson_code);
        Bitmap bitmap = ((BitmapDrawable) code.getDrawable()).getBitmap();
        // The code bitmap is 500 pixels wide.
        assertEquals(500, bitmap.getWidth());
        assertEquals(URL, decode(bitmap));
        // The first three and last four digits stay, and the middle four become stars.
        assertEquals("推荐人：138****5678", phoneLine(activity));
        activity.findViewById(R.id.activity_back).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tooShortPhoneLeavesScreenOpen() {
        // Four digits are too few to mask, so the line stays empty and the screen remains open.
        InvitationPersonActivity activity = open("1381");
        assertEquals("", phoneLine(activity));
        assertFalse(activity.isFinishing());
    }

    @Test
    public void sharedPosterCarriesCodeAndPhoneLine() throws Exception {
        InvitationPersonActivity activity = open("13812345678");
        activity.findViewById(R.id.share_weixin).performClick();
        // Takes the newest jpg in the cache folder as the poster just written; get() fails the
        // test when none exists.
        File[] files = activity.getCacheDir().listFiles((dir, name) -> name.endsWith(".jpg"));
        File poster = Arrays.stream(files).max(Comparator.comparingLong(File::lastModified)).get();
        Bitmap bitmap = BitmapFactory.decodeFile(poster.getPath());
        assertEquals(URL, decode(bitmap));
        // the white phone line sits at the poster's centre, clear of the code
        boolean white = false;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            // Scans the middle row for any pixel whose red value is above 200, which shows that
            // light text crosses it.
            white |= Color.red(bitmap.getPixel(x, bitmap.getHeight() / 2)) > 200;
        }
        assertTrue(white);
    }

    @Test
    public void qrCodeUtilAsLibrary() throws Exception {
        Bitmap plain = QrCodeUtil.createQRCode("hello");
        assertEquals(500, plain.getWidth());
        assertEquals(500, plain.getHeight());
        assertEquals("hello", decode(plain));

        Bitmap logo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.BLUE);
        Bitmap withLogo = QrCodeUtil.createQRCodeWithLogo("hello", 500, logo);
        // The centre pixel of the 500-pixel code being blue shows that the logo is drawn in the
        // middle.
        assertEquals(Color.BLUE, withLogo.getPixel(250, 250));
        assertEquals("hello", decode(withLogo));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Empty content gives null.
        assertNull(QrCodeUtil.createQRImage(activity, "", logo));
        // An application context, which is not an activity, also gives null.
        assertNull(QrCodeUtil.createQRImage(RuntimeEnvironment.getApplication(), "hello", logo));
        Bitmap image = QrCodeUtil.createQRImage(activity, "hello", logo);
        int screen = activity.getWindowManager().getDefaultDisplay().getWidth();
        // The width uses integer maths: a 480-pixel-wide screen gives 480 / 5 * 3 = 288.
        assertEquals(screen / 5 * 3, image.getWidth());
        assertEquals("hello", decode(image));
    }
}
