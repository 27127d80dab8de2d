package com.zxy.tiny.callback;

import android.graphics.Bitmap;

/** Part of the replacement for Tiny (see com.zxy.tiny.Tiny). */
public interface FileWithBitmapCallback {
    void callback(boolean isSuccess, Bitmap bitmap, String outfile, Throwable t);
}
