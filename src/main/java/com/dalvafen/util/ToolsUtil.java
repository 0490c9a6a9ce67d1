/*
 * Loads a drawable into a GL texture for drawing. It must run on a thread where a GL context is
 * current, or the GLES20 calls have no context to act on.
 */
package com.dalvafen.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;

import java.nio.ByteBuffer;

public class ToolsUtil {

	/**
	 * Uploads the drawable or mipmap resId as a GL texture on the calling GL thread and returns
	 * its name, or 0 when the resource cannot be decoded.
	 */
	public static int loadTexture(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// inScaled false keeps the resource's own pixel size instead of scaling it for screen
		// density.
		options.inScaled = false;
		// ARGB_8888 gives 4 bytes per pixel, matching the GL_RGBA and GL_UNSIGNED_BYTE upload
		// below.
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId, options);
		if (bitmap == null) {
			return 0;
		}
		ByteBuffer pixels = ByteBuffer.allocateDirect(bitmap.getByteCount());
		bitmap.copyPixelsToBuffer(pixels);
		// copyPixelsToBuffer advances the buffer's position, so rewinding it lets glTexImage2D
		// read from the first pixel.
		pixels.position(0);
		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// Clamp-to-edge wrapping with no mipmaps lets textures whose sides are not powers of two
		// be used under GLES 2.0.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, bitmap.getWidth(), bitmap.getHeight(), 0,
				GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, pixels);
		// GL keeps its own copy after glTexImage2D, so the bitmap can be freed.
		bitmap.recycle();
		return textures[0];
	}
}
