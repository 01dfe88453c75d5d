/*
 * Pairs the centre of a detected circle with a Coin built from its radius and colour. It can name
 * that coin by asking CoinsTeoric for the closest catalogue entry. It also passes scale
 * calibration on to CoinsTeoric and formats the coin for display or logging.
 */
package org.garvenex.pac3.DroidEye;

import android.content.Context;

import org.opencv.core.Point;
import org.opencv.core.Scalar;

public class CoinResult
{
  private Coin mCoin;			//Informació de la moneda Name,Color i radi
  private Point mCenter;		//Centre de la moneda
  private Context mcontext;		//Context de l'APP
  CoinResult(Context context, Point Center,int Radius,Scalar Color, int RecognizeType){
	mCoin=new Coin("",Radius,Color);
	mCenter=Center;
	mcontext=context;
	// Only recognition type 2 names the coin, and any other type leaves the name empty. Each call
	// builds a new CoinsTeoric, which reloads the catalogue and the saved scale.
	if (RecognizeType==2){
		CoinsTeoric mCoinsTeoric =new CoinsTeoric(mcontext);
		String mName=mCoinsTeoric.CompareCoins(mCoin);		
		mCoin.SetName(mName);		
	}

  }
  /**
   * Sets the stored scale from this coin's radius.
   */
  public void CalibrateScale(Coin coin,String NameCoin){

	CoinsTeoric mCoinsTeoric =new CoinsTeoric(mcontext);

	mCoinsTeoric.CalibrateScale(coin,NameCoin);

  }

  public Point getCenter(){ 	return mCenter; }
  public int getRadius(){ 		return mCoin.getRadius(); }
  public Scalar getColor(){ 	return mCoin.getColor(); }
  public String GetTypeCoin()
  { 
	return mCoin.GetName();  
  }
  
  public Coin getCoin(){ 		return mCoin; }

  public String GetNameCoin(){ 
	String mstr;

	mstr=mCoin.GetName();
	// Short codes map to readable labels, so "10c" becomes "10 cent". Any other name, including
	// the empty one, is returned unchanged.
	if (mstr.compareTo("1c")==0) mstr="1 cent";
	else if (mstr.compareTo("2c")==0) mstr="2 cent";
	else if (mstr.compareTo("5c")==0) mstr="5 cent";
	else if (mstr.compareTo("10c")==0) mstr="10 cent";
	else if (mstr.compareTo("20c")==0) mstr="20 cent";
	else if (mstr.compareTo("50c")==0) mstr="50 cent";
	else if (mstr.compareTo("1e")==0) mstr="1 euro";
	else if (mstr.compareTo("2e")==0) mstr="2 euro";
  	return mstr;	
  }

	
  @Override
    public String toString() {
	String mstr;
	Scalar mScalar;
	
	mScalar=mCoin.getColor();
     	// Only the first three colour channels are printed, each truncated to a whole number.
     	mstr=mCoin.GetName()+" x="+mCenter.x+" y="+mCenter.y+" r="+mCoin.getRadius()+" "+(int)mScalar.val[0]+" "+(int)mScalar.val[1]+" "+(int)mScalar.val[2];			 
	return mstr;
    }
}
