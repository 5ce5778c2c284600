/*
 * Gson-mapped static location data: three string-keyed maps of floors, rooms and attached items.
 * The setters store the given map itself, and the getters return that same map, so changes through
 * either side affect this object.
 */
package com.att.app2.core.api.rest.data.Location;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class StaticLocation
{
    @SerializedName("floors")
    HashMap<String, Floor>    floors;
    @SerializedName("rooms")
    HashMap<String, Room>     rooms;
    /**
     * The JSON key is "attachedTos", while the field and its accessors are named attached.
     */
    @SerializedName("attachedTos")
    HashMap<String, Attached> attached;


    public HashMap<String, Attached> getAttached()
    { return attached; }

    public void setAttached(HashMap<String, Attached> attached)
    { this.attached = attached; }

    public HashMap<String, Room> getRooms()
    { return rooms; }

    public void setRooms(HashMap<String, Room> rooms)
    { this.rooms = rooms; }

    public HashMap<String, Floor> getFloors()
    { return floors; }

    public void setFloors(HashMap<String, Floor> floors)
    { this.floors = floors; }

    @Override
    public String toString()
    { return "StaticLocation{" + "floors=" + floors + ", rooms=" + rooms + ", attached=" + attached + '}'; }
}
