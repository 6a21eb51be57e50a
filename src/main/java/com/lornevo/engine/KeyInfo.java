/*
 * Pairs a key code with its KeyEvent in two public fields.
 */
package com.lornevo.engine;

import android.view.KeyEvent;

public class KeyInfo
{
	public int keyCode;
	public KeyEvent event;
	
	public KeyInfo(int keyCode, KeyEvent event)
	{
		this.keyCode = keyCode;
		this.event = event;
	}
}
