// Stand-in for OpenCV's Android library, which is not served for the JVM: the loader callback that
// an activity extends; its own answer to a failed load is to log it and finish the activity.
package org.opencv.android;

import android.app.Activity;
import android.util.Log;

public abstract class BaseLoaderCallback implements LoaderCallbackInterface {
	private static final String TAG = "OpenCVLoader/BaseLoaderCallback";
	protected Activity mAppContext;

	public BaseLoaderCallback(Activity AppContext) {
		mAppContext = AppContext;
	}

	public void onManagerConnected(int status) {
		if (status != SUCCESS) {
			Log.e(TAG, "OpenCV did not load, status " + status);
			mAppContext.finish();
		}
	}
}
