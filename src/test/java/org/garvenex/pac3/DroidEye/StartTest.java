/*
 * Checks what the app does on launch, through AppRun. It covers the default preferences it writes,
 * the start vibration and speech-data check, and which text it speaks. It also covers the reaction
 * to a failed check, the tile colours of the first frame, frames stopping on pause, and speech
 * shutting down on destroy.
 */
package org.garvenex.pac3.DroidEye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;

/** Jobs 1 to 3: start, speech at start, camera. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startAppliesDefaultsVibratesAndAsksForSpeechData() {
		AppRun app = new AppRun();
		// The defaults must be present even though this test wrote no preferences.
		assertEquals("1", AppRun.prefs().getString("Type_ContourRecognize", null));
		assertTrue(AppRun.prefs().getBoolean("haptic_Messages", false));
		assertEquals(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA, app.ttsCheck.getAction());
		Vibrator vibrator = (Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Compared against a fresh Vibracio's pattern_P1, so the test follows whatever pattern
		// that class holds.
		assertArrayEquals(new Vibracio(app.activity).pattern_P1, shadowOf(vibrator).getPattern());
	}

	@Test
	public void speaksTheTutorialOrTheWelcome() {
		AppRun app = new AppRun();
		assertEquals(app.activity.getString(R.string.Tutorial) + app.activity.getString(R.string.Tutorial2), app.spoken());

		// Written after the first AppRun, so only the second AppRun reads it and speaks the
		// welcome.
		AppRun.prefs().edit().putBoolean("perform_Tutorial_Messages", false).commit();
		assertEquals(app.activity.getString(R.string.welcome), new AppRun().spoken());
	}

	@Test
	public void asksToInstallSpeechDataWhenTheCheckFails() {
		AppRun app = new AppRun(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(app.activity).getNextStartedActivity().getAction());
	}

	@Test
	public void cameraPaintsTheTilesStopsOnPauseAndSpeechEndsOnDestroy() {
		AppRun app = new AppRun();
		// Reads one pixel inside each tile, at (row 5, column 5), (240, 300) and (240, 700); all
		// four values must match, alpha 0 included.
		assertEquals(new Scalar(20, 70, 150, 0), new Scalar(app.shown.get(5, 5)));
		assertEquals(new Scalar(255, 85, 45, 0), new Scalar(app.shown.get(240, 300)));
		assertEquals(new Scalar(100, 60, 170, 0), new Scalar(app.shown.get(240, 700)));

		app.controller.pause();
		// Cleared so that any frame after pause would set it again; three frame periods must pass
		// with none.
		app.shown = null;
		app.frames(3);
		assertNull(app.shown);
		// stop followed by destroy must shut down the TextToSpeech.
		app.controller.stop().destroy();
		assertTrue(shadowOf(app.tts).isShutdown());
	}
}
