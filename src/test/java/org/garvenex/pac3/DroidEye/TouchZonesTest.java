/*
 * Taps the zones of the camera frame and checks the spoken answer, the coin list, the drawn frame,
 * the CameraBridge log or the vibrator. Under the 1280x720 landscape qualifier the 800x480 picture
 * fits, so the stub films it unscaled and centred. touchFrame therefore shifts frame coordinates
 * by the 240 and 120 pixel margins. Each test films its own picture before building its AppRun,
 * and the last test also builds an activity with no listener and no frame yet.
 */
package org.garvenex.pac3.DroidEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/**
 * Jobs 7 and 11: the touch zones of the camera frame, speech and haptics. The 800x480 frame sits in
 * the middle of a 1280x720 screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h720dp-land")
public class TouchZonesTest {
	/**
	 * BGR, so RGBA frame pixels read this colour back as (60, 160, 40, 255).
	 */
	static final Scalar GREEN = new Scalar(40, 160, 60);

	/** A touch at (x, y) of the frame. */
	static void touchFrame(AppRun app, int x, int y) {
		// The margins are (1280-800)/2 = 240 and (720-480)/2 = 120; for example, frame point (700,
		// 240) is screen point (940, 360).
		app.touch(x + 240, y + 120);
	}

	static AppRun startFilming(Mat picture) throws Exception {
		AppRun.film(picture);
		return new AppRun();
	}

	@Test
	public void resultsTileSpeaksTheLastResult() throws Exception {
		Mat picture = AppRun.background(GREEN);
		AppRun.disc(picture, 200, 200, 60, CoinJobsTest.COPPER);
		AppRun app = startFilming(picture);
		app.process();
		// Frame point (700, 240) lies on the results tile, which repeats the last result.
		touchFrame(app, 700, 240);
		assertEquals("I have found 1 coins", app.spoken());

		// A plain background with recognition on finds no coins, and the results tile then speaks
		// resultats_p2_4.
		app = CoinJobsTest.recognizing(AppRun.background(GREEN));
		app.process();
		touchFrame(app, 700, 240);
		assertEquals(app.activity.getString(R.string.resultats_p2_4), app.spoken());
	}

	@Test
	public void topLeftCornerSpeaksTheHelp() throws Exception {
		AppRun app = startFilming(AppRun.background(GREEN));
		// The four corner zones are (10, 10) for help, (790, 10) for debug, (790, 470) for the
		// processed image and (10, 470) for the torch.
		touchFrame(app, 10, 10);
		assertEquals(app.activity.getString(R.string.Tutorial2), app.spoken());
	}

	@Test
	public void topRightCornerTogglesDebug() throws Exception {
		Mat picture = AppRun.background(GREEN);
		AppRun.disc(picture, 200, 200, 60, CoinJobsTest.COPPER);
		AppRun app = startFilming(picture);
		touchFrame(app, 790, 10);
		assertEquals(app.activity.getString(R.string.debug_enabled), app.spoken());
		// With debug on, frames are processed without a tap: two periods later one coin is listed
		// and nothing new has been spoken.
		app.frames(2);
		assertEquals(1, app.activity.mLookforCoins.ListCoins.size());
		assertEquals(app.activity.getString(R.string.debug_enabled), app.spoken());
		// Row 470, column 300 still shows the green background.
		assertEquals(new Scalar(60, 160, 40, 255), new Scalar(app.shown.get(470, 300)));
		Mat label = new Mat();
		// A label in the colour (0, 127, 255, 255) must be drawn somewhere in rows 0 to 40 and
		// columns 20 to 400.
		Core.inRange(app.shown.submat(0, 40, 20, 400), new Scalar(0, 127, 255, 255), new Scalar(0, 127, 255, 255), label);
		assertTrue(Core.countNonZero(label) > 0);

		touchFrame(app, 790, 10);
		assertEquals(app.activity.getString(R.string.debug_disabled), app.spoken());
	}

	@Test
	public void bottomRightCornerTogglesTheProcessedImage() throws Exception {
		AppRun.prefs().edit().putBoolean("Debug_start", true).commit();
		AppRun app = startFilming(AppRun.background(GREEN));
		// Before the toggle, the frame shows the green picture itself.
		assertEquals(new Scalar(60, 160, 40, 255), new Scalar(app.shown.get(300, 300)));
		touchFrame(app, 790, 470);
		double[] pixel = app.shown.get(300, 300);
		// After the toggle the pixel must be grey, with all three colour channels equal.
		assertTrue(pixel[0] == pixel[1] && pixel[1] == pixel[2]);
	}

	@Test
	public void bottomLeftCornerTogglesTheTorch() throws Exception {
		AppRun app = startFilming(AppRun.background(GREEN));
		// Cleared so that the first CameraBridge entry is the toggle, which the stub logs as
		// "torch on".
		ShadowLog.clear();
		touchFrame(app, 10, 470);
		assertEquals("torch on", ShadowLog.getLogsForTag("CameraBridge").get(0).msg);
	}

	@Test
	public void touchesBeforeTheFirstFrameOrWithoutSpeechLeaveTheAppRunning() throws Exception {
		// Built without AppRun, so no listener is hooked and no frame has run; (640, 360) is the
		// centre of the screen.
		DroidEyeActivity activity = Robolectric.buildActivity(DroidEyeActivity.class).setup().get();
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 640, 360, 0));

		Mat picture = AppRun.background(GREEN);
		AppRun.disc(picture, 200, 200, 60, CoinJobsTest.COPPER);
		AppRun.film(picture);
		// A failed speech-data check leaves speech without init, yet the taps must still let
		// processing find the coin.
		AppRun app = new AppRun(TextToSpeech.Engine.CHECK_VOICE_DATA_FAIL);
		touchFrame(app, 10, 10);
		app.process();
		assertEquals(1, app.activity.mLookforCoins.ListCoins.size());
	}

	@Test
	public void noVibrationWithHapticsOff() throws Exception {
		AppRun.prefs().edit().putBoolean("haptic_Messages", false).commit();
		AppRun app = startFilming(AppRun.background(GREEN));
		app.process();
		Vibrator vibrator = (Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE);
		// With haptics off, no pattern is ever set, so getPattern is null.
		assertNull(shadowOf(vibrator).getPattern());
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
