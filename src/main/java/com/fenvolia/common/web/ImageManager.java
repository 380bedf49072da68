/*
 * Turns an image source string into a Bitmap, optionally shrunk to a maximum size. getImage picks
 * the loader by the source's prefix. The cache methods download web images through FileUtil and
 * read the file back. Every loader ends in fit. Failures are passed to Util.handleException and
 * give null, except in getAndroidResourceBitmap, which throws them.
 */
package com.fenvolia.common.web;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.util.TypedValue;

import com.fenvolia.common.App;
import com.fenvolia.common.FileUtil;
import com.fenvolia.common.Util;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

/**
 * Loads images for notifications and screens from a web URL, an "android.resource://" URI, a
 * "content://" or "file://" URI or a file path. Web images given a file name are kept in the
 * app's cache folder.
 */
public class ImageManager {
	public static Picasso getPicasso() {
		// Picasso.with returns the shared Picasso instance, set up from the App context and not
		// from a caller's context.
		return Picasso.with(App.getInstance());
	}

	public static Bitmap getImage(Context context, String source) {
		return getImage(context, source, null, null);
	}

	/** Null when there is no source or it can't be read; scaled down to fit maxWidth x maxHeight when given. */
	public static Bitmap getImage(Context context, String source, Integer maxWidth, Integer maxHeight) {
		if (Util.isEmpty(source)) return null;
		try {
			Bitmap bitmap;
			// Prefixes are checked from most to least specific. android.resource and web URLs come
			// first. Any other scheme goes through the content resolver. A string with no scheme
			// is read as a file path.
			if (source.startsWith("android.resource://")) {
				// No size is passed here, so scaling is left to the single fit call below and the
				// image is not scaled twice.
				bitmap = getAndroidResourceBitmap(context, source, null, null);
			} else if (source.startsWith("http://") || source.startsWith("https://")) {
				HttpURLConnection connection = (HttpURLConnection) new URL(source).openConnection();
				Util.prepareConnection(new URL(source), connection);
				try (InputStream input = connection.getInputStream()) {
					bitmap = BitmapFactory.decodeStream(input);
				} finally {
					// The connection is closed after the stream, on success or failure.
					connection.disconnect();
				}
			} else if (source.contains("://")) {
				try (InputStream input = context.getContentResolver().openInputStream(Uri.parse(source))) {
					bitmap = BitmapFactory.decodeStream(input);
				}
			} else {
				// decodeFile returns null for a missing or unreadable file, and fit passes null
				// through, so this path gives null without an exception.
				bitmap = BitmapFactory.decodeFile(source);
			}
			return fit(bitmap, maxWidth, maxHeight);
		} catch (Exception e) {
			Util.handleException(context, e);
			return null;
		}
	}

	/** "android.resource://package/type/name" or "android.resource://package/id". */
	public static Bitmap getAndroidResourceBitmap(Context context, String uri, Integer maxWidth, Integer maxHeight) throws PackageManager.NameNotFoundException {
		Uri parsed = Uri.parse(uri);
		String packageName = parsed.getAuthority();
		Resources resources = context.getPackageManager().getResourcesForApplication(packageName);
		List<String> segments = parsed.getPathSegments();
		int id = segments.size() == 1 ? Integer.parseInt(segments.get(0)) : resources.getIdentifier(segments.get(1), segments.get(0), packageName);
		// A zero id is thrown as NameNotFoundException, so callers see one exception type for a
		// missing package or a missing resource.
		if (id == 0) throw new PackageManager.NameNotFoundException(uri);
		return fit(drawableToBitmap(resources.getDrawable(id, null)), maxWidth, maxHeight);
	}

	/** The web image, downloaded into the cache folder as fileName unless it is there already (or skipCache). */
	public static Bitmap getCacheImageBitmap(Context context, String url, String fileName, boolean skipCache, Integer maxWidth, Integer maxHeight) {
		File file = getCacheImageFile(context, url, fileName, skipCache);
		// With no cache file (no file name, not a web URL, or a failed download) it falls back to
		// loading the URL directly.
		if (file == null) return getImage(context, url, maxWidth, maxHeight);
		return fit(BitmapFactory.decodeFile(file.getPath()), maxWidth, maxHeight);
	}

	/** A content URI (for sharing) of the cached web image; null when it can't be had. */
	public static Uri getCacheImageContent(Context context, String url, String fileName) {
		File file = getCacheImageFile(context, url, fileName, false);
		// The authority is the package name plus .fileprovider, which has to match the
		// FileProvider declared for the app.
		return file == null ? null : FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
	}

	private static File getCacheImageFile(Context context, String url, String fileName, boolean skipCache) {
		// Only web URLs given a file name are cached. Anything else returns null, so the caller
		// loads the source directly.
		if (fileName == null || url == null || !(url.startsWith("http://") || url.startsWith("https://"))) return null;
		File file = new File(App.getInstance().getCacheDir(), fileName);
		// An existing file is reused as it is; only skipCache forces a new download over it.
		if (skipCache || !file.exists()) {
			try {
				file = FileUtil.downloadFile(url, fileName);
			} catch (IOException e) {
				Util.handleException(context, e);
				return null;
			}
		}
		return file;
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		// A BitmapDrawable's own bitmap is returned directly, without a copy.
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1. Taking the max with 1 keeps createBitmap
		// from getting a zero or negative size.
		int width = Math.max(drawable.getIntrinsicWidth(), 1);
		int height = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	public static Bitmap resize(Bitmap bitmap, int width, int height) {
		return bitmap == null ? null : Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/** Scales down, keeping the aspect ratio, so it fits; never scales up. */
	private static Bitmap fit(Bitmap bitmap, Integer maxWidth, Integer maxHeight) {
		if (bitmap == null) return null;
		float scale = 1f;
		// The scale is the smaller of the two ratios, so both limits hold. For example, 2000x1000
		// with a 500x500 limit gives min(0.25, 0.5) = 0.25, which yields 500x250.
		if (maxWidth != null && bitmap.getWidth() > maxWidth) scale = Math.min(scale, maxWidth / (float) bitmap.getWidth());
		if (maxHeight != null && bitmap.getHeight() > maxHeight) scale = Math.min(scale, maxHeight / (float) bitmap.getHeight());
		// With no limits, or an image already inside them, the same bitmap object is returned.
		if (scale == 1f) return bitmap;
		// Rounding could reach 0 for a very thin image, so each side is kept at least 1 pixel.
		return resize(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)));
	}

	/** The text drawn as an image; textSize in sp, colours as Util.parseColor reads them (default white on transparent). */
	public static Bitmap getTextIconBitmap(Context context, String text, String textSize, String textColor, String backgroundColor) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// The parsed number is converted from sp to pixels using the display metrics.
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, Util.parseInt(textSize, 16), context.getResources().getDisplayMetrics()));
		paint.setColor(Util.parseColor(textColor, Color.WHITE));
		paint.setTextAlign(Paint.Align.LEFT);
		// ascent is negative, so its negation is the distance from the top to the baseline. The
		// height adds descent below it, and +0.5f rounds to the nearest pixel.
		float baseline = -paint.ascent();
		// Width and height are at least 1, so empty text still gives a valid bitmap.
		int width = Math.max(1, (int) (paint.measureText(text) + 0.5f));
		int height = Math.max(1, (int) (baseline + paint.descent() + 0.5f));
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Util.parseColor(backgroundColor, Color.TRANSPARENT));
		canvas.drawText(text, 0, baseline, paint);
		return bitmap;
	}
}
