/*
 * One named schedule: a list of ScheduleDay entries, each holding Time slots, each holding
 * devices. The lookup methods match days by case-insensitive substring and return "*" or null when
 * nothing matches. The remove methods change daysOfWeek or the nested lists in place and stop at
 * the first match.
 */
package com.att.app2.core.api.rest.schedule;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Schedule extends Payload{

    @SerializedName("name")
    private String name;
    @SerializedName("lastModified")
    private String lastModified;
    @SerializedName("id")
    private String id;
    /**
     * This annotation binds the JSON key "daysOfWeek" to the field below, across the blank line.
     */
    @SerializedName("daysOfWeek")

    public ArrayList<ScheduleDay> daysOfWeek;

    public Schedule() {
    }

    public String getIdForDay(String dayName){
        if(daysOfWeek != null)
        for(ScheduleDay day : daysOfWeek){
            // Substring matching on both lower-cased names means "mon" matches a day named
            // "Monday". The first day in list order wins.
            if(day.getName().toLowerCase().contains(dayName.toLowerCase()))
                return day.getId();
        }
        // "*" is returned both when daysOfWeek is null and when no name matches.
        return "*";
    }

    public ScheduleDay getDayObjectForDayId(String id){
        if(daysOfWeek != null)
        for(ScheduleDay day : daysOfWeek){
            // Matches by containment rather than equality, so the id "1" would also match a day
            // whose id is "12". The first day in list order is returned.
            if(day.getId().toLowerCase().contains(id.toLowerCase())){
                return day;
            }
        }
        return null;
    }

    public boolean removeScheduleById(String id){
        if(daysOfWeek != null)
        for(ScheduleDay day : daysOfWeek){
            if(day.getId().toLowerCase().contains(id.toLowerCase())) {
                // The method returns right after removing the day, so the for-each never advances
                // over the changed list. Advancing would throw ConcurrentModificationException.
                daysOfWeek.remove(day);
                return true;
            }
        }
        return false;
    }

    public boolean removeTimeById(String dguid, String id) {
        if (daysOfWeek != null)
            for (ScheduleDay date: daysOfWeek) {
               for (Time time: date.payloads) {
                   if (time.getId().equals(id)) {
                       // Looks up the device id for dguid inside the first time slot, on any day,
                       // whose id equals the given id, then removes that device. If no device has
                       // that dguid, the lookup gives "*" and the removal normally returns false.
                       return time.removeDeviceForDeviceId(time.getDeviceIdForDeviceGUID(dguid));
                   }
               }
            }
        // Also reached when daysOfWeek is null or no time slot has the given id.
        return false;

    }

    @Override
    public String toString() {
        // The text includes each day's own toString, so it prints the whole tree of days, times
        // and devices.
        return "Schedule{" +
                "name='" + name + '\'' +
                ", lastModified='" + lastModified + '\'' +
                ", id='" + id + '\'' +
                ", daysOfWeek=" + daysOfWeek +
                '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastModified() {
        return lastModified;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public ArrayList<ScheduleDay> getDaysOfWeek(){
        return daysOfWeek;
    }

    public void setDaysOfWeek(ArrayList<ScheduleDay> daysOfWeek){
        this.daysOfWeek = daysOfWeek;
    }


}
