/*
 * Holds a video doorbell's editable settings as attribute-name-to-string pairs and turns edits
 * into device change requests. refresh copies the device's attributes into the pending map through
 * the setters, reads the speaker volume range, and then snapshots the pending map as the current
 * values. The UI reads and edits the pending map through typed getters and setters, which encode
 * booleans as enable/disable or yes/no strings. requestChanges sends one DeviceChangeRequest for
 * each attribute whose pending value is non-empty and differs from the snapshot. Parcelling
 * carries the device guid and both maps.
 */
package com.att.digitallife.fragments.videodoorbell;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.att.app2.core.api.rest.data.DataType.DataType;
import com.att.app2.core.api.rest.data.DataType.Integer.IntegerType;
import com.att.app2.core.api.rest.data.Device.Device;
import com.att.app2.core.util.LLog;
import com.att.digitallife.application.DLAppConstants;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.controllers.DeviceChangeRequest;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class VideoDoorBellSettings implements Parcelable, DLAppConstants {
    private static final String TAG = "VideoDoorBellSettings";
    private static final int INVALID_VOLUME = -1;
    private String deviceGuid;
    private Device device;

    /**
     * Pending values, which the setters edit and the getters read.
     */
    private Map<String, String> futureAttrMap = new HashMap<>();

    /**
     * Values as of the last refresh; this is the baseline that requestChanges compares against.
     */
    private Map<String, String> currentAttrMap = new HashMap<>();

    /**
     * Stay zero until refresh finds an integer type with parseable bounds for the speaker volume.
     */
    private int volumeMin;
    private int volumeMax;


    /**
     * Reads the fields in the order writeToParcel writes them. The device and the volume bounds
     * are not in the parcel, so in an instance made here they stay null and zero.
     */
    protected VideoDoorBellSettings(Parcel in) {
        deviceGuid = in.readString();
        futureAttrMap = fromBundle(in.readBundle());
        currentAttrMap = fromBundle(in.readBundle());
    }

    public static final Creator<VideoDoorBellSettings> CREATOR = new Creator<VideoDoorBellSettings>() {
        @Override
        public VideoDoorBellSettings createFromParcel(Parcel in) {
            return new VideoDoorBellSettings(in);
        }

        @Override
        public VideoDoorBellSettings[] newArray(int size) {
            return new VideoDoorBellSettings[size];
        }
    };

    public VideoDoorBellSettings(Device device) {
        deviceGuid = device.getDeviceGuid();
        this.device = device;
        refresh();
    }

    /**
     * Every setter call comes before the snapshot, so right after a refresh the pending and
     * current maps are equal and requestChanges sends nothing.
     */
    public void refresh() {
        setDeviceName(device.getAttributeValue("name"));
        setPushNotificationEnabled(device.getAttributeValue("vdb-push-notification-enable"));
        setRecordingClip(device.getAttributeValue("recording-clip"));
        setClipLength(device.getAttributeValue("clip-length"));
        setChime(device.getAttributeValue("vdb-tune"));
        setVolume(device.getAttributeValue("vdb-speaker-volume"));
        setMute(device.getAttributeValue("mute-vdb-chime"));
        setProximityEnabled(device.getAttributeValue("enable-vdb-approach-detection"));

        DataType type = device.getDeviceAttributeDataType("vdb-speaker-volume");
        if (type != null && type instanceof IntegerType) {
            IntegerType volume = (IntegerType) type;
            try {
                volumeMin = Integer.parseInt(volume.getMin());
                volumeMax = Integer.parseInt(volume.getMax());
            } catch (NumberFormatException e) {
                LLog.e(TAG, e);
            }
        }

        // A copy, so later edits to the pending map do not change the baseline.
        currentAttrMap = new HashMap<>(futureAttrMap);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceGuid);
        dest.writeBundle(toBundle(futureAttrMap));
        dest.writeBundle(toBundle(currentAttrMap));
    }

    private Bundle toBundle(Map<String, String> map) {
        Bundle b = new Bundle();
        for (String k : map.keySet()) {
            b.putString(k, map.get(k));
        }
        return b;
    }

    private Map<String, String> fromBundle(Bundle b) {
        Map<String, String> map = new HashMap<>();
        for (String k : b.keySet()) {
            map.put(k, b.getString(k));
        }
        return map;
    }

    public String getDeviceGuid() {
        return deviceGuid;
    }

    public String getDeviceName() {
        return futureAttrMap.get("name");
    }

    public void setDeviceName(String deviceName) {
        futureAttrMap.put("name", deviceName);
    }

    public boolean isPushNotificationEnabled() {
        // True only for exactly enable; disable, a missing value or any other string reads as
        // false.
        return "enable".equals(futureAttrMap.get("vdb-push-notification-enable"));
    }

    public void setPushNotificationEnabled(boolean pushNotificationEnabled) {
        futureAttrMap.put("vdb-push-notification-enable", pushNotificationEnabled ? "enable" : "disable");
    }

    public boolean isProximityEnabled() {
        return "yes".equals(futureAttrMap.get("enable-vdb-approach-detection"));
    }

    public void setProximityEnabled(String proximityEnabled) {
        futureAttrMap.put("enable-vdb-approach-detection", proximityEnabled);
    }

    private void setPushNotificationEnabled(String pushNotificationEnabled) {
        // Stores the device's raw text as is, unlike the public boolean overload, which writes
        // enable or disable.
        futureAttrMap.put("vdb-push-notification-enable", pushNotificationEnabled);
    }

    public void setProximityEnabled(boolean proximityEnabled) {
        futureAttrMap.put("enable-vdb-approach-detection", proximityEnabled ? "yes" : "no");
    }

    private void setRecordingClip(String isRecordingClip) {
        futureAttrMap.put("recording-clip", isRecordingClip);
    }

    public boolean isRecordingClip() {
        return "enable".equals(futureAttrMap.get("recording-clip"));
    }

    public void setRecordingClip(boolean recordingClip) {
        futureAttrMap.put("recording-clip", recordingClip ? "enable" : "disable");
    }

    public String getClipLength() {
        return futureAttrMap.get("clip-length");
    }

    public void setClipLength(String clipLength) {
        futureAttrMap.put("clip-length", clipLength);
    }

    public boolean isMuteOn() {
        // True only for exactly yes; a missing value counts as not muted.
        return "yes".equals(futureAttrMap.get("mute-vdb-chime"));
    }

    public String getChime() {
        return futureAttrMap.get("vdb-tune");
    }

    private void setChime(String tune) {
        futureAttrMap.put("vdb-tune", tune);
    }

    public void setChime(Chime chime) {
        // Stores the chime's enum key string, which is the form compared in requestChanges.
        setChime(chime.getEnumKey());
    }

    public int getVolume() {
        // Returns -1 when the value is missing, empty or not an integer. For example, 7 gives 7,
        // and an empty string gives -1.
        String volume = futureAttrMap.get("vdb-speaker-volume");
        if (!StringUtils.isEmpty(volume)) {
            try {
                return Integer.parseInt(volume);
            } catch (NumberFormatException e) {
                LLog.e(TAG, e);
            }
        }
        return INVALID_VOLUME;
    }

    public void setVolume(String volume) {
        futureAttrMap.put("vdb-speaker-volume", volume);
    }

    public int getVolumeMin() {
        return volumeMin;
    }

    public int getVolumeMax() {
        return volumeMax;
    }


    public void setMute(String mute) {
        futureAttrMap.put("mute-vdb-chime", mute);
    }

    public void setMute(boolean isMute) {
        futureAttrMap.put("mute-vdb-chime", isMute ? "yes" : "no");
    }

    public boolean requestChanges() {
        // Each pending entry is skipped if its label is NOT_FOUND, if its value is null or empty,
        // or if its value equals the snapshot; each remaining entry becomes one request. For
        // example, a pending name of Front Door against a snapshot of Doorbell sends name, Front
        // Door, Doorbell. The snapshot is replaced only by refresh, so calling this again before a
        // refresh sends the same requests again.
        boolean changed = false;
        Iterator<Map.Entry<String, String>> iterator = futureAttrMap.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            String label = entry.getKey();
            String value = entry.getValue();
            String oldvalue = currentAttrMap.get(label);

            if ( !"NOT_FOUND".equals(label) && !StringUtils.isEmpty(value) && !value.equals(oldvalue)) {
                requestChange(label, value, oldvalue);
                changed = true;
            }
        }

        return changed;
    }

    private void requestChange(String label, String newValue, String oldValue) {
        Log.d(TAG, "request() called with: label = [" + label + "], newValue = [" + newValue + "], oldValue = [" + oldValue + "]");

        // Hands the change to the app's device data controller with both the new value and the
        // previous one, which may be null.
        DLAppData.instance().getDeviceDataController().requestChange(new DeviceChangeRequest(getDeviceGuid(), label, newValue, oldValue));

    }
}
