/*
 * Drives a Robolectric activity through lifecycle changes and activity results, and checks what
 * reaches the Playhaven listener and the engine log. The first test compares the lifecycle calls
 * that ActivityListenerManager logs. The other tests call Playhaven's static entry points and read
 * the started activity from the activity's shadow.
 */
package com.lornevo.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

public class PlayhavenTest extends EngineTestBase {

	@Test
	public void listenersFromResourceGetTheActivityEvents() {
		Playhaven created = Playhaven.s_Instance;
		assertTrue(log("Playhaven").contains("onActivityCreate"));
		// Pause, stop, restart and resume: a restart is followed by start and resume again, as the
		// expected list shows.
		controller.pause().stop().restart().resume();
		controller.pause().stop().destroy();
		// subList(1, 15) skips the first entry under this tag and takes exactly the fourteen
		// lifecycle calls that follow.
		assertEquals(Arrays.asList("onActivityCreate()", "onActivityStart()", "onActivityResume()", "onActivityPause()",
				"onActivityWillStop()", "onActivityStop()", "onActivityRestart()", "onActivityStart()", "onActivityResume()",
				"onActivityPause()", "onActivityWillStop()", "onActivityStop()", "onActivityWillDestroy()", "onActivityDestroy()"),
				log(ActivityListenerManager.LOG_TAG).subList(1, 15));
		// The instance made at creation survives the restart cycle; it is not replaced.
		assertTrue(created != null && created == Playhaven.s_Instance);
	}

	@Test
	public void contentRequestShowsContentAndClosingItReportsFail() {
		Playhaven.Init("token", "secret");
		Playhaven.SendOpenApp();
		assertTrue(log("Playhaven").toString(), log("Playhaven").contains("handleResponse: {\"response\":{\"open\":true}}"));

		Playhaven.SendContentRequest("level_end");
		assertTrue(engineLog().contains("onPHRequestDidGetContent(level_end)"));
		ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
		// Content is shown with startActivityForResult using request code 98812, and the placement
		// is passed in the "placementTag" extra.
		assertEquals(98812, shown.requestCode);
		assertEquals("level_end", shown.intent.getStringExtra("placementTag"));

		// A cancelled result is reported as a failure for the placement named in the returned
		// intent's "placementTag".
		shadowOf(activity).receiveResult(shown.intent, Activity.RESULT_CANCELED, new Intent().putExtra("placementTag", "level_end"));
		assertTrue(engineLog().contains("onPHRequestDidFail(level_end)"));
	}

	@Test
	public void failedLoadReportsFailAndPreloadShowsNothing() {
		// With an empty token and secret the content request fails, and no activity is started.
		Playhaven.Init("", "");
		Playhaven.SendContentRequest("menu");
		assertTrue(engineLog().contains("onPHRequestDidFail(menu)"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());

		Playhaven.Init("token", "secret");
		// Preloading reports that content arrived but starts no activity.
		Playhaven.s_Instance.PreloadContentRequest("menu");
		assertTrue(engineLog().contains("onPHRequestDidGetContent(menu)"));
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void activityResultBeforeIabInitReachesListeners() {
		// Clearing mIabHelper makes billing look uninitialised. The result for code 98812 must
		// still reach the Playhaven listener and not be taken by the billing path.
		ReflectionHelpers.setStaticField(GooglePlayBilling.class, "mIabHelper", null);
		Intent content = new Intent(activity, com.playhaven.android.view.FullScreen.class);
		activity.startActivityForResult(content, 98812);
		shadowOf(activity).receiveResult(content, Activity.RESULT_CANCELED, new Intent().putExtra("placementTag", "early"));
		assertTrue(engineLog().contains("onPHRequestDidFail(early)"));
		assertFalse(log("MainActivity").toString().contains("handled by IABUtil"));
	}
}
