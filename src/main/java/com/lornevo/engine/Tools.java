/*
 * Groups static helpers for the app's external storage folder, for deleting, checking and filling
 * folders on disk from a zip stream, and for logging gated by constant flags. The methods share no
 * mutable state; the only shared value is the folder path, computed once when the class is first
 * loaded.
 */
package com.lornevo.engine;

import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Tools {

	public static final String TAG = "Tools";
	
	/**
	 * Constant switches for logDebug and logError; while both are false, those methods print
	 * nothing.
	 */
	private static final boolean mDebugLog = false;
	private static final boolean mErrorLog = false;

	public static String GetSdCardGameFolder() {
		return SDCARD_FOLDER;
	}

	/**
	 * Evaluated once at class initialisation, so MainActivity.getInstance() must already return
	 * the activity when Tools is first touched. The trailing slash lets callers append a file name
	 * directly.
	 */
	private static final String SDCARD_FOLDER = MainActivity.getInstance().getExternalFilesDir(null) + "/";
	
	public static String GetDeviceName() {
		return Build.MODEL;
	}

	public static boolean deleteSdCardFolder(String filePath) {
		// Convert the file path to File
		File folder = new File(filePath);

		return deleteFolder(folder);
	}

	/**
	 * Deletes children depth first, because File.delete removes a directory only when it is empty.
	 * The results of the inner deletes are ignored, so the result only says whether the top folder
	 * itself went away; it is false for a missing path or a plain file.
	 */
	private static boolean deleteFolder(File folder) {
		boolean success = false;

		if (folder.exists() && folder.isDirectory()) {
			// listFiles returns null on an I/O error, in which case only the folder delete is
			// attempted.
			File[] files = folder.listFiles();

			if (files != null) {
				// delete files and folders within the folder.
				int length = files.length;

				for (int i = 0; i < length; i++) {
					// recursively call function for folder.
					if (files[i].isDirectory()) {
						deleteFolder(files[i]);
					} else {
						files[i].delete();
					}
				}
			}
			success = folder.delete();
		}

		return success;
	}

	public static boolean SdCardFolderExist(String filePath) {
		// Convert the file path to File
		File folder = new File(filePath);

		return folder.exists() && folder.isDirectory();
	}

	public static void unzip(InputStream in, final File destinationDir)
			throws IOException {
		if (!destinationDir.isDirectory()) {
			throw new IOException("Invalid Unzip destination " + destinationDir);
		}
		// Canonical paths resolve '..' segments and links, so the check below compares where an
		// entry really lands. For example, an entry named ../x under /data/out resolves to
		// /data/x.
		String canonicalDestination = destinationDir.getCanonicalPath();
		ZipInputStream zipInput = new ZipInputStream(in);
		// Entries arrive in stream order, and a directory entry may come after files inside it.
		for (ZipEntry entry = null; (entry = zipInput.getNextEntry()) != null;) {
			String newFileName = destinationDir.getAbsolutePath()
					+ File.separator + entry.getName();

			// reject entries that would land outside the destination folder
			String canonicalEntry = new File(newFileName).getCanonicalPath();
			// Appending the separator keeps a sibling such as /data/out2 from passing as a child
			// of /data/out.
			if (!canonicalEntry.equals(canonicalDestination)
					&& !canonicalEntry.startsWith(canonicalDestination + File.separator)) {
				throw new IOException("Invalid zip entry " + entry.getName());
			}

			if (entry.isDirectory()) {
				// create folder
				File dirToMake = new File(newFileName);
				if (!dirToMake.isDirectory()) {
					dirToMake.mkdirs();
				}

			} else {
				// create file, and its folder when the archive lists no entry for it
				new File(newFileName).getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(newFileName);

				try {
					// Copies the current entry in 1 KB chunks; read returns -1 at the end of this
					// entry, not of the whole archive.
					byte[] buf = new byte[1024];
					int len;
					while ((len = zipInput.read(buf)) != -1) {
						out.write(buf, 0, len);
					}
					zipInput.closeEntry();
				} finally {
					// The output file is closed even if reading the entry throws; the input stream
					// is left open for the caller.
					out.close();
				}
			}
		}
	}

	public static void logDebug(String tag, String message) {
		if (mDebugLog) {
			Log.d(tag, message);
		}
	}

	public static void logError(String tag, String message) {
		if (mErrorLog) {
			Log.e(tag, message);
		}
	}

	public static void logError(String tag, String message, Throwable throwable) {
		if (mErrorLog) {
			Log.e(tag, message, throwable);
		}
	}
}
