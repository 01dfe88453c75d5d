// Stand-in for OpenCV's Android library, which is not served for the JVM: loads the OpenCV natives
// of org.bytedeco:opencv for real and tells the callback how that went.
package org.opencv.android;

import android.content.Context;
import android.util.Log;

import org.bytedeco.javacpp.Loader;
import org.bytedeco.opencv.opencv_java;

public class OpenCVLoader {
	private static final String TAG = "OpenCVLoader";
	public static final String OPENCV_VERSION_2_4_3 = "2.4.3";

	public static boolean initAsync(String Version, Context AppContext, LoaderCallbackInterface Callback) {
		int status = LoaderCallbackInterface.SUCCESS;
		try {
			Loader.load(opencv_java.class);
		} catch (Throwable e) {
			Log.e(TAG, "OpenCV natives did not load: " + e);
			status = LoaderCallbackInterface.INIT_FAILED;
		}
		// Calls back before returning, whereas OpenCV's initAsync answers later, once its Manager
		// service binds.
		Callback.onManagerConnected(status);
		return status == LoaderCallbackInterface.SUCCESS;
	}
}
