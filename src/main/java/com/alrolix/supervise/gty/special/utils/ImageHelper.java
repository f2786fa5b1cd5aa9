package com.alrolix.supervise.gty.special.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载与压缩
 */
public class ImageHelper {
	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	private static final int THUMB_SIZE = 400;

	/**
	 * Shows a local file or an http(s) link in the view; the decoding runs off the main thread.
	 */
	public static void load(final ImageView view, final String pathOrUrl) {
		if (pathOrUrl == null) {
			return;
		}
		view.setTag(pathOrUrl);
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(pathOrUrl, THUMB_SIZE, THUMB_SIZE);
				MAIN.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && pathOrUrl.equals(view.getTag())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Writes the image scaled down to fit maxW x maxH as a JPEG at target.
	 */
	public static boolean scaleImage(String src, float maxW, float maxH, String target) {
		Bitmap bitmap = decode(src, (int) maxW, (int) maxH);
		if (bitmap == null) {
			return false;
		}
		float scale = Math.min(1f, Math.min(maxW / bitmap.getWidth(), maxH / bitmap.getHeight()));
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
		File out = new File(target);
		out.getParentFile().mkdirs();
		try (OutputStream os = new FileOutputStream(out)) {
			return scaled.compress(Bitmap.CompressFormat.JPEG, 85, os);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static void loadResourceBitmap(Resources res, int resId, ImageView view) {
		view.setImageBitmap(BitmapFactory.decodeResource(res, resId));
	}

	/**
	 * Shows the picture at path; a path that is no readable image leaves the view as it is.
	 */
	public static void syncImageView(Context context, ImageView view, String path) {
		if (path != null && new File(path).isFile()) {
			load(view, path);
		}
	}

	private static Bitmap decode(String pathOrUrl, int reqW, int reqH) {
		try {
			if (pathOrUrl.startsWith("http://") || pathOrUrl.startsWith("https://")) {
				try (InputStream in = new URL(pathOrUrl).openStream()) {
					return BitmapFactory.decodeStream(in);
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(pathOrUrl, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= reqW && options.outHeight / (sample * 2) >= reqH) {
				sample *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(pathOrUrl, options);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
