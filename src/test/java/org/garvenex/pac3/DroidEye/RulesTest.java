/*
 * Tests of the recognition rules without the camera or activity. They cover the CoinsTeoric
 * catalogue, its size comparison under a saved scale, and CalibrateScale's writes to the ScaleCoin
 * float in CoinsTeoric.PREFS_FILE. They also cover which CoinResult gets a name.
 */
package org.garvenex.pac3.DroidEye;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The catalogue, the naming and the calibration that recognition rests on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	static final Scalar GOLD = new Scalar(120, 100, 30, 255);
	final Context context = RuntimeEnvironment.getApplication();

	float savedScale() {
		// Returns -1 when no scale was saved, so a missing write is told apart from a saved 1.0.
		return context.getSharedPreferences(CoinsTeoric.PREFS_FILE, Context.MODE_PRIVATE).getFloat("ScaleCoin", -1);
	}

	@Test
	public void catalogueIsReadFromCoinsXml() {
		CoinsTeoric catalogue = new CoinsTeoric(context);
		assertEquals(8, catalogue.ListCoins.size());
		Coin twoEuro = catalogue.ListCoins.get(7);
		assertEquals("2e", twoEuro.GetName());
		assertEquals(302, twoEuro.getRadius());
		assertEquals(new Scalar(100, 80, 30, 255), twoEuro.getColor());
		// Building the catalogue alone saves scale 1.0.
		assertEquals(1.0f, savedScale(), 0);
	}

	@Test
	public void compareCoinsPicksTheNearestScaledSize() {
		CoinsTeoric catalogue = new CoinsTeoric(context);
		assertEquals("5c", catalogue.CompareCoins(new Coin("", 250, GOLD)));
		// At scale 1, radius 250 is nearest to 5c. After a radius-125 coin is calibrated as 5c, a
		// fresh catalogue reads the saved scale and also names radius 125 as 5c.
		catalogue.CalibrateScale(new Coin("", 125, GOLD), "5c");
		assertEquals("5c", new CoinsTeoric(context).CompareCoins(new Coin("", 125, GOLD)));
	}

	@Test
	public void calibrationSavesTheScaleKeepsItForUnknownNamesAndNeverSavesZero() {
		CoinsTeoric catalogue = new CoinsTeoric(context);
		// 287 / 2 is integer division, giving 143, so the saved scale is 143/287, about 0.498.
		catalogue.CalibrateScale(new Coin("", 287 / 2, GOLD), "50c");
		assertEquals(143f / 287, savedScale(), 1e-6);
		// An unknown name leaves the saved scale unchanged.
		catalogue.CalibrateScale(new Coin("", 100, GOLD), "3e");
		assertEquals(143f / 287, savedScale(), 1e-6);
		// Radius 0 would give a scale of 0, and the test expects it not to be saved.
		catalogue.CalibrateScale(new Coin("", 0, GOLD), "50c");
		assertEquals(143f / 287, savedScale(), 1e-6);
	}

	@Test
	public void coinResultNamesRecognizedCoinsOnly() {
		// With a last argument of 2 the coin gets its catalogue name; with 1 the name is empty.
		assertEquals("2 euro", new CoinResult(context, new Point(0, 0), 302, GOLD, 2).GetNameCoin());
		assertEquals("", new CoinResult(context, new Point(0, 0), 302, GOLD, 1).GetNameCoin());
	}
}
