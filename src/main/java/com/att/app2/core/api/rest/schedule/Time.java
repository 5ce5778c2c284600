/*
 * One time slot within a ScheduleDay, holding a "time" string, an id and a list of devices. It
 * looks up devices by dguid or id, removes a device by id, and formats the time for display.
 * Lookups return fallback values ("*", an empty list or a new Device) rather than null when
 * nothing matches.
 */
package com.att.app2.core.api.rest.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Time extends Payload{

    @SerializedName("time")
    private String time;
    @SerializedName("id")
    private String id;
    @SerializedName("devices")
    public ArrayList<Device> devices;

    public Time() {
    }

    public ArrayList<Action> getActionsForDevice(String dguid){
        for(Device device : devices){
            if(device.getDguid().equals(dguid)){
                // Returns the device's own actions list, not a copy, so changes the caller makes
                // to it change the device.
                return device.actions;
            }
        }
        // A new empty list stands for no matching device, so callers cannot tell that case from a
        // device with no actions.
        return new ArrayList<>();
    }

    public String getDeviceIdForDeviceGUID(String dguid){
        for(Device device : devices){
            if(device.getDguid().equals(dguid)){
                return device.getId();
            }
        }
        // "*" means no device has this dguid. Passing it to removeDeviceForDeviceId then normally
        // removes nothing and returns false.
        return "*";
    }

     public Device getDeviceForDeviceId(String  id){
        for(Device device : devices){
            if(device.getId().equals(id)){
                return device;
            }
        }
        // A new Device is returned instead of null when no id matches, so callers get an object
        // that is not part of this slot.
        return new Device();
    }

    public boolean removeDeviceForDeviceId(String  id){
        for(Device device : devices){
            if(device.getId().equals(id)){
                // Only the first device with the id is removed, and returning at once keeps the
                // loop from advancing over the changed list.
                devices.remove(device);
                return true;
            }
        }
        return false;
    }

    // Converts a 24-hour "H:mm" time into 12-hour form with an AM/PM suffix
    public String getAMPM(){
        if(time != null) {
            try{
            // The hour is the text before the first colon. For example, "0:30" gives "12:30 AM",
            // "13:05" gives "1:05 PM", "12:15" gives "12:15 PM" and "09:45" gives "9:45 AM", since
            // the parsed hour drops the leading zero.
            int hour = Integer.parseInt(time.substring(0, time.indexOf(":")));
            if (hour == 0)
                return "12" + time.substring(time.indexOf(":")) + " AM";
            if (hour > 12)
                return hour - 12 + time.substring(time.indexOf(":")) + " PM";
            else if (time.substring(0, time.indexOf(":")).equals("12"))
                return time + " PM";

            return hour + time.substring(time.indexOf(":")) + " AM";}
            catch (Exception e){
                // A time with no colon makes substring throw, and a non-numeric hour makes
                // parseInt throw. Both fall back to "12:00 PM", the same text used for a null
                // time.
                return "12:00 PM";
            }

        }
        else
            return "12:00 PM";
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<Device> getDevices() {
        return devices;
    }

    public void setDevices(ArrayList<Device> devices) {
        this.devices = devices;
    }

    @Override
    public String toString() {
        return "Time{" +
                "time='" + time + '\'' +
                ", id='" + id + '\'' +
                ", devices=" + devices +
                '}';
    }
}
