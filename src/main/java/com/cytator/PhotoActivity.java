/*
 * Reads one image from a path or URL on a worker thread and shows it. It closes with RESULT_OK
 * when its button is pressed, and MainActivity turns that into its button listener's done call.
 */
package com.cytator;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import com.cytator.base.BaseActivity;
import com.zhongyigo.R;

import java.io.InputStream;
import java.net.URL;

/** Shows the photo at the "address" extra, a file path or an http(s) url; its button answers RESULT_OK. */
public class PhotoActivity extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        final String address = getIntent().getStringExtra("address");
        final ImageView image = findViewById(R.id.photo_image);
        new Thread(() -> {
            Bitmap bitmap = null;
            // A null resource is legal in try-with-resources and is simply not closed, so the file
            // branch shares this block; an address not starting with http is decoded straight from
            // disk.
            try (InputStream in = address.startsWith("http") ? new URL(address).openStream() : null) {
                bitmap = in != null ? BitmapFactory.decodeStream(in) : BitmapFactory.decodeFile(address);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final Bitmap shown = bitmap;
            // Views may only be touched on the UI thread; after a failed load the bitmap is null
            // and the image is left blank.
            runOnUiThread(() -> image.setImageBitmap(shown));
        }).start();
        findViewById(R.id.photo_btn).setOnClickListener(v -> {
            // A back press ends with RESULT_CANCELED instead, which MainActivity ignores.
            setResult(RESULT_OK);
            finish();
        });
    }
}
