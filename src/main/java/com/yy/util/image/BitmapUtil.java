/*
 * Static bitmap helpers: decoding files or resources (optionally subsampled toward a target size),
 * resolving a file or media Uri to a file path, and cutting a bitmap to a circle, which
 * AppImageLoader uses for round images.
 */
package com.yy.util.image;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;

public class BitmapUtil {

    /** Decodes the file, halved while it stays at least width x height (no sampling when a size is 0). */
    public static Bitmap decodeBitmap(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass fills only outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        // Each step checks whether one more halving still covers width x height. For a 4000x3000
        // file and 1000x700, the sample size goes 1 to 2 (2000x1500) to 4 (1000x750), then stops
        // because 500x375 is too small.
        while (width > 0 && height > 0 && options.outWidth / (options.inSampleSize * 2) >= width
                && options.outHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    public static Bitmap decodeResource(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    public static Bitmap getBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** The file path behind a file:// Uri or a media content:// Uri; null when there is none. */
    public static String getImagePath(Uri uri, Context context) {
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        // Any other scheme is looked up in the MediaStore DATA column; the first row's value is
        // the path.
        Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            // The cursor is closed on every path, including when reading throws.
            cursor.close();
        }
    }

    /** The centre square of the bitmap cut to a circle. */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // Moves the shader by half the excess on each axis so the image's centre lands in the
        // square. For example, 300x200 gives side 200 and an x shift of -50.
        matrix.setTranslate((side - bitmap.getWidth()) / 2f, (side - bitmap.getHeight()) / 2f);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(shader);
        Bitmap out = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
        // A circle of radius side/2 fills the square; its corners stay transparent.
        new Canvas(out).drawCircle(side / 2f, side / 2f, side / 2f, paint);
        return out;
    }
}
