package com.talmevan.ddjy.util;

import android.graphics.Bitmap;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {

	/**
	 * Saves the bitmap as a PNG named fileName in the app's folder on external storage, the
	 * folder the camera pictures go to; null when it cannot be written.
	 */
	public static File saveBitmap(Bitmap bitmap, String fileName) {
		File dir = new File(Environment.getExternalStorageDirectory().toString() + "/ddjy");
		// The result is not checked: it is false when the folder exists already, and a real
		// failure surfaces as the IOException below.
		dir.mkdirs();
		// A file of the same name is overwritten.
		File file = new File(dir, fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			// PNG is lossless, so the quality 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * The whole content of the file at path, to be sent as an image.
	 */
	public static byte[] getBytes(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// read gives -1 only at end of file; it may fill less than the buffer, so only n bytes are
		// written.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

}
