/*
 * Reads the picture twice, first only its size to choose a power-of-two sample size and then its
 * pixels, and shows the result. On OK it crops the centre square, scales it and writes a JPEG.
 * Every click ends the screen, and only a successful save sets RESULT_OK; otherwise the default
 * cancelled result stays.
 */
package com.yy.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.app.R;
import com.yy.util.DebugLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Crop screen. Extras: "imagePath" (Uri of the picture), "outputX"/"outputY" (size of the result),
 * "imageOutput" (file Uri the JPEG goes to). OK writes the picture's centre square, scaled to
 * outputX x outputY, and answers RESULT_OK; cancel or back answers RESULT_CANCELED.
 */
public class BaseClipImageActivity extends BaseActivity implements View.OnClickListener {

    private Bitmap bitmap;
    private int outputX;
    private int outputY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.yy_clip_image);
        // Missing extras give 0.
        outputX = getIntent().getIntExtra("outputX", 0);
        outputY = getIntent().getIntExtra("outputY", 0);
        bitmap = decode((Uri) getIntent().getParcelableExtra("imagePath"));
        // An unreadable picture closes the screen at once, before any listener is set.
        if (bitmap == null) {
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.yy_clip_image)).setImageBitmap(bitmap);
        findViewById(R.id.yy_clip_ok).setOnClickListener(this);
        findViewById(R.id.yy_clip_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.yy_clip_ok && save()) {
            setResult(RESULT_OK);
        }
        finish();
    }

    private boolean save() {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The offsets centre the square: a 500 x 375 picture gives side 375 and a left edge of 62.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        // Scales to the requested size even when that size is not square, so the aspect ratio can
        // change.
        Bitmap out = Bitmap.createScaledBitmap(square, outputX, outputY, true);
        File file = new File(((Uri) getIntent().getParcelableExtra("imageOutput")).getPath());
        // Creates any missing folders above the output file so the stream can open it.
        file.getParentFile().mkdirs();
        try {
            FileOutputStream stream = new FileOutputStream(file);
            out.compress(Bitmap.CompressFormat.JPEG, 90, stream);
            stream.close();
            return true;
        } catch (IOException e) {
            DebugLog.error(e);
            return false;
        }
    }

    /** Decodes the picture, halved while its short side stays at least the larger output side. */
    private Bitmap decode(Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            read(uri, options);
            options.inSampleSize = 1;
            // Example: for 4000 x 3000 with outputs of 300, dividing 3000 by 2, 4 and 8 stays at
            // least 300, and dividing by 16 gives 187, so inSampleSize ends at 8 and the decode is
            // 500 x 375.
            while (Math.min(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= Math.max(outputX, outputY)) {
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            return read(uri, options);
        } catch (IOException e) {
            DebugLog.error(e);
            return null;
        }
    }

    private Bitmap read(Uri uri, BitmapFactory.Options options) throws IOException {
        // A Uri with the file scheme is opened as a plain path; any other scheme goes through the
        // content resolver.
        InputStream in = "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : getContentResolver().openInputStream(uri);
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            in.close();
        }
    }
}
