/*
 * Base for the engine tests: before each test it launches Main through Start.launch and keeps the
 * controller and activity, and afterwards it tears the activity down unless the test already
 * destroyed it. The engine's side is seen only through Robolectric's captured log under
 * NativeEngine.TAG, read as plain message lines. awaitEngine lets a test wait for engine work that
 * finishes in its own time instead of after a fixed idle.
 */
package com.lornevo.engine;

import static org.junit.Assert.assertTrue;

import com.lornevo.abcmysteriezfree.Main;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.EngineRunner;
import standin.NativeEngine;
import standin.Start;

/**
 * Starts Main as the start does, and reads what reached the stand-in engine from its log.
 */
@RunWith(EngineRunner.class)
public abstract class EngineTestBase {
	protected ActivityController<Main> controller;
	protected Main activity;

	@Before
	public void launch() {
		controller = Start.launch();
		activity = controller.get();
	}

	@After
	public void finish() {
		if (!activity.isDestroyed())
			controller.pause().stop().destroy();
	}

	protected static List<String> log(String tag) {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			lines.add(item.msg);
		return lines;
	}

	protected static List<String> engineLog() {
		return log(NativeEngine.TAG);
	}

	/**
	 * Clears captured logs for every tag, so later engineLog calls show only lines written after
	 * this.
	 */
	protected static void clearLog() {
		ShadowLog.clear();
	}

	/**
	 * Matches by prefix, so a caller can wait for a callback without knowing all its arguments.
	 */
	private static boolean told(String start) {
		for (String line : engineLog())
			if (line.startsWith(start))
				return true;
		return false;
	}

	/** Draws frames, with their ticks, for up to five seconds until the engine is told a line that starts with start. */
	protected static void awaitEngine(String start) {
		long end = System.currentTimeMillis() + 5000;
		while (!told(start) && System.currentTimeMillis() < end) {
			Start.frame();
			try {
				// The short sleep leaves time for work off the test thread between frames; an
				// interrupt ends the wait early, and the assert then decides.
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		assertTrue("engine was not told " + start + " in " + engineLog(), told(start));
	}
}
