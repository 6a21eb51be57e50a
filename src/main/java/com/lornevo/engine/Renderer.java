/*
 * Connects the GL surface callbacks to the static MainActivity entry points and loads bitmap
 * textures from assets. onSurfaceCreated sets up the window from the stored screen size.
 * onSurfaceChanged records the real surface size and passes it on. onDrawFrame renders only after
 * a nonzero size has been recorded.
 */
package com.lornevo.engine;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Renderer implements GLSurfaceView.Renderer
{
    /**
     * Both stay 0 until onSurfaceChanged runs, and together they gate drawing in onDrawFrame.
     */
    private int mWidth, mHeight;

    public void onDrawFrame(GL10 glUnUsed) {
        // Frames that arrive before onSurfaceChanged, or while either dimension is 0, are skipped,
        // so SRender never runs without a real surface size.
        if (mWidth != 0 && mHeight != 0) {
            MainActivity.SRender();
        }
    }

    public void onSurfaceChanged(GL10 glUnUsed, int width, int height){
        this.mWidth = width;
        this.mHeight = height;
        Log.e("Java", "onSurfaceChanged width " + width + " height " + height);
        MainActivity.onWindowChanged(mWidth, mHeight);
    }

    public void onSurfaceCreated(GL10 glUnUsed, EGLConfig config){
        Log.e("Java", "onSurfaceCreated");

        // The surface size is not known yet, so MainActivity's stored screen dimensions are used;
        // onSurfaceChanged reports the actual size afterwards.
        MainActivity.initWindow(MainActivity.screenWidth, MainActivity.screenHeight);
    }

    /**
     * Returns null if the asset cannot be opened. The opened stream goes straight to
     * BitmapFactory and is closed after decoding.
     */
    public static Bitmap load_texture(String file_name){
        Log.e("load_texture", file_name);
        AssetManager assetManager = MainActivity.application.getAssets();
        InputStream ims;
        try{
            ims = assetManager.open(file_name);
        }
        catch (IOException ex) {
            Log.e("load_texture:open() fail", "load_texture:open() fail");
            return null;
        }

        // decodeStream returns null when the data cannot be decoded, so a null result can mean a
        // missing asset or an unreadable image.
        Bitmap bmp = BitmapFactory.decodeStream(ims);
        try {
            // The bitmap is already decoded, so a failed close is ignored and the result still
            // goes back.
            ims.close();
        } catch (IOException ex) {
        }
        return bmp;
    }

}
