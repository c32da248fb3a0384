package com.mirorix.uniona.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Picture helpers of the image pickers: decode a picked or cropped picture, shrink a big one, and
 * save the result as the scratch file (5243dian/temp.JPEG) that the screens then show and upload.
 */
public class BitmapUtils {

	public static Bitmap decodeUri(Context context, Uri uri) {
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Decodes the picture at path, sampled down so that it fits in maxWidth by maxHeight. */
	public static Bitmap getimage(String path, float maxWidth, float maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		if (options.outWidth > maxWidth || options.outHeight > maxHeight) {
			sampleSize = (int) Math.ceil(Math.max(options.outWidth / maxWidth, options.outHeight / maxHeight));
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public static void save(Bitmap bitmap) {
		File file = new File(Environment.getExternalStorageDirectory() + "/5243dian/temp.JPEG");
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
