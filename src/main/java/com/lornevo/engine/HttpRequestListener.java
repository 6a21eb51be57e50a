/*
 * Holds the outcome of one background HTTP request until the polling thread collects it. The
 * worker thread calls onComplete or one of the exception methods, which moves state from started
 * to completed or error. Update, called from HttpManager.Update, then passes the data or the error
 * to MainActivity with the request id and returns true so the listener is dropped.
 */
package com.lornevo.engine;

import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;

public class HttpRequestListener
{
	private int					id;
	private static int			ST_STARTED 			= 0;
	private static int			ST_COMPLETED 		= 1;
	private static int			ST_ERROR			= 2;
	/**
	 * Written by the worker thread and read by the polling thread, so volatile makes the change
	 * visible across threads.
	 */
	private volatile int		state;
	private byte[]				data;
		
	public HttpRequestListener( int aId )
	{
		id	= aId;
		state = ST_STARTED;
	}
	
	/**
	 * Returns false while the request is still running, so HttpManager keeps the listener.
	 */
	public boolean Update()
	{
		if ( state == ST_COMPLETED )
		{
			MainActivity.onHttpComplete(id, data);
			return true;
		} else if ( state == ST_ERROR )
		{
			MainActivity.onHttpError(id);
			return true;
		}
		
		return false;
	}
	
	public void onComplete(byte[] aData)
	{
		Log.e("Java", "HttpRequestListener.onComplete");
		// data is assigned before the volatile state write, so a reader that sees COMPLETED also
		// sees the data.
		data	= aData;

		state	= ST_COMPLETED;
	}
	
	public void onIOException(IOException e)
	{
		Log.e("Java", "HttpRequestListener.onIOException " + e.getMessage());
		state	= ST_ERROR;
	}
	
	public void onFileNotFoundException(FileNotFoundException e)
	{
		Log.e("Java", "HttpRequestListener.onFileNotFoundException " + e.getMessage());
		state	= ST_ERROR;
	}
	
	public void onURISyntaxException(URISyntaxException e)
	{
		Log.e("Java", "HttpRequestListener.onURISyntaxException " + e.getMessage());
		state	= ST_ERROR;
	}
};
