package com.calrirex.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;

import com.calrirex.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Crops the picture in the intent data to the screen's proportions (the shape of a gather page),
 * centred, and writes it as JPEG to the path in MediaStore.EXTRA_OUTPUT; RESULT_OK once written.
 */
public class TestBgCropActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		// Screen size in pixels for the current orientation.
		int width = dm.widthPixels, height = dm.heightPixels;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			// Bounds-only pass: no pixels are decoded, only outWidth and outHeight are filled.
			decode(opts);
			// Decodes no larger than needed: each side stays at least the screen's.
			opts.inSampleSize = 1;
			// For a 4320×7680 picture on a 1080×1920 screen, the size goes 1, 2, 4 and stops,
			// since halving again gives 540 < 1080. The decode is then 1080×1920.
			while (opts.outWidth / (opts.inSampleSize * 2) >= width && opts.outHeight / (opts.inSampleSize * 2) >= height)
				opts.inSampleSize *= 2;
			opts.inJustDecodeBounds = false;
			// Opens the stream again, because the first pass used it up. A null result for
			// unreadable data throws below, which ends in RESULT_CANCELED.
			Bitmap src = decode(opts);
			int[] wh = Utils.CAL(width, height, src.getWidth(), src.getHeight());
			// CAL keeps the shorter side and may overflow the other; scaling by the larger ratio
			// fits the crop inside the picture.
			float scale = Utils.GetScaleFromTemp(wh[0], wh[1], src.getWidth(), src.getHeight());
			// Clamped to between 1 and the picture's size, so createBitmap always gets a valid
			// rectangle.
			int w = Math.min(src.getWidth(), Math.max(1, (int) (wh[0] / scale)));
			int h = Math.min(src.getHeight(), Math.max(1, (int) (wh[1] / scale)));
			// Centred: each offset is half of what is left over on that axis.
			Bitmap crop = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
			// A missing EXTRA_OUTPUT makes this throw, so the result is RESULT_CANCELED.
			File out = new File(getIntent().getStringExtra(MediaStore.EXTRA_OUTPUT));
			out.getParentFile().mkdirs();
			FileOutputStream fos = new FileOutputStream(out);
			crop.compress(Bitmap.CompressFormat.JPEG, 90, fos);
			fos.close();
			setResult(RESULT_OK);
		} catch (Exception e) {
			e.printStackTrace();
			setResult(RESULT_CANCELED);
		}
		// Finishes in both cases; the activity never shows any UI.
		finish();
	}

	private Bitmap decode(BitmapFactory.Options opts) throws Exception {
		InputStream in = getContentResolver().openInputStream(getIntent().getData());
		try {
			return BitmapFactory.decodeStream(in, null, opts);
		} finally {
			// Closed even when decoding throws.
			in.close();
		}
	}
}
