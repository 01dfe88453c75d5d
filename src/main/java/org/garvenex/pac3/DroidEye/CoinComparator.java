/*
 * Orders CoinResult objects by ascending radius by subtracting the second radius from the first.
 */
package org.garvenex.pac3.DroidEye;

import java.util.Comparator;

public class CoinComparator implements Comparator<CoinResult> 
{
    @Override
     public int compare(CoinResult coin1, CoinResult coin2) {
        return coin1.getRadius() - coin2.getRadius();
    	}
	}
