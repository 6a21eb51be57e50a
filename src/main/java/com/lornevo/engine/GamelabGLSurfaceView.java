/*
 * Forwards touch input from a GL surface to the game along two paths. Single-pointer down, up,
 * move and double-tap records go straight to MainActivity.instance.AddTouchInfo on the calling
 * thread. Full multi-pointer snapshots are queued onto the GL thread with queueEvent, each wrapped
 * in onStartMultipleTouchSend and onEndMultipleTouchSend. A GestureDetector that sees every event
 * supplies the double tap, and is_touch together with the last move position gates the move
 * records.
 */
package com.lornevo.engine;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class GamelabGLSurfaceView extends GLSurfaceView implements
		GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {

	/**
	 * Last position recorded as a move. It starts at -1, so the first move after touching down
	 * nearly always passes the threshold.
	 */
	private float prev_move_x = -1.0f;
	private float prev_move_y = -1.0f;
	/**
	 * True between a primary down and a primary up; move records go to AddTouchInfo only while it
	 * is set.
	 */
	private boolean is_touch = false;
	private GestureDetector mGestureDetector;

	public GamelabGLSurfaceView(Context context) {
		super(context);
		mGestureDetector = new GestureDetector(context, this);
		mGestureDetector.setOnDoubleTapListener(this);
	}

	@Override
	public boolean onTouchEvent(final MotionEvent aEvent) {
		// The queued runnables read a copy, since aEvent is recycled once this returns
		final MotionEvent event = MotionEvent.obtain(aEvent);

		final float x = event.getX();
		final float y = event.getY();

		boolean handled = true;

		// The raw action also carries the pointer index, so the second and
		// third pointer variants are matched explicitly
		switch (event.getAction()) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_2_DOWN:
		case MotionEvent.ACTION_POINTER_3_DOWN:
		case MotionEvent.ACTION_DOWN:
			// Only the first pointer's down produces a DOWN record. Extra pointers reach native
			// code only through the queued snapshot.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				MainActivity.instance.AddTouchInfo(x, y, TouchInfo.DOWN);
				is_touch = true;
			}

			queueEvent(new Runnable() {
				@Override
				public void run() {
					MainActivity.onStartMultipleTouchSend();
					for (int i = 0; i < event.getPointerCount(); i++) {
						MainActivity.onMultipleTouchDown(event.getPointerId(i),
								event.getX(i), event.getY(i));
					}
					MainActivity.onEndMultipleTouchSend();
				}
			});

			break;

		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_POINTER_3_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL and secondary pointer ups leave is_touch unchanged and add no UP
			// record.
			if (event.getAction() == MotionEvent.ACTION_UP) {

				MainActivity.instance.AddTouchInfo(x, y, TouchInfo.UP);
				is_touch = false;
			}

			queueEvent(new Runnable() {
				@Override
				public void run() {
					MainActivity.onStartMultipleTouchSend();
					for (int i = 0; i < event.getPointerCount(); i++) {
						// a pointer up lifts only the pointer at the action index
						if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP
								&& i != event.getActionIndex())
							continue;
						MainActivity.onMultipleTouchUp(event.getPointerId(i),
								event.getX(i), event.getY(i));
					}
					MainActivity.onEndMultipleTouchSend();
				}
			});

			break;

		case MotionEvent.ACTION_MOVE:

			// A move is recorded only when x or y has changed by more than 5 pixels since the last
			// recorded move. From (100,100), a move to (103,104) is dropped, while a move to
			// (106,100) is recorded.
			if (is_touch
					&& (Math.abs(prev_move_x - x) > 5.0f || Math.abs(prev_move_y
							- y) > 5.0f)) {

				MainActivity.instance.AddTouchInfo(x, y, TouchInfo.MOVE);

				prev_move_x = x;
				prev_move_y = y;
			}

			queueEvent(new Runnable() {
				@Override
				public void run() {
					MainActivity.onStartMultipleTouchSend();
					for (int i = 0; i < event.getPointerCount(); i++) {
						MainActivity.onMultipleTouchMove(
								event.getPointerId(i), event.getX(i),
								event.getY(i));
					}
					MainActivity.onEndMultipleTouchSend();
				}
			});

			break;

		default:
			handled = false;
			break;
		}

		// The detector sees every event, including unhandled actions, so double taps are detected
		// regardless of which branch ran.
		mGestureDetector.onTouchEvent(event);

		// For any other action this returns false, telling the view system the event was not
		// consumed.
		return handled;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onDown(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	/**
	 * This is the only gesture the view acts on; the other listener methods do nothing or return
	 * false.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent e) {

		Log.e("JAVA", "onDoubleTap");
		float x = e.getX();
		float y = e.getY();
		MainActivity.instance.AddTouchInfo(x, y, TouchInfo.DOUBLE_TAP);

		return true;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {

		return false;
	}
};
