/*
 * Hosts a native game engine in one full-screen landscape activity. A GL surface view draws the
 * scene, and an absolute-position layer on top of it holds text fields that the engine asks for.
 * Touches and Back/Menu key presses are queued as they arrive and drained in SRender, which
 * forwards them to native code and then runs HTTP, download and render updates. A handler task
 * ticks about every 16 ms for work flagged from SRender or static calls, such as opening Wi-Fi
 * settings or moving the task to the back. Static wrappers reach the live activity through the
 * static instance field, and lifecycle callbacks are passed on to the sound, text-input, billing
 * and listener managers and to native code.
 */
package com.lornevo.engine;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import com.amazon.inapp.purchasing.PurchasingManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Receives accelerometer readings itself, being the SensorEventListener that RealOn and
 * StartAccelerometer register.
 */
public class MainActivity extends Activity implements SensorEventListener {

    private static final String TAG = "MainActivity";
    /**
     * Extends TimerTask but is run by posting it to mHandler as a plain Runnable, so OnTimer runs
     * on the handler's thread.
     */
    class UpdateTimeTask extends TimerTask {

        private MainActivity game;

        public UpdateTimeTask(MainActivity game) {
            this.game = game;
        }

        @Override
        public void run() {
            game.OnTimer();
            // Removing pending copies before reposting keeps at most one tick queued, so the loop
            // repeats every 16 ms instead of multiplying.
            MainActivity.this.mHandler.removeCallbacks(mUpdateTimeTask);
            MainActivity.this.mHandler.postDelayed(mUpdateTimeTask, 16);

        }
    }

    /**
     * Pixel size of the default display, read once in onCreate; nothing in this class updates it
     * on a configuration change.
     */
    public static int screenWidth;
    public static int screenHeight;
    public Handler mHandler;
    private GamelabGLSurfaceView glView;
    private AbsoluteLayout frameLayout;
    private Timer timer;
    private UpdateTimeTask mUpdateTimeTask;
    private TextInputsManager textInputsManager;
    private ActivityListenerManager mActivityListenerManager;
    /**
     * Set by SRender when native code declines the Back key, and consumed by the next OnTimer
     * tick, which moves the task to the back.
     */
    private boolean mIsNeedHide = false;
    /**
     * Static so the static accelerometer helpers can toggle it; RealOff leaves it set, which lets
     * RealOn register the listener again after a pause.
     */
    static boolean isAccelerometerStarted = false;


    /**
     * Set in onCreate. Most static helpers use it without a null check, so they need a created
     * activity; SRender and the accelerometer helpers check for null first.
     */
    static MainActivity instance;
    /**
     * Input queues are filled by AddTouchInfo and onKeyDown, then emptied on each SRender call,
     * which forwards entries to native code in arrival order.
     */
    private ArrayList<TouchInfo> mTouchInfos = new ArrayList<TouchInfo>();
    private ArrayList<KeyInfo> mKeyInfos = new ArrayList<KeyInfo>();


    /**
     * While false, mBillingHelper stays null and each billing call guarded by this flag in the
     * lifecycle methods is skipped.
     */
    private boolean mIsBillingSupported = false;
    private InAppBillingHelper mBillingHelper;

    public static Application application;

    public static MainActivity getInstance() {
        return instance;
    }

    public Handler getHandler() {
        return mHandler;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned first, so any static helper reached during the rest of creation already sees
        // this activity.
        instance = this;

        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

        // Window features must be requested before setContentView below, or Android throws when
        // the content is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        application = getApplication();

        ApplicationInfo applicationInfo = application.getApplicationInfo();
        // The native engine gets the APK path and the app's private data directory, and it is
        // initialised before the GL view and renderer are created.
        initEngine(applicationInfo.sourceDir, applicationInfo.dataDir);

        glView = new GamelabGLSurfaceView(this);
        glView.setRenderer(new Renderer());
        setContentView(glView);

        frameLayout = new AbsoluteLayout(this);
        // Laid over the GL view across the whole window, so EditTexts placed at absolute pixel
        // positions appear on top of the rendered scene.
        this.addContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> sensors = mSensorManager.getSensorList(Sensor.TYPE_ALL);
        // Keeps the first accelerometer in the sensor list; if the device reports none,
        // mAccelerometerSensor stays null.
        if (sensors.size() > 0)
            for (Sensor sensor : sensors) {
                switch (sensor.getType()) {
                    case Sensor.TYPE_ACCELEROMETER:
                        if (mAccelerometerSensor == null)
                            mAccelerometerSensor = sensor;
                        break;
                }
            }
        textInputsManager = new TextInputsManager(this);
        mUpdateTimeTask = new UpdateTimeTask(this);
        // The handler is created on the UI thread, so the tick and every posted dialog or purchase
        // runnable run there. The first tick comes 100 ms after creation, and later ticks come
        // every 16 ms.
        mHandler = new Handler();
        mHandler.postDelayed(mUpdateTimeTask, 100);
        if (mIsBillingSupported)
            mBillingHelper = new InAppBillingHelper();

        // Created last, so the listener manager receives creation once every other part of the
        // activity exists.
        mActivityListenerManager = new ActivityListenerManager(this);
        mActivityListenerManager.onActivityCreate(savedInstanceState);
    }


    @Override
    protected void onDestroy() {
        // The tick loop is stopped first so OnTimer cannot run against a half-destroyed activity.
        mHandler.removeCallbacks(mUpdateTimeTask);
        // Listeners hear a "will destroy" notice before the platform teardown and the final
        // destroy notice after it. onStop follows the same pattern.
        mActivityListenerManager.onActivityWillDestroy();
        super.onDestroy();
        if (mIsBillingSupported)
            mBillingHelper.onDestroy();
        mActivityListenerManager.onActivityDestroy();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        mActivityListenerManager.onActivityRestart();
    }

    @Override
    public void onStart() {
        Log.e("JAVA", "onStart");
        FlurryHelper.onStart();
        if (mIsBillingSupported)
            mBillingHelper.onStart();
        super.onStart();
        // While enabled, a new purchase observer is registered on every start.
        if (mIsUseAmazonBilling) {
            PurchasingManager.registerObserver(new AmazonGameObserver(this));
        }
        mActivityListenerManager.onActivityStart();
    }

    @Override
    public void onStop() {
        Log.e("JAVA", "onStop");
        FlurryHelper.onStop();
        if (mIsBillingSupported)
            mBillingHelper.onStop();
        mActivityListenerManager.onActivityWillStop();
        super.onStop();
        mActivityListenerManager.onActivityStop();
    }


    /**
     * s is a TouchInfo state code (DOWN, UP, MOVE or DOUBLE_TAP) that SRender checks. Touches
     * arriving between RealOff and RealOn are dropped, not queued.
     */
    public void AddTouchInfo(float x, float y, int s) {
        if (!AppRealActive) {
            Log.e("JAVA", "Add touch info when AppRealActive = false, ignored");
            return;
        }
        mTouchInfos.add(new TouchInfo(x, y, s));
    }

    /**
     * Maps engine coordinates to screen pixels with the native viewport offset and scale. For
     * example, offset_x 40, scale_x 2 and mX 100 give x = 240, and mWidth 150 gives width 300; the
     * int casts truncate fractions.
     */
    public TextInputInfo AddTextInput(TextInputInfo info) {
        float offset_x = GetViewportX();
        float offset_y = GetViewportY();
        float scale_x = GetViewportScaleX();
        float scale_y = GetViewportScaleY();

        int x = (int) (offset_x + info.mX * scale_x);
        int y = (int) (offset_y + info.mY * scale_y);
        int width = (int) (info.mWidth * scale_x);
        int height = (int) (info.mHeight * scale_y);

        EditText input = new EditText(this);

        input.setWidth(width);
        input.setMinimumWidth(width);
        input.setMaxWidth(width);

        input.setHeight(height);
        input.setMinimumHeight(height);
        input.setMaxHeight(height);

        input.setSingleLine();
        input.setHint(info.mPlaceholder);
        // Alignment code 2 gives right, 1 gives centre, and any other value, including 0, gives
        // left.
        if (info.mTextAlignment == 2)
            input.setGravity(Gravity.RIGHT);
        else if (info.mTextAlignment == 1)
            input.setGravity(Gravity.CENTER_HORIZONTAL);
        else
            input.setGravity(Gravity.LEFT);
        input.setTextSize(info.mFontSize);
        // Colour channels arrive as 0 to 1 floats and are scaled to 0 to 255 with truncation, so
        // 0.5 becomes 127.
        input.setTextColor(Color.argb((int) (255.0f * info.mColorAlpha), (int) (255.0f * info.mColorRed),
                (int) (255.0f * info.mColorGreen), (int) (255.0f * info.mColorBlue)));

        info.mEditText = input;

        // info is both the text watcher and the editor-action listener, so typed changes and
        // keyboard actions reach it directly.
        input.addTextChangedListener(info);
        input.setOnEditorActionListener(info);

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, x, y);

        frameLayout.addView(input, params);
        info.mEditText = input;
        // Text is set after the watcher is attached, so the initial text also passes through
        // info's change callbacks.
        if (info.mText != null)
            input.setText(info.mText);

        // The field always takes focus, but the soft keyboard is forced open only when the engine
        // asked for it.
        input.requestFocus();
        if (info.mIsRequestFocus) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
        }

        return info;
    }

    public void HideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the decor view's window token, so it closes the keyboard for this window no matter
        // which field opened it.
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    public void DestroyTextInput(EditText input) {
        frameLayout.removeView(input);
    }

    /**
     * x and y are used as raw screen pixels; unlike AddTextInput, they are not converted through
     * the viewport.
     */
    public void MoveTextInput(EditText input, int x, int y) {
        frameLayout.removeView(input);

        AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, x, y);
        frameLayout.addView(input, params);
    }

    public void RequestFocusForTextInput(EditText input) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(input, InputMethodManager.SHOW_FORCED);
    }


    /**
     * Runs once per handler tick. Each flag is cleared before it is acted on, so each request from
     * OpenWifiSettings or SRender is handled once.
     */
    public void OnTimer() {
        if (mIsNeedOpenWifiSettings) {
            mIsNeedOpenWifiSettings = false;
            RealOpenWifiSettings();
        }
        textInputsManager.Update();
        FBConnect.STimerUpdate();
        if (mIsNeedHide) {
            // Sends the whole task to the background without finishing the activity, so a Back
            // press that native code does not consume hides the game.
            moveTaskToBack(true);
            mIsNeedHide = false;
        }
    }

    public void SetUiOrientation(int orientation) {
        setRequestedOrientation(orientation);
    }


    @Override
    protected void onPause() {
        Log.e("JAVA", "onPause");
        super.onPause();
        // AppResumed follows onResume/onPause, while AppRealActive follows RealOn/RealOff and is
        // what gates touch queuing.
        AppResumed = false;
        RealOff();
        mActivityListenerManager.onActivityPause();
    }

    /**
     * Unregisters the sensor listener without clearing isAccelerometerStarted, then pauses sound,
     * text inputs and the native side. AppRealActive is cleared last, so later touches are
     * dropped.
     */
    protected void RealOff() {
        mSensorManager.unregisterListener(this);
        if (SoundManager.instance != null)
            SoundManager.instance.onApplicationPause();
        if (textInputsManager != null)
            textInputsManager.onApplicationPause();
        onApplicationPause();
        AppRealActive = false;
    }


    @Override
    protected void onResume() {
        Log.e("JAVA", "onResume");
        super.onResume();
        AppResumed = true;
        RealOn();
        mActivityListenerManager.onActivityResume();
    }

    /**
     * Mirrors RealOff in resume order; AppRealActive is set only after sound, text inputs and the
     * native side have resumed, so touches queue only once everything is running.
     */
    protected void RealOn() {
        glView.onResume();
        if (isAccelerometerStarted)
            mSensorManager.registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
        if (SoundManager.instance != null)
            SoundManager.instance.onApplicationResume();


        if (this.textInputsManager != null)
            textInputsManager.onApplicationResume();
        if (mIsUseAmazonBilling) {
            // While the purchasing library is enabled, each resume requests the user id again.
            PurchasingManager.initiateGetUserIdRequest();
        }
        onApplicationResume();
        AppRealActive = true;
    }

    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }


    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_ACCELEROMETER:
                // Dividing by standard gravity gives readings in g along the device axes, so a
                // device lying flat reports about (0, 0, 1).
                onDidAccelerate(event.values[0] / SensorManager.GRAVITY_EARTH, event.values[1] / SensorManager.GRAVITY_EARTH, event.values[2] / SensorManager.GRAVITY_EARTH);
        }
    }

    /**
     * The platform calls this only for changes the manifest lets the activity handle itself; other
     * changes recreate the activity.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        onOrientationChange(newConfig.orientation);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back and Menu are consumed here and decided later by native code in SRender; returning
        // true stops the default Back handling from finishing the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
            mKeyInfos.add(new KeyInfo(keyCode, event));
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Opens through the live activity; if no app handles the URI, startActivity throws
     * ActivityNotFoundException.
     */
    public static void OpenUrl(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        instance.startActivity(i);
    }


    /**
     * title labels the chooser, head becomes the subject extra and body the text extra.
     */
    public static void Share(String title, String head, String body) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, head);
        shareIntent.putExtra(Intent.EXTRA_TEXT, body);
        instance.startActivity(Intent.createChooser(shareIntent, title));
    }


    /**
     * Built inside a handler runnable so the dialog is always created on the UI thread, whichever
     * thread called showAlert. It has no buttons and sends nothing back to native code.
     */
    class AlertRunnable implements Runnable {
        String title;
        String message;

        public AlertRunnable(String title, String message) {
            super();
            this.title = title;
            this.message = message;
        }

        public void run() {
            AlertDialog.Builder alert = new AlertDialog.Builder(instance);
            alert.setTitle(title);
            alert.setMessage(message);
            alert.create().show();
        }
    }

    public static void showAlert(String title, String message) {
        // The inner class is non-static, so instance.new ties it to the live activity.
        instance.mHandler.post(instance.new AlertRunnable(title, message));
    }

    /**
     * Reports the outcome to native code with handlerId so the engine can match the reply to its
     * request. OK calls onDialogOk, the cancel button calls onDialogCancel, and a Back or outside
     * dismissal calls onDialogError.
     */
    class DialogRunnable implements Runnable {
        String title;
        String message;
        String okButtonText;
        String cancelButtonText;
        long handlerId;
        boolean isCancelable;

        public DialogRunnable(String title, String message, String okButtonText, String cancelButtonText, long handlerId, boolean isCancelable) {
            super();
            this.title = title;
            this.message = message;
            this.okButtonText = okButtonText;
            this.cancelButtonText = cancelButtonText;
            this.handlerId = handlerId;
            this.isCancelable = isCancelable;
        }

        public void run() {
            Log.e("JAVA", "showDialog run start");
            AlertDialog.Builder alert = new AlertDialog.Builder(instance);
            alert.setTitle(title);
            alert.setMessage(message);
            // When not cancelable, Back cannot close the dialog, so onDialogError is never
            // reported for it.
            alert.setCancelable(isCancelable);
            alert.setPositiveButton(okButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.e("JAVA", "showDialog PositiveButton onClick start");
                    // dismiss() does not fire the cancel listener, so a button press reports
                    // exactly one outcome.
                    dialog.dismiss();
                    onDialogOk(handlerId);
                    Log.e("JAVA", "showDialog PositiveButton onClick end");
                }
            });
            alert.setNegativeButton(cancelButtonText, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Log.e("JAVA", "showDialog NegativeButton onClick start");
                    dialog.dismiss();
                    onDialogCancel(handlerId);
                    Log.e("JAVA", "showDialog NegativeButton onClick end");
                }
            });
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    Log.e("JAVA", "showDialog onCancel start");
                    onDialogError(handlerId);
                    Log.e("JAVA", "showDialog onCancel end");
                }
            });
            Log.e("JAVA", "showDialog before show");
            alert.create().show();
            Log.e("JAVA", "showDialog run end");
        }
    }

    public static void showDialog(String title, String message, String okButtonText, String cancelButtonText, long handlerId, boolean isCancelable) {
        Log.e("JAVA", "showDialog start");
        instance.mHandler.post(instance.new DialogRunnable(title, message, okButtonText, cancelButtonText, handlerId, isCancelable));
        Log.e("JAVA", "showDialog end");
    }

    public static String GetDeviceId() {
        // Returns the ANDROID_ID value from secure settings.
        return Settings.Secure.getString(instance.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String GetLanguage() {
        // Language part of the current configuration locale only, such as "en", without the
        // country.
        return instance.getResources().getConfiguration().locale.getLanguage();
    }


    /**
     * Counts a network that is still connecting as online; returns false when no network is
     * active.
     */
    public static boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * Checks only the Wi-Fi network, and it must be fully connected, not just connecting.
     */
    public static boolean isWifiConnected() {
        ConnectivityManager cm = (ConnectivityManager) instance.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (netInfo != null && netInfo.isConnected())
            return true;
        else
            return false;
    }

    /**
     * Starts the system Wi-Fi settings screen through its explicit component in a new task; if
     * that component is absent, startActivity throws.
     */
    private void RealOpenWifiSettings() {
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        final ComponentName cn = new ComponentName("com.android.settings", "com.android.settings.wifi.WifiSettings");
        intent.setComponent(cn);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Only raises a flag, so the activity launch happens on the next OnTimer tick on the handler's
     * thread, not on the caller's thread.
     */
    public static void OpenWifiSettings() {
        instance.mIsNeedOpenWifiSettings = true;
    }

    /**
     * Exit reaches this through the static instance, which finishes the activity.
     */
    public void terminate() {
        super.onDestroy();
        this.finish();
    }

    public static void Exit() {
        instance.terminate();
    }

    /**
     * Viewport queries that AddTextInput uses to turn engine coordinates into screen pixels.
     */
    static native float GetViewportX();

    static native float GetViewportY();

    static native float GetViewportWidth();

    static native float GetViewportHeight();

    static native float GetViewportScaleX();

    static native float GetViewportScaleY();

    /**
     * Native entry points are bound from the library loaded in the static block below.
     */
    native void initEngine(String source, String progfolder);

    static native void initWindow(int width, int height);

    static native void killWindow();

    static native void onEndMultipleTouchSend();

    static native void onStartMultipleTouchSend();

    static native void onMultipleTouchMove(int ptrCount, float x1, float y1);

    static native void onMultipleTouchDown(int ptrCount, float x1, float y1);

    static native void onMultipleTouchUp(int ptrCount, float x1, float y1);

    static native void onTouchDown(float x, float y);

    static native void onDoubleTap(float x, float y);

    static native void onTouchMove(float x, float y);

    static native void onTouchUp(float x, float y);

    static native void onDidAccelerate(float x, float y, float z);

    static native void onApplicationPause();

    static native void onApplicationResume();

    static native void onOrientationChange(int orientation);

    static native void onDialogOk(long handlerId);

    static native void onDialogCancel(long handlerId);

    static native void onDialogError(long handlerId);

    static native boolean onBackKeyDown();

    static native boolean onMenuKeyDown();

    static native void onWindowChanged(int width, int height);

    static native void onHttpComplete(int id, byte[] data);

    static native void onHttpError(int id);

    static native void render();

    public static TextInputsManager GetTextInputsManager() {
        return instance.textInputsManager;
    }


    public static void SSetUiOrientation(int orientation) {
        instance.SetUiOrientation(orientation);
    }


    SensorManager mSensorManager;
    Sensor mAccelerometerSensor;

    /**
     * Registers at most once until StopAccelerometer is called; the flag also tells RealOn to
     * register again after a resume.
     */
    public static void StartAccelerometer(int rate) {

        if (instance != null && !isAccelerometerStarted) {
            isAccelerometerStarted = true;
            instance.mSensorManager.registerListener(instance, instance.mAccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public static void StopAccelerometer() {

        if (instance != null && isAccelerometerStarted) {
            isAccelerometerStarted = false;
            instance.mSensorManager.unregisterListener(instance);
        }
    }


    static {
        // Loads the native library when the class initialises, before any native method on it can
        // be called.
        System.loadLibrary("game");
    }

    /**
     * Drains all queued touches, then the keys. If native onBackKeyDown returns false, the hide
     * flag is set, remaining keys are dropped, and the method returns before the HTTP, download
     * and render updates. For example, with a queue of [MENU, BACK] and Back unhandled,
     * onMenuKeyDown runs, the hide is flagged, and no frame is rendered on that call.
     */
    public static void SRender() {
        if (instance == null) return;
        for (int i = 0; i < instance.mTouchInfos.size(); i++) {
            if (instance.mTouchInfos.get(i).state == TouchInfo.DOWN)
                onTouchDown(instance.mTouchInfos.get(i).x, instance.mTouchInfos.get(i).y);
            else if (instance.mTouchInfos.get(i).state == TouchInfo.UP)
                onTouchUp(instance.mTouchInfos.get(i).x, instance.mTouchInfos.get(i).y);
            else if (instance.mTouchInfos.get(i).state == TouchInfo.MOVE)
                onTouchMove(instance.mTouchInfos.get(i).x, instance.mTouchInfos.get(i).y);
            else if (instance.mTouchInfos.get(i).state == TouchInfo.DOUBLE_TAP)
                onDoubleTap(instance.mTouchInfos.get(i).x, instance.mTouchInfos.get(i).y);
        }
        instance.mTouchInfos.clear();


        for (int i = 0; i < instance.mKeyInfos.size(); i++) {
            if (instance.mKeyInfos.get(i).keyCode == KeyEvent.KEYCODE_BACK) {
                if (!onBackKeyDown()) {
                    instance.mIsNeedHide = true;
                    instance.mKeyInfos.clear();
                    return;
                }
            } else if (instance.mKeyInfos.get(i).keyCode == KeyEvent.KEYCODE_MENU)
                onMenuKeyDown();
        }
        instance.mKeyInfos.clear();
        HttpManager.Update();
        FBConnect.SRenderUpdate();
        GameFileDownloader.Update();
        render();
    }

    /**
     * Set by OpenWifiSettings and cleared by OnTimer.
     */
    public boolean mIsNeedOpenWifiSettings = false;
    private boolean mIsUseAmazonBilling = false;

    public static void SMakeConsumablePayment(String t, String d, String cur, String am) {
        instance.makeConsumablePayment(t, d, cur, am);
    }

    private void makeConsumablePayment(String t, String d, String cur, String am) {
    }

    public static void SMakeNonConsumablePayment(String t, String d, String cur, String am) {
        instance.makeNonConsumablePayment(t, d, cur, am);
    }

    private void makeNonConsumablePayment(String t, String d, String cur, String am) {
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each result is offered in order to the GooglePlayBilling helper and then to the listener
        // manager's handler. Only if both decline do listeners receive onActivityResult and the
        // base class run.
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

        // Pass on the activity result to the helper for handling
        if (GooglePlayBilling.getHelper() != null && GooglePlayBilling.getHelper().handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        } else if (!mActivityListenerManager.handleActivityResult(requestCode, resultCode, data)) {
            mActivityListenerManager.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static boolean hasFeatureTelephony() {
        try {
            // Any exception, including a null instance, makes this return false.
            return instance.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
        } catch (Exception e) {
            return false;
        }
    }

    public static String getStringByIdentifier(String name) {
        Resources resources = instance.getResources();
        String text = "";
        try {
            // An unknown name makes getIdentifier return 0, so getString throws and the caught
            // exception leaves the empty default.
            text = resources.getString(resources.getIdentifier(name, "string", instance.getPackageName()));
        } catch (Exception e) {
        }
        return text;
    }

    public static boolean isAudioMuted() {
        AudioManager audio = (AudioManager) instance.getSystemService(Context.AUDIO_SERVICE);
        int mode = audio.getRingerMode();
        // Silent and vibrate ringer modes both count as muted; only normal mode returns false.
        return (mode == AudioManager.RINGER_MODE_SILENT || mode == AudioManager.RINGER_MODE_VIBRATE);
    }

    public static native void amazonPaymentResult(int state, String requestId);

    public static void AmazonRequestPayment(final String id) {
        // The purchase starts on the handler's thread, and the returned request id is mapped to
        // the product id so the observer callbacks can recover it.
        instance.mHandler.post(new Runnable() {
            public void run() {
                String requestId = PurchasingManager.initiatePurchaseRequest(id);
                instance.amazonRequestIds.put(requestId, id);
            }
        });
    }

    public void OnAmazonPurchaseGotten(String requestId) {
        // Reports 1 for a received purchase and 0 for an error, with the product id. An unmapped
        // request id passes null.
        String id = amazonRequestIds.get(requestId);
        Log.e("MainActivity", "OnPurchaseGotten " + requestId + " " + id);
        amazonPaymentResult(1, id);
    }

    public void OnAmazonPurchaseError(String requestId) {
        String id = amazonRequestIds.get(requestId);
        Log.e("MainActivity", "OnPurchaseError " + requestId + " " + id);
        amazonPaymentResult(0, id);
    }

    /**
     * Maps each purchase request id to the product id passed to AmazonRequestPayment.
     */
    public Map<String, String> amazonRequestIds = new HashMap<String, String>();

    /**
     * True between RealOn and RealOff; AddTouchInfo ignores touches while it is false.
     */
    public boolean AppRealActive = false;

    public boolean AppResumed = false;

    public boolean AppInFocus = false;
}
