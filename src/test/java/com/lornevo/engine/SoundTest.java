/*
 * Tests SoundManager's static API against Robolectric's ShadowMediaPlayer, reaching into the
 * manager's private stream and buffer lists by reflection to inspect the real MediaPlayer objects.
 * Each test starts with a fresh manager holding one sound, "beep.wav", and destroys it afterwards.
 * Some tests destroy it themselves first, so DestroySoundManager runs twice there.
 */
package com.lornevo.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class SoundTest extends EngineTestBase {

	@Before
	public void describeSoundFiles() {
		// the host's part: what the test's sound file holds
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The media info provider above must be set before any player opens a file: it gives every
		// data source 1000 ms of length and no preparation delay.
		SoundManager.CreateSoundManager(2);
		// The 1 is the group that SSetMasterVolume(1, …) later scales.
		SoundManager.AddSoundInfo("beep.wav", 1);
	}

	@After
	public void destroySoundManager() {
		SoundManager.DestroySoundManager();
	}

	private static MediaPlayer player(int handle) {
		// Handles are not list indexes; GetIndexByHandle maps a handle to its position in
		// mSoundStreams.
		List<SoundStream> streams = ReflectionHelpers.getField(SoundManager.instance, "mSoundStreams");
		return ReflectionHelpers.getField(streams.get(SoundManager.instance.GetIndexByHandle(handle)), "mMediaPlayer");
	}

	@Test
	public void playPauseAndStopThroughStaticCalls() {
		assertEquals(1, SoundManager.GetNumSounds());
		int handle = SoundManager.SPlaySound(0, true);
		assertTrue(SoundManager.SIsSoundPlaying(handle));
		assertTrue(player(handle).isPlaying());
		SoundManager.SSetSoundPause(handle, true);
		assertTrue(SoundManager.SIsSoundPaused(handle));
		assertFalse(player(handle).isPlaying());
		SoundManager.SSetSoundPause(handle, false);
		assertTrue(player(handle).isPlaying());
		SoundManager.SStopSound(handle);
		assertFalse(SoundManager.SIsSoundHandleValid(handle));

		// An out-of-range sound index still uses up the next handle, handle + 1, but that handle
		// is never valid.
		int unknown = SoundManager.SPlaySound(5, false);
		assertEquals(handle + 1, unknown);
		assertFalse(SoundManager.SIsSoundHandleValid(unknown));
	}

	@Test
	public void destroyingTheManagerReleasesLiveStreams() {
		MediaPlayer live = player(SoundManager.SPlaySound(0, true));
		SoundManager.DestroySoundManager();
		// Destroying the manager releases every live player, which leaves the shadow in its END
		// state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(live).getState());
	}

	@Test
	public void loadAndFreeSoundBuffer() {
		assertNotEquals(-1, SoundManager.instance.LoadSound("beep.wav"));
		// Unknown file names give -1.
		assertEquals(-1, SoundManager.instance.LoadSound("missing.wav"));
		ShadowLog.clear();
		SoundManager.LoadSound(0);
		assertTrue(ShadowLog.getLogsForTag("JAVA").toString().contains("LoadSound beep.wav"));
		List<SoundBuffer> buffers = ReflectionHelpers.getField(SoundManager.instance, "mSoundBuffers");
		assertTrue(buffers.get(0).IsLoaded());
		assertNotEquals(-1, buffers.get(0).SoundId());
		// After UploadSound the buffer reports not loaded, as the assertion below checks.
		SoundManager.UploadSound(0);
		assertFalse(buffers.get(0).IsLoaded());
	}

	@Test
	public void groupVolumeAppliesToLiveAndLaterStreamsAndUnknownGroupChangesNothing() {
		int live = SoundManager.SPlaySound(0, true);
		SoundManager.SSetSoundVolume(live, 0.5f);
		SoundManager.SSetMasterVolume(1, 0.8f);
		// The effective volume is stream volume times group volume: 0.5 × 0.8 = 0.4.
		assertEquals(0.4f, shadowOf(player(live)).getLeftVolume(), 0.001f);
		// Group 2 has no sounds, so the live stream stays at 0.4.
		SoundManager.SSetMasterVolume(2, 0.1f);
		assertEquals(0.4f, shadowOf(player(live)).getLeftVolume(), 0.001f);
		// A stream started later uses the group volume at once: default stream volume 1 × 0.8.
		int later = SoundManager.SPlaySound(0, false);
		assertEquals(0.8f, shadowOf(player(later)).getRightVolume(), 0.001f);
	}

	@Test
	public void appPauseAndResumeKeepEnginePausedStreamPaused() {
		int playing = SoundManager.SPlaySound(0, true);
		int paused = SoundManager.SPlaySound(0, true);
		SoundManager.SSetSoundPause(paused, true);
		// The app pause stops every player. On resume only streams the engine had not paused start
		// again, and the engine's pause flag stays set.
		controller.pause();
		assertFalse(player(playing).isPlaying());
		controller.resume();
		assertTrue(player(playing).isPlaying());
		assertFalse(player(paused).isPlaying());
		assertTrue(SoundManager.SIsSoundPaused(paused));
	}

	@Test
	public void silentRingerPlaysAtVolumeZero() {
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_SILENT);
		// With the ringer silent, new streams start at volume 0.
		int handle = SoundManager.SPlaySound(0, true);
		assertEquals(0f, shadowOf(player(handle)).getLeftVolume(), 0f);
		((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(AudioManager.RINGER_MODE_NORMAL);
	}
}
