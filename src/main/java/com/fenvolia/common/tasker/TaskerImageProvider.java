/*
 * Saves plugin images as PNG files in the app's external files directory and reads them back as
 * Base64. Each file name comes from getImageId, built from an id, a plugin version and an optional
 * extra. addImage compresses the bitmap and writes the bytes, skipping the write if the file
 * exists and overwrite is false, then returns the absolute path. getImagePath and
 * imageAlreadyPersisted compute the same path without writing, and getImageBase64 reads whatever
 * file path it is given.
 */
package com.fenvolia.common.tasker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.fenvolia.common.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TaskerImageProvider {

	/**
	 * icon must be a BitmapDrawable, otherwise the cast throws ClassCastException.
	 */
	public static String addImage(
			Context context, 
			String id,
			Drawable icon,
			int pluginVersion,
			boolean overwrite,
			String extra) {
		Bitmap bitmap=((BitmapDrawable)icon).getBitmap();
		return addImage(context, id, pluginVersion, overwrite, bitmap, extra);
	}
	
	public static String addImage(
			Context context,
			String id,
			int pluginVersion,
			boolean overwrite,
			Bitmap bitmap, 
			String extra) {
		// Returns the absolute path on success, and null after an IOException, including
		// FileNotFoundException, or a ClassCastException.
		try {
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// PNG is lossless, so Android ignores the quality value of 100.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
	        byte[] byteArray = stream.toByteArray();
	            
			return createExternalStoragePrivateFile(
					context, 
					getImageId(id, pluginVersion, extra), 
					byteArray, 
					overwrite);
	            
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch(ClassCastException e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Uses the same name scheme as addImage and returns the path even if no file has been written
	 * there yet.
	 */
	public static String getImagePath(Context context, String id, int pluginVersion, String extra){
		return new File(context.getExternalFilesDir(null), getImageId(id, pluginVersion, extra)).getAbsolutePath();
	}
	
	public static String getImageBase64(Context context, String path) {
		String imageEncoded=null;
		path=path.replace("file://", "");
		byte[] fileData;
		try {
			fileData = getExternalStoragePrivateFile(context, path);
		} catch (IOException e) {
			e.printStackTrace();
			fileData=null;
		}
		if (fileData!=null)
			imageEncoded = Base64.encodeToString(fileData, Base64.DEFAULT );
		return imageEncoded;
	}

	/**
	 * If the file exists and overwrite is false, the old content is kept and its path is still
	 * returned.
	 */
	private static String createExternalStoragePrivateFile(Context context, String targetPath, byte[] file, boolean overwrite) throws IOException {
	    File targetFile = new File(context.getExternalFilesDir(null), targetPath); 
	    if (!targetFile.exists() || overwrite) {
			OutputStream outputStream = new FileOutputStream(targetFile);
			try {
				outputStream.write(file);
				outputStream.flush();
			} finally {
				outputStream.close();
			}
	    }
	    return targetFile.getAbsolutePath();
	}
	
	private static byte[] getExternalStoragePrivateFile(Context context, String sourcePath) throws IOException {
	    // sourcePath is opened as given, not resolved against the external files directory.
	    File sourceFile = new File(sourcePath);
        InputStream is = new FileInputStream(sourceFile);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Reads the whole file into memory in chunks of 1024 bytes, and the stream is closed even
        // if a read throws.
        byte buffer[]    = new byte[1024];
        try {
            for (int r; (r = is.read(buffer)) != -1;)
                byteArrayOutputStream.write(buffer, 0, r);
        } finally {
            is.close();
        }
        return byteArrayOutputStream.toByteArray();
    }

	public static boolean imageAlreadyPersisted(
			Context context,
			String id,
			int pluginVersion,
			String extra) {
		File fileTest=new File(context.getExternalFilesDir(null), TaskerImageProvider.getImageId(id, pluginVersion, extra));
		boolean existsTest=false;
		if (fileTest!=null){
			existsTest=fileTest.exists();
		}
		return existsTest;
	}

	/**
	 * For example, id "weather", version 3 and extra "big" give "weather_3_big". When
	 * Util.isEmpty(extra) is true, the result is "weather_3".
	 */
	private static String getImageId(String id,
			int pluginVersion,
			String extra) {
		return id+"_"+pluginVersion+(Util.isEmpty(extra)?"":"_"+extra);
	}
}
