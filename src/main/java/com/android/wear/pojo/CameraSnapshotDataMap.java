/*
 * Decodes a camera snapshot from a string array ordered as device id, encoded image, timestamp and
 * time zone. In the last three slots the text "NODATA", in any case, is replaced by an empty
 * string.
 */
package com.android.wear.pojo;

public class CameraSnapshotDataMap {

    private String encodedImage, deviceId, timeZone;
    private Long timestamp;

    public CameraSnapshotDataMap(String[] encodedStringArray){

        deviceId = encodedStringArray[0];
        encodedImage = encodedStringArray[1].equalsIgnoreCase("NODATA")? "": encodedStringArray[1];
        // The timestamp text is parsed as a base-10 long; for example "1500" gives 1500.
        timestamp = Long.valueOf(encodedStringArray[2].equalsIgnoreCase("NODATA")? "": encodedStringArray[2]);
        timeZone = encodedStringArray[3].equalsIgnoreCase("NODATA")? "": encodedStringArray[3];
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public String getEncodedImage() {
        return encodedImage;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getTimeZone() {
        return timeZone;
    }
}
