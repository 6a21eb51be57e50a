/*
 * Drives the engine's Java-side jobs inside a running Main activity and checks their effects on
 * views, dialogs, sensors, intents and the engine log. Much of the work is queued for later ticks,
 * so tests make a call, run Start.idle or a lifecycle step, and only then look. engineLog shows
 * which callbacks reached NativeEngine. Text inputs live in an overlay layout, and each test
 * deletes its inputs and idles again so none carry into the next test.
 */
package com.lornevo.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Start;

public class ActivityJobsTest extends EngineTestBase {

	/**
	 * Takes the content view's last child as the text-input overlay, which holds only while the
	 * overlay is the most recently added child.
	 */
	private ViewGroup overlay() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		return (ViewGroup) content.getChildAt(content.getChildCount() - 1);
	}

	/**
	 * Index follows the order in which inputs were added to the overlay.
	 */
	private EditText input(int index) {
		return (EditText) overlay().getChildAt(index);
	}

	@Test
	public void textInputAppearsOnNextTickPlacedAndIsDeleted() {
		// As the asserts below read the arguments: position 10,20, width 100, alpha 0.5, alignment
		// code 2 giving right gravity, and hint "name".
		int id = TextInputsManager.SCreateInput(10, 20, 100, 30, 14, 0.5f, 2, "name", "font");
		TextInputsManager.SSetString(id, "queued");
		assertEquals("queued", TextInputsManager.SGetString(id));
		// Creation is queued: the string can already be set and read back, but no view exists
		// until idling runs the following ticks.
		assertEquals(0, overlay().getChildCount());
		Start.idle(120);

		EditText edit = input(0);
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) edit.getLayoutParams();
		assertEquals(10, params.x);
		assertEquals(20, params.y);
		assertEquals(100, edit.getMaxWidth());
		assertEquals("name", edit.getHint().toString());
		assertEquals(Gravity.RIGHT, edit.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// 0.5 times 255 is 127.5, and the expected alpha is 127, so the fraction is dropped.
		assertEquals(Color.argb(127, 0, 0, 0), edit.getCurrentTextColor());
		assertEquals("queued", TextInputsManager.SGetString(id));

		// Colour changes reach the existing view without idling; components 1, 0, 0, 1 give opaque
		// red.
		TextInputsManager.SSetTextColor(id, 1, 0, 0, 1);
		assertEquals(Color.RED, edit.getCurrentTextColor());
		// 40.9 becomes x 40, so fractional positions are truncated, not rounded.
		TextInputsManager.SSetPosition(id, 40.9f, 50);
		params = (AbsoluteLayout.LayoutParams) input(0).getLayoutParams();
		assertEquals(40, params.x);
		assertEquals(50, params.y);

		// Deletion is queued like creation; once it has run, the view is gone and the id reads
		// back as an empty string.
		TextInputsManager.SDeleteInput(id);
		Start.idle(20);
		assertEquals(0, overlay().getChildCount());
		assertEquals("", TextInputsManager.SGetString(id));
	}

	@Test
	public void textInputLimitsPutBackPreviousTextAndDoneHidesKeyboardOnlyWhenValid() {
		int id = TextInputsManager.SCreateInput(0, 0, 100, 30, 14, 1, 0, "", "font");
		Start.idle(120);
		EditText edit = input(0);
		// With a maximum of 5 and a minimum of 2 set, an edit that breaks either limit puts back
		// the last accepted text.
		TextInputsManager.SSetMaxLength(id, 5);
		TextInputsManager.SSetMinLength(id, 2);
		edit.setText("abcde");
		// Six characters exceed the maximum of 5, so the text stays abcde.
		edit.setText("abcdef");
		assertEquals("abcde", TextInputsManager.SGetString(id));
		// One character is under the minimum of 2, so abcde stays again.
		edit.setText("a");
		assertEquals("abcde", TextInputsManager.SGetString(id));
		// Five characters ending in a non-ASCII one are refused too, so the length measured here
		// is not simply the character count.
		edit.setText("abcd\u00e9");
		assertEquals("abcde", TextInputsManager.SGetString(id));

		TextInputsManager.SSetFocus(id);
		assertTrue(TextInputsManager.SIsKeyboardVisible());
		TextInputsManager.SSetMinLength(id, 6);
		// Done with text shorter than the minimum of 6 keeps the keyboard up; once the minimum is
		// back at 2, the same action hides it.
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertTrue(TextInputsManager.SIsKeyboardVisible());
		TextInputsManager.SSetMinLength(id, 2);
		edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
		assertFalse(TextInputsManager.SIsKeyboardVisible());
		TextInputsManager.SDeleteInput(id);
		Start.idle(20);
	}

	@Test
	public void pauseRemovesTextInputsAndResumePutsThemBackWithTheirText() {
		int id = TextInputsManager.SCreateInput(0, 0, 100, 30, 14, 1, 0, "", "font");
		Start.idle(120);
		input(0).setText("typed");
		// Pausing takes the inputs out of the overlay and tells the engine; resuming rebuilds them
		// with the text typed before the pause.
		controller.pause();
		assertEquals(0, overlay().getChildCount());
		assertTrue(engineLog().contains("onApplicationPause()"));
		controller.resume();
		assertEquals("typed", input(0).getText().toString());
		assertTrue(engineLog().contains("onApplicationResume()"));
		TextInputsManager.SDeleteInput(id);
		Start.idle(20);
	}

	@Test
	public void dialogsReportOkCancelAndBackWithTheirHandlerId() {
		MainActivity.showAlert("Title", "Message");
		// Dialogs are shown on a later tick, so the test idles before asking for the latest one.
		Start.idle(1);
		assertEquals("Message", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// Handler ids come back in the engine log: the positive button reports Ok(7), the negative
		// reports Cancel(8), and cancelling the dialog, as back does, reports Error(9).
		MainActivity.showDialog("T", "M", "OK", "Cancel", 7, true);
		Start.idle(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		MainActivity.showDialog("T", "M", "OK", "Cancel", 8, true);
		Start.idle(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		MainActivity.showDialog("T", "M", "OK", "Cancel", 9, true);
		Start.idle(1);
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Start.idle(1);
		assertTrue(engineLog().contains("onDialogOk(7)"));
		assertTrue(engineLog().contains("onDialogCancel(8)"));
		assertTrue(engineLog().contains("onDialogError(9)"));
		// Exactly three lines from onDialogOk(7) onwards, so each dialog reported once and nothing
		// else reached the engine in between.
		assertEquals(3, engineLog().size() - engineLog().indexOf("onDialogOk(7)"));
	}

	@Test
	public void singleChoiceDialogReportsClickedOrDefaultItemAndCancel() {
		String[] items = { "a", "b", "c" };
		// Pressing OK with no click reports the default item 1; clicking item 2 first reports 2
		// and closes the dialog.
		SingleChoiceDialog.Show("Pick", "OK", "Cancel", items, 1);
		Start.idle(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.idle(1);
		assertTrue(engineLog().contains("onSingleChoiceDialogOk(1)"));

		SingleChoiceDialog.Show("Pick", "OK", "Cancel", items, 1);
		Start.idle(1);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Start.idle(1);
		assertTrue(engineLog().contains("onSingleChoiceDialogOk(2)"));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		SingleChoiceDialog.Show("Pick", "OK", "Cancel", items, 0);
		Start.idle(1);
		// Cancelling reports onSingleChoiceDialogCanceled, with no index.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		Start.idle(1);
		assertTrue(engineLog().contains("onSingleChoiceDialogCanceled()"));

		SingleChoiceDialog.Show("Pick", "OK", "Cancel", items, 0);
		Start.idle(1);
		// Hide closes the showing dialog straight away, without idling.
		SingleChoiceDialog.Hide();
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void spinneredViewsShowTheirTextAndHideById() {
		// Ids count up by one per call, and the spinner dialogs appear only on the next tick.
		int first = SpinneredViewManager.ShowSpinneredView("Loading");
		int second = SpinneredViewManager.ShowSpinneredView("Saving");
		assertEquals(first + 1, second);
		Start.idle(1);
		Dialog saving = ShadowDialog.getLatestDialog();
		assertTrue(saving instanceof ProgressDialog && saving.isShowing());
		// An unknown id is ignored and the latest spinner stays up.
		SpinneredViewManager.HideSpinneredView(second + 100);
		Start.idle(1);
		assertTrue(saving.isShowing());
		SpinneredViewManager.HideSpinneredView(second);
		Start.idle(1);
		assertFalse(saving.isShowing());
		// Hides the first spinner too, so none is left showing.
		SpinneredViewManager.HideSpinneredView(first);
	}

	@Test
	public void accelerometerReadingsReachEngineInGAndSurvivePauseAndResume() {
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		MainActivity.StartAccelerometer(1);
		// The activity itself is the sensor listener and has to be registered again after pause
		// and resume.
		controller.pause().resume();
		assertTrue(shadowOf(sensors).hasListener(activity));
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 0, SensorManager.GRAVITY_EARTH / 2, SensorManager.GRAVITY_EARTH }).build());
		assertTrue(engineLog().toString(), engineLog().contains("onDidAccelerate(0.0, 0.5, 1.0)"));
		MainActivity.StopAccelerometer();
		assertFalse(shadowOf(sensors).hasListener(activity));
	}

	@Test
	public void orientationIsRequestedAndChangesReachEngine() {
		MainActivity.SSetUiOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The requested orientation is applied at once, without idling.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		Configuration config = new Configuration(activity.getResources().getConfiguration());
		config.orientation = Configuration.ORIENTATION_LANDSCAPE;
		// A landscape configuration change reaches the engine carrying Configuration's landscape
		// constant.
		controller.configurationChange(config);
		assertTrue(engineLog().contains("onOrientationChange(" + Configuration.ORIENTATION_LANDSCAPE + ")"));
	}

	@Test
	public void platformCallsStartTheirScreens() {
		MainActivity.OpenUrl("http://127.0.0.1/page");
		// OpenUrl starts an ACTION_VIEW activity for the address right away.
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/page", view.getDataString());

		MainActivity.Share("Share", "Head", "Body");
		// Share goes through a chooser: the started intent carries the plain-text ACTION_SEND
		// intent as its EXTRA_INTENT.
		Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("Body", send.getStringExtra(Intent.EXTRA_TEXT));

		MainActivity.OpenWifiSettings();
		// Wifi settings open only after idling, not during the call itself.
		assertNull(shadowOf(activity).getNextStartedActivity());
		Start.idle(120);
		assertEquals("com.android.settings.wifi.WifiSettings", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		MainActivity.Exit();
		assertTrue(activity.isFinishing());
		// After Exit and destroy, a queued wifi request starts nothing, so queued jobs for a dead
		// activity are dropped.
		controller.pause().stop().destroy();
		MainActivity.OpenWifiSettings();
		Start.idle(120);
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void platformQueriesFollowTheHost() {
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// The device id is the secure ANDROID_ID setting.
		assertEquals("device-1", MainActivity.GetDeviceId());
		assertEquals(activity.getResources().getConfiguration().locale.getLanguage(), MainActivity.GetLanguage());

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Being online follows the active network even while it is only connecting, while wifi is
		// read from the wifi network's own info; no active network means offline.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTING, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTING));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertTrue(MainActivity.isOnline());
		assertFalse(MainActivity.isWifiConnected());
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(MainActivity.isOnline());

		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		// Vibrate mode counts as muted and normal mode doesn't.
		audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		assertTrue(MainActivity.isAudioMuted());
		audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		assertFalse(MainActivity.isAudioMuted());

		shadowOf(activity.getPackageManager()).setSystemFeature("android.hardware.telephony", true);
		assertTrue(MainActivity.hasFeatureTelephony());

		// A string resource name resolves through the app's resources, and an unknown name gives
		// an empty string.
		assertEquals(activity.getString(com.lornevo.abcmysteriezfree.R.string.wnd_msg_1), MainActivity.getStringByIdentifier("wnd_msg_1"));
		assertEquals("", MainActivity.getStringByIdentifier("no_such_string"));
	}

	@Test
	public void toolsDeleteAWholeFolder() throws Exception {
		// The device name is Build.MODEL.
		assertEquals(android.os.Build.MODEL, Tools.GetDeviceName());
		File folder = new File(Tools.GetSdCardGameFolder(), "levels");
		new File(folder, "deep").mkdirs();
		new File(folder, "deep/a.txt").createNewFile();
		new File(folder, "b.txt").createNewFile();
		assertTrue(Tools.SdCardFolderExist(folder.getPath()));
		// Deletion is recursive: a folder with a nested folder and files goes in one call, which
		// returns true.
		assertTrue(Tools.deleteSdCardFolder(folder.getPath()));
		assertFalse(Tools.SdCardFolderExist(folder.getPath()));
	}
}
