// Stand-in for OpenCV's Android camera view: the camera is a device, so this view films the picture
// file named by the system property camera.image (a black picture without it), as RGBA frames of
// the picture's size when it fits in the view (the frame then sits in the view's centre), else of
// the view's size, and hands them to its listener on the main thread while it is enabled. Focus and
// torch are only logged.
package org.opencv.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceView;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

public class CameraBridgeViewBase extends SurfaceView {
	private static final String TAG = "CameraBridge";
	private static final long FRAME_DELAY_MS = 100;

	public interface CvCameraViewListener {
		public void onCameraViewStarted(int width, int height);

		public void onCameraViewStopped();

		public Mat onCameraFrame(Mat inputFrame);
	}

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private CvCameraViewListener mListener;
	private Mat mPicture;
	private boolean mEnabled = false;

	/**
	 * Frames run on the main looper every 100 ms here, whereas OpenCV's JavaCameraView delivers
	 * them from its own worker thread.
	 */
	private final Runnable mFrame = new Runnable() {
		public void run() {
			if (!mEnabled) return;
			if (mPicture == null && getWidth() > 0 && getHeight() > 0) {
				mPicture = film(getWidth(), getHeight());
				if (mListener != null) mListener.onCameraViewStarted(mPicture.cols(), mPicture.rows());
			}
			// The Mat the listener returns is dropped here, whereas OpenCV's view draws it onto
			// the surface.
			if (mPicture != null && mListener != null) mListener.onCameraFrame(mPicture.clone());
			mHandler.postDelayed(this, FRAME_DELAY_MS);
		}
	};

	public CameraBridgeViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCvCameraViewListener(CvCameraViewListener listener) {
		mListener = listener;
	}

	public void enableView() {
		if (mEnabled) return;
		mEnabled = true;
		mHandler.post(mFrame);
	}

	public void disableView() {
		mEnabled = false;
		mHandler.removeCallbacks(mFrame);
		if (mPicture != null) {
			mPicture = null;
			if (mListener != null) mListener.onCameraViewStopped();
		}
	}

	public void SetCaptureFocus(int focus) {
		Log.i(TAG, "focus " + focus);
	}

	public void SetTorchOn(boolean on) {
		Log.i(TAG, "torch " + (on ? "on" : "off"));
	}

	private static Mat film(int width, int height) {
		String file = System.getProperty("camera.image");
		Mat picture = file == null ? new Mat() : Imgcodecs.imread(file);
		if (picture.empty()) return Mat.zeros(height, width, CvType.CV_8UC4);
		Mat frame = new Mat();
		if (picture.cols() <= width && picture.rows() <= height) picture.copyTo(frame);
		else Imgproc.resize(picture, frame, new Size(width, height));
		Imgproc.cvtColor(frame, frame, Imgproc.COLOR_BGR2RGBA);
		return frame;
	}
}
