package com.talmevan.ddjy.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class CMCPhotoUtil {

	/**
	 * Decodes the picture at path scaled down by a power of two until it fits within
	 * maxWidth x maxHeight (either way round), so a large camera picture is never loaded whole.
	 */
	public static Bitmap CompressPhoto(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the size, without pixels, so the sample is chosen before memory is spent on
		// the picture.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Example: 4000x3000 into 1280x720 fails at 4 (750 > 720) and fits at 8 as 500x375. An
		// unreadable file leaves the sizes at -1, which fits at once, and the decode returns null.
		while (!fits(options.outWidth / sample, options.outHeight / sample, maxWidth, maxHeight)) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The bitmap scaled, keeping its proportions, to fit within maxWidth x maxHeight (either way
	 * round); a bitmap that fits already comes back as it is.
	 */
	public static Bitmap CompressPhoto_bitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		if (fits(width, height, maxWidth, maxHeight)) {
			return bitmap;
		}
		// The smaller ratio keeps both sides within bounds: 2000x1000 into 800x600 gives min(0.4,
		// 0.6) = 0.4, so 800x400.
		float scale = Math.min((float) Math.max(maxWidth, maxHeight) / Math.max(width, height),
				(float) Math.min(maxWidth, maxHeight) / Math.min(width, height));
		// At least 1 pixel per side, as createScaledBitmap rejects 0.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(width * scale)),
				Math.max(1, Math.round(height * scale)), true);
	}

	/**
	 * Longer side against the longer bound and shorter against the shorter, so one box fits
	 * portrait and landscape.
	 */
	private static boolean fits(int width, int height, int maxWidth, int maxHeight) {
		return Math.max(width, height) <= Math.max(maxWidth, maxHeight)
				&& Math.min(width, height) <= Math.min(maxWidth, maxHeight);
	}

}
