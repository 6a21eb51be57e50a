/*
 * Builds a list of ActivityListener objects from class names in the activity_listeners
 * string-array resource, then forwards each activity event to them in list order. The plain on
 * methods reach every listener, while the handle methods stop at the first listener that returns
 * true and report whether any did. A missing resource or a class that cannot be created is logged
 * and skipped, so the list may be empty; then every forward does nothing and the handle methods
 * return false.
 */
package com.lornevo.engine;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;

import com.lornevo.abcmysteriezfree.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

public class ActivityListenerManager {
	public static final String LOG_TAG = "ActivityListenerManager";
	
	/**
	 * Filled only by the constructor; its order matches the resource array and sets the order in
	 * which listeners are called.
	 */
	private ArrayList<ActivityListener> mListeners = new ArrayList<ActivityListener>();
	
	public ActivityListenerManager( Context context ) {
		
		String[] activityListenerClasses = null;
		
		// If the resource is absent the array stays null and no listener is created.
		try {
			activityListenerClasses = context.getResources().getStringArray(R.array.activity_listeners);
		} catch (Resources.NotFoundException e) {
			Log.d( LOG_TAG, "Resource id R.array.activity_listeners not found" );
		}
		
		if( activityListenerClasses != null ) {
			for( int i = 0; i < activityListenerClasses.length; i++ ) {
				
				final String className = activityListenerClasses[i];
				
				Log.d( LOG_TAG, "Creating instance for class " + className );
				
				try {
					// Each entry must be a fully qualified class name with a no-argument
					// constructor; a constructor not accessible from this class makes newInstance
					// throw IllegalAccessException, which is caught below.
					Class<?> cls = Class.forName(className);
					Constructor<?> ctor = cls.getDeclaredConstructor();
					ActivityListener obj = (ActivityListener)ctor.newInstance();
					mListeners.add(obj);
				} catch (ClassNotFoundException e) {
					Log.d( LOG_TAG, "ClassNotFoundException was caught during creation instance for class " + className );
				} catch (NoSuchMethodException e) {
					Log.d( LOG_TAG, "NoSuchMethodException was caught during creation instance for class " + className );
				} catch (InstantiationException e) {
					Log.d( LOG_TAG, "InstantiationException was caught during creation instance for class " + className );
				} catch (IllegalAccessException e) {
					Log.d( LOG_TAG, "IllegalAccessException was caught during creation instance for class " + className );
				} catch (InvocationTargetException e) {
					// An exception thrown inside the listener's own constructor arrives wrapped as
					// InvocationTargetException; like the other cases it only skips this class.
					Log.d( LOG_TAG, "InvocationTargetException was caught during creation instance for class " + className );
				}
			}
		}
	}
	
	public void onActivityCreate( Bundle savedInstanceState ) {
		
		Log.d( LOG_TAG, "onActivityCreate()" );
		
		for( int i = 0; i < mListeners.size(); i++ ) {
			mListeners.get(i).onActivityCreate( savedInstanceState );
		}
	}
	
	public void onActivityRestart() {
		
		Log.d( LOG_TAG, "onActivityRestart()" );
		
		for( int i = 0; i < mListeners.size(); i++ ) {
			mListeners.get(i).onActivityRestart();
		}
	}
	
	public void onActivityStart() {
		
		Log.d( LOG_TAG, "onActivityStart()" );
		
		for( int i = 0; i < mListeners.size(); i++ ) {
			mListeners.get(i).onActivityStart();
		}
	}
	
	public void onActivityResume() {
		
		Log.d( LOG_TAG, "onActivityResume()" );
		
		for( int i = 0; i < mListeners.size(); i++ ) {
			mListeners.get(i).onActivityResume();
		}
	}
	
	public void onActivityPause() {
		
		Log.d( LOG_TAG, "onActivityPause()" );
		
		for( int i = 0; i < mListeners.size(); i++ ) {
			mListeners.get(i).onActivityPause();
		}
	}
	
	public void onActivityWillStop() {
		
		Log.d( LOG_TAG, "onActivityWillStop()" );
		
		for( int i = 0; i < mListeners.size(); i++ ) {
			mListeners.get(i).onActivityWillStop();
		}
	}
	
	public void onActivityStop() {
		
		Log.d( LOG_TAG, "onActivityStop()" );
		
		for( int i = 0; i < mListeners.size(); i++ ) {
			mListeners.get(i).onActivityStop();
		}
	}
	
	public void onActivityWillDestroy() {
		
		Log.d( LOG_TAG, "onActivityWillDestroy()" );
		
		for( int i = 0; i < mListeners.size(); i++ ) {
			mListeners.get(i).onActivityWillDestroy();
		}
	}
	
	public void onActivityDestroy() {
		
		Log.d( LOG_TAG, "onActivityDestroy()" );
		
		for( int i = 0; i < mListeners.size(); i++ ) {
			mListeners.get(i).onActivityDestroy();
		}
	}
	
	/**
	 * Offers the result to listeners in order; for listeners A, B, C where B returns true, C is
	 * never asked and true is returned.
	 */
	public boolean handleActivityResult( int requestCode, int resultCode, Intent data ) {
		boolean res = false;
		
		for( int i = 0; i < mListeners.size(); i++ ) {
			res = mListeners.get(i).handleActivityResult( requestCode, resultCode, data );
			if( res ) break;
			
		}
		
		return res;
	}
	
	/**
	 * Calls every listener, with no way for one to stop the rest.
	 */
	public void onActivityResult( int requestCode, int resultCode, Intent data ) {
		for( int i = 0; i < mListeners.size(); i++ ) {
			mListeners.get(i).onActivityResult( requestCode, resultCode, data );
		}
	}
	
	/**
	 * Same first-true-wins rule as handleActivityResult; with no listeners the result is false.
	 */
	public boolean handleActivityBackPressed() {
		
		boolean res = false;
		
		for( int i = 0; i < mListeners.size(); i++ ) {
			res = mListeners.get(i).handleActivityBackPressed();
			if( res ) break;
		}
		
		return res;
	}
	
	public void onActivityBackPressed() {
		for( int i = 0; i < mListeners.size(); i++ ) {
			mListeners.get(i).onActivityBackPressed();
		}
	}
}
