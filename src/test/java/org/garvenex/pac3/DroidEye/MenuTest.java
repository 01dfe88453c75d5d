/*
 * Drives the options menu through AppRun.menu and checks each item's effect. Settings must start
 * SettingsActivity with every preference key listed, and Update must reapply preferences changed
 * after start. Switching the function must change the focus, the recognition and the menu's own
 * item.
 */
package org.garvenex.pac3.DroidEye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Jobs 9 and 10: the options menu's Settings, Update and switch of function. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void settingsShowsThePreferences() {
		AppRun app = new AppRun();
		app.menu(app.activity.getString(R.string.Settings));
		// The Settings item starts its activity for result; that intent is then launched
		// separately so the screen can be inspected.
		Intent settings = shadowOf(app.activity).getNextStartedActivityForResult().intent;
		PreferenceActivity screen = (PreferenceActivity) Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
		// If preferences.xml lacks a key, the failure message is the missing key's name.
		for (String key : new String[] {"mTypeFunction", "Type_ContourRecognize", "perform_Tutorial_Messages", "perform_Initial_Messages",
				"haptic_Messages", "uses_torch", "Debug_start", "Debug_ProcessShowImage"})
			assertNotNull(key, screen.findPreference(key));
	}

	@Test
	public void updateAppliesTheSavedSettingsToTheNextFrame() throws Exception {
		Mat picture = AppRun.background(CoinJobsTest.GREY);
		AppRun.disc(picture, 118, 240, 100, CoinJobsTest.COPPER);
		AppRun.film(picture);
		AppRun app = new AppRun();
		// Written after start, so the next processed frame still counts coins; only after Update
		// does it recognize them.
		AppRun.prefs().edit().putString("Type_ContourRecognize", "2").putString("mTypeFunction", "2").commit();
		app.process();
		assertEquals("I have found 1 coins", app.spoken());

		app.menu(app.activity.getString(R.string.Update));
		app.process();
		assertEquals("The coins are 1 cent, ", app.spoken());
	}

	@Test
	public void switchFunctionChangesTheLabelFocusAndRecognition() throws Exception {
		Mat picture = AppRun.background(CoinJobsTest.GREY);
		AppRun.disc(picture, 118, 240, 100, CoinJobsTest.COPPER);
		AppRun.film(picture);
		// Only the contour type is set, so the spoken list carries an empty name: "The coins are ,
		// ".
		AppRun.prefs().edit().putString("Type_ContourRecognize", "2").commit();
		AppRun app = new AppRun();
		app.process();
		assertEquals("The coins are , ", app.spoken());

		// Cleared so that the first CameraBridge entry is the one the switch causes; the stub logs
		// focus as "focus N".
		ShadowLog.clear();
		app.menu(app.activity.getString(R.string.RecognizeCoins));
		assertEquals("focus 5", ShadowLog.getLogsForTag("CameraBridge").get(0).msg);
		app.process();
		assertEquals("The coins are 1 cent, ", app.spoken());
		// After the switch, the menu offers the way back, Count coins.
		assertNotNull(app.openMenu().findMenuItem(app.activity.getString(R.string.CountCoins)));
	}
}
