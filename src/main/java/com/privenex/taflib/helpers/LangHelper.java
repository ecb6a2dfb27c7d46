/*
 * Conversion and comparison utilities: parsing a string to an int with a zero fallback, mapping
 * between int and boolean, and taking the minimum or clamped value of Comparable arguments.
 */
package com.privenex.taflib.helpers;

public class LangHelper {
	public static String TAG = LangHelper.class.getSimpleName();
	
	
	public static int toInt(String str){
		int val=0;
		try{
			val = Integer.parseInt(str);
		}catch(Exception exp){
			// Null or non-numeric input such as "12a" is logged here and yields 0.
			LogHelper.logx(exp);
		}
		return val;
	}

	public static boolean intToBool(int val)
	{
		return val != 0;
	}

	public static int boolToInt(boolean bool)
	{
		return (bool)? 1:0;
	}
	
	public static Comparable min(Comparable... comparables) {
	    // An empty argument list throws here; on ties the earliest element is kept.
	    Comparable minimum = comparables[0];

	    for (int i = 0; i < comparables.length; i++)
	        if (comparables[i].compareTo(minimum) < 0) minimum = comparables[i];
	    return minimum;
	}
	
	
	public static Comparable clamp(Comparable value, Comparable min, Comparable max ){
		Comparable res = value;
		
		// For example, clamp(15, 0, 10) returns 10.
		if ( value.compareTo(min) < 0  ){
			res = min;
		}else{
			if ( value.compareTo(max) > 0  ){
				res = max;            
		 	}
		}	
		return res;		
	}
}
