/*
 * Plain mutable record of one touch: x, y and a state, which should be one of the four constants
 * below, though the constructor doesn't check it.
 */
package com.lornevo.engine;

/**
 * One queued single touch: its position and state. SRender sends it to the engine on the next
 * frame.
 */
public class TouchInfo
{
	public static final int DOWN = 0;
	public static final int UP = 1;
	public static final int MOVE = 2;
	public static final int DOUBLE_TAP = 3;

	public float x;
	public float y;
	public int state;
	
	public TouchInfo(float x, float y, int state)
	{
		this.x = x;
		this.y = y;
		this.state = state;
	}
}
