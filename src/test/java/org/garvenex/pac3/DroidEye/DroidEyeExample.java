/*
 * Runs the app for about one second, ten frame periods of 100 ms, then prints in order every text
 * the speech engine was given.
 */
package org.garvenex.pac3.DroidEye;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as the launcher does, films the picture named by -Dcamera.image for a second and
 * prints what the app says. Not part of the tests: README.md says how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class DroidEyeExample {
	@Test
	public void run() {
		AppRun app = new AppRun();
		app.frames(10);
		for (String said : shadowOf(app.tts).getSpokenTextList())
			System.out.println("DroidEye says: " + said);
	}
}
