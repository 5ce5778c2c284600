/*
 * Carries one alert, made of its type, an urgency flag and the device name, in two forms. One is a
 * DataMap keyed by "type", "isUrgent" and "deviceName"; the other is a "#"-joined string. Each
 * form has a constructor that reads it and a method that writes it, so either form round-trips as
 * long as the text fields contain no '#'.
 */
package com.android.wear.pojo;

import com.android.wear.utilities.DLWearAppConstants;
import com.google.android.gms.wearable.DataMap;

public class AlertDataMap implements DLWearAppConstants {

    private String type, deviceName;
    private boolean isUrgent;

    public AlertDataMap(String tpe, boolean isUrgent, String deviceName) {
        this.type = tpe;
        this.isUrgent = isUrgent;
        this.deviceName = deviceName;
    }

    /**
     * to convert DataMap to AlertDataMap
     *
     * @param alertDataMap DataMap
     */
    public AlertDataMap(DataMap alertDataMap) {
        this(alertDataMap.getString("type"), alertDataMap.getBoolean("isUrgent"),
                alertDataMap.getString("deviceName"));
    }

    /**
     * to convert a "#"-separated String to AlertDataMap
     *
     * @param alertDataString String
     */
    public AlertDataMap(String alertDataString)  {
        // limit -1 keeps trailing empty parts, so an empty device name still yields three parts.
        String[] alertData = alertDataString.split("#", -1);

        // Any other part count, such as a device name containing '#', leaves type and deviceName
        // null and isUrgent false. Example: "motion#TRUE#Door" gives type "motion", isUrgent true
        // (parseBoolean ignores case) and deviceName "Door".
        if(alertData.length==3) {
            this.type = alertData[0];
            this.isUrgent = Boolean.parseBoolean(alertData[1]);
            this.deviceName = alertData[2];
        }
    }

    public DataMap getDeviceAttributeDataMap() {
        DataMap deviceDataMap = new DataMap();
        deviceDataMap.putString("type", type);
        deviceDataMap.putBoolean("isUrgent", isUrgent);
        deviceDataMap.putString("deviceName", deviceName);
        return deviceDataMap;
    }

    public String getDeviceAttributeString() {
        // A null type or device name is written as the text "null", which the string constructor
        // reads back as that text rather than as null.
        String str = type + "#" + isUrgent + "#" + deviceName;
        return str;
    }

    public String getType() {
        return type;
    }

    public boolean isUrgent() {
        return isUrgent;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
