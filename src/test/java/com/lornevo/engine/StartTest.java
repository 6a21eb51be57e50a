/*
 * Checks how MainActivity feeds input and lifecycle into the engine, using standin.Start to run
 * frames or let time pass, and the engine log to see what arrived and in what order. Single
 * touches and keys are held until the next frame. Events that arrive while the activity is paused
 * are dropped. The second pointer of a multi-touch goes through the GLSurfaceView's event queue
 * instead.
 */
package com.lornevo.engine;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

import standin.Start;

public class StartTest extends EngineTestBase {

	private View glView() {
		// The GL view is the first child of the content view; the multi-touch test casts it to
		// GLSurfaceView.
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	private static MotionEvent touch(long downTime, long time, int action, float x, float y) {
		// Builds a single-pointer event with meta state 0.
		return MotionEvent.obtain(downTime, time, action, x, y, 0);
	}

	@Test
	public void startInitialisesEngineAndRendersFrames() {
		Start.frame();
		String init = engineLog().get(0);
		// The first engine call is initEngine, given the APK path and then the app data directory.
		assertTrue(init, init.startsWith("initEngine(" + activity.getApplicationInfo().sourceDir + ", " + activity.getApplicationInfo().dataDir));
		int window = engineLog().indexOf("initWindow(" + MainActivity.screenWidth + ", " + MainActivity.screenHeight + ")");
		int changed = engineLog().indexOf("onWindowChanged(" + MainActivity.screenWidth + ", " + MainActivity.screenHeight + ")");
		// initWindow comes first with the screen size, then onWindowChanged with the same size,
		// and rendering happens after both.
		assertTrue(engineLog().toString(), window > 0 && changed > window && engineLog().lastIndexOf("render()") > changed);
	}

	@Test
	public void singleTouchesReachEngineOnNextFrameAndPausedOnesAreDropped() {
		View gl = glView();
		long t = SystemClock.uptimeMillis();
		gl.dispatchTouchEvent(touch(t, t, MotionEvent.ACTION_DOWN, 10, 20));
		// The up comes 400 ms after the down, and neither is passed on until Start.frame().
		gl.dispatchTouchEvent(touch(t, t + 400, MotionEvent.ACTION_UP, 10, 20));
		assertFalse(engineLog().contains("onTouchDown(10.0, 20.0)"));
		Start.frame();
		assertTrue(engineLog().indexOf("onTouchUp(10.0, 20.0)") > engineLog().indexOf("onTouchDown(10.0, 20.0)"));
		assertTrue(engineLog().contains("onTouchDown(10.0, 20.0)"));

		// A down that arrives while paused is dropped, not delivered after resume.
		controller.pause();
		gl.dispatchTouchEvent(touch(t + 1000, t + 1000, MotionEvent.ACTION_DOWN, 30, 40));
		controller.resume();
		Start.frame();
		assertFalse(engineLog().contains("onTouchDown(30.0, 40.0)"));
	}

	private static MotionEvent twoPointers(long t, int action, float x, float y) {
		MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
		props[0].id = 0;
		props[1].id = 1;
		MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
		coords[0].x = 5; coords[0].y = 6; coords[1].x = x; coords[1].y = y;
		// Two pointers with ids 0 and 1. Pointer 0 stays at (5, 6), and the remaining arguments
		// are zero meta and button state, precision 1 and zero device, edge, source and flags.
		return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	@Test
	public void secondPointerGoesThroughGlQueueAndLiftsAloneAndDoubleTapIsQueued() {
		GLSurfaceView gl = (GLSurfaceView) glView();
		long t = SystemClock.uptimeMillis();
		// the render thread waits until the host has recycled both events, as it does after dispatch
		CountDownLatch recycled = new CountDownLatch(1);
		gl.queueEvent(() -> {
			try {
				recycled.await();
			} catch (InterruptedException e) {
			}
		});
		// ACTION_POINTER_2_DOWN is a down for pointer index 1, which is reported as
		// onMultipleTouchDown(1, …), preceded by onStartMultipleTouchSend().
		MotionEvent down = twoPointers(t, MotionEvent.ACTION_POINTER_2_DOWN, 50, 60);
		gl.dispatchTouchEvent(down);
		down.recycle();
		MotionEvent up = twoPointers(t, MotionEvent.ACTION_POINTER_2_UP, 70, 80);
		gl.dispatchTouchEvent(up);
		up.recycle();
		recycled.countDown();
		// Passes only if the queued work kept the coordinates, since both events were recycled
		// before the render thread could read them.
		awaitEngine("onMultipleTouchUp(1, 70.0, 80.0)");
		assertTrue(engineLog().toString(), engineLog().indexOf("onStartMultipleTouchSend()") < engineLog().indexOf("onMultipleTouchDown(1, 50.0, 60.0)"));
		// Lifting the second pointer reports only that pointer; pointer 0 gets no up.
		assertFalse(engineLog().toString(), engineLog().toString().contains("onMultipleTouchUp(0,"));

		// A 50 ms tap, then a second down 90 ms after the up and 1 px away: this counts as a
		// double tap, reported at the first tap's position.
		gl.dispatchTouchEvent(touch(t, t + 10, MotionEvent.ACTION_DOWN, 100, 100));
		gl.dispatchTouchEvent(touch(t, t + 60, MotionEvent.ACTION_UP, 100, 100));
		gl.dispatchTouchEvent(touch(t + 150, t + 150, MotionEvent.ACTION_DOWN, 101, 101));
		Start.frame();
		assertTrue(engineLog().toString(), engineLog().contains("onDoubleTap(100.0, 100.0)"));
	}

	@Test
	public void menuReachesEngineAndUnconsumedBackHidesTask() {
		activity.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Start.frame();
		assertTrue(engineLog().contains("onMenuKeyDown()"));
		// The menu key is only passed to the engine; the task stays in front.
		assertFalse(shadowOf(activity).isTaskMovedToBack());

		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Start.frame();
		assertTrue(engineLog().contains("onBackKeyDown()"));
		// The task moves to the back only after time passes, not at the frame that delivers the
		// key.
		Start.idle(100);
		assertTrue(shadowOf(activity).isTaskMovedToBack());
	}
}
