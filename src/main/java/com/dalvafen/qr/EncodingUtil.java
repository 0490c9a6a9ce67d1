/*
 * createQRCodeImage turns text into a square bitmap, and createQRCodeFile writes such a bitmap to
 * a timestamped PNG. createQRCodeFile accepts the first method's null result and passes it on, so
 * the two can be chained.
 */
package com.dalvafen.qr;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.appcelerator.titanium.TiApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Makes QR code images and saves them.
 */
public class EncodingUtil {
	private static final int QR_SIZE = 400;

	/**
	 * A black on white QR code of the text, encoded as UTF-8, or null when the text cannot be
	 * encoded.
	 */
	public static Bitmap createQRCodeImage(String text) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// Leaves a quiet zone of one module around the code.
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix;
		try {
			matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE, hints);
		} catch (WriterException e) {
			e.printStackTrace();
			return null;
		}
		// The writer can return a matrix larger than QR_SIZE when the code needs more modules than
		// fit, so the loop reads the matrix's real size.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Pixels are stored row-major, so pixel (x, y) goes to y * width + x.
				pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Saves the image as a PNG file in the app's own pictures folder and returns its path, or null
	 * when it cannot be written.
	 */
	public static String createQRCodeFile(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		File dir = TiApplication.getAppRootOrCurrentActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		// Each file is named by the current time in milliseconds, so saves made at different times
		// get separate files.
		File file = new File(dir, "QRCode_" + System.currentTimeMillis() + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file.getAbsolutePath();
	}
}
