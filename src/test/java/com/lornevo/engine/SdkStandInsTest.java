/*
 * Checks FBConnect and FlurryHelper end to end, with the engine log and the "Flurry" log as the
 * observed output. The Facebook test sends graph requests to a local HttpServer through the
 * facebook.graph.url system property and gives each kind of answer a distinct path. The Flurry
 * test shows that logging happens only while engine.flurry.id is set when a session starts. Both
 * tests restore what they change: the server is stopped and the property cleared in finally
 * blocks.
 */
package com.lornevo.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.Start;

public class SdkStandInsTest extends EngineTestBase {

	@Test
	public void facebookLoginAndGraphRequestsReachEngine() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			// "/me" answers JSON, "/me/picture" non-JSON bytes, and any other path an error object
			// whose message the engine should receive.
			byte[] body = (path.equals("/me") ? "{\"id\":\"42\"}" : path.equals("/me/picture") ? "PNG-bytes" : "{\"error\":{\"message\":\"bad token\"}}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Graph requests go to this local server instead of the default host.
		System.setProperty("facebook.graph.url", "http://127.0.0.1:" + server.getAddress().getPort());
		FBConnect fb = FBConnect.CreateFBConnect();
		FBConnect noApp = FBConnect.CreateFBConnect();
		try {
			fb.Login("app-1", new String[] { "email" });
			// An empty app id makes this login fail.
			noApp.Login("", new String[0]);
			// Login does not complete synchronously; the result arrives only after Start.idle(120)
			// lets time pass.
			assertFalse(engineLog().contains("onLoginCompleted(" + fb.GetId() + ")"));
			Start.idle(120);
			assertTrue(engineLog().contains("onLoginCompleted(" + fb.GetId() + ")"));
			assertTrue(engineLog().contains("onLoginError(" + noApp.GetId() + ")"));

			fb.requestWithGraphPath("me", 1);
			awaitEngine("onRequestLoad(" + fb.GetId() + ", 1, {\"id\":\"42\"})");
			fb.requestWithGraphPath("me/picture", 2);
			// A body that is not JSON goes to the binary callback and is passed through as text.
			awaitEngine("onRequestLoadBynary(" + fb.GetId() + ", 2, PNG-bytes)");
			fb.requestWithGraphPath("me/friends", 3);
			// An "error" object in a 200 answer is still an error, and its "message" becomes the
			// reported text.
			awaitEngine("onRequestError(" + fb.GetId() + ", 3, bad token)");
			server.stop(0);
			// With the server stopped the request fails on connection; only the callback prefix is
			// checked because the message text is left open.
			fb.requestWithGraphPath("me", 4);
			awaitEngine("onRequestError(" + fb.GetId() + ", 4, ");
		} finally {
			server.stop(0);
			fb.Destroy();
			noApp.Destroy();
		}
	}

	private static void logEveryEvent() {
		FlurryHelper.LogEvent("opened");
		FlurryHelper.LogEventWithParameters("level", new String[] { "n" }, new String[] { "3" });
		FlurryHelper.LogEventTimed("play", true);
		FlurryHelper.LogEventTimedWithParameters("boss", new String[] { "hp" }, new String[] { "9" }, false);
		FlurryHelper.EndTimedEvent("play");
		FlurryHelper.SetUserID("user-1");
		FlurryHelper.SetAge(30);
		FlurryHelper.SetGender(false);
	}

	@Test
	public void flurryGetsSessionAndEventsOnlyWithAnId() {
		logEveryEvent();
		// Before any id is set, every call logs nothing to Flurry.
		assertTrue(log("Flurry").isEmpty());

		// The id must be set before the restart, because the session starts on the way back to
		// resumed.
		System.setProperty("engine.flurry.id", "FLURRY-KEY");
		try {
			// The first pause and stop log nothing, since no session was open. That is why the
			// expected list has one onEndSession, after the second stop.
			controller.pause().stop().restart().resume();
			logEveryEvent();
			controller.pause().stop();
		} finally {
			System.clearProperty("engine.flurry.id");
		}
		List<String> expected = new ArrayList<String>();
		expected.add("onStartSession FLURRY-KEY");
		expected.add("logEvent opened");
		expected.add("logEvent level {n=3}");
		expected.add("logEvent play timed=true");
		expected.add("logEvent boss {hp=9} timed=false");
		expected.add("endTimedEvent play");
		expected.add("setUserId user-1");
		expected.add("setAge 30");
		// Gender false is logged as 0.
		expected.add("setGender 0");
		expected.add("onEndSession");
		assertEquals(expected, log("Flurry"));
	}
}
