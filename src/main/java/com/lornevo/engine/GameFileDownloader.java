/*
 * Downloads game archives on a background thread, unpacks them into the game folder on external
 * storage, and queues one success or error response per request for Update to pass to native code.
 * downloadGameFile starts a thread that runs doDownload and then Update. doDownload checks and
 * updates a plain-text list of finished downloads through the shared LoadFilesBaseData, and hands
 * the fetch and unzip to downloadFile. The response list and the list file are shared by all
 * threads, and doDownload holds their locks while using them. DownloadFile is the static entry
 * point and uses MainActivity.instance as the context.
 */
package com.lornevo.engine;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class GameFileDownloader {

	public static final String TAG = "GameFileDownloader";

	/**
	 * One pending result for a native download handler. doDownload starts isError as true and
	 * clears it only on success or when the file is already listed.
	 */
	class Response {
		public long handlerId;
		public boolean isError;
		public String errorMessage;
	}

	/**
	 * Download threads add responses here and Update drains them. Every access locks this list.
	 */
	private static volatile ArrayList<Response> sWaitResponses = new ArrayList<Response>();
	/**
	 * The first GameFileDownloader constructed creates this, and all later ones share it.
	 * doDownload locks it around every read and write of the list file.
	 */
	static LoadFilesBaseData sLoadFilesBaseData = null;

	// This function dispatches all waiting download responses on handlers
	public static void Update() {

		synchronized (sWaitResponses) {

			// Walking from the end lets each entry be removed by index without shifting the ones
			// still to visit. As a result, the most recently queued responses are dispatched
			// first.
			for (int i = sWaitResponses.size() - 1; i >= 0; i--) {
				if (sWaitResponses.get(i).isError) {
					onDownloadError(sWaitResponses.get(i).handlerId,
							sWaitResponses.get(i).errorMessage);
				} else {
					onDownloadComplete(sWaitResponses.get(i).handlerId);
				}
				sWaitResponses.remove(i);
			}
		}
	}

	public GameFileDownloader() {

		// LoadFilesBaseData is an inner class, so it needs an enclosing instance, which the first
		// constructor call supplies.
		if (sLoadFilesBaseData == null) {
			sLoadFilesBaseData = new LoadFilesBaseData();
		}
	}

	class LoadFilesBaseData {
		/**
		 * The list file holds one recorded name per line.
		 */
		private String loadFilesListFileName = Tools.GetSdCardGameFolder()
				+ "/load_list_bd.info";

		public LoadFilesBaseData() {
		}

		/**
		 * Scans the list file line by line for an exact match. A missing file or any read error
		 * counts as not loaded.
		 */
		public Boolean IsFileLoaded(String fileName) {
			boolean isExist = false;
			File file = new File(loadFilesListFileName);
			if (!file.exists()) {
				return false;
			}

			String readed;

			try {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				readed = reader.readLine();
				while (readed != null) {
					Log.e(TAG, "readed = [" + readed + "] [" + fileName + "]");
					if (readed.equals(fileName)) {
						Log.e(TAG, "equals");
						isExist = true;
						break;
					} else
						Log.e(TAG, "NOT equals");
					readed = reader.readLine();
				}
				reader.close();
			} catch (IOException ex) {
				return false;
			}
			return isExist;
		}

		public void OnFileLoaded(String fileName) {

			// Checking first keeps each name in the list at most once. Write errors are ignored,
			// so a name can go unrecorded, and the file is then downloaded again next time.
			if (IsFileLoaded(fileName)) {
				return;
			}

			FileWriter fileWriter = null;
			BufferedWriter bufferWritter = null;

			try {
				// Append so that earlier entries of the list are kept
				fileWriter = new FileWriter(loadFilesListFileName, true);
				bufferWritter = new BufferedWriter(fileWriter);
				bufferWritter.append(fileName);
				bufferWritter.newLine();
				bufferWritter.close();
			}

			catch (Exception e) {
			}
		}
	}

	/**
	 * force = false : If file is already downloaded - just skip it and call
	 * callback true : No need to check whether file is already downloaded,
	 * downoload and replace it
	 */
	public void downloadGameFile(final Context context,
			final long downloadHandler, final String linksPrefix,
			final String fileName, final boolean force) {

		new Thread(new Runnable() {
			public void run() {

				doDownload(context, downloadHandler, linksPrefix, fileName,
						force);
				// Update runs on this worker thread right after the response is queued. The native
				// callbacks are invoked here unless another call has already drained the list.
				Update();
			}
		}).start();
	}
	
	/**
	 * force = false : If file is already downloaded - just skip it and call
	 * callback true : No need to check whether file is already downloaded,
	 * downoload and replace it
	 */
	private void doDownload(final Context context,
			final long downloadHandler, final String linksPrefix,
			final String fileName, final boolean force) {

		Response response = new Response();
		response.handlerId = downloadHandler;
		response.isError = true;

		// The list key is the full link with every character shifted up by one code unit. For
		// example, prefix "a/" and name "b" give "b0c".
		String dataBaseFileName = linksPrefix + fileName;
		String decrypted = "";
		for (int i = 0; i < dataBaseFileName.length(); i++) {
			char c = dataBaseFileName.charAt(i);
			decrypted += (char) (c + 1);
		}
		dataBaseFileName = decrypted;
		Log.e(TAG, "dataBaseFileName = " + "[" + dataBaseFileName + "]");

		// Without force, a name already in the list is reported complete without touching the
		// network.
		if (!force) {

			synchronized (sLoadFilesBaseData) {
				if (sLoadFilesBaseData.IsFileLoaded(dataBaseFileName)) {
					response.isError = false;
					Log.e(TAG, "FILE ALREADY LOADED");

					synchronized (sWaitResponses) {
						sWaitResponses.add(response);
					}

					return;
				}
			}
		}

		Log.e(TAG, "doDownload after forced check");

		File zipFile = null;
		File sdDirectory = null;

		try {
			Log.e(TAG, "doDownload try step 1");

			sdDirectory = new File(Tools.GetSdCardGameFolder());

			if (!sdDirectory.exists()) {
				Log.e(TAG, "doDownload before mkdirs");
				sdDirectory.mkdirs();
			}

			Log.e(TAG, "doDownload after sdDirectory check");

			// The temporary archive is named after fileName inside the game folder. No separator
			// is added here, so fileName is appended to the folder path exactly as given.
			zipFile = new File(Tools.GetSdCardGameFolder() + fileName);

			Log.e(TAG, "doDownload after new file");

			downloadFile(linksPrefix + fileName, zipFile, "zip", sdDirectory,
					force);

			Log.e(TAG, "doDownload after download File");

			// Success is marked, and the name recorded, only after downloadFile returns without
			// throwing.
			response.isError = false;

			synchronized (sLoadFilesBaseData) {
				sLoadFilesBaseData.OnFileLoaded(dataBaseFileName);
			}

			Log.e(TAG, "doDownload end of try statement");

		} catch (Exception e) {

			Log.e(TAG, "GameFileDownloader error: " + e.getMessage());

			response.isError = true;
			// The message is null for exceptions that carry none.
			response.errorMessage = e.getMessage();

		} finally {

			// The archive is deleted in every outcome, whether or not downloadFile already removed
			// it after unzipping.
			if (zipFile != null) {
				try {
					zipFile.delete();
				} catch (Exception e) {
				}
			}

			// Every request queues exactly one response, either at the early return for an already
			// listed file or here, so failures are reported too.
			synchronized (sWaitResponses) {
				sWaitResponses.add(response);
			}
		}
	}

	public void downloadFile(String url, File file, String type,
			File targetFolder, boolean force) throws Exception {

		// Every plain HTTP link is fetched over HTTPS.
		url = url.replace("http://", "https://");

		Log.e(TAG, "Download " + url + " -> " + file + " type: " + type
				+ " folder=" + targetFolder + " force:" + force);

		// When the file already exists and force is off, both the fetch and the unzip are skipped.
		if (file.exists() && !force) {
			Log.e(TAG, "Not fetching " + file + " already exists.");
		} else {
			if (force) {
				Log.d(TAG, "Forcing download!");
			}

			Log.e(TAG, "Download before WebDownload (new to be sure)");
			WebDownload wd = new WebDownload(url);

			Log.e(TAG, "Download before doGet");

			try {
				FileOutputStream fos = new FileOutputStream(file);

				Log.e(TAG, "before wd.doGet stream created");

				// The second argument is true only when type is "gzip".
				wd.doGet(fos, type.equalsIgnoreCase("gzip"));
			} catch (Exception e) {
				Log.e(TAG, "wd.doGet call exception + " + e.toString());
				throw e;
			}

			Log.e(TAG, "Download after WebDownload");

			// A "zip" download is expanded into targetFolder, which is created if needed, and the
			// archive is then removed. Any other type is left as downloaded.
			if (type.equalsIgnoreCase("zip")) {

				if (targetFolder == null) {
					throw new Exception(
							"Invalid destination folder for ZIP " + file);
				}

				if (!targetFolder.exists() && !targetFolder.mkdirs()) {
					throw new IOException("Unable to create local folder "
							+ targetFolder);
				}

				Log.e(TAG, "Download before Tools.unzip");
				Tools.unzip(new FileInputStream(file), targetFolder);
				Log.e(TAG, "Download after Tools.unzip");
				file.delete();
			}
		}
	}

	/**
	 * Each call creates a new instance and a new thread. Concurrent downloads therefore share only
	 * the static response list and the list file.
	 */
	static void DownloadFile(long downloadHandler, String linksPrefix,
			String fileName, boolean force) {

		Log.e(TAG, "DownloadFile");

		GameFileDownloader gfd = new GameFileDownloader();

		gfd.downloadGameFile(MainActivity.instance, downloadHandler,
				linksPrefix, fileName, force);
	}

	/**
	 * Called from Update with the handler id that was passed to DownloadFile.
	 */
	static native void onDownloadError(long downloadHandler,
			String errorMessage);

	static native void onDownloadComplete(long downloadHandler);

};
