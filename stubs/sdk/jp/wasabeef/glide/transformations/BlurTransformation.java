// Stand-in for the Glide transformations library (not published for Glide 3): a box blur.
package jp.wasabeef.glide.transformations;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/** Blurs the picture: a box blur over a copy scaled down 4 times (the view scales it back up). */
public class BlurTransformation extends BitmapTransformation {
	private static final int SAMPLING = 4;
	private static final int RADIUS = 3;

	public BlurTransformation(Context context) {
		super(context);
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		int w = Math.max(1, toTransform.getWidth() / SAMPLING);
		int h = Math.max(1, toTransform.getHeight() / SAMPLING);
		int[] in = new int[w * h];
		Bitmap.createScaledBitmap(toTransform, w, h, true).getPixels(in, 0, w, 0, 0, w, h);
		int[] out = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				for (int yy = Math.max(0, y - RADIUS); yy <= Math.min(h - 1, y + RADIUS); yy++) {
					for (int xx = Math.max(0, x - RADIUS); xx <= Math.min(w - 1, x + RADIUS); xx++) {
						int c = in[yy * w + xx];
						a += c >>> 24;
						r += (c >> 16) & 0xff;
						g += (c >> 8) & 0xff;
						b += c & 0xff;
						n++;
					}
				}
				out[y * w + x] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
		return Bitmap.createBitmap(out, w, h, Bitmap.Config.ARGB_8888);
	}

	@Override
	public String getId() {
		return "BlurTransformation(" + SAMPLING + "," + RADIUS + ")";
	}
}
