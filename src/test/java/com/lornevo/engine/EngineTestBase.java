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

	protected static List<String> engineLog() {
		List<String> lines = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NativeEngine.TAG))
			lines.add(item.msg);
		return lines;
	}

	protected static void clearLog() {
		ShadowLog.clear();
	}

	/** Waits up to five seconds, running the main looper, for the engine to be told line. */
	protected static void awaitEngine(String line) {
		long end = System.currentTimeMillis() + 5000;
		while (!engineLog().contains(line) && System.currentTimeMillis() < end) {
			Start.idle(10);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				break;
			}
		}
		assertTrue("engine was not told " + line + " in " + engineLog(), engineLog().contains(line));
	}
}
