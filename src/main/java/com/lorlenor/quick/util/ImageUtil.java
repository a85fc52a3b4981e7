/*
 * Loads a picture from a content uri by opening the same uri three times: first for its dimensions
 * only, then for its EXIF orientation, then for a downsampled decode. The bitmap is rotated
 * afterwards when the orientation asks for it. scaleCenterCrop is a separate step that fills an
 * exact target size.
 */
package com.lorlenor.quick.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class ImageUtil {
	private static final int MAX_IMAGE_DIMENSION = 512;

	/** Reads the picture at the uri, shrunk to at most 512 px a side and turned upright per its EXIF data. */
	public static Bitmap getCorrectlyOrientedImage(Context context, Uri uri) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With inJustDecodeBounds set, decodeStream returns no pixels and only fills outWidth and
		// outHeight.
		options.inJustDecodeBounds = true;
		InputStream is = context.getContentResolver().openInputStream(uri);
		BitmapFactory.decodeStream(is, null, options);
		is.close();

		int rotation = 0;
		is = context.getContentResolver().openInputStream(uri);
		// Orientation values other than the three plain rotations, such as mirrored ones, leave
		// rotation at 0.
		switch (new ExifInterface(is).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotation = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotation = 270;
			break;
		}
		is.close();

		int sampleSize = 1;
		// Doubles until the longer side fits. For 3000x2000: 3000/1, 3000/2 and 3000/4 (750) are
		// above 512, and 3000/8 is 375, so sampleSize is 8 and the decode is about 375x250.
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_IMAGE_DIMENSION) {
			sampleSize *= 2;
		}
		// A fresh Options drops inJustDecodeBounds, so this pass returns pixels.
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		is = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
		is.close();
		if (bitmap == null) {
			throw new IOException("Cannot decode " + uri);
		}

		if (rotation != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(rotation);
			// The filtered copy swaps width and height for 90 and 270 degrees.
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		}
		return bitmap;
	}

	/** Scales the picture to cover newWidth x newHeight and crops what overflows, keeping the centre. */
	public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
		// The larger factor makes both sides at least the target. Note that height comes before
		// width in the parameters. Example: 200x100 into 100x100 gives scale max(0.5, 1) = 1,
		// scaled size 200x100 and left -50, so 50 px are cut from each side.
		float scale = Math.max((float) newWidth / source.getWidth(), (float) newHeight / source.getHeight());
		float scaledWidth = scale * source.getWidth();
		float scaledHeight = scale * source.getHeight();
		float left = (newWidth - scaledWidth) / 2;
		float top = (newHeight - scaledHeight) / 2;

		Bitmap dest = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
		new Canvas(dest).drawBitmap(source, null, new RectF(left, top, left + scaledWidth, top + scaledHeight), null);
		return dest;
	}
}
