/*
 * Turns text into QR code bitmaps with ZXing, encoding as UTF-8 at error-correction level H in
 * every path. Each path gets a module matrix from QRCodeWriter, maps each pixel to opaque black or
 * white in an int array and copies that array into an ARGB_8888 bitmap. The logo variants differ
 * in how the logo is placed: createQRCodeWithLogo writes scaled logo pixels straight into the
 * centre of the array, while createQRImage sizes the code from the screen width and passes it to
 * addLogo, which draws the logo over it on a Canvas. Encoding failures come back as null.
 */
package com.cytator.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * 二维码生成的相关工具类
 */
public class QrCodeUtil {
    /**
     * Each logo call overwrites this with size / 10, so it holds the last size used and is shared
     * by all callers.
     */
    private static int IMAGE_HALFWIDTH = 50;

    /**
     * 生成黑白二维码 默认大小为500
     *
     * @param uniqueId 内容
     */
    public static Bitmap createQRCode(String uniqueId) {
        // Delegates with a 500 px side, so the result is 500 by 500.
        return createQRCode(uniqueId, 500);
    }

    /**
     * 生成黑白二维码
     *
     * @param content 内容
     * @param size    二维码大小
     */
    public static Bitmap createQRCode(String content, int size) {
        try {
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H keeps the most redundancy, which leaves the most room for a logo to cover
            // the centre of the code.
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, size, size, hints);
            // One ARGB int per pixel in row order, at index y * size + x. Opaque black marks a set
            // module and opaque white the rest.
            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (bitMatrix.get(x, y)) {
                        pixels[y * size + x] = 0xff000000;
                    } else {
                        pixels[y * size + x] = 0xffffffff;
                    }

                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // The stride equals size because the array has no padding between rows.
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            // Callers must handle null when ZXing rejects the content.
            return null;
        }
    }

    /**
     * 生成黑白二维码(带logo) 默认大小为500
     *
     * @param uniqueId 内容
     * @param logo     logo
     */
    public static Bitmap createQRCodeWithLogo(String uniqueId, Bitmap logo) {
        return createQRCodeWithLogo(uniqueId, 500, logo);
    }

    /**
     * 生成带logo的二维码
     *
     * @param content 内容
     * @param size    二维码大小
     * @param logo    logo
     */
    public static Bitmap createQRCodeWithLogo(String content, int size, Bitmap logo) {
        try {
            // The logo spans 2 * size / 10, a fifth of the side. For size = 500 that is 100 px
            // around centre 250, filling x and y from 201 to 299 since the bounds are strict.
            IMAGE_HALFWIDTH = size / 10;
            Hashtable<EncodeHintType, Object> hints = new Hashtable<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bitMatrix = new QRCodeWriter().encode(content,
                    BarcodeFormat.QR_CODE, size, size, hints);
            int width = bitMatrix.getWidth();
            int height = bitMatrix.getHeight();
            int halfW = width / 2;
            int halfH = height / 2;

            Matrix m = new Matrix();
            // Each axis is scaled separately to exactly 2 * IMAGE_HALFWIDTH, so a non-square logo
            // is stretched: a 200 x 100 logo at size 500 gets sx 0.5 and sy 1.0 and becomes 100 x
            // 100.
            float sx = (float) 2 * IMAGE_HALFWIDTH / logo.getWidth();
            float sy = (float) 2 * IMAGE_HALFWIDTH / logo.getHeight();
            m.setScale(sx, sy);// 设置缩放信息
            // 将logo图片按martix设置的信息缩放
            logo = Bitmap.createBitmap(logo, 0, 0, logo.getWidth(), logo.getHeight(), m,
                    false);

            int[] pixels = new int[size * size];
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    // Inside the strict box the pixel comes from the logo instead of the matrix.
                    // With halfW 250 and IMAGE_HALFWIDTH 50, x = 201 reads logo column 1 and x =
                    // 299 reads column 99, so the logo's first row and first column are not drawn.
                    if (x > halfW - IMAGE_HALFWIDTH && x < halfW + IMAGE_HALFWIDTH && y > halfH - IMAGE_HALFWIDTH && y < halfH + IMAGE_HALFWIDTH) {
                        pixels[y * width + x] = logo.getPixel(x - halfW + IMAGE_HALFWIDTH, y - halfH + IMAGE_HALFWIDTH);
                    } else {
                        if (bitMatrix.get(x, y)) {
                            pixels[y * size + x] = 0xff000000;
                        } else {
                            pixels[y * size + x] = 0xffffffff;
                        }
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * A null or empty url returns null before any encoding. The side is three fifths of the
     * display width, with the division done first: a 1080 px screen gives 1080 / 5 * 3 = 648.
     * Because context is cast to Activity, a non-Activity context throws, and the catch below
     * turns that into a null result.
     */
    public static Bitmap createQRImage(Context context, String url, Bitmap logoBitmap) {
        try {
            if (url == null || "".equals(url)) {
                return null;
            }
            // 需要引入core包
            QRCodeWriter writer = new QRCodeWriter();
            int width = ((Activity) context).getWindowManager().getDefaultDisplay().getWidth();
            int barcodeWidth = width / 5 * 3;
            Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            BitMatrix bm = writer.encode(url, BarcodeFormat.QR_CODE, barcodeWidth, barcodeWidth, hints);
            int[] pixels = new int[barcodeWidth * barcodeWidth];
            for (int y = 0; y < barcodeWidth; y++) {
                for (int x = 0; x < barcodeWidth; x++) {
                    int index = y * barcodeWidth + x;
                    if (bm.get(x, y)) {
                        pixels[index] = 0xff000000;
                    } else {
                        pixels[index] = 0xffffffff;
                    }
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(barcodeWidth, barcodeWidth, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, barcodeWidth, 0, 0, barcodeWidth, barcodeWidth);

            // Without a logo the plain code is returned unchanged.
            return logoBitmap != null ? addLogo(bitmap, logoBitmap) : bitmap;
        } catch (Exception e) {
            // Any exception, whether from the cast, the encoding or addLogo, ends in the null
            // below.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns null for a null or zero-sized code and the code itself for a null or zero-sized
     * logo. Otherwise it returns a new bitmap with the logo centred and scaled to a fifth of the
     * code's width, keeping the logo's aspect ratio.
     */
    private static Bitmap addLogo(Bitmap bitmap, Bitmap logoBitmap) {
        if (bitmap == null) {
            return null;
        }
        if (logoBitmap == null) {
            return bitmap;
        }
        int bitmapWidth = bitmap.getWidth();
        int bitmapHeight = bitmap.getHeight();
        int logoWidth = logoBitmap.getWidth();
        int logoHeight = logoBitmap.getHeight();
        if (bitmapWidth == 0 || bitmapHeight == 0) {
            return null;
        }
        if (logoWidth == 0 || logoHeight == 0) {
            return bitmap;
        }
        // logo大小为二维码整体大小的1/5
        float scaleFactor = bitmapWidth * 1.0f / 5 / logoWidth;
        Bitmap newBmp = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(newBmp);
            // The code is drawn before the scale is set, so only the logo is enlarged.
            canvas.drawBitmap(bitmap, 0, 0, null);
            // Scaling about the centre keeps the logo centred: the unscaled left edge (648 - 100)
            // / 2 = 274 maps to 324 + (274 - 324) * 1.296 = 259.2, and the right edge 374 maps to
            // 388.8, a width of 129.6 = 648 / 5.
            canvas.scale(scaleFactor, scaleFactor, bitmapWidth / 2, bitmapHeight / 2);
            canvas.drawBitmap(logoBitmap, (bitmapWidth - logoWidth) / 2, (bitmapHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();

        } catch (Exception e) {
            // A drawing failure yields null instead of a partly drawn bitmap.
            newBmp = null;
            e.getStackTrace();
        }
        return newBmp;
    }


}
