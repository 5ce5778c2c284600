/*
 * Converts temperatures between Celsius or Fahrenheit and a DLC scale, where a DLC value is
 * (Celsius + 40) × 2, that is, half-degree steps counted from -40 °C. The to-DLC methods convert
 * to Celsius first when the unit is "F". The from-DLC methods halve, subtract 40 and convert to
 * Fahrenheit unless the preferred unit is "C". Example: 72 °F is 22.2 °C, DLC 124, and DLC 124
 * reads back as 22.0 °C or 71.6 °F.
 */
package com.att.digitallife.utilities;

import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;

import java.util.Locale;

public class TemperatureUtils {

    private static final String DEFAULT_DLC_TEMP = "120";

    /**
     * Read once when the class is first loaded, so a later change to the setting is not seen here.
     */
    private static boolean isInternational = DLAppData.instance().isInternational();
    private static final String ONESIG = "%.1f";
    private static final String TWOSIG = "%.2f";

    public static int getTempInDLCFormat(int temperature, String tempUnit) {
        float temperatureFloat = temperature;
        if (tempUnit != null && tempUnit.equalsIgnoreCase("F")) {
            // 0.55556 approximates 5/9; the String overload of getTempInDLCFormat divides by 9
            // exactly.
            temperatureFloat = (temperature - 32) * 0.55556f;
        }
        return Math.round((temperatureFloat + 40f) * 2);
    }

    public static String getTempInDLCFormatFloat(String temperature, String tempUnit) {
        // Null or unparsable input throws from Float.parseFloat, since nothing here catches it.
        float temperatureFloat = Float.parseFloat(temperature);
        if (tempUnit != null && tempUnit.equalsIgnoreCase("F")) {
            temperatureFloat = (temperatureFloat - 32) * 0.55556f;
        }
        temperatureFloat += 40f;
        temperatureFloat *= 2;
        // Example: "72" with unit "F" gives (40 × 0.55556 + 40) × 2 = 124.44.
        String tmp = String.format(Locale.US, TWOSIG, temperatureFloat);
        return tmp;
    }

    public static int convertDlcTempToLocalToInt(String temperature, String prefTempUnit) {
        // Rounds the one-decimal reading to a whole degree; for example, 71.6 becomes 72.
        return (int) (Math.round(convertDlcTempToLocalToFloat(temperature, prefTempUnit)));
    }

    /**
     * Same conversion as convertDlcTempToLocalToFloat, with rounding done through a formatted
     * string; any unit but "C", null included, means Fahrenheit, and null, "null" or unparsable
     * input gives 70.
     */
    public static float convertDlcTempToFloat(String temperature, String prefTempUnit) {
        if (temperature != null && !"null".equalsIgnoreCase(temperature)) {
            double value = 0;
            try {
                value = Double.parseDouble(temperature);
                value *= 0.5;
                value += -40;

                if (prefTempUnit != null && prefTempUnit.equalsIgnoreCase("C")) {
                    // The US locale keeps a dot as the decimal separator, so the formatted string
                    // parses back.
                    return Float.parseFloat(String.format(Locale.US, ONESIG, value));
                } else {
                    value = (value * 9 / 5) + 32;
                    String tmp = String.format(Locale.US, ONESIG, value);
                    return Float.parseFloat(tmp);
                }
            } catch (Exception e) {
                return Float.parseFloat("70");
            }
        } else {
            return Float.parseFloat("70");
        }
    }

    public static double convertDlcTempToLocalToFloat(String temperature, String prefTempUnit) {
        if (temperature != null && !"null".equalsIgnoreCase(temperature)) {
            double value = 0;
            try {
                value = Double.parseDouble(temperature);
                value *= 0.5;
                value += -40;

                if (prefTempUnit != null && prefTempUnit.equalsIgnoreCase("C")) {
                    // Rounds to one decimal by scaling by 10; for example, DLC 125 gives 22.5 °C
                    // or 72.5 °F.
                    long temp = Math.round(value * 10);
                    return ((double) temp) / 10;
                } else {
                    value = (value * 9 / 5) + 32;
                    long temp = Math.round(value * 10);
                    return ((double) temp) / 10;
                }
            } catch (Exception e) {
                return 70;
            }
        } else {
            return 70;
        }
    }

    public static String getTempInDLCFormat(String temperature, String tempUnit) {
        try {
            double temp = Double.parseDouble(temperature);
            if (tempUnit != null && tempUnit.equalsIgnoreCase("F")) {
                temp = ((temp - 32d) * 5d) / 9d;
            }
            // Domestic mode yields a whole DLC number and international mode keeps one decimal;
            // for example, 72 °F gives "124" or "124.4".
            if (!isInternational) {
                temperature = "" + Math.round((temp + 40) * 2);
            } else {
                long temper = Math.round(((temp + 40) * 2) * 10);
                double dlcTempDouble = temper;
                temperature = (dlcTempDouble/10) + "";
            }
        } catch (Exception e) {
            // The fallback "120" reads back as 20 °C or 68 °F.
            return DEFAULT_DLC_TEMP;
        }

        return temperature;
    }

    public static String convertDlcTempToLocalToString(String temperature, String prefTempUnit) {
        // Non-null input is trimmed and shown as a whole degree followed by the degree symbol.
        if (!(temperature == null || "null".equalsIgnoreCase(temperature))) {
            temperature = convertDlcTempToLocalToInt(temperature.trim(), prefTempUnit)
                    + DigitalLifeApplication.getAppContext().getResources().getString(R.string.degree_symbol);
        } else {
            // A missing reading is shown as DLC 78, which is -1 °C or 30 °F after rounding.
            int tempDefault = 78;
            temperature = convertDlcTempToLocalToInt(tempDefault + "", prefTempUnit)
                    + DigitalLifeApplication.getAppContext().getResources().getString(R.string.degree_symbol);
        }

        return temperature;
    }

    public static String convertDlcTempToFloatLocalToString(String temperature, String prefTempUnit) {
        if (!(temperature == null || "null".equalsIgnoreCase(temperature))) {
            // Keeps the one-decimal value, such as "71.6", followed by the degree symbol.
            temperature = convertDlcTempToLocalToFloat(temperature, prefTempUnit)
                    + DigitalLifeApplication.getAppContext().getResources().getString(R.string.degree_symbol);
        } else {
            int tempDefault = 78;
            temperature = convertDlcTempToLocalToFloat(tempDefault + "", prefTempUnit)
                    + DigitalLifeApplication.getAppContext().getResources().getString(R.string.degree_symbol);
        }

        return temperature;
    }

    public static String convertDlcTempToLocalToStringNoPreferenceString(String temperature, String prefTempUnit) {
        // Unlike the methods above, a null input throws at trim; the string "null" still falls
        // back to 70.
        temperature = convertDlcTempToLocalToInt(temperature.trim(), prefTempUnit) + "";
        return temperature;
    }

    public static int toFaren(float cel){
        // Rounds to the nearest whole degree; for example, 22.5 gives 72.5 and then 73.
        return Math.round(cel * 1.8f + 32f);
    }

    public static int toCelsius(float far){
        // For example, 72 gives 22.2 and then 22.
        return Math.round((far - 32f) / 1.8f);
    }
}
