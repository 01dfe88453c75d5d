/*
 * Draws text in place onto an OpenCV image with the complex Hershey font, either one string or one
 * line per coin result, each line taken from that result's toString.
 */
package org.garvenex.pac3.DroidEye;

import java.util.List;

import org.opencv.imgproc.Imgproc;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;

public class drawResults {

	public void DrawText(Mat mImatge, String Text, Point mPoint){
		/* Information Coins */
		Imgproc.putText(mImatge, Text , mPoint,
				Imgproc.FONT_HERSHEY_COMPLEX, 0.5, new Scalar(255, 0, 0, 255), 1);			
	}
	
	public void DrawText(Mat mImatge, String Text, Point mPoint, double fontScale, Scalar color, int thickness){
		/* Information Coins */
		Imgproc.putText(mImatge, Text , mPoint,
				Imgproc.FONT_HERSHEY_COMPLEX, fontScale, color, thickness);			
	}

	
	/**
	 * Line i sits offsetY*i below mPoint, so y 20 and offsetY 15 put the third coin at y 50.
	 */
	public void DrawList(Mat mImatge, List<CoinResult> mListCoins, Point mPoint, int offsetY){
		/* Information Coins */
		for (int i=0; i<mListCoins.size(); i++){
		Imgproc.putText(mImatge, mListCoins.get(i).toString() ,
				new Point(mPoint.x,mPoint.y+(offsetY*i)), 
				Imgproc.FONT_HERSHEY_COMPLEX, 0.4, new Scalar(0, 255, 0, 255), 1);
		}
	}
	
}
