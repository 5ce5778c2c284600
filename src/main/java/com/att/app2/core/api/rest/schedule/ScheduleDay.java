/*
 * One day inside a Schedule, holding its Time slots under the JSON key "timesOfDay". The helpers
 * look up or remove slots, devices and actions in place. Each removal stops at the first match it
 * changes, which keeps the for-each loops from running on after the list they iterate has been
 * modified.
 */
package com.att.app2.core.api.rest.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ScheduleDay extends Payload{

    @SerializedName("name")
    private String name;
    @SerializedName("id")
    private String id;
    @SerializedName("timesOfDay")
    public ArrayList<Time> payloads;

    public ScheduleDay() {
    }

    public String getTimeIdForTime(String time){

        if(payloads != null)
        for(Time time_tmp : payloads){
            // Only the stored time is lower-cased; the argument is compared as given. A match
            // therefore needs the argument to equal the stored value in lower case.
            if(time_tmp.getTime().toLowerCase().equals(time))
                return time_tmp.getId();
        }
        // "*" means no slot matched, or the slot list was null.
        return "*";
    }

    public void removeTimeForTimeId(String id){

        for(Time time_tmp : payloads){
            // The stored id is lower-cased and must equal the argument exactly. Only the first
            // matching slot is removed, and returning right away avoids iterating over the
            // shortened list.
            if(time_tmp.getId().toLowerCase().equals(id)) {
                payloads.remove(time_tmp);
                return;
            }
        }
    }

    /**
     * True as soon as any slot has a non-null, non-empty device list. A null slot list, or slots
     * that all have null or empty devices, give false.
     */
    public boolean hasAnyDevice(){

        if(payloads != null)
        for(Time time : payloads){
            if(time.devices != null && time.devices.size() > 0)
                return true;
        }
        return false;
    }

    public void removeTimeWithEmptyDevices(){

        if(payloads != null)
        for(Time  time : payloads){
            // Only slots whose device list exists and is empty qualify; slots with a null list are
            // kept.
            if(time.devices != null && time.devices.size() == 0){
                payloads.remove(time);
                // Removes one slot per call. For slots with device counts [2, 0, 0], one call
                // leaves [2, 0], so clearing all empty slots takes repeated calls.
                return;
            }
        }
    }

    /**
     * For every slot, and every device in it whose dguid matches, removes the first action whose
     * oid equals id.
     */
    public void removeActionsForScheduleDay(String id, String dguid){
        if(payloads != null)
        for(Time time : payloads){
            if(time.devices != null)
            for(Device device : time.devices){
                if(device.getDguid().equals(dguid)) {
                    for (Action act : device.actions) {
                        if (act.getOid().equals(id)) {
                            device.actions.remove(act);
                            // The break leaves the action loop right after the removal, so that
                            // list is not iterated again once it has changed. The device and slot
                            // loops still go on, so matching devices in later slots are handled
                            // too.
                            break;
                        }
                    }
                }
            }
        }
    }

    public void removeDeviceFromScheduleTime(String dguid, String timeId){
        if(payloads != null)
        for(Time  time : payloads){
            // Every slot with this id is visited. In each one, at most the first device with the
            // matching dguid is removed.
            if(time.getId().equals(timeId)){
                for (Device device : time.devices) {
                    if(device.getDguid().equals(dguid)){
                        time.devices.remove(device);
                        // The break stops the device loop right after the removal, avoiding
                        // iteration over the shortened devices list.
                        break;
                    }
                }
            }
        }
    }

    public void removeDeviceForScheduleDay(String dguid){
        if(payloads != null)
        for(Time  time : payloads){
            for (Device device : time.devices) {
                if(device.getDguid().equals(dguid)) {
                    // Removes by the device's id through Time, which drops the first device with
                    // that id. Only one device is removed per call across all slots.
                    time.removeDeviceForDeviceId(device.getId());
                    // Returning at once matters because removeDeviceForDeviceId changed the same
                    // devices list that this loop is iterating.
                    return;
                }
            }
        }
    }


    @Override
    public String toString() {
        return "ScheduleDay{" +
                "name='" + name + '\'' +
                ", id='" + id + '\'' +
                ", payloads=" + payloads +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<Time> getPayloads() {
        return payloads;
    }

    public void setPayloads(ArrayList<Time> payloads) {
        this.payloads = payloads;
    }
}
