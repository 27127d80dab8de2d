/*
 * Draws a watermark bitmap onto a copy of a source bitmap and returns the copy. The mark is
 * centred horizontally at one of two heights.
 */
package com.cytator.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class WatermarkUtil {

    /** mark centred on src. */
    public static Bitmap createWaterMaskCenter(Bitmap src, Bitmap mark) {
        // For example, with src 1000 tall and mark 200 tall, top = (1000 − 200) / 2 = 400.
        return draw(src, mark, (src.getHeight() - mark.getHeight()) / 2);
    }

    /** mark centred in the upper half of src, which keeps its centre free for a second mark. */
    public static Bitmap createWaterMaskSpecialCenter(Bitmap src, Bitmap mark) {
        // For example, with src 1000 tall and mark 200 tall, top = (500 − 200) / 2 = 150, which
        // centres the mark in the top 500 pixels.
        return draw(src, mark, (src.getHeight() / 2 - mark.getHeight()) / 2);
    }

    private static Bitmap draw(Bitmap src, Bitmap mark, int top) {
        // The result is a new ARGB_8888 bitmap of src's size; src itself is only read.
        Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(src, 0, 0, null);
        // The left edge is (srcWidth − markWidth) / 2 with integer division; a mark wider than src
        // gets a negative offset and is cut off at both sides.
        canvas.drawBitmap(mark, (src.getWidth() - mark.getWidth()) / 2, top, null);
        return result;
    }
}
