/*
 * Holds one coin's name, radius and colour; the radius and colour are fixed when the coin is
 * built, but the name can be replaced later.
 */
package org.garvenex.pac3.DroidEye;

import org.opencv.core.Scalar;

public class Coin
{
  private int mRadius;
  private Scalar mColor;
  private String mName;

  Coin(String Name,int Radius,Scalar Color) 
  { 
        mRadius=Radius;
        mColor=Color;
        mName=Name;
  }

    public int getRadius() { return mRadius; }
    public Scalar getColor() { return mColor;}
    public String GetName() { return mName;}
    public void SetName(String Name){ mName=Name;}
    
}
