/*
 * Robolectric tests of the coin jobs. Each test paints coins on a grey background, films it
 * through AppRun and taps the process tile, then checks the speech, the vibration, the drawn
 * results or the activity's coin list. Recognition depends on preferences written before the
 * AppRun is built, which recognizing does. Calibration is driven through the Calibrate menu item
 * followed by two processed frames.
 */
package org.garvenex.pac3.DroidEye;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;

import java.io.File;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

/** Jobs 4, 5, 6 and 8: count, recognize, feature detection and calibrate, from a touch on the process tile. */
@RunWith(RobolectricTestRunner.class)
public class CoinJobsTest {
	/**
	 * Colours are BGR, the order imwrite expects.
	 */
	static final Scalar GREY = new Scalar(200, 200, 200);
	static final Scalar COPPER = new Scalar(15, 50, 100);
	static final Scalar GOLD = new Scalar(30, 100, 120);
	static final Scalar SILVER = new Scalar(190, 190, 190);

	/** Starts the app filming the picture, with the settings that recognize coins. */
	static AppRun recognizing(Mat picture) throws IOException {
		AppRun.film(picture);
		// With Type_ContourRecognize "2" alone the app says "The coins are , " (see MenuTest), so
		// mTypeFunction "2" is needed too for coin names.
		AppRun.prefs().edit().putString("Type_ContourRecognize", "2").putString("mTypeFunction", "2").commit();
		return new AppRun();
	}

	@Test
	public void countsCoinsSaysVibratesAndDrawsTheCount() throws Exception {
		Mat picture = AppRun.background(GREY);
		AppRun.disc(picture, 120, 130, 60, COPPER);
		AppRun.disc(picture, 330, 130, 60, COPPER);
		AppRun.disc(picture, 200, 330, 60, GOLD);
		// A silver centre on the gold disc; the coin-list check below expects that coin to take
		// the silver colour.
		Imgproc.circle(picture, new Point(200, 330), 20, SILVER, -1);
		AppRun.film(picture);
		AppRun app = new AppRun();
		// A copy of the results tile (rows 9 to 470, columns 560 to 784) before processing, to
		// show afterwards that the tile was redrawn.
		Mat resultsTile = app.shown.submat(9, 470, 560, 784).clone();
		app.process();

		assertEquals("I have found 3 coins", app.spoken());
		Vibrator vibrator = (Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE);
		long[] pattern = shadowOf(vibrator).getPattern();
		// Must equal exactly the pattern that Vibracio holds for a process.
		assertArrayEquals(new Vibracio(app.activity).pattern_Proces, pattern);
		// Index 0 is the delay before the first pulse. After it, odd indices are pulses of at most
		// 200 ms and even ones are pauses of at least 100 ms.
		for (int i = 1; i < pattern.length; i++)
			assertTrue("pulses and pauses alternate", i % 2 == 1 ? pattern[i] <= 200 : pattern[i] >= 100);
		// Only the coin below row 250, the gold one at (200, 330), is checked; its colour must
		// read as the silver centre with alpha 255.
		for (CoinResult coin : app.activity.mLookforCoins.ListCoins)
			if (coin.getCenter().y > 250) assertEquals(new Scalar(190, 190, 190, 255), coin.getColor());
		Mat difference = new Mat();
		Core.absdiff(resultsTile, app.shown.submat(9, 470, 560, 784), difference);
		// reshape(1) makes the difference one channel, as countNonZero needs, so any changed byte
		// passes.
		assertTrue(Core.countNonZero(difference.reshape(1)) > 0);
	}

	@Test
	public void recognizesEachCoinByItsSize() throws Exception {
		Mat picture = AppRun.background(GREY);
		AppRun.disc(picture, 118, 240, 100, COPPER);
		AppRun.disc(picture, 378, 240, 140, GOLD);
		AppRun app = recognizing(picture);
		app.process();

		// At the default scale, radius 100 is named 1 cent and radius 140 is named 20 cent, each
		// followed by ", ".
		assertEquals("The coins are 1 cent, 20 cent, ", app.spoken());
	}

	@Test
	public void calibrationWithOneCoinNamesItFiftyCentAfterwards() throws Exception {
		Mat picture = AppRun.background(GREY);
		AppRun.disc(picture, 250, 240, 100, GOLD);
		AppRun app = recognizing(picture);
		app.process();
		// Before calibration, the lone disc of radius 100 is taken as 1 cent.
		assertEquals("The coins are 1 cent, ", app.spoken());

		// Calibrate is followed by two processed frames. A lone coin calibrates as 50 cent, so
		// afterwards the same disc is named 50 cent.
		app.menu(app.activity.getString(R.string.Calibrate));
		app.process();
		app.process();
		assertEquals("The coins are 50 cent, ", app.spoken());
	}

	@Test
	public void featureDetectionDrawsTheMatchesOfTheObjectPicture() throws Exception {
		Mat scene = AppRun.background(GREY);
		// Random noise scaled up to 800x480 gives the scene a texture with many features; cvtColor
		// writes it over the grey background as BGR.
		Mat texture = new Mat(48, 80, CvType.CV_8UC1);
		Core.randu(texture, 0, 256);
		Imgproc.resize(texture, texture, scene.size(), 0, 0, Imgproc.INTER_LINEAR);
		Imgproc.cvtColor(texture, scene, Imgproc.COLOR_GRAY2BGR);
		AppRun.film(scene);
		// A fixed path under /sdcard; the test writes the object picture there and deletes it
		// after the extra frame.
		File object = new File("/sdcard/DroidEye/Detection/cent5.jpg");
		object.getParentFile().mkdirs();
		Mat coin = new Mat();
		// Rows and columns 100 to 220 of the scene, scaled to 108x108, so the object really occurs
		// in the scene.
		Imgproc.resize(scene.submat(100, 220, 100, 220), coin, new Size(108, 108));
		Imgcodecs.imwrite(object.getPath(), coin);
		// Type "3" selects feature detection, and Debug_start is set as well.
		AppRun.prefs().edit().putString("Type_ContourRecognize", "3").putBoolean("Debug_start", true).commit();
		AppRun app = new AppRun();
		app.frames(1);
		object.delete();

		Mat magenta = new Mat();
		// The drawn matches are checked as pure magenta, which reads (255, 0, 255) in RGB and in
		// BGR order alike.
		Core.inRange(app.shown, new Scalar(255, 0, 255), new Scalar(255, 0, 255), magenta);
		assertTrue(Core.countNonZero(magenta) > 0);
	}
}
