/*
 * Keeps a catalogue of reference coins read from an XML resource, plus a scale factor kept in
 * shared preferences, and uses both to name a measured coin. CompareCoins multiplies each
 * catalogue radius by the scale. It keeps the entry whose colour distance stays within a margin of
 * the current best and whose radius is closer. CalibrateScale works out the scale from a coin
 * whose name is known and saves it, so later instances read it in their constructor.
 */
package org.garvenex.pac3.DroidEye;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.opencv.core.Scalar;
import org.xmlpull.v1.XmlPullParserException;

public class CoinsTeoric
{
	private static final String TAG = "DroidEye::CoinsTeoric";
	public List<Coin> ListCoins=new ArrayList<Coin>();
	private Context mContext;	
	public static final String PREFS_FILE = "DroidEyeFile";

	/**
	 * Ratio of measured radius to catalogue radius; it stays 1.0 until the constructor reads the
	 * saved value.
	 */
	private float ScaleCoin=1.0f;
	
	/**
	 * The catalogue loads from the context argument, before mContext is assigned. The scale is
	 * seeded with 1.0 on first run, then read back, so it keeps any value saved by
	 * CalibrateScale.
	 */
	CoinsTeoric(Context context)
	{ 
	    CarregarDades(context);
			//Load preferences file.	
		mContext=context;
    		SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);

		if(!settings.contains("ScaleCoin")){			
				SharedPreferences.Editor editor = settings.edit();
    				editor.putFloat("ScaleCoin",ScaleCoin);
    				editor.commit(); 			
		}

		ScaleCoin=settings.getFloat("ScaleCoin",1.0f); 	

	}

	
	public String CompareCoins(Coin mCoin)
	{
          int difpix1,difpix2;
          double difcolour1,difcolour2;
		// The search starts from a placeholder with a huge radius, black colour and an empty name.
		// If no catalogue entry passes both tests below, that empty name is returned.
		Coin mCoinResult=new Coin("", 99999999, new Scalar(0,0,0,0));

		final double offsetColour=500;	//Offset en valores de color RGB respecto al mejor resultado
		
		for (int i=0;i<ListCoins.size();i++)
		 {
			difpix1=Math.abs(mCoin.getRadius() - (int)(ListCoins.get(i).getRadius()*ScaleCoin));
			difcolour1=ColourDistance(mCoin.getColor(), ListCoins.get(i).getColor());
			difpix2=Math.abs(mCoin.getRadius() -(int)( mCoinResult.getRadius()*ScaleCoin));
			difcolour2=ColourDistance(mCoin.getColor(), mCoinResult.getColor());
			
			// A candidate is considered only when its colour distance lies strictly within 500 of
			// the current best's distance. Colour therefore acts as a filter and radius decides
			// between the candidates.
			if (difcolour1<difcolour2+offsetColour && difcolour1>difcolour2-offsetColour ) //Color dins del marge
			 { 
			   // Example with scale 1.0 and a measured radius of 250: 5c (254) differs by 4 and 2c
			   // (230) by 20, so 5c wins if its colour passed. On equal differences the earlier
			   // entry is kept.
			   if (difpix1<difpix2) //prioriza Tamanyo
			   { mCoinResult=ListCoins.get(i); 
			  }
			 }
		 }
		return mCoinResult.GetName();
	}

	public void CalibrateScale(Coin mCoin,String NameCoin)
	{		
		int i;		


		for (i=0;i<ListCoins.size();i++){
			if (ListCoins.get(i).GetName().equals(NameCoin))
			{	
				// Example: a measured radius of 384 for "1c" (192) gives 2.0. The float cast
				// avoids integer division. If several entries share the name, the last one wins;
				// if none matches, the earlier scale is kept.
				ScaleCoin=(float)mCoin.getRadius()/ListCoins.get(i).getRadius();
			 					
			}
		}
		// A zero scale, which comes from a measured radius of 0, is logged and not saved.
		if (ScaleCoin==0.0f){
			Log.i(TAG,"ScaleCoin==0 & NameCoin="+NameCoin);
		}else{
        		SharedPreferences settings = mContext.getSharedPreferences(PREFS_FILE ,Context.MODE_PRIVATE);
        		SharedPreferences.Editor editor = settings.edit();
    			editor.putFloat("ScaleCoin",ScaleCoin);
    			editor.commit(); 
		}
	}
	
	
	double ColourDistance(Scalar colour1, Scalar colour2)
	{
 	 // Weighted distance in which the first-channel mean shifts the weights of the first and third
 	 // channels. Example: (100,50,15) against (120,100,16) gives rmean 110, then 971 + 10000 + 2 =
 	 // 10973, a distance of about 104.75.
 	 long rmean = ((long)colour1.val[0] + (long)colour2.val[0] )/2;
 	 long r = (long)colour1.val[0] - (long)colour2.val[0];
 	 long g = (long)colour1.val[1] - (long)colour2.val[1];
 	 long b = (long)colour1.val[2] - (long)colour2.val[2];	
	 return Math.sqrt((((512+rmean)*r*r)>>8) + 4*g*g + (((767-rmean)*b*b)>>8));
	}


	public void	CarregarDades(Context context)
	{
	 String mName;
	 int mRadius;
	 Scalar mColor;
	 Coin mCoin;

	 Resources res = context.getResources();
	  XmlResourceParser xrp = res.getXml(R.xml.coins);
	  try 
	  {
	      int eventType = xrp.getEventType();
	      while (eventType != XmlResourceParser.END_DOCUMENT)
		 {
		      if (eventType == XmlResourceParser.START_TAG)
			{
			if (xrp.getName().equals("coin"))
			 {
			 	// Attributes are read by position: name, radius, then three colour channels, with
			 	// the fourth channel fixed at 255. A non-numeric value throws
			 	// NumberFormatException, which is not caught here.
			 	mName=xrp.getAttributeValue(0);
			 	mRadius=Integer.parseInt(xrp.getAttributeValue(1));			 	
			 	mColor=new Scalar(Integer.parseInt(xrp.getAttributeValue(2)), Integer.parseInt(xrp.getAttributeValue(3)),Integer.parseInt(xrp.getAttributeValue(4)),255.0);
			 	mCoin=new Coin(mName,mRadius, mColor);
			 	ListCoins.add(mCoin);
		     	}
			}		
		      eventType = xrp.next();
		 }
		      
	      } catch (IOException ioe) {
	      Log.e("Exception",ioe.getStackTrace().toString());
	      } catch (XmlPullParserException xppe){
	      Log.e("Exception",xppe.getStackTrace().toString());
	      } finally {
	      // The parser is closed whether parsing ends normally or with a logged exception.
	      xrp.close();
	      }
	   }

//**************************************************************************************************
//Afegeix una llista de 8 monedes estandards
//**************************************************************************************************

	private void CarregarManual()
	{
		  String mName;
		  int mRadius;
		  Scalar mColor;
		  Coin mCoin;

		  mName="1c";
		  mRadius=192;
		  mColor=new Scalar(100 ,50,15,255.0);
		  mCoin=new Coin(mName,mRadius,mColor);
		  ListCoins.add(mCoin);

		  mName="2c";
		  mRadius=230;
		  mColor=new Scalar(100 ,50,15,255.0);
		  mCoin=new Coin(mName,mRadius,mColor);
		  ListCoins.add(mCoin);

		  mName="5c";
		  mRadius=254;
		  mColor=new Scalar(100 ,50,15,255.0);
		  mCoin=new Coin(mName,mRadius,mColor);
		  ListCoins.add(mCoin);

		  mName="10c";
		  mRadius=245;
		  mColor=new Scalar(120 ,100,16,0.0);
		  mCoin=new Coin(mName,mRadius,mColor);
	          ListCoins.add(mCoin);

		  mName="20c";
		  mRadius=270;
		  mColor=new Scalar(120 ,100,30,0.0);
		  mCoin=new Coin(mName,mRadius,mColor);
		  ListCoins.add(mCoin);

		  mName="50c";
		  mRadius=287;
		  mColor=new Scalar(120 ,100,30,0.0);
		  mCoin=new Coin(mName,mRadius,mColor);
		  ListCoins.add(mCoin);

		  mName="1e";
		  mRadius=282;
		  mColor=new Scalar(85 ,60,30,0.0);
		  mCoin=new Coin(mName,mRadius,mColor);
		  ListCoins.add(mCoin);

		  mName="2e";
		  mRadius=302;
		  mColor=new Scalar(100,80,30,0.0);
		  mCoin=new Coin(mName,mRadius,mColor);
		  ListCoins.add(mCoin);

		}
}
