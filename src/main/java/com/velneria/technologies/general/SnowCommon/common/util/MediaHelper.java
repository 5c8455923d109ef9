package com.velneria.technologies.general.SnowCommon.common.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MediaHelper {

	/** Deletes everything inside folder, keeping the folder itself. */
	public static void deleteSubFiles(File folder) {
		File[] files = folder.listFiles();
		// listFiles is null when the folder does not exist.
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Subfolders are emptied first, because File.delete removes only an empty directory.
			if (f.isDirectory()) {
				deleteSubFiles(f);
			}
			// The result of delete is not checked, so a file that stays behind raises nothing.
			f.delete();
		}
	}

	public static void deleteFile(String path) {
		new File(path).delete();
	}

	/** Copies src to dst, making dst's folder when missing. */
	public static void copyFile(String src, String dst) {
		File out = new File(dst);
		File parent = out.getParentFile();
		// parent is null for a bare file name, which is then written in the working directory.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		InputStream in = null;
		OutputStream os = null;
		try {
			in = new FileInputStream(src);
			os = new FileOutputStream(out);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				os.write(buf, 0, n);
			}
			os.flush();
		} catch (IOException e) {
			// Failures are only printed, so a caller cannot tell a missing or partial copy.
			e.printStackTrace();
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
