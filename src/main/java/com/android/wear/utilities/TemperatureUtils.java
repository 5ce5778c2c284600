package com.android.wear.utilities;

import java.util.Locale;

public class TemperatureUtils {
	private final static String DEFAULT_DLC_TEMP = "120";
	private static final String ONESIG = "%.1f";
	private static final String TWOSIG = "%.2f";	
	private static boolean isInternational = false;

	/**
	 * Rounds to the nearest whole degree, with halves rounding up; for example, 21.5 becomes 22.
	 */
	public static int convertDlcTempToLocalToInt( String dlcTemp, String unit) {
		double temp = convertDlcTempToLocalToFloat(dlcTemp, unit) ;
		int intTemp =(int) Math.round(temp); 
		return intTemp;
	}

	
	
	/**
	 * Any unit other than "C", including null, gives Fahrenheit. The result has one decimal place.
	 * Example: 122 gives 122 * 0.5 - 40 = 21.0 C, or 69.8 F. Null or unparsable input returns
	 * 70.0.
	 */
	public static double convertDlcTempToLocalToFloat(String dlcTemp,String unit ) {
		double temp = 70.0;
		if (dlcTemp != null) {
			try{
				// DLC temperatures are half degrees Celsius, offset by 40
				temp = Double.parseDouble(dlcTemp) * 0.5 + -40.0;
				if(unit!=null && unit.equalsIgnoreCase("C")){
					temp = Float.parseFloat(String.format(Locale.US,ONESIG,temp));
					temp = Math.round(temp *10);
				} else{
					temp = temp * 9.0 / 5.0 + 32;
					temp = Float.parseFloat(String.format(Locale.US,ONESIG,temp));
					temp = Math.round(temp *10);
				}
				temp = temp/10.0d;
			}catch (Exception e){
				temp = 70.0;
			}
		}
		return temp;
		
	}


/**
 * @param temp Users entered temp that will be converted to the DLC temp level
 * @param unit 'C' or 'F' unit that the user entered the temp
 * @return String of the temp in DLC format
 */
public static String getTempInDLCFormat(String temp, String unit) {
	// Inverse of the conversion above. 21 C gives (21 + 40) * 2 = 122. 70 F gives 21.11 C, then
	// 122.2, which rounds to 122. Null or unparsable input gives "120".
	try {
		double temp_double = Double.parseDouble(temp);
		if (unit != null && unit.equalsIgnoreCase("F")) {
			temp_double = (temp_double - 32) * 5 / 9;
		}
		if (TemperatureUtils.isInternational) {
			temp = Math.round((temp_double + 40) * 2 * 10) / 10L + "";
		} else {
			temp = Math.round((temp_double + 40) * 2) + "";
		}
	} catch (Exception e) {
		temp =DEFAULT_DLC_TEMP;
	}
	return temp;
}
}
