package com.lorlenor.quick.util;

import java.io.File;

public class FileUtility {

	/** Deletes a cached file; a missing file is ignored. */
	public static void deleteFileCache(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}
}
