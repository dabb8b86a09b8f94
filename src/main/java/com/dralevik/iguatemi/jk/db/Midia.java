/*
 * Maps a row of the midia table to an id and an image URL, and turns that URL into a Bitmap
 * through a file cache. The first call downloads the image into the app's cache directory, and
 * later calls decode the stored file.
 */
package com.dralevik.iguatemi.jk.db;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

@DatabaseTable(tableName = "midia")
public class Midia {
	@DatabaseField(columnName = "_id", id = true)
	private long id;
	@DatabaseField
	private String url;

	public Bitmap getBitmap(Context context) {
		File dir = new File(context.getCacheDir(), "midias");
		if (!dir.exists()) {
			dir.mkdir();
		}
		// For id 7 and a URL ending in /fotos/a.png the file is 7_a.png; a URL with no slash is
		// used whole.
		File imageFile = new File(dir, id + "_" + url.substring(url.lastIndexOf("/") + 1));

		if (!imageFile.exists()) {
			try {
				InputStream inputStream = new URL(url).openStream();
				OutputStream outputStream = new FileOutputStream(imageFile);
				try {
					byte[] buffer = new byte[1024];
					int bytesRead = 0;

					while ((bytesRead = inputStream.read(buffer)) != -1) {
						outputStream.write(buffer, 0, bytesRead);
					}
				} finally {
					outputStream.close();
					inputStream.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Removes the partial file so the next call downloads again.
				imageFile.delete();
				return null;
			}
		}
		return BitmapFactory.decodeFile(imageFile.getAbsolutePath());
	}
}
