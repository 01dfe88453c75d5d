/*
 * Test harness shared by the DroidEye tests. Its static helpers paint a BGR picture, write it to a
 * temporary PNG and point the camera.image property at it; the camera view stub reads that
 * property when it first films. The constructor launches DroidEyeActivity, answers the speech-data
 * check the activity starts, and finishes speech init when the check passes. It then wraps the
 * activity's camera listener so that every returned frame is cloned into shown. Each frame takes
 * 100 ms of the main looper, so film and any preferences must be set before an AppRun is built
 * unless a later Update reapplies them.
 */
package org.garvenex.pac3.DroidEye;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.Window;

import java.io.File;
import java.io.IOException;
import java.time.Duration;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Starts DroidEyeActivity as the launcher does, answers the speech engine as an installed one
 * would, and keeps the frames that the app returns to the camera view.
 */
class AppRun {
	final ActivityController<DroidEyeActivity> controller;
	final DroidEyeActivity activity;
	final TextToSpeech tts;
	final Intent ttsCheck;
	/**
	 * The last frame the activity returned, cloned. Tests set it to null to see whether any frame
	 * follows.
	 */
	Mat shown;

	/**
	 * Robolectric starts each test method with empty preferences, so values written here reach
	 * only the AppRuns of the same test.
	 */
	static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	/** A plain background of the given colour, 800x480 like the landscape screen; colours are BGR. */
	static Mat background(Scalar bgr) {
		// Loads the org.bytedeco OpenCV natives first, because a picture may be made before any
		// AppRun has loaded them, and new Mat needs them.
		Loader.load(opencv_java.class);
		// Rows come first, so the picture is 480 high by 800 wide.
		return new Mat(480, 800, CvType.CV_8UC3, bgr);
	}

	/** A coin: a disc of the given colour with darker rings every 10 pixels, as its relief. */
	static void disc(Mat picture, int x, int y, int radius, Scalar bgr) {
		// Thickness -1 fills the disc.
		Imgproc.circle(picture, new Point(x, y), radius, bgr, -1);
		// Rings start at radius-5 and step in by 10 while they stay above 0, drawn 4 px thick at
		// half the colour; for radius 60 that gives 55, 45, 35, 25, 15 and 5, six rings.
		for (int ring = radius - 5; ring > 0; ring -= 10)
			Imgproc.circle(picture, new Point(x, y), ring, bgr.mul(new Scalar(0.5, 0.5, 0.5)), 4);
	}

	/** The camera films this picture from now on. */
	static void film(Mat picture) throws IOException {
		// A new temp file is made per call. The stub reads the path only on its first frame after
		// being enabled, so a picture filmed after an AppRun is built is not seen until the view
		// restarts.
		File file = File.createTempFile("camera", ".png");
		file.deleteOnExit();
		Imgcodecs.imwrite(file.getPath(), picture);
		// A JVM-wide system property, so it stays set after this test ends.
		System.setProperty("camera.image", file.getPath());
	}

	AppRun() {
		// Defaults to a passing speech-data check, the case of an installed engine.
		this(TextToSpeech.Engine.CHECK_VOICE_DATA_PASS);
	}

	AppRun(int checkResult) {
		// A MAIN/LAUNCHER intent naming the activity, as the home screen sends it.
		Intent launcher = Intent.makeMainActivity(new ComponentName(RuntimeEnvironment.getApplication(), DroidEyeActivity.class));
		// setup() runs create, start, postCreate, resume and visible, so the activity is resumed
		// and its view attached when this returns.
		controller = Robolectric.buildActivity(DroidEyeActivity.class, launcher).setup();
		activity = controller.get();
		// Takes the first activity started for result during setup, the speech-data check; if
		// there is none, this line throws a NullPointerException.
		ttsCheck = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Delivers the check's result as an installed engine would, with an empty data intent.
		shadowOf(activity).receiveResult(ttsCheck, checkResult, new Intent());
		// The most recent TextToSpeech made in this process, taken to be the app's.
		tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Only a passing check completes speech init; on a failing check tts is left without an
		// init answer.
		if (checkResult == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		CameraBridgeViewBase camera = activity.findViewById(R.id.droideye_activity_surface_view);
		// Replaces the activity's listener with one that forwards every callback to the activity,
		// so the frames it returns can be kept.
		camera.setCvCameraViewListener(new CameraBridgeViewBase.CvCameraViewListener() {
			public void onCameraViewStarted(int width, int height) {
				activity.onCameraViewStarted(width, height);
			}

			public void onCameraViewStopped() {
				activity.onCameraViewStopped();
			}

			public Mat onCameraFrame(Mat inputFrame) {
				// Cloned so shown keeps this frame even if the returned Mat is changed later.
				shown = activity.onCameraFrame(inputFrame).clone();
				return shown;
			}
		});
		// Idles one frame period so at least one frame reaches the listener, and shown is set
		// before the test looks at it.
		frames(1);
	}

	void frames(int count) {
		// Advances the main looper's clock, and the stub posts a frame every 100 ms; for example,
		// frames(10) idles one second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100 * count));
	}

	String spoken() {
		// The last text handed to the engine.
		return shadowOf(tts).getLastSpokenText();
	}

	/** A finger down and up at (x, y) of the screen, then one frame. */
	void touch(int x, int y) {
		// Both events carry time 0 and no meta state; a down and an up at the same point make a
		// tap.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		frames(1);
	}

	/** Touches the process tile and lets the next frame be processed. */
	void process() {
		// The screen point of the process tile on the default display. TouchZonesTest, whose frame
		// sits offset on a larger screen, uses touchFrame instead.
		touch(300, 240);
	}

	/** The options menu as Android opens it. */
	RoboMenu openMenu() {
		RoboMenu menu = new RoboMenu(activity);
		// Create fills the menu and prepare may hide or retitle items, so tests see the items in
		// the state a user would.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		return menu;
	}

	/** Opens the options menu and picks the item with this title. */
	void menu(String title) {
		// Items are matched by title, so the string given must equal the title in the current
		// locale.
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, openMenu().findMenuItem(title));
	}
}
