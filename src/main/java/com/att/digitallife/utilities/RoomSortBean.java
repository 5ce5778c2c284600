package com.att.digitallife.utilities;

import com.att.app2.core.api.rest.data.Location.Floor;
import com.att.app2.core.api.rest.data.Location.Room;

/**
 * Tag of a room row in the room/type list: the room and the floor it belongs to.
 */
public class RoomSortBean {
    private Floor floor;
    private Room room;

    public Floor getFloor() {
        return floor;
    }

    public void setFloor(Floor floor) {
        this.floor = floor;
    }

    public Room getRoom() {
        return room;
    }

    public void setRoom(Room room) {
        this.room = room;
    }
}
