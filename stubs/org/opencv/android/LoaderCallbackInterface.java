// Stand-in for OpenCV's Android library, which is not served for the JVM: the interface through
// which OpenCVLoader tells its caller whether the OpenCV natives loaded.
package org.opencv.android;

public interface LoaderCallbackInterface {
	int SUCCESS = 0;
	int INIT_FAILED = 0xff;

	/**
	 * OpenCV's interface also declares onPackageInstall, which is absent here.
	 */
	void onManagerConnected(int status);
}
