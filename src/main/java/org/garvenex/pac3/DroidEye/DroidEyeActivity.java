/*
 * Runs a camera preview through OpenCV. A touch on the screen asks for one recognition pass over a
 * single frame, done by LookforCoins. The result is painted as coloured tiles and text, and spoken
 * through TextToSpeech. onCreate loads the preferences and starts a check for voice data;
 * onActivityResult then creates the TTS engine, and onResume loads OpenCV, whose callback enables
 * the camera view. onCameraViewStarted sizes mImatge and the tile geometry that onTouch and
 * onCameraFrame share. onTouch only sets flags such as mIsStartSelected, and the next
 * onCameraFrame acts on them and clears them.
 */
package org.garvenex.pac3.DroidEye;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.Locale;

import org.opencv.android.BaseLoaderCallback;
import org.opencv.android.CameraBridgeViewBase;
import org.opencv.android.LoaderCallbackInterface;
import org.opencv.android.OpenCVLoader;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;

/**
 * Acts as the touch listener, the camera frame listener and the TTS init listener, and all three
 * callbacks work on the same fields.
 */
public class DroidEyeActivity extends Activity implements View.OnTouchListener, CameraBridgeViewBase.CvCameraViewListener, TextToSpeech.OnInitListener {
	private static final String TAG = "DroidEye::Activity";
	private boolean mIsDebugSelected  = false;
	/**
	 * One-shot request: onTouch sets it and onCameraFrame clears it after one pass.
	 */
	private boolean mIsStartSelected  = false;
	/**
	 * When true, the next frame repaints the tiles without running recognition; it starts true so
	 * that the first frame draws the layout.
	 */
	private boolean mIsDrawTime  = true;
	private boolean mIsHapticSelected  = true;
	private boolean mIsProcessShowImageSelected  = true;
	private boolean mIsTorchSelected  = false;
	/**
	 * Picks the algorithm in onCameraFrame (1 Hough, 2 contours, 3 SURF detector) and also the
	 * wording of the spoken result.
	 */
	private int mTypeContourRecognize  = 1;
	private int mTypeFunction  = 1;
	
	/**
	 * Output buffer returned for every frame; between passes it keeps the last painted image, so
	 * the display holds still. It is null until onCameraViewStarted.
	 */
	private Mat mImatge;
	
	private Scalar mTileGeneral;
	private Scalar mTileResults;
	private Scalar mTileProces;
	
	/**
	 * Process tiles hold percentages in the order x start, x end, y start, y end, but the results
	 * tile below holds y start, y end, x start, x end.
	 */
	private Scalar mTileProcesSize;
	private Scalar mTileProcesSizeDebug;
	private Scalar mTileResultsSize;
	
	private drawResults mdrawresults;
	
	
	private Vibracio mVibracio;
	private TextToSpeech mTTS;
	
	
	/**
	 * Differs from the settings request code 1, so onActivityResult creates the TTS engine only
	 * after the voice check.
	 */
	private int TTS_DATA_CHECK_CODE = 0;
	
	public DroidEyeActivity() {
		Log.i(TAG, "Nova instancia " + this.getClass());
	}
	
	/**
	 * These items are recreated by every onPrepareOptionsMenu, and onOptionsItemSelected matches
	 * by identity against the latest ones.
	 */
	private MenuItem mItemSettings = null;
	private MenuItem mItemCalibrate = null;
	private MenuItem mItemSwitchTypeFunctions = null;
	private MenuItem mItemUpdate = null;
	
	
    private CameraBridgeViewBase mCameraView;
    
	LookforCoins mLookforCoins;
		
	// enables the camera view once the OpenCV library has been loaded
	private BaseLoaderCallback mLoaderCallback = new BaseLoaderCallback(this) {
		@Override
		public void onManagerConnected(int status) 
		{
			switch (status) {
				case LoaderCallbackInterface.SUCCESS: 
				{
					Log.i(TAG, "OpenCV carregat correctament");
					// The view and touch listener are enabled only after OpenCV loads. onTouch
					// ignores touches until the camera view has started and mImatge exists.
					mCameraView.enableView();
			        mCameraView.setOnTouchListener(DroidEyeActivity.this);
				} break;
				default: 
				{
					super.onManagerConnected(status);
				} break;
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// log the event for debugging in a harness and call the right onCreate
		// method
		Log.i(TAG, "called onCreate");
		super.onCreate(savedInstanceState);
		 // set preferences defaults
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);
		// hide the title bar and keep the screen on
		requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // enable and prepare user interface
        setContentView(R.layout.droideye_surface_view);
		
    	// The view lookup works only after setContentView has installed the layout.
    	mCameraView = findViewById(R.id.droideye_activity_surface_view);
        mCameraView.setCvCameraViewListener(this);
		
       Context context = getApplicationContext();
       // getDir creates the private directory if it is absent; the returned File is not kept.
       context.getDir("coins", Context.MODE_PRIVATE);
       mVibracio = new Vibracio(getApplicationContext());
       
       //Check for required TTS data and install if necessary
		Intent checkTTSIntent = new Intent();
		checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
		// The answer comes back in onActivityResult; until then mTTS is null, which is why every
		// speak call checks it.
		startActivityForResult(checkTTSIntent, TTS_DATA_CHECK_CODE);
		
	    // mLookforCoins must exist before UpdateSettings, which calls mLookforCoins.RecognizeType.
	    mLookforCoins = new LookforCoins(getApplicationContext());
	    UpdateSettings();
	    // Pushes the preference values just loaded by UpdateSettings to the helpers.
	    mVibracio.StateHaptic(mIsHapticSelected);
	    mLookforCoins.Show_Process_Image(mIsProcessShowImageSelected);
	    
	    mdrawresults = new drawResults();
	    
	    mVibracio.Pas1();
		
	}
	
	/**
	 * The TTS engine calls this once it is ready. The tutorial takes priority over the welcome
	 * message, and a missing key reads as true, so the tutorial wins by default.
	 */
	public void onInit(int initStatus) {
		if (initStatus == TextToSpeech.SUCCESS) {
			mTTS.setLanguage(Locale.US);
			mTTS.setSpeechRate(0.95f);
	        
	        // get preference settings
	    	SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

			// use TTS to notify words if this preference is selected and TTS engine is working 
	    	if(sharedPrefs.getBoolean("perform_Tutorial_Messages", true)){
	    		// talk the tutorial text
				String mstr = getString(R.string.Tutorial) + getString(R.string.Tutorial2);
				mTTS.speak(mstr, TextToSpeech.QUEUE_FLUSH, null);
	    	}  else if(sharedPrefs.getBoolean("perform_Initial_Messages", true)) 
    				mTTS.speak(getString(R.string.welcome), TextToSpeech.QUEUE_FLUSH, null);
    	}
	}
		
    /**
     * Request code 1 from the settings screen is not checked here, so returning from settings does
     * not reload preferences; only the Update menu item does. Any result still sets mIsDrawTime,
     * so the next frame repaints the layout without a recognition pass.
     */
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
		if (requestCode == TTS_DATA_CHECK_CODE) {
			if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
				//the user has the necessary data - create the TTS
				mTTS = new TextToSpeech(this, this);
			} else{
    		//no data - install it now
    			Intent installTTSIntent = new Intent();
    			installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
    			startActivity(installTTSIntent);
			}
		}
		
		mIsDrawTime = true;
	}
	
	
	
	@Override
	public void onPause() {
		// disable the display of the camera if the app goes into background
		if (mCameraView != null)
			mCameraView.disableView();
		// call through to parent
		super.onPause();
	}

	@Override
	public void onResume() {
		// call through to parent
		super.onResume();
		// initialize the OpenCV library
		OpenCVLoader.initAsync(OpenCVLoader.OPENCV_VERSION_2_4_3, this,
				mLoaderCallback);
	}

	@Override
	public void onDestroy() {
		// stop TTS engine to release resources
		if (mTTS != null) {
			mTTS.stop();
			//Shutdown TTS
			mTTS.shutdown();
			Log.d(TAG, "TTS Destroyed");
		}

		super.onDestroy();
		// disable the camera feed if the app is force-closed
		if (mCameraView != null)
			mCameraView.disableView();
	}
	
	@Override
	public void onSaveInstanceState(Bundle icicle) {
		super.onSaveInstanceState(icicle);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		Log.i(TAG, "called onPrepareOptionsMenu");
		// The menu is rebuilt each time it opens, so the switch label follows the current mode:
		// mode 1 shows RecognizeCoins and mode 2 shows CountCoins.
		menu.clear();
		mItemSettings = menu.add(getString(R.string.Settings));
		mItemCalibrate = menu.add(getString(R.string.Calibrate));
		
		String mstrType = "";
		if (mTypeFunction == 1){
			mstrType = getString(R.string.RecognizeCoins);
		}else if (mTypeFunction == 2){
			mstrType = getString(R.string.CountCoins);
		}
		
		mItemSwitchTypeFunctions = menu.add(mstrType);
		mItemUpdate = menu.add(R.string.Update);
		return super.onPrepareOptionsMenu(menu);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		Log.i(TAG, "called onOptionsItemSelected; selected item: " + item);
		if (item == mItemSettings) {
			Intent i = new Intent(this, SettingsActivity.class);
			startActivityForResult(i, 1);
		} else if (item == mItemCalibrate) {
			mLookforCoins.setCalibrateCoin(1);
		} else if (item == mItemSwitchTypeFunctions) {
			// Toggles only between 1 and 2; any other value is left as it is but is still passed
			// to RecognizeType.
			if (mTypeFunction == 1) {
				mCameraView.SetCaptureFocus(5);
				mCameraView.SetTorchOn(mIsTorchSelected);
				mTypeFunction = 2;
			}else if (mTypeFunction == 2) {
				mCameraView.SetCaptureFocus(1);
				mTypeFunction = 1;
			}
			
			mLookforCoins.RecognizeType(mTypeFunction );
		} else if (item == mItemUpdate) {
			// This is the only place after onCreate where changed preferences take effect.
			UpdateSettings();
			mVibracio.StateHaptic(mIsHapticSelected);
		    mLookforCoins.Show_Process_Image(mIsProcessShowImageSelected);
		}
		return true;
	}
	
	public void onCameraViewStarted(int width, int height) {
		// Sized like the frames; onTouch uses its dimensions to map touches and to compute the
		// tile bounds.
		mImatge = new Mat(height, width, CvType.CV_8UC4);
		
		mTileGeneral = new Scalar(20,70,150);
		mTileProces = new Scalar(255,85,45);
		mTileResults = new Scalar(100,60,170);
		
		// For a 640x480 frame the normal process tile spans x 12..435 and y 9..470. The debug tile
		// spans x 352..435 and y 192..288.
		mTileProcesSize = new Scalar(2,68,2,98);
		mTileProcesSizeDebug = new Scalar(55,68,40,60);
		mTileResultsSize = new Scalar(2,98,70,98);
	}
	
	public void onCameraViewStopped() {
		mImatge.release();
	}
	/*	
	* Gestio de les zones tactils de la pantalla
	*/
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Before the camera starts there is no frame geometry to map a touch onto.
		if (mImatge == null) return false;
		int cols = mImatge.cols();
		int rows = mImatge.rows();
	
		// Centres the frame in the view: an 800x600 view with a 640x480 frame gives offsets of 80
		// and 60, so a touch at (100,70) maps to (20,10).
		int xOffset = (mCameraView.getWidth() - cols) / 2;
		int yOffset = (mCameraView.getHeight() - rows) / 2;

		int x = (int)event.getX() - xOffset;
		int y = (int)event.getY() - yOffset;
		boolean controlProcess = false;
		
		Log.i(TAG, "Touch image coordinates: (" + x + ", " + y + ")");

		// A touch equal to cols or rows still passes this bound.
		if ((x < 0) || (y < 0) || (x > cols) || (y > rows)) return false;
		
		int offset_amplada;
		int offset_llargada;
		int offset_amplada_I;
		int offset_llargada_I;
		int offset_amplada_F;
		int offset_llargada_F;
		
		Scalar mTile;
		
		
		 
		//  DEBUG
		// Corner zones are percentages of the frame, like the touch coordinates.
		offset_amplada = cols * 90 / 100;
		offset_llargada = rows * 10 / 100;
		// For a 640x480 frame this top-right zone is x > 576 and y < 48.
		if ((x > offset_amplada) && (y < offset_llargada)) {
			// Canvi del valor del mode debug
			mIsDebugSelected = !mIsDebugSelected;
			
			String text;
			if (mIsDebugSelected) {
				text = getString(R.string.debug_enabled);
			} else {
				text = getString(R.string.debug_disabled);
			}
			// mTTS is created only in onActivityResult after the voice data check passes.
			if (mTTS != null) mTTS.speak(text, TextToSpeech.QUEUE_FLUSH, null);
			// Marks a corner-zone hit, so the start and result zones below ignore this same touch.
			controlProcess = true;
		}
		
		//  Missatge Ajuda
		offset_amplada = cols * 10 / 100;
		offset_llargada = rows * 10 / 100;
		if ((x < offset_amplada) && (y < offset_llargada)) {
			
			// talk the help text
			String str =  getString(R.string.Tutorial2);
			if (mTTS != null) mTTS.speak(str, TextToSpeech.QUEUE_FLUSH, null);
			controlProcess = true;
									
		}
		
		//Show Process Image
		offset_amplada = cols * 90 / 100;
		offset_llargada = rows * 90 / 100;
		// This corner lies inside the results tile, and controlProcess keeps the result from being
		// spoken.
		if ((x > offset_amplada) && (y > offset_llargada)) {
			mIsProcessShowImageSelected = !mIsProcessShowImageSelected;
			mLookforCoins.Show_Process_Image(mIsProcessShowImageSelected);
			controlProcess = true;
		}
		
		//  START PROCESS 
		if (mIsDebugSelected){
			mTile = mTileProcesSizeDebug;
		}else {
			mTile = mTileProcesSize;
		}
		
		// At 640x480 in normal mode this gives an x range of 12..435 and a y range of 9..470, with
		// strict comparisons below.
		offset_amplada_I = (int)(cols * mTile.val[0] / 100d);
		offset_llargada_I = (int)(rows * mTile.val[2] / 100d);
		
		offset_amplada_F = (int)(cols * mTile.val[1] / 100d);
		offset_llargada_F= (int)(rows * mTile.val[3] / 100d);
		
		
		if ((x > offset_amplada_I) && (x < offset_amplada_F) && (y > offset_llargada_I) && (y < offset_llargada_F)) {
			if (controlProcess == false){
				// The flag is honoured on the next onCameraFrame call.
				mIsStartSelected = true;
			}
		}
		
		// TALK THE CALCULATED RESULT
		mTile = mTileResultsSize;
		// The results tile stores its row bounds first, unlike the process tiles.
		offset_llargada_I = (int)(mImatge.height() * mTileResultsSize.val[0] / 100d);
		offset_llargada_F = (int)(mImatge.height() * mTileResultsSize.val[1] / 100d);
		
		offset_amplada_I = (int)(mImatge.width() * mTileResultsSize.val[2] / 100d);
		offset_amplada_F= (int)(mImatge.width() * mTileResultsSize.val[3] / 100d);
				
		if ((x > offset_amplada_I) && (x < offset_amplada_F) && (y > offset_llargada_I) && (y < offset_llargada_F)) {
			if (controlProcess == false){
				String mstr = "";
				if (mTypeContourRecognize == 1) mstr = getString(R.string.resultats_p2_1) + mLookforCoins.ListCoins.size() + getString(R.string.resultats_p2_2);
				else if (mTypeContourRecognize == 2) {
					if (mLookforCoins.ListCoins.size() > 0)  mstr = getString(R.string.resultats_p2_3) + " " + mLookforCoins.getCoinResults();
					else mstr = getString(R.string.resultats_p2_4);
				} 
				if (mTTS != null) mTTS.speak(mstr, TextToSpeech.QUEUE_FLUSH, null);
			}
		}
		
		// ACTIVAR TORCH
		offset_amplada = cols * 10 / 100;
		offset_llargada = rows * 90 / 100;
		// Torch toggling does not set controlProcess, and at 640x480 this zone (x < 64, y > 432)
		// overlaps the normal process tile, so the same touch can also start a pass.
		if ((x < offset_amplada) && (y > offset_llargada)) {
		
			mIsTorchSelected = !mIsTorchSelected;
			mCameraView.SetTorchOn(mIsTorchSelected);
			
		}
				
		
		return false; // don't need subsequent touch events
	
	}
	
	public Mat onCameraFrame(Mat inputFrame) 
	{
		// In debug mode every frame is processed; otherwise only a start request or a redraw
		// request copies a new frame.
		if ((mIsStartSelected == true)||(mIsDebugSelected == true)||(mIsDrawTime == true)){
			
			// The copy goes into mImatge, which recognition reads and which is also the buffer
			// that gets displayed.
			inputFrame.copyTo(mImatge);
		
			// Redraw-only passes skip recognition and speech.
			if (mIsDrawTime == false){
				mLookforCoins.extraLight(mIsTorchSelected);
				if (mTypeContourRecognize == 2){
					mLookforCoins.ProcessContours(mImatge);
				}else if (mTypeContourRecognize == 1){
					mLookforCoins.ProcessHough(mImatge);
				}else if (mTypeContourRecognize == 3){
					mLookforCoins.ProcessSurfDetector(mImatge);
				}else {
					Log.i(TAG, "mTypeContourRecognize == 3 not developed...");
				}
				
				// In debug mode there is no speech and no haptic notice, which would otherwise
				// repeat on every frame.
				if (mIsDebugSelected == false){
					String mstr = "";
					if (mTypeContourRecognize == 1){
						mstr = getString(R.string.resultats_p2_1) + mLookforCoins.ListCoins.size() + getString(R.string.resultats_p2_2);
					} else if (mTypeContourRecognize == 2) {
						mstr = getString(R.string.resultats_p2_3) + " " + mLookforCoins.getCoinResults();
					} 
					if (mTTS != null) mTTS.speak(mstr, TextToSpeech.QUEUE_FLUSH, null);
					mVibracio.Inici_proces();
				}
			}
			int offset_altura_inici;
			int offset_altura_fi;
			int offset_amplada_inici;
			int offset_amplada_fi;
			int offset_altura_inici_R;
			int offset_altura_fi_R;
			int offset_amplada_inici_R;
			int offset_amplada_fi_R;
			Mat posTile1;
			Mat posTile2;
			Mat posTile0;
			Scalar mTile;
			// Color tiles
			
			if (mIsDebugSelected){
				mTile = mTileProcesSizeDebug;
			}else {
				// In normal mode the whole frame is overwritten with the general colour after
				// recognition, so only the tiles and text remain; in debug mode the camera image
				// stays visible around the tiles.
				posTile0 = mImatge.submat(0, mImatge.height(), 0, mImatge.width());
				posTile0.setTo(mTileGeneral);
				mTile = mTileProcesSize;
			}
			
			offset_altura_inici_R = (int)(mImatge.height() * mTileResultsSize.val[0] / 100d);
			offset_altura_fi_R = (int)(mImatge.height() * mTileResultsSize.val[1] / 100d);
			offset_amplada_inici_R = (int)(mImatge.width() * mTileResultsSize.val[2] / 100d);
			offset_amplada_fi_R = (int)(mImatge.width() * mTileResultsSize.val[3] / 100d);
			
			// At 640x480 this fills rows 9..470 and columns 448..627.
			posTile2 = mImatge.submat(offset_altura_inici_R, offset_altura_fi_R, offset_amplada_inici_R, offset_amplada_fi_R);
			posTile2.setTo(mTileResults);
			
			offset_amplada_inici = (int)(mImatge.width() * mTile.val[0] / 100d);
			offset_amplada_fi = (int)(mImatge.width() * mTile.val[1] / 100d);
			offset_altura_inici = (int)(mImatge.height() * mTile.val[2] / 100d);
			offset_altura_fi = (int)(mImatge.height() * mTile.val[3] / 100d);
			
			posTile1 = mImatge.submat(offset_altura_inici, offset_altura_fi, offset_amplada_inici, offset_amplada_fi);
			posTile1.setTo(mTileProces);
			
			
			if (mIsDrawTime == false){
				// PAS 2 
				mdrawresults.DrawText(mImatge,"Variables Logs, " + mLookforCoins.ListCoins.size() + " coins",new Point(offset_amplada_inici_R + 10, offset_altura_inici_R + 20));
				
				// print the list of detected coins
				mdrawresults.DrawList(mImatge,mLookforCoins.ListCoins,new Point(offset_amplada_inici_R + 20, offset_altura_inici_R + 60),30);
				
				if (mIsDebugSelected){
					String mstrType = "";
					if (mTypeFunction == 2){
						mstrType = getString(R.string.RecognizeCoins);
					}else if (mTypeFunction == 1){
						mstrType = getString(R.string.CountCoins);
					}
					
					mdrawresults.DrawText(mImatge,"Process Type: " + mTypeContourRecognize + "  " + mstrType,new Point(30, 25),0.8,new Scalar(0,127,255,255),2);
				}
			}
			
			// Clearing both flags makes later frames return mImatge unchanged until another
			// request arrives, except in debug mode.
			mIsDrawTime = false;
			mIsStartSelected = false;
		}
		
		// The same Mat is returned every time, holding the last painted result.
		return mImatge;
	}
	
	
	/**
	 * Reads preferences into the fields and applies the mode to LookforCoins and the camera. If a
	 * stored number fails to parse, the fields set before it keep their new values, and
	 * RecognizeType and the focus change are skipped.
	 */
	private void UpdateSettings() {
		SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);
		try {
			mIsDebugSelected = sharedPrefs.getBoolean("Debug_start", false);
			mIsHapticSelected  = sharedPrefs.getBoolean("haptic_Messages", true);
			// Defaults to false here, although the field starts as true.
			mIsProcessShowImageSelected  = sharedPrefs.getBoolean("Debug_ProcessShowImage", false);
			mIsTorchSelected  = sharedPrefs.getBoolean("uses_torch", false);
			
			// Both modes are stored as strings, so they are parsed here.
			mTypeContourRecognize = Integer.parseInt(sharedPrefs.getString("Type_ContourRecognize", "1"));
			mTypeFunction  = Integer.parseInt(sharedPrefs.getString("mTypeFunction", "1"));
			// This needs mLookforCoins and mCameraView, so onCreate creates both before calling
			// UpdateSettings.
			mLookforCoins.RecognizeType(mTypeFunction);
			
			if (mTypeFunction == 2) {
				mCameraView.SetCaptureFocus(5);
				mCameraView.SetTorchOn(mIsTorchSelected);
			}else if (mTypeFunction == 1) {
				mCameraView.SetCaptureFocus(1);
			
			}
			
		}
		catch (Exception e) {
		    Log.e(TAG, "Error " + e.toString());
		}
	}
	
	
}
