/*
 * Base type for activity lifecycle observers: every hook is an empty no-op, so a subclass
 * overrides only the events it needs.
 */
package com.lornevo.engine;

import android.content.Intent;
import android.os.Bundle;

public class ActivityListener {
	public void onActivityCreate( Bundle savedInstanceState ) {}
	public void onActivityRestart()			{}
	public void onActivityStart()			{}
	public void onActivityResume()			{}
	public void onActivityPause()			{}
	public void onActivityWillStop()		{}
	public void onActivityStop()			{}
	public void onActivityWillDestroy()		{}
	public void onActivityDestroy()			{}
	
	/**
	 * The handle methods return false to mean the event was not consumed; returning true stops
	 * later listeners from seeing it.
	 */
	public boolean handleActivityResult( int requestCode, int resultCode, Intent data ) { return false; }
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {}
	public boolean handleActivityBackPressed() { return false; }
	public void onActivityBackPressed() {}
}
