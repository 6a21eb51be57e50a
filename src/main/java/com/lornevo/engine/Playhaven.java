/*
 * Bridges the PlayHaven SDK to native code: static entry points configure the SDK, send an open
 * request and load content per placement tag, and SDK callbacks are passed on through the native
 * methods. Init must run before any placement call because it creates the table getPlacementInfo
 * reads. onActivityCreate must run first so the stored instance is set when it is handed to
 * placements and requests as their listener. A content request marks its placement as waiting, and
 * a successful load then shows the content full screen as an activity started for result.
 */
package com.lornevo.engine;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.playhaven.android.Placement;
import com.playhaven.android.PlacementListener;
import com.playhaven.android.PlayHaven;
import com.playhaven.android.PlayHavenException;
import com.playhaven.android.req.OpenRequest;
import com.playhaven.android.req.RequestListener;
import com.playhaven.android.view.FullScreen;
import com.playhaven.android.view.PlayHavenView;

import java.util.Hashtable;

public class Playhaven extends ActivityListener implements PlacementListener, RequestListener {

	private static final String TAG = "Playhaven";
    /**
     * Request code that marks the full-screen content activity so onActivityResult can ignore
     * unrelated results.
     */
    private static final int RC_CONTENT_REQUEST = 98812;
    
    public static Playhaven s_Instance = null;
    
    /**
     * One entry per placement tag, created on first use and kept for reuse; each Init call
     * replaces the whole table.
     */
    static Hashtable<String, PlacementInfo> m_PlacementInfos = null;
    
    static class PlacementInfo {
        Placement m_Placement = null;
        /**
         * True between a content request and the end of its load, meaning the loaded content
         * should be displayed.
         */
        boolean m_WaitForShow = false;
    }
    
    /**
     * With _createIfNotFound false this returns null for an unknown tag; with true it never
     * returns null.
     */
    private static PlacementInfo getPlacementInfo (String _placementTag, boolean _createIfNotFound) {
    	PlacementInfo info = m_PlacementInfos.get(_placementTag);
    	if (info == null && _createIfNotFound)
    	{
    		info = new PlacementInfo();
    		info.m_Placement = new Placement(_placementTag);
            info.m_Placement.setListener(s_Instance);
            m_PlacementInfos.put(_placementTag, info);
    	}
        return info;
    }
    
    private static void displayContent(Placement placement) {
		// Nothing is shown if the placement has not finished loading.
		if (placement.isLoaded()) {
            Intent contentIntent = FullScreen.createIntent(MainActivity.getInstance(), placement, 0);
            MainActivity.getInstance().startActivityForResult(contentIntent, RC_CONTENT_REQUEST);
        }
	}
    
    @Override
    public void onActivityCreate( Bundle savedInstanceState ) {
        Log.d( TAG, "onActivityCreate" );
        s_Instance = this;
    }
    
    public static void Init (String _token, String _secret) {
    	Log.d(TAG, "Setting PlayHavenConfig token and secret");
        try {
        	PlayHaven.configure(MainActivity.getInstance(), _token, _secret);
		} catch (PlayHavenException e) {
            e.printStackTrace();
        }	
        
        m_PlacementInfos = new Hashtable<String, PlacementInfo>();
    }
    
    /**
     * Implemented outside Java; they report a placement tag's load result to native code.
     */
    public static native void onPHRequestDidGetContent(String placementTag);
    public static native void onPHRequestDidFail(String placementTag);
    
    public static void SendOpenApp () {
    	Log.d(TAG, "openRequest");
    	OpenRequest open = new OpenRequest();
        open.setResponseHandler(s_Instance);
        open.send(MainActivity.getInstance());
    }
    
    public static void SendContentRequest (String _placementTag) {
    	Log.d(TAG, "contentRequest");
        PlacementInfo info = getPlacementInfo(_placementTag, true);
        info.m_WaitForShow = true;
        info.m_Placement.reset();
        info.m_Placement.preload(MainActivity.getInstance());
    }
    
    @Override
    public void onActivityResult( int requestCode, int resultCode, Intent data ) {
        Log.d( TAG, "onActivityResult" );
        
        if (requestCode != RC_CONTENT_REQUEST) {
            return;
        }

        if (resultCode == Activity.RESULT_OK)
        {
        	
        }
        else if (resultCode == Activity.RESULT_CANCELED)
        {
            // A cancelled content activity counts as a failure only when it returns a placementTag
            // extra; otherwise nothing is reported, and RESULT_OK is not reported either.
            if (data != null)
            {
            	String tag = data.getStringExtra("placementTag");
            	if (tag != null)
                    onPHRequestDidFail(tag);
            }
        }
    }
    
    /**
     * Loads without setting the waiting flag, so native code hears of the load but nothing is
     * displayed; unlike the other entry points this is an instance method.
     */
    public void PreloadContentRequest (String _placementTag) {
    	Log.d(TAG, "preloadRequest");
    	PlacementInfo info = getPlacementInfo(_placementTag, true);
        if (info != null)
        	info.m_Placement.preload(MainActivity.getInstance());
    }
    
	@Override
	public void handleResponse(Context context, PlayHavenException e) {
		Log.d(TAG, "handleResponse: " + e.getMessage());
	}

	@Override
	public void handleResponse(Context context, String json) {
		Log.d(TAG, "handleResponse: " + json);
	}
    
	@Override
	public void contentLoaded(Placement placement) {
		Log.d(TAG, "contentLoaded: " + (placement != null ? placement.getPlacementTag() : "null"));
		if (placement != null) {
			// Native code is told of every load, whether or not it was requested for display.
			onPHRequestDidGetContent(placement.getPlacementTag());
            PlacementInfo info = getPlacementInfo(placement.getPlacementTag(), false);
            // Example: SendContentRequest("x") followed by a load of x shows it and clears the
            // flag; a later preload of x only notifies native code.
            if (info != null && info.m_WaitForShow) {
                displayContent(info.m_Placement);
                info.m_WaitForShow = false;
            }
        }
	}

	@Override
	public void contentFailed(Placement placement, PlayHavenException exception) {
		Log.d(TAG, String.format("contentFailed: %s, exception = %s", placement != null ? placement.getPlacementTag() : "null", exception != null ? exception.getMessage() : "null"));
		if (placement != null) {
			onPHRequestDidFail(placement.getPlacementTag());
            PlacementInfo info = getPlacementInfo(placement.getPlacementTag(), false);
            // Clearing the flag keeps a later successful preload of the same tag from being
            // displayed.
            if (info != null && info.m_WaitForShow) {
            	info.m_WaitForShow = false;
            }
		}
	}

    @Override
    public void contentDismissed(Placement placement, PlayHavenView.DismissType dismissType, Bundle args) {
        Log.d(TAG, "contentDismissed: " + (placement != null ? placement.getPlacementTag() : "null"));
    }
	
}
