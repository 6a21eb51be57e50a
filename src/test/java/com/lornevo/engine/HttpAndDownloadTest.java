/*
 * Exercises HttpManager and GameFileDownloader against local servers built on the JDK's
 * com.sun.net.httpserver, then reads the engine log to check what each request reported. The
 * `server` field holds whichever server a test started, and the @After method stops it. The HTTPS
 * helper makes a short-lived self-signed keystore with keytool and installs it as the process-wide
 * default socket factory, so the downloader's connections trust the test server. The download
 * tests also share the `fetches` counter and the load list file, which they delete first so each
 * run starts with no record.
 */
package com.lornevo.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.After;
import org.junit.Test;

public class HttpAndDownloadTest extends EngineTestBase {
	private HttpServer server;
	/**
	 * Counts every HTTPS request the zip server receives, which is how the tests tell a real
	 * download from one that was skipped.
	 */
	private final AtomicInteger fetches = new AtomicInteger();

	@After
	public void stopServer() {
		if (server != null)
			server.stop(0);
	}

	private static void answer(HttpExchange exchange, int status, byte[] body) throws java.io.IOException {
		// With HttpServer a length of 0 means a chunked body of any size, so an empty 404 body
		// still works: close() ends the stream.
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	@Test
	public void getAndPostCompleteOnLaterFrameAndUnreachableMalformedOrErrorStatusGiveError() throws Exception {
		// Port 0 asks the OS for a free port, and getAddress().getPort() below reads back the port
		// it picked.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echoes "<method> <X-Game header> <body>". For a GET with no header, getFirst gives null,
		// so request 1 comes back as "GET null " with a trailing space and an empty body.
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/empty")) {
				// A length of -1 tells HttpServer to send no body at all, so request 6 should
				// complete with an empty result rather than fail.
				exchange.sendResponseHeaders(204, -1);
				exchange.close();
			} else
				answer(exchange, path.equals("/missing") ? 404 : 200, (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " " + body).getBytes(StandardCharsets.UTF_8));
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";

		HttpManager.GetRequest(url, 1);
		HttpManager.PostRequest(url, 2, "score=5".getBytes(StandardCharsets.UTF_8), new String[] { "X-Game" }, new String[] { "abc" });
		// Nothing listens on port 1, so the connection is refused and request 3 must report an
		// error.
		HttpManager.GetRequest("http://127.0.0.1:1/closed", 3);
		// The space makes this URL malformed, so request 4 fails before any connection is made.
		HttpManager.GetRequest("http://bad host/", 4);
		// The server answers 404 with an echo body; the test still expects an error, so only
		// success statuses count as complete.
		HttpManager.GetRequest(url.replace("/api", "/missing"), 5);
		HttpManager.PostRequest(url.replace("/api", "/empty"), 6, new byte[0], new String[0], new String[0]);
		Thread.sleep(300);
		// After 300 ms of plain sleeping, no result may have reached the engine yet; results are
		// expected only once awaitEngine runs.
		assertFalse(engineLog().toString(), engineLog().toString().contains("onHttp"));
		for (String told : new String[] { "onHttpComplete(1, GET null )", "onHttpComplete(2, POST abc score=5)", "onHttpError(3)", "onHttpError(4)", "onHttpError(5)", "onHttpComplete(6, )" })
			awaitEngine(told);
	}

	private static byte[] zip(String entryName) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(entryName));
			zip.write("level data".getBytes(StandardCharsets.UTF_8));
		}
		return bytes.toByteArray();
	}

	/** Serves zips over HTTPS on this machine with a certificate that this run trusts. */
	private String serveZipsOverHttps() throws Exception {
		// createTempFile only reserves a unique name. Deleting the file lets keytool create a new
		// keystore there instead of finding an existing empty file.
		File store = File.createTempFile("download", ".p12");
		store.delete();
		// The SAN entry puts the IP in the certificate, because HTTPS hostname checks for an IP
		// address look at the subject alternative names, not the CN.
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "server",
				"-keyalg", "RSA", "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "secret", "-dname", "CN=127.0.0.1",
				"-ext", "SAN=ip:127.0.0.1", "-validity", "2").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		KeyStore keys = KeyStore.getInstance("PKCS12");
		keys.load(new FileInputStream(store), "secret".toCharArray());
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, "secret".toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		// The same keystore serves as the trust store, so the self-signed certificate counts as
		// trusted.
		tmf.init(keys);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
		// This changes the default for every later HttpsURLConnection in the JVM, not just this
		// server's.
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());

		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", exchange -> {
			fetches.incrementAndGet();
			String path = exchange.getRequestURI().getPath();
			if (path.endsWith("/level.zip"))
				answer(exchange, 200, zip("level/a.txt"));
			else if (path.endsWith("/evil.zip"))
				answer(exchange, 200, zip("../outside.txt"));
			else
				answer(exchange, 404, new byte[0]);
		});
		https.start();
		// Stored in `server` so the @After hook stops the HTTPS server too.
		server = https;
		// downloadFile turns http:// into https://
		return "http://127.0.0.1:" + https.getAddress().getPort() + "/files/";
	}

	private static File loadList() {
		return new File(Tools.GetSdCardGameFolder() + "load_list_bd.info");
	}

	@Test
	public void downloadUnpacksAndRecordsThenSkipsWithoutForce() throws Exception {
		String prefix = serveZipsOverHttps();
		loadList().delete();
		// `false` is the force flag: the first call fetches and unpacks level/a.txt and adds one
		// line to the load list.
		GameFileDownloader.DownloadFile(1, prefix, "level.zip", false);
		awaitEngine("onDownloadComplete(1)");
		assertEquals("level data", new String(Files.readAllBytes(new File(Tools.GetSdCardGameFolder() + "level/a.txt").toPath()), StandardCharsets.UTF_8));
		assertEquals(1, Files.readAllLines(loadList().toPath()).size());
		assertEquals(1, fetches.get());

		// Without force, an archive already in the load list is not fetched again (the count stays
		// 1), but completion is still reported.
		GameFileDownloader.DownloadFile(2, prefix, "level.zip", false);
		awaitEngine("onDownloadComplete(2)");
		assertEquals(1, fetches.get());
		// With force it is fetched again (count 2), yet the load list still has one line, so a
		// repeated name is not recorded twice.
		GameFileDownloader.DownloadFile(3, prefix, "level.zip", true);
		awaitEngine("onDownloadComplete(3)");
		assertEquals(2, fetches.get());
		assertEquals(1, Files.readAllLines(loadList().toPath()).size());
	}

	@Test
	public void failedDownloadAndEntryOutsideFolderGiveErrorAndRecordNothing() throws Exception {
		String prefix = serveZipsOverHttps();
		loadList().delete();
		GameFileDownloader.DownloadFile(4, prefix, "missing.zip", false);
		GameFileDownloader.DownloadFile(5, prefix, "evil.zip", false);
		// An entry whose path climbs out of the game folder fails the whole download, and the
		// message names the entry.
		awaitEngine("onDownloadError(5, Invalid zip entry ../outside.txt)");
		// Only the start of the 404 message is given, so the rest of the text is left open.
		awaitEngine("onDownloadError(4, HTTP 404");
		assertFalse(engineLog().toString(), engineLog().toString().contains("onDownloadComplete"));
		// Neither failure may create the load list.
		assertFalse(loadList().exists());
		assertFalse(new File(Tools.GetSdCardGameFolder() + "../outside.txt").exists());
	}
}
