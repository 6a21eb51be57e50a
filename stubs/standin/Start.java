/*
 * The start: it plays the host's part (Android, under Robolectric) for the game. It registers the
 * Google Play billing stand-in as Google Play is installed on a device, gives the device an
 * accelerometer, launches Main through create, start and resume, plays the GL surface's part (no
 * GL runs here) with a Renderer's callbacks, lets the main looper run the 16 ms tick, then pauses,
 * stops and destroys Main and prints the app's log and the stand-in engine's log.
 * Run: mvn -q test-compile exec:exec
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import com.android.vending.billing.PlayBillingStandIn;
import com.lornevo.abcmysteriezfree.Main;
import com.lornevo.engine.MainActivity;
import com.lornevo.engine.Renderer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(EngineRunner.class)
public class Start {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures())
            System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** Registers the Google Play billing stand-in as the service for its bind action. */
    public static PlayBillingStandIn installPlayBilling() {
        Application app = RuntimeEnvironment.getApplication();
        PlayBillingStandIn service = new PlayBillingStandIn(app);
        Intent bind = new Intent(PlayBillingStandIn.BIND_ACTION).setPackage(PlayBillingStandIn.PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(PlayBillingStandIn.PACKAGE, "InAppBillingService"), service);
        return service;
    }

    private static Renderer sRenderer;

    /** Launches Main and plays the GL surface's part: the surface is created and sized. */
    public static ActivityController<Main> launch() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        if (sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null)
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).create().start().resume().visible();
        sRenderer = new Renderer();
        sRenderer.onSurfaceCreated(null, null);
        sRenderer.onSurfaceChanged(null, MainActivity.screenWidth, MainActivity.screenHeight);
        return controller;
    }

    /** Lets the main looper run for ms milliseconds: ticks, posted dialogs and answers. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** One frame drawn, then one 16 ms tick. */
    public static void frame() {
        sRenderer.onDrawFrame(null);
        idle(16);
    }

    @Test
    public void run() {
        installPlayBilling();
        ActivityController<Main> controller = launch();
        for (int i = 0; i < 12; i++)
            frame();
        controller.pause().stop().destroy();

        System.out.println("== App log ==");
        for (ShadowLog.LogItem item : ShadowLog.getLogs())
            if (!NativeEngine.TAG.equals(item.tag))
                System.out.println(item.tag + ": " + item.msg);
        System.out.println("== Engine log ==");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(NativeEngine.TAG))
            System.out.println(item.msg);
    }
}
