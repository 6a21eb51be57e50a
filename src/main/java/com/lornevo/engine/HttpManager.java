/*
 * Runs HTTP GET and POST requests on background threads and hands their results back by polling.
 * GetRequest and PostRequest each create an HttpRequestListener tagged with the caller's request
 * id, add it to the shared static list, and start a thread that calls the blocking Get or Post and
 * records either the body or the error on that listener. Update walks the list; each listener that
 * has finished reports to MainActivity and is removed. Results are therefore delivered only when
 * Update is called, and on the thread that calls it.
 */
package com.lornevo.engine;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.ByteArrayBuffer;

public class HttpManager
{
	/**
	 * Pending requests. The request methods add to it, and Update removes each entry once its
	 * listener has reported.
	 */
	private static ArrayList<HttpRequestListener>	mListeners	= new ArrayList<HttpRequestListener>();
		
	/**
	 * Blocking call; the whole response body is returned as one array (empty when there is none).
	 */
	public static byte[] Get(String url) throws MalformedURLException, IOException, URISyntaxException {
		HttpClient			httpclient		= new DefaultHttpClient();

		// An unparsable url throws URISyntaxException here, before any network traffic.
		HttpGet				getRequest		= new HttpGet(new URI(url));
		HttpResponse		getResponse		= httpclient.execute(getRequest);
		// A status outside 2xx fails the request, so the listener reports an error and not the body.
		if ( getResponse.getStatusLine().getStatusCode() / 100 != 2 )
			throw new IOException("HTTP " + getResponse.getStatusLine().getStatusCode());
            
		HttpEntity			resEntity		= getResponse.getEntity();
		if ( resEntity == null )
			return new byte[0];
		// The whole body is buffered in memory. consumeContent then releases the entity once its
		// stream has been read to the end.
		byte[] result = readBytes(resEntity.getContent());
		resEntity.consumeContent();
		return result;
	}
	
	/**
	 * Blocking POST of sendData, which must not be null. Header names and values are paired by
	 * index, so aHeaderFieldValues needs at least as many entries as aHeaderFieldNames.
	 */
	public static byte[] Post(String url, byte[] sendData, String[] aHeaderFieldNames, String[] aHeaderFieldValues) throws MalformedURLException, IOException, URISyntaxException {
		HttpClient				httpclient		= new DefaultHttpClient();

		HttpPost				postRequest		= new HttpPost(new URI(url));
		// The buffer is sized to sendData, so appending it fills the buffer exactly. The entity
		// therefore carries exactly sendData.length bytes.
		ByteArrayBuffer 		byte_array = new ByteArrayBuffer(sendData.length);
		byte_array.append(sendData, 0, sendData.length);
		ByteArrayEntity			byteArrayEntity = new ByteArrayEntity(byte_array.buffer());
		            
		// setHeader overwrites an earlier header of the same name, so a repeated name keeps its
		// last value.
		for ( int i = 0; i < aHeaderFieldNames.length; i++ )
		{
			postRequest.setHeader(aHeaderFieldNames[i], aHeaderFieldValues[i]);
		}
		postRequest.setEntity(byteArrayEntity);
		HttpResponse 			postResponse 	= httpclient.execute(postRequest);
		// The same 2xx rule as Get applies; for example, 404 / 100 gives 4, so the call throws.
		if ( postResponse.getStatusLine().getStatusCode() / 100 != 2 )
			throw new IOException("HTTP " + postResponse.getStatusLine().getStatusCode());
		
		HttpEntity				resEntity		= postResponse.getEntity();
		if ( resEntity == null )
			return new byte[0];
		byte[] result = readBytes(resEntity.getContent());
		resEntity.consumeContent();
		return result;
	}
	
	/**
	 * Copies the stream into memory in 16 KiB chunks until read returns -1. A 40000-byte body
	 * needs at least three reads (16384 + 16384 + 7232). The stream is left open for the caller's
	 * consumeContent.
	 */
	private static byte[] readBytes(InputStream inputStream) throws IOException {
		ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
		int bufferSize = 1024 * 16;
		byte[] buffer = new byte[bufferSize];
	
		for (int len = 0; (len = inputStream.read(buffer, 0, buffer.length)) != -1;) {
			byteBuffer.write(buffer, 0, len);
		}
		byteBuffer.flush();
	    return byteBuffer.toByteArray();
	}
	
	/**
	 * Iterates from the end so that remove(i) shifts only entries already visited. With three
	 * listeners where index 2 is done, index 2 is removed and indexes 1 and 0 are still checked.
	 */
	public static void Update()
	{
		for ( int i = mListeners.size() - 1; i >= 0; i-- )
		{
			HttpRequestListener	listener		= mListeners.get(i);
			if ( listener.Update() )
			{
				mListeners.remove(i);
			}
		}
	}
	
	/**
	 * Returns at once. The listener is added before the thread starts, so Update can see it while
	 * the request is still pending.
	 */
	public static void PostRequest(final String url, int request, final byte[] sendData, final String[] aHeaderFieldNames, final String[] aHeaderFieldValues)
	{
		Log.e("Java", "PostRequest");
		final HttpRequestListener	listener	= new HttpRequestListener(request);
		mListeners.add(listener);
		
		Thread				postThread		= new Thread()
		{
			public void run()
			{
				byte[]	data;
				try
				{
					data = Post(url, sendData, aHeaderFieldNames, aHeaderFieldValues);
					listener.onComplete(data);
				} catch (FileNotFoundException e)
				{
					// FileNotFoundException is a subclass of IOException, so it has to be caught
					// before the IOException clause.
					listener.onFileNotFoundException(e);
				} catch (URISyntaxException e)
				{
					listener.onURISyntaxException(e);
				} catch (IOException e)
				{
					// Covers network failures and the non-2xx status thrown by Post.
					listener.onIOException(e);
				}
			}
		};
		
		postThread.start();
	}
	
	/**
	 * Works like PostRequest but sends a GET, with no body or headers.
	 */
	public static void GetRequest(final String url, int request)
	{
		Log.e("Java", "GetRequest");
		final HttpRequestListener	listener	= new HttpRequestListener(request);
		mListeners.add(listener);
		
		Thread				getThread		= new Thread()
		{
			public void run()
			{
				byte[]	data;
				try
				{
					data = Get(url);
					listener.onComplete(data);
				} catch (FileNotFoundException e)
				{
					listener.onFileNotFoundException(e);
				} catch (URISyntaxException e)
				{
					listener.onURISyntaxException(e);
				} catch (IOException e)
				{
					listener.onIOException(e);
				}
			}
		};
		
		getThread.start();
	}
};
