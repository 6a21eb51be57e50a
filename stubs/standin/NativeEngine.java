/*
 * Stand-in for the native library "game", the engine's core and the game (a whole engine: not
 * rebuilt). Robolectric instruments com.lornevo, so System.loadLibrary("game") does nothing, and
 * these shadows implement every native method of the engine's Java classes. Each logs its name and
 * arguments under the tag "Engine" and returns a plain value: viewport origin 0,0, scale 1 and
 * the screen's size; Back and Menu not consumed; the Flurry id from the system property
 * engine.flurry.id, empty when unset.
 */
package standin;

import android.util.Log;

import com.lornevo.engine.*;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

public class NativeEngine {
    public static final String TAG = "Engine";

    /** Logs "name(arg, arg)"; a byte array shows as its UTF-8 text. */
    static void log(String name, Object... args) {
        ArrayList<String> texts = new ArrayList<String>();
        for (Object arg : args)
            texts.add(arg instanceof byte[] ? new String((byte[]) arg, StandardCharsets.UTF_8) : String.valueOf(arg));
        Log.i(TAG, name + "(" + String.join(", ", texts) + ")");
    }


    /**
     * Robolectric runs these bodies in place of the engine classes' native methods. None of them
     * keeps state or calls back into Java, so touches, key presses, HTTP answers and payment
     * results reach no game logic.
     */
    @Implements(MainActivity.class)
    public static class ShadowMainActivity extends ShadowActivity {
        @Implementation
        protected static float GetViewportX() {
            log("GetViewportX");
            return 0;
        }

        @Implementation
        protected static float GetViewportY() {
            log("GetViewportY");
            return 0;
        }

        /**
         * Width and height are read from MainActivity's static screen size on every call. The
         * sizes passed to initWindow and onWindowChanged are ignored, and origin 0,0 with scale 1
         * means the viewport spans that screen size unscaled.
         */
        @Implementation
        protected static float GetViewportWidth() {
            log("GetViewportWidth");
            return MainActivity.screenWidth;
        }

        @Implementation
        protected static float GetViewportHeight() {
            log("GetViewportHeight");
            return MainActivity.screenHeight;
        }

        @Implementation
        protected static float GetViewportScaleX() {
            log("GetViewportScaleX");
            return 1;
        }

        @Implementation
        protected static float GetViewportScaleY() {
            log("GetViewportScaleY");
            return 1;
        }

        @Implementation
        protected void initEngine(String source, String progfolder) {
            log("initEngine", source, progfolder);
        }

        @Implementation
        protected static void initWindow(int width, int height) {
            log("initWindow", width, height);
        }

        @Implementation
        protected static void killWindow() {
            log("killWindow");
        }

        @Implementation
        protected static void onEndMultipleTouchSend() {
            log("onEndMultipleTouchSend");
        }

        @Implementation
        protected static void onStartMultipleTouchSend() {
            log("onStartMultipleTouchSend");
        }

        @Implementation
        protected static void onMultipleTouchMove(int ptrCount, float x1, float y1) {
            log("onMultipleTouchMove", ptrCount, x1, y1);
        }

        @Implementation
        protected static void onMultipleTouchDown(int ptrCount, float x1, float y1) {
            log("onMultipleTouchDown", ptrCount, x1, y1);
        }

        @Implementation
        protected static void onMultipleTouchUp(int ptrCount, float x1, float y1) {
            log("onMultipleTouchUp", ptrCount, x1, y1);
        }

        @Implementation
        protected static void onTouchDown(float x, float y) {
            log("onTouchDown", x, y);
        }

        @Implementation
        protected static void onDoubleTap(float x, float y) {
            log("onDoubleTap", x, y);
        }

        @Implementation
        protected static void onTouchMove(float x, float y) {
            log("onTouchMove", x, y);
        }

        @Implementation
        protected static void onTouchUp(float x, float y) {
            log("onTouchUp", x, y);
        }

        @Implementation
        protected static void onDidAccelerate(float x, float y, float z) {
            log("onDidAccelerate", x, y, z);
        }

        @Implementation
        protected static void onApplicationPause() {
            log("onApplicationPause");
        }

        @Implementation
        protected static void onApplicationResume() {
            log("onApplicationResume");
        }

        @Implementation
        protected static void onOrientationChange(int orientation) {
            log("onOrientationChange", orientation);
        }

        @Implementation
        protected static void onDialogOk(long handlerId) {
            log("onDialogOk", handlerId);
        }

        @Implementation
        protected static void onDialogCancel(long handlerId) {
            log("onDialogCancel", handlerId);
        }

        @Implementation
        protected static void onDialogError(long handlerId) {
            log("onDialogError", handlerId);
        }

        @Implementation
        protected static boolean onBackKeyDown() {
            log("onBackKeyDown");
            return false;
        }

        @Implementation
        protected static boolean onMenuKeyDown() {
            log("onMenuKeyDown");
            return false;
        }

        @Implementation
        protected static void onWindowChanged(int width, int height) {
            log("onWindowChanged", width, height);
        }

        @Implementation
        protected static void onHttpComplete(int id, byte[] data) {
            log("onHttpComplete", id, data);
        }

        @Implementation
        protected static void onHttpError(int id) {
            log("onHttpError", id);
        }

        @Implementation
        protected static void render() {
            log("render");
        }

        @Implementation
        protected static void amazonPaymentResult(int state, String requestId) {
            log("amazonPaymentResult", state, requestId);
        }
    }

    @Implements(FBConnect.class)
    public static class ShadowFBConnect {
        @Implementation
        protected static void onLoginCompleted(int id) {
            log("onLoginCompleted", id);
        }

        @Implementation
        protected static void onLoginError(int id) {
            log("onLoginError", id);
        }

        @Implementation
        protected static void onLoginCanceled(int id) {
            log("onLoginCanceled", id);
        }

        @Implementation
        protected static void onRequestLoad(int id, int aRequestHandler, String data) {
            log("onRequestLoad", id, aRequestHandler, data);
        }

        @Implementation
        protected static void onRequestLoadBynary(int id, int aRequestHandler, byte[] data) {
            log("onRequestLoadBynary", id, aRequestHandler, data);
        }

        @Implementation
        protected static void onRequestError(int id, int aRequestHandler, String errorText) {
            log("onRequestError", id, aRequestHandler, errorText);
        }
    }

    @Implements(FlurryHelper.class)
    public static class ShadowFlurryHelper {
        @Implementation
        protected static String GetFlurryId() {
            log("GetFlurryId");
            return System.getProperty("engine.flurry.id", "");
        }
    }

    @Implements(FortumoHelper.class)
    public static class ShadowFortumoHelper {
        @Implementation
        protected static void onPaymentStatusResponse(int aObserverId, int aStatus) {
            log("onPaymentStatusResponse", aObserverId, aStatus);
        }
    }

    @Implements(GameFileDownloader.class)
    public static class ShadowGameFileDownloader {
        @Implementation
        protected static void onDownloadError(long downloadHandler, String errorMessage) {
            log("onDownloadError", downloadHandler, errorMessage);
        }

        @Implementation
        protected static void onDownloadComplete(long downloadHandler) {
            log("onDownloadComplete", downloadHandler);
        }
    }

    @Implements(GooglePlayBilling.class)
    public static class ShadowGooglePlayBilling {
        @Implementation
        protected static void onIabSetupFinishedStaticCallback(int iab_result) {
            log("onIabSetupFinishedStaticCallback", iab_result);
        }

        @Implementation
        protected static void onIabPaymentResultStaticCallback(String sku, int iab_result) {
            log("onIabPaymentResultStaticCallback", sku, iab_result);
        }

        @Implementation
        protected static void onIabRestoreResultStaticCallback(String sku, int iab_result) {
            log("onIabRestoreResultStaticCallback", sku, iab_result);
        }

        @Implementation
        protected static void onIabServiceDisconectedStaticCallback() {
            log("onIabServiceDisconectedStaticCallback");
        }
    }

    @Implements(InAppBillingHelper.class)
    public static class ShadowInAppBillingHelper {
        @Implementation
        protected static void onPaymentSuccess(String productId, String developerPayload) {
            log("onPaymentSuccess", productId, developerPayload);
        }

        @Implementation
        protected static void onPaymentCanceled(String productId, String developerPayload) {
            log("onPaymentCanceled", productId, developerPayload);
        }

        @Implementation
        protected static void onPaymentFailed(String productId, String developerPayload) {
            log("onPaymentFailed", productId, developerPayload);
        }
    }

    @Implements(Playhaven.class)
    public static class ShadowPlayhaven {
        @Implementation
        protected static void onPHRequestDidGetContent(String placementTag) {
            log("onPHRequestDidGetContent", placementTag);
        }

        @Implementation
        protected static void onPHRequestDidFail(String placementTag) {
            log("onPHRequestDidFail", placementTag);
        }
    }

    @Implements(SingleChoiceDialog.class)
    public static class ShadowSingleChoiceDialog {
        @Implementation
        protected static void onSingleChoiceDialogOk(int which) {
            log("onSingleChoiceDialogOk", which);
        }

        @Implementation
        protected static void onSingleChoiceDialogCanceled() {
            log("onSingleChoiceDialogCanceled");
        }

        @Implementation
        protected static void onSingleChoiceDialogError() {
            log("onSingleChoiceDialogError");
        }
    }
}
