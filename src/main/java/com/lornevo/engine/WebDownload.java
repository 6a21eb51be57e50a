/*
 * Downloads one URL with HttpURLConnection and copies the body into a caller's stream, optionally
 * through gzip decompression. Each doGet opens a new connection, so an instance can be reused.
 */
package com.lornevo.engine;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPInputStream;

/**
 * Fetches one address with a GET and writes its body to a stream.
 */
public class WebDownload {
	private String mUrl;

	public WebDownload(String url) {
		mUrl = url;
	}

	/**
	 * Writes the body to out, gunzipped when gzip is true, and closes out. Throws on a failure or
	 * an error status.
	 */
	public void doGet(OutputStream out, boolean gzip) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
		try {
			int status = connection.getResponseCode();
			// Integer division keeps only the hundreds digit, so 200 to 299 pass, while 304 or 404
			// give 3 or 4 and throw.
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status + " for " + mUrl);
			}
			InputStream in = connection.getInputStream();
			if (gzip) {
				in = new GZIPInputStream(in);
			}
			byte[] buffer = new byte[16384];
			for (int len; (len = in.read(buffer)) != -1;) {
				out.write(buffer, 0, len);
			}
			in.close();
		} finally {
			connection.disconnect();
			out.close();
		}
	}
}
