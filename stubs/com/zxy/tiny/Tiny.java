package com.zxy.tiny;

import android.app.Application;
import android.graphics.Bitmap;

import com.zxy.tiny.callback.FileWithBitmapCallback;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Replacement for the Tiny image compressor, which no reachable registry serves: a bitmap
 * compressed to a JPEG file in the application's cache.
 */
public class Tiny {
    private static final Tiny INSTANCE = new Tiny();
    private Application application;

    public static Tiny getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
    }

    public BitmapCompress source(Bitmap bitmap) {
        return new BitmapCompress(bitmap);
    }

    public static class FileCompressOptions {
        /** The size to scale to, unless isKeepSampling keeps the bitmap's own size. */
        public int width, height;
        public boolean isKeepSampling;
    }

    public class BitmapCompress {
        private final Bitmap bitmap;
        private FileCompressOptions options = new FileCompressOptions();

        BitmapCompress(Bitmap bitmap) {
            this.bitmap = bitmap;
        }

        public BitmapCompress asFile() {
            return this;
        }

        public BitmapCompress withOptions(FileCompressOptions options) {
            this.options = options;
            return this;
        }

        /**
         * Compression and the callback both run at once on the calling thread. The real Tiny
         * compresses in the background and calls back on the main thread.
         */
        public void compress(FileWithBitmapCallback callback) {
            Bitmap result = options.isKeepSampling || options.width <= 0 || options.height <= 0
                    ? bitmap : Bitmap.createScaledBitmap(bitmap, options.width, options.height, true);
            File file = new File(application.getCacheDir(), "tiny-" + System.nanoTime() + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                result.compress(Bitmap.CompressFormat.JPEG, 75, out);
            } catch (Exception e) {
                callback.callback(false, null, null, e);
                return;
            }
            callback.callback(true, result, file.getPath(), null);
        }
    }
}
