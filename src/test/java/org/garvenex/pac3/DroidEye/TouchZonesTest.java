package org.garvenex.pac3.DroidEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Jobs 7 and 11: the touch zones of the 800x480 camera view, speech and haptics. */
@RunWith(RobolectricTestRunner.class)
public class TouchZonesTest {
	static final Scalar GREEN = new Scalar(40, 160, 60);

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
		app.touch(700, 240);
		assertEquals("I have found 1 coins", app.spoken());

		app = CoinJobsTest.recognizing(AppRun.background(GREEN));
		app.process();
		app.touch(700, 240);
		assertEquals(app.activity.getString(R.string.resultats_p2_4), app.spoken());
	}

	@Test
	public void topLeftCornerSpeaksTheHelp() throws Exception {
		AppRun app = startFilming(AppRun.background(GREEN));
		app.touch(10, 10);
		assertEquals(app.activity.getString(R.string.Tutorial2), app.spoken());
	}

	@Test
	public void topRightCornerTogglesDebug() throws Exception {
		Mat picture = AppRun.background(GREEN);
		AppRun.disc(picture, 200, 200, 60, CoinJobsTest.COPPER);
		AppRun app = startFilming(picture);
		app.touch(790, 10);
		assertEquals(app.activity.getString(R.string.debug_enabled), app.spoken());
		app.frames(2);
		assertEquals(1, app.activity.HC.ListCoins.size());
		assertEquals(app.activity.getString(R.string.debug_enabled), app.spoken());
		assertEquals(new Scalar(60, 160, 40, 255), new Scalar(app.shown.get(470, 300)));
		Mat label = new Mat();
		Core.inRange(app.shown.submat(0, 40, 20, 400), new Scalar(0, 127, 255, 255), new Scalar(0, 127, 255, 255), label);
		assertTrue(Core.countNonZero(label) > 0);

		app.touch(790, 10);
		assertEquals(app.activity.getString(R.string.debug_disabled), app.spoken());
	}

	@Test
	public void bottomRightCornerTogglesTheProcessedImage() throws Exception {
		AppRun.prefs().edit().putBoolean("Debug_start", true).commit();
		AppRun app = startFilming(AppRun.background(GREEN));
		assertEquals(new Scalar(60, 160, 40, 255), new Scalar(app.shown.get(300, 300)));
		app.touch(790, 470);
		double[] pixel = app.shown.get(300, 300);
		assertTrue(pixel[0] == pixel[1] && pixel[1] == pixel[2]);
	}

	@Test
	public void bottomLeftCornerTogglesTheTorch() throws Exception {
		AppRun app = startFilming(AppRun.background(GREEN));
		ShadowLog.clear();
		app.touch(10, 470);
		assertEquals("torch on", ShadowLog.getLogsForTag("CameraBridge").get(0).msg);
	}

	@Test
	public void noVibrationWithHapticsOff() throws Exception {
		AppRun.prefs().edit().putBoolean("haptic_Messages", false).commit();
		AppRun app = startFilming(AppRun.background(GREEN));
		app.process();
		Vibrator vibrator = (Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE);
		assertNull(shadowOf(vibrator).getPattern());
		assertFalse(shadowOf(vibrator).isVibrating());
	}
}
