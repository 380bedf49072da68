/*
 * Converts between local paths and URL strings, turns file and media content URIs into paths, and
 * copies content into app-private storage. Content URIs are copied into the files folder and
 * network URLs into the cache folder. isUrl is the shared test: toUrl and normalizePath leave
 * anything it accepts untouched. Both copy routes end in the private copy helper, which closes the
 * streams it is given. The bitmap loaders wrap BitmapFactory.
 */
package com.fenvolia.common;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.fenvolia.common.callbacks.ResultCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Pattern;

public class FileUtil {
	/**
	 * Needs a letter, then letters, digits, '+', '.' or '-', then "://" and at least one non-space
	 * character. So "/sdcard/a.png" fails, and so does "mailto:a@b", which lacks "//".
	 */
	private static final Pattern URL_PATTERN = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://\\S+$");

	/** True for text of the form "scheme://...", e.g. http, https, file, content. */
	public static boolean isUrl(String text) {
		return text != null && URL_PATTERN.matcher(text.trim()).matches();
	}

	/** A local path becomes a "file://" URL; URLs stay as they are. */
	public static String toUrl(String path) {
		if (path == null || isUrl(path)) return path;
		return Uri.fromFile(new File(path)).toString();
	}

	/** The file path behind a "file://" or media "content://" URI; null when there is none. */
	public static String getLocalPath(Context context, String path) {
		if (path == null) return null;
		Uri uri = Uri.parse(path);
		// For a file URI the path comes straight from the URI; whether the file exists is not
		// checked.
		if ("file".equals(uri.getScheme())) return uri.getPath();
		// Any other scheme, such as http, and a plain path with no scheme, both give null.
		if (!"content".equals(uri.getScheme())) return null;
		Cursor cursor = null;
		try {
			// Asks the provider for its DATA column; the first row, if there is one, holds the
			// path.
			cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
			if (cursor != null && cursor.moveToFirst()) return cursor.getString(0);
		} catch (Exception e) {
			// no data column for this provider
		} finally {
			// Runs on every exit, including the early return inside the try.
			if (cursor != null) cursor.close();
		}
		// Reached when the query throws, returns no cursor or returns no rows.
		return null;
	}

	/** Plain paths lose doubled and trailing slashes; URLs stay as they are. */
	public static String normalizePath(String path) {
		if (path == null || isUrl(path)) return path;
		return new File(path).getPath();
	}

	/** Copies the content at uri into the app's files folder under fileName; null (after telling onError) on failure. */
	public static String copyToLocal(Context context, Uri uri, String fileName, ResultCallback<IOException> onError) {
		// An existing file of that name is overwritten, because FileOutputStream truncates it.
		File file = new File(context.getFilesDir(), fileName);
		try {
			InputStream input = context.getContentResolver().openInputStream(uri);
			// openInputStream can return null; turning that into an IOException sends it down the
			// same onError path.
			if (input == null) throw new IOException("Can't read " + uri);
			copy(input, new FileOutputStream(file));
			return file.getAbsolutePath();
		} catch (IOException e) {
			// onError may be null, and then the null result is the only sign of failure.
			if (onError != null) onError.run(e);
			return null;
		}
	}

	/** Downloads url into the app's cache folder under fileName, replacing what was there. */
	public static File downloadFile(String url, String fileName) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Util.prepareConnection gets the connection before any data is read. It receives a second
		// URL object built from the same string.
		Util.prepareConnection(new URL(url), connection);
		try {
			File file = new File(App.getInstance().getCacheDir(), fileName);
			// Unlike copyToLocal, failures here reach the caller as IOException. An existing cache
			// file of that name is overwritten.
			copy(connection.getInputStream(), new FileOutputStream(file));
			return file;
		} finally {
			// Disconnects on success and on failure alike.
			connection.disconnect();
		}
	}

	/**
	 * Takes ownership of both streams and closes them whether or not the copy succeeds, so callers
	 * must not reuse them.
	 */
	private static void copy(InputStream input, OutputStream output) throws IOException {
		try {
			// Copies in 8 KB chunks. read returns -1 only at the end of the stream, and a short
			// read writes just the bytes that were read.
			byte[] buffer = new byte[8192];
			int read;
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
			}
		} finally {
			input.close();
			output.close();
		}
	}

	public static Bitmap loadBitmap(String path) {
		// Null when BitmapFactory can't decode the file, for example when it is missing.
		return BitmapFactory.decodeFile(path);
	}

	public static Bitmap loadBitmapResource(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}
