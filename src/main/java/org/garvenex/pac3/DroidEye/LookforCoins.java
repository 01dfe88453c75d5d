package org.garvenex.pac3.DroidEye;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDMatch;
import org.opencv.core.MatOfKeyPoint;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.core.DMatch;
import org.opencv.xfeatures2d.FREAK;
import org.opencv.features2d.DescriptorMatcher;
import org.opencv.features2d.FastFeatureDetector;
import org.opencv.core.KeyPoint;
import org.opencv.imgcodecs.Imgcodecs;
import org.opencv.imgproc.Imgproc;

/**
 * Finds coins in a camera frame and keeps them in ListCoins, which each Process method clears and
 * refills for the current frame.
 */
public class LookforCoins {
	private static final String TAG = "DroidEye::Looking";
	public class Vec3f{
		float x,y,z;
	} //Es un vector de 3 puntos x,y i un angle 
	public List<CoinResult> ListCoins = new ArrayList<CoinResult>();
	
	private Context mcontext;
	
	/**
	 * ProcessHough uses the type-2 settings only for exactly 2, while ProcessContours uses the
	 * type-1 settings only for exactly 1.
	 */
	private int mRecognizeType = 1; //Tipus 1= monedes  normal 
								    //Tipus 2 = monedes màxim 5cm
	private int mCalibrateCoin = 0;//S'ha calibrat 1 moneda?
	
	private boolean mIsProcessShowImageSelected=false;
	private boolean mIsextraLightSelected=false;
	
	LookforCoins(Context context){
		mcontext = context;
	}
	public void RecognizeType (int Type){
		mRecognizeType = Type;
	}
	
	
	public  void Show_Process_Image(boolean IsProcessShowImageSelected) {
		mIsProcessShowImageSelected = IsProcessShowImageSelected;
	}
	
	public void extraLight (boolean IsextraLightSelected){
		mIsextraLightSelected = IsextraLightSelected;
	}
	
	
	public void ProcessHough(Mat src){
		Mat src_gray = new Mat();
		Mat src_origen = new Mat();
		/** Retallem una distancia de tota la imatge considerada innecessaria
		 *  on només hi hauran joies i no caldrà processar */
		// Calculem la ROI fixa pels dos processos
		// submat takes row start, row end, col start, col end. It keeps rows 5%–95% and columns
		// 1%–68%, so a 480x640 frame gives rows 24..456 and columns 6..435. The result is a view,
		// so drawing on roi draws on src.
		Mat roi = src.submat((int)(src.height()*0.05)
						,(int)(src.height()*0.95)
						,(int)(src.width()*0.01)
						,(int)(src.width()*0.68));
		
		roi.copyTo(src_origen);
		
		// Convertim a gris
		Imgproc.cvtColor(roi,src_gray,Imgproc.COLOR_BGR2GRAY);
		
		// difuminem per cercar detectar les vores darrera de les monedes, si amb chech hem marcat que hi ha llum més baixa, difuminem menys
		if (!mIsextraLightSelected){
			//I normalitzem mes el resultat per evitar que agafi el color dels dituixos
			if (mRecognizeType==2) {
				// The 7x7 blur followed by close and open removes specks smaller than the 3x3
				// ellipse before edge detection.
				Imgproc.GaussianBlur( src_gray,  src_gray, new Size(7, 7), 2, 2 );
				Mat kernel = Imgproc.getStructuringElement( Imgproc.MORPH_ELLIPSE,
						new Size( 3,3 ));
				Imgproc.morphologyEx( src_gray, src_gray, Imgproc.MORPH_CLOSE, kernel );
				Imgproc.morphologyEx( src_gray, src_gray, Imgproc.MORPH_OPEN, kernel );
				Core.normalize( src_gray, src_gray, 0, 255, Core.NORM_MINMAX );
			}
			else {
				Imgproc.GaussianBlur( src_gray,  src_gray, new Size(7, 7), 2, 2 );
				// Stretching to 0..150 instead of 0..255 lowers edge contrast for the Hough stage.
				Core.normalize( src_gray, src_gray, 0, 150, Core.NORM_MINMAX );
			}			
		}
		else {
			Imgproc.GaussianBlur( src_gray,  src_gray, new Size(9, 9), 2, 2 );
		}

		
		Mat circles = new Mat();
		int minRadius=30, maxRadius=150; 
		if (mRecognizeType == 2){
			minRadius = 50;
			maxRadius = 400;
			// dp=2 votes at half resolution. minDist is a tenth of the ROI height here and an
			// eighth below, so a 432-row ROI gives 43 or 54 pixels between centres.
			Imgproc.HoughCircles( src_gray, circles, Imgproc.CV_HOUGH_GRADIENT, 2, src_gray.height() / 10, 100, 100, minRadius, maxRadius );	
		}
		else {
			Imgproc.HoughCircles( src_gray, circles, Imgproc.CV_HOUGH_GRADIENT, 2, src_gray.height()/ 8, 100, 100, minRadius, maxRadius );	
		}

		// Replaces the ROI with the processed grey image, so the circles below are drawn over what
		// Hough actually saw.
		if (mIsProcessShowImageSelected) Imgproc.cvtColor(src_gray,roi,Imgproc.COLOR_GRAY2RGB, 4);
					
		/// Draw the circles detected
		ListCoins.clear();
		for( int i = 0; i < circles.cols(); i++ ){
			// HoughCircles returns one row of (x, y, radius) triples.
			double[] vCircle = circles.get(0, i);
			Point center = new Point(0,0);
			center.x = Math.round(vCircle[0]);
			center.y = Math.round(vCircle[1]);
			int radius = (int)Math.round(vCircle[2]);
			// circle radius
			Imgproc.circle( roi, center, 3, new Scalar(0,255,0),			// mitja de cercle
					       -1, 8, 0 );									
			Imgproc.circle( roi, center, radius, new Scalar(0,0,255),  // perimetre cercle
					3, 8, 0 );
			
			// Extreiem color 
			Scalar mColorRegion = ColorCenterCircle(src_origen, center);

			CoinResult coins = new CoinResult(mcontext,center,radius,mColorRegion,mRecognizeType);
			// afegim a la llista
			ListCoins.add(coins);
		}
		
		src = roi.clone();
		Collections.sort(ListCoins, new CoinComparator());		
	}

	public void ProcessContours (Mat src){
		// Retallem una distancia de tota la imatge considerada innecessaria
		//on només hi hauran joies i no caldrà processar */
		// Calculem la ROI fixa pels dos processos
		Mat roi = src.submat((int)(src.height()*0.05)
						,(int)(src.height()*0.95)
						,(int)(src.width()*0.01)
						,(int)(src.width()*0.68));
								
		Mat src_gray = new Mat();
		Mat src_origen = new Mat();
		roi.copyTo(src_origen);
		
		// Convertim a gris
		Imgproc.cvtColor(roi,src_gray,Imgproc.COLOR_BGR2GRAY);
		
		// Reduim el soroll aplicant un tancament i una obertura sobre un filtre gaussià
		Imgproc.GaussianBlur( src_gray,  src_gray, new Size(7, 7), 2, 2);
		
		Mat kernel = Imgproc.getStructuringElement( Imgproc.MORPH_ELLIPSE,
				     new Size( 3,3));
		
		Imgproc.morphologyEx(src_gray, src_gray, Imgproc.MORPH_CLOSE, kernel);
		Imgproc.morphologyEx(src_gray, src_gray, Imgproc.MORPH_OPEN, kernel);
		
		// Detectem les vores de la imatge
		Imgproc.adaptiveThreshold(src_gray,
				                  src_gray,
				                  255,
				                  Imgproc.ADAPTIVE_THRESH_MEAN_C,
				                  Imgproc.THRESH_BINARY_INV,
				                  15,
				                  3);
		
		// Engruixim les vores per eliminar petits forats
		for (int i=0; i<10;i++){
			Imgproc.dilate(src_gray, src_gray, Imgproc.getStructuringElement( Imgproc.MORPH_CROSS, new Size( 3,3 )));
		}
		
		//eliminar el contorn global de la imatge
		List <MatOfPoint> contours1 = new ArrayList<MatOfPoint>();
		
		// After the dilations the edges are white, so inverting makes the enclosed regions white
		// for findContours.
		Core.bitwise_not(src_gray.clone(), src_gray);
		
		Mat src_gray_cpy = new Mat();
		// findContours may alter its input, and src_gray is still needed for the subtraction, so
		// it works on a copy.
		src_gray.copyTo(src_gray_cpy);
		
		Imgproc.findContours(src_gray_cpy, contours1, new Mat(), Imgproc.RETR_CCOMP, Imgproc.CHAIN_APPROX_SIMPLE);
		//Sabem el tamany màxim que pot tenir una moneda, perquè la resta seran contorns falsos
		double maxArea = 4000;
		
		// Creem una emascara on hi posarem les monedes
		Mat src_mask = Mat.zeros(src_gray.rows(), src_gray.cols(),CvType.CV_8UC1);
		
        for( int i = 0; i< contours1.size(); i++ ) {
            // Marquem a la mascara els contorns massa petits per ser una moneda
            double a=Imgproc.contourArea( contours1.get(i) );
            // Regions under 4000 px² are painted into the mask and subtracted below, so only
            // larger regions survive.
            if (a<maxArea){
            	Imgproc.drawContours(src_mask, contours1, i, new Scalar(255), -1);
            }
        }
		
		// eliminem les vores de les imatges que no son monedes
		Core.subtract(src_gray, src_mask, src_gray);
		
		// Back to white edges, and the ten erosions undo most of the earlier thickening.
		Core.bitwise_not(src_gray.clone(), src_gray);
		
		// aproximar vores 
		for (int i=0; i<10;i++){
			Imgproc.erode(src_gray, src_gray, Imgproc.getStructuringElement( Imgproc.MORPH_RECT, new Size( 3,3 )));
		}
				
		// Cerquem els contorns
        List<MatOfPoint> contours = new ArrayList<MatOfPoint>();		
		Mat hierarchy = new Mat();	

		// Shows the image before the second findContours, which may alter src_gray.
		if (mIsProcessShowImageSelected) Imgproc.cvtColor(src_gray,roi,Imgproc.COLOR_GRAY2RGB, 4);
			
		Imgproc.findContours(src_gray, contours, hierarchy, Imgproc.RETR_CCOMP, Imgproc.CHAIN_APPROX_SIMPLE);	
		
		/* Definim els valors per classificar les monedes
		 * segons el nombre de punts del contorn i el radi
		 */
		
		int minContour=200, MaxContour=700, maxRadius = 400, minRadius = 50;
		if (mRecognizeType==1){
			minContour=50;
			MaxContour=500;
			minRadius=30;
			maxRadius=250;
		}
		else{
			minContour=200;
			MaxContour=1000;
			minRadius=150;
			maxRadius=800;
		}
		
		ListCoins.clear();
		// Pintem els contorns on hi ha monedes
		Imgproc.drawContours(roi, contours, -1, new Scalar(0, 255, 0), 2);
		
        for( int i = 0; i< contours.size(); i++ ) {
            Mat contour = contours.get(i);
            int nPoints=(int) contour.total();

            // Agafem els contorns que tenen un mínim de coordenades que puguin ser una moneda
            if ((nPoints<MaxContour) && (nPoints>minContour)){
	            // Contour points are int x,y pairs stored one after the other.
	            int[] buff = new int[nPoints*2];
	            contour.get(0, 0, buff);
	            
	            // Calculem el centre dels punts de l'objecte
	            Point mCenter = new Point (0,0);
	            for (int j=0; j<nPoints*2; j=j+2){
	            	mCenter.x = mCenter.x + buff[j];
	            	mCenter.y = mCenter.y + buff[j+1];
	            } 
	            mCenter.x=mCenter.x/nPoints;
	            mCenter.y=mCenter.y/ nPoints;
	            
	            /// Cerquem el rectangle que rodeja l'el·lipse
	            
	            List<Point> points= new ArrayList<Point>();
	            MatOfPoint2f contour2f = new MatOfPoint2f();
	            for (int j=0; j<nPoints*2; j=j+2){
	            	points.add(new Point(buff[j],buff[j+1]));
	            }
	            contour2f.fromList(points);
	        	RotatedRect bound = Imgproc.fitEllipse(contour2f);
	        	
	            Point e_center = bound.center;
	            e_center.x = (int)(e_center.x);
	            e_center.y = (int)(e_center.y);
	            // Mean of the two ellipse axes, so its scale is a diameter: axes 80 and 100 give
	            // 90.
	            int e_radius = (int) ((bound.size.height + bound.size.width)/2);
	           
	            // Només dibuixem el que té el tamany de moneda i no de la joia
	            if ( (e_radius<maxRadius) && (e_radius>minRadius)){
	            	// Extreiem color 
	   
					Scalar mColorRegion = ColorCenterCircle(src_origen, e_center);

	            	CoinResult coins = new CoinResult(mcontext,e_center,e_radius,mColorRegion,mRecognizeType);
	            	ListCoins.add(coins);

	            	Imgproc.circle(roi, e_center, 3,new Scalar(0, 0, 255),-1, 8, 0 );

	            	Imgproc.ellipse(roi, bound, new Scalar(0, 0, 255), 3);
	            }
	            else{
	        		Imgproc.circle(roi, e_center, 3,new Scalar(255, 0, 0),-1, 8, 0 );
	        		Imgproc.ellipse(roi, bound, new Scalar(255, 0, 0), 3);
	            }
            }
        }
		 
        
        src = roi.clone(); 
        
		Collections.sort(ListCoins, new CoinComparator());

		/* S'estableix una moneda 50c com a moneda de calibratge
		 * en el cas que només hi hagi una moneda
		 */
		if (mCalibrateCoin==1){
			// Calibration only applies when exactly one coin is found.
			if (ListCoins.size()==1){
				CoinResult mCoin = ListCoins.get(0);
				mCoin.CalibrateScale(mCoin.getCoin(),"50c");
			}
			mCalibrateCoin=0; // reset
		}
	}	
	
	public void setCalibrateCoin(int CalibrateCoin){
		mCalibrateCoin=CalibrateCoin;
	}
	
	
	public void ProcessSurfDetector(Mat src )
	{
		ListCoins.clear();
		
		// Create the detector
		FastFeatureDetector detector = FastFeatureDetector.create();
				
		// Converts in place, so the caller's frame loses its alpha channel.
		Imgproc.cvtColor(src, src, Imgproc.COLOR_RGBA2RGB);

		// Region on filling keypoints of SCENE found.
		MatOfKeyPoint keypointsScene  = new MatOfKeyPoint();

		// Calculem la ROI fixa pels dos processos
		Rect r = new Rect(new Point((int)(src.width()*0.01), (int)(src.height()*0.05))
				,new Point((int)(src.width()*0.68), (int)(src.height()*0.95)));
		
		Mat roi = src.submat((int)(src.height()*0.05)
						,(int)(src.height()*0.95)
						,(int)(src.width()*0.01)
						,(int)(src.width()*0.68));
	
		// Region containing keypoints of SCENE found.
		detector.detect(roi, keypointsScene);
		
		// Load OBJECT
		Mat image1 = Imgcodecs.imread( "/sdcard/DroidEye/Detection/cent50.jpg");
		Mat image5 = Imgcodecs.imread( "/sdcard/DroidEye/Detection/cent5.jpg");

        // 1st: Compute descriptor for SCENE
		FREAK extractor = FREAK.create();
		Mat descriptors_Scene = new Mat();
		extractor.compute(roi, keypointsScene, descriptors_Scene);
		
		// 2nd: Compute descriptor for OBJECT
		MatOfKeyPoint keypointsObject = new MatOfKeyPoint();
		detector.detect(image5, keypointsObject);
		
		Mat descriptors_Object = new Mat();
		extractor.compute(image5, keypointsObject, descriptors_Object);
		
		int sizeKPS = keypointsScene.toList().size();
        int sizeKPO = keypointsObject.toList().size();       
        // Matching is skipped when either side has no keypoints.
        if ((sizeKPS>0) && (sizeKPO>0)){

        // 3st: Matching descriptor vectors with a brute force match
	    DescriptorMatcher matcher = DescriptorMatcher.create(DescriptorMatcher.BRUTEFORCE_HAMMING);
	    
	    MatOfDMatch matches_tmp = new MatOfDMatch();
        // The scene is the trained set and the object is the query, so trainIdx indexes
        // keypointsScene.
        matcher.add(Arrays.asList(descriptors_Scene));
        matcher.train();
        matcher.match(descriptors_Object, matches_tmp);
	    List<DMatch> matches = matches_tmp.toList();

        // Filtrem compresivant punts dolents
	    double max_dist = 0.0;
        double min_dist = 100000.0;
	    
        int rowCount = matches.size();
	    for (int i = 0; i < rowCount; i++) {
	        double dist = matches.get(i).distance;
	        if (dist < min_dist) min_dist = dist;
	        if (dist > max_dist) max_dist = dist;
	    }
		        
	    List<DMatch> good_matches = new ArrayList<DMatch>();
        // Check the good distances of matches
		double good_dist = 3 * min_dist;
        KeyPoint[] sceneKeyPoints = keypointsScene.toArray();
        KeyPoint[] objectKeyPoints = keypointsObject.toArray();

        for(int i=0; i<rowCount; i++)
        {
            if (matches.get(i).distance < good_dist) {                
                good_matches.add(matches.get(i));
            }
        }
        
        // Dibuixem quins son els punts trobats
		int matches_size = good_matches.size();
        for(int i=0; i<matches_size; i++){
            DMatch imatch = good_matches.get(i);
            Imgproc.circle(roi, sceneKeyPoints[imatch.trainIdx].pt, 8 , new Scalar(255, 0, 255), 1);
        }
        }	           
        Scalar color = new Scalar(0, 255, 0);
    	Imgproc.rectangle( src, r.tl(), r.br(), color, 3);
        src = roi.clone();
	}
	
	private Scalar ColorCenterCircle(Mat src, Point Center){
		 // Extreiem color 
		
		int cols = src.cols();
        int rows = src.rows();    
        
        int xOffset = (src.width() - cols) / 2;
        int yOffset = (src.height() - rows) / 2;

        int x = (int) Center.x - xOffset;
        int y = (int) Center.y - yOffset;
       
        Scalar mBlobHsv, mBlobRgba;
		
        // Positions outside the image return black instead of sampling.
        if ((x<0) || (y<0) || (x>cols) || (y>rows)){
        	mBlobRgba = new Scalar (0,0,0);
        	return (mBlobRgba);
        }
        else{
	    	Rect touchedRect = new Rect();
	    	// About a 16x16 window around the point, clipped to the image: x=5 gives x=0 and width
	    	// 13.
	    	touchedRect.x = (x>8) ? x-8 : 0;
			touchedRect.y = (y>8) ? y-8 : 0;
			
			touchedRect.width = (x+8<cols) ?
			x + 8 - touchedRect.x : cols-touchedRect.x;
			touchedRect.height = (y+8<rows) ?
			y + 8 - touchedRect.y : rows-touchedRect.y;
			
			// Extraim les dades de la regió que volem
			Mat touchedRegionRgba = src.submat(touchedRect);
			
			Mat touchedRegionHsv = new Mat();
			Imgproc.cvtColor(touchedRegionRgba, touchedRegionHsv, Imgproc.COLOR_RGB2HSV_FULL);				

			// Average HSV of the window: the per-channel sums divided by its pixel count.
			mBlobHsv = Core.sumElems(touchedRegionHsv);
			int pointCount = touchedRect.width*touchedRect.height;
		
			for (int i = 0; i < mBlobHsv.val.length; i++)
			mBlobHsv.val[i] /= pointCount;
			
			mBlobRgba = converScalarH2R (mBlobHsv);
					
			return (mBlobRgba);
        }
	}
	
	private Scalar converScalarH2R (Scalar hColor){
		Mat pointMatR = new Mat();
		// A 1x1 8-bit Mat saturates each averaged channel into 0..255. HSV_FULL on both sides
		// keeps hue in 0..255.
		Mat pointMatH = new Mat(1, 1, CvType.CV_8UC3, hColor);
		
		// Four output channels, so the returned Scalar carries alpha.
		Imgproc.cvtColor(pointMatH, pointMatR, Imgproc.COLOR_HSV2RGB_FULL, 4);

		return	new Scalar(pointMatR.get(0, 0));
	}

	public String getCoinResults(){
		String mstr = "";
		for (int i=0; i<ListCoins.size(); i++){
			// Every name is followed by ", ", including the last one, and an empty list gives an
			// empty string.
			mstr = mstr+ListCoins.get(i).GetNameCoin()+", ";
		}
		return mstr;
	}
	
}
