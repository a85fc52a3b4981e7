/*
 * Extracts a zip archive under a destination folder, creating directories as entries need them.
 * The optional listener is notified only after every entry is written and the archive is closed.
 * An I/O failure is thrown to the caller and skips the listener.
 */
package com.lorlenor.quick.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class Unzipper {

	public interface UnzipListener {
		void onUnzipSuccess();
	}

	private UnzipListener unzipListener;

	public void setUnzipListener(UnzipListener unzipListener) {
		this.unzipListener = unzipListener;
	}

	/** Extracts every entry of the zip under destination, then tells the listener. */
	public void unzip(File zip, File destination) throws ZipException, IOException {
		ZipFile zipFile = new ZipFile(zip);
		try {
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				// Entry names are paths relative to destination, so "book/ch1.html" becomes
				// destination/book/ch1.html.
				File file = new File(destination, entry.getName());
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Needed because an archive may list a file before its directory entry, or without
				// one.
				file.getParentFile().mkdirs();
				InputStream input = zipFile.getInputStream(entry);
				OutputStream output = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int count;
				while ((count = input.read(buffer)) != -1) {
					output.write(buffer, 0, count);
				}
				output.close();
				input.close();
			}
		} finally {
			// Closes the archive even when an entry fails.
			zipFile.close();
		}
		if (unzipListener != null) {
			unzipListener.onUnzipSuccess();
		}
	}
}
