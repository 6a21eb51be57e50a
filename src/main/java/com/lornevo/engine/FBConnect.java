/*
 * Bridges Facebook login and Graph requests to native code, with one numbered instance per native
 * caller. Login only queues a command, and STimerUpdate later runs each queued login on its
 * calling thread through realLogin, which opens the SDK's authorize dialog and reports the outcome
 * to the native login callbacks. Each Graph request runs on its own thread and stores its result
 * in mRequestDatas under the instance lock. SRenderUpdate then drains that list and delivers each
 * result as text, raw bytes or an error. Every instance stays in the static sConnects list from
 * construction until Destroy.
 */
package com.lornevo.engine;

import android.os.Bundle;
import android.util.Log;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.facebook.android.Util;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;

public class FBConnect 
{
    private enum CommandType
    {
        LOGIN,
        LOGOUT
    }
    
    /**
     * Queued login request; TimerUpdate acts only on LOGIN.
     */
    private class Command
    {
        public CommandType commandType;
        public String appId;
        public String[] permissions;
    }
    
    /**
     * One finished Graph request waiting for RenderUpdate: an error when isError is set, otherwise
     * binary when bynaryData is non-null, otherwise text in stringData.
     */
    private class RequestData
    {
        public String stringData = "";
        public byte[] bynaryData = null;
        public int handlerId = -1;
        public boolean isError = false;
        public String errorText = "";
    }
    
    /**
     * Every live instance, walked by STimerUpdate and SRenderUpdate.
     */
    private static ArrayList<FBConnect> sConnects = new ArrayList<FBConnect>();
    /**
     * Source of ids: each constructor takes the current value and increments it, so ids start at 0
     * and are not reused after Destroy.
     */
    private static int sIdCounter = 0;
    
    /**
     * Maps each dialog outcome to a native callback tagged with the owning instance's id; both
     * kinds of error go to onLoginError.
     */
    class FBSessionListener implements Facebook.DialogListener 
    {
    	private FBConnect mFBConnect;

    	public FBSessionListener(FBConnect aFBConnect) 
    	{
    		mFBConnect = aFBConnect;
    	}

		@Override
		public void onComplete(Bundle arg0) 
		{
			Log.e("FBConnect", "FBSessionListener_onComplete");
			onLoginCompleted( mFBConnect.GetId() );
		}

		@Override
		public void onFacebookError(FacebookError e) 
		{
			Log.e("FBConnect", "FBSessionListener_onFacebookError " + e.getMessage());
			onLoginError( mFBConnect.GetId() );
		}

		@Override
		public void onError(DialogError e) 
		{
			Log.e("FBConnect", "FBSessionListener_onError " + e.getMessage());
			onLoginError( mFBConnect.GetId() );
			
		}

		@Override
		public void onCancel() 
		{
			Log.e("FBConnect", "FBSessionListener_onCancel");
			onLoginCanceled( mFBConnect.GetId() );
			
		}
    } 
    
    private Facebook mFacebook;
    
    private ArrayList<Command> mCommands = new ArrayList<Command>();
    private ArrayList<RequestData> mRequestDatas = new ArrayList<RequestData>();
    
    /**
     * Implemented in native code; each call carries this instance's id so native code can find its
     * own object.
     */
    public static native void onLoginCompleted(int id);
    public static native void onLoginError(int id);
    public static native void onLoginCanceled(int id);
    
    public static native void onRequestLoad(int id, int aRequestHandler, String data);
    public static native void onRequestLoadBynary(int id, int aRequestHandler, byte[] data);
    public static native void onRequestError(int id, int aRequestHandler, String errorText);
    
    private int mId;
    public int GetId()
    {
    	return mId;
    }
    
    
    
	public FBConnect() 
	{
		Log.e("FBConnect", "FBConnect_Created");
		
		mId = sIdCounter++;
		
		sConnects.add(this);
	}
	
	public void Destroy()
	{
		sConnects.remove( this );
	}
	
	public static FBConnect CreateFBConnect()
	{
        return new FBConnect();
    }
	
	public void Test()
	{
        Log.e("FBConnect", "FBConnect_Test");
    }
	
	/**
	 * Only queues the login; the dialog starts on the next STimerUpdate.
	 */
	public void Login(String aAppId, String[] aPermissions) 
	{
    	Log.e("FBConnect", "FBConnect_Login");
    	
    	Command command = new Command();
    	command.commandType = CommandType.LOGIN;
    	command.appId = aAppId;
    	command.permissions = aPermissions;
    	
    	mCommands.add(command);
    }
    
    public void realLogin(String aAppId, String[] aPermissions)
    {
    	Log.e("FBConnect", "FBConnect_realLogin");
    	// mFacebook is assigned only here, so requestWithGraphPath needs a login to have been
    	// dispatched first.
    	mFacebook = new Facebook(aAppId);
    	// MainActivity.instance is the activity that hosts the dialog.
    	mFacebook.authorize( MainActivity.instance, aPermissions, new FBSessionListener(this));
    }
    
    /**
     * aHandlerId is passed back unchanged with the result, so the native caller can match each
     * answer to its request.
     */
    public void requestWithGraphPath( String aGraphPath, final int aHandlerId) 
    {
    	Log.e("FBConnect", "FBConnect_requestWithGraphPath");
    	
    	final String graphPath = aGraphPath;
    	
    	Runnable runnable = new Runnable() 
      	{
             public void run() 
             {
            	 byte[] resultArray;
            	 
            	 try 
                 {
                     // Blocking network call, which is why this work runs on a new thread and not
                     // on the caller's.
                     resultArray = mFacebook.request(graphPath);
                 } 
                 catch (MalformedURLException e) 
                 {
                     Log.e("FBConnect", "e = " + e.getMessage());
                     // Network failures are reported straight from the worker thread; the other
                     // outcomes wait for RenderUpdate.
                     onRequestError(GetId(), aHandlerId, e.getMessage());
                     return;
                 } 
                 catch (IOException e) 
                 {
                     Log.e("FBConnect", "e = " + e.getMessage());
                     onRequestError(GetId(), aHandlerId, e.getMessage());
                     return;
                 }
                 
                 String resultString = new String( resultArray );
                 
            	 try 
            	 {
					// Used only as a check: the parsed value is discarded and the original string
					// is delivered, while a FacebookError from the parse becomes an error result.
					Util.parseJson(resultString);
					RequestData requestData = new RequestData();
					requestData.stringData = resultString;
					requestData.handlerId = aHandlerId;
					requestData.isError = false;
					// Locks the same monitor as the synchronized RenderUpdate, so no result is
					// added while the list is being drained.
					synchronized (FBConnect.this) { mRequestDatas.add(requestData); }
				} 
            	 catch (JSONException jsonException) 
            	{
            		 // not JSON: deliver the raw bytes
            		 Log.e("FBConnect", "json error");
            		 RequestData requestData = new RequestData();
 					requestData.bynaryData = resultArray;
 					requestData.handlerId = aHandlerId;
 					requestData.isError = false;
 					synchronized (FBConnect.this) { mRequestDatas.add(requestData); }
				} 
            	 catch (FacebookError facebookError) 
            	 {
            		 Log.e("FBConnect", "facebook error");
            		 RequestData requestData = new RequestData();
  					requestData.handlerId = aHandlerId;
  					requestData.isError = true;
  					requestData.errorText = facebookError.getMessage();
  					synchronized (FBConnect.this) { mRequestDatas.add(requestData); }
				}
             }
      	};

      	new Thread(runnable).start();
    }
    
    public void TimerUpdate()
    {
    	for( int i = 0; i < mCommands.size(); ++i )
    	{
    		switch ( mCommands.get(i).commandType ) 
    		{
				case LOGIN:
					realLogin( mCommands.get(i).appId, mCommands.get(i).permissions );
					break;

				default:
					break;
			}
    	}
    	
    	// Clearing after the loop drops every command just run, including any that are not LOGIN.
    	mCommands.clear();
    }
    
    public synchronized void RenderUpdate()
    {
    	for( int i = 0; i < mRequestDatas.size(); ++i )
    	{
    		if ( mRequestDatas.get(i).isError ) 
    		{
    			onRequestError(GetId(), mRequestDatas.get(i).handlerId, mRequestDatas.get(i).errorText );
			}
    		else
    		{
    			if( mRequestDatas.get(i).bynaryData == null )
    			{
    				onRequestLoad(GetId(), mRequestDatas.get(i).handlerId, mRequestDatas.get(i).stringData);
    			}
    			else
    			{
    				onRequestLoadBynary(GetId(), mRequestDatas.get(i).handlerId, mRequestDatas.get(i).bynaryData);
    			}
    		}
    	}
    	// Cleared while the lock is still held, so results that workers add in the meantime wait
    	// for the next call.
    	mRequestDatas.clear();
    }
    
    public static void STimerUpdate()
    {
    	for( int i = 0; i < sConnects.size(); ++i )
    	{
    		sConnects.get(i).TimerUpdate();
    	}
    }
    
    public static void SRenderUpdate()
    {
    	for( int i = 0; i < sConnects.size(); ++i )
    	{
    		sConnects.get(i).RenderUpdate();
    	}
    }
}
