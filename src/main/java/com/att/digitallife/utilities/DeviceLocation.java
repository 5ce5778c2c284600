package com.att.digitallife.utilities;

import com.att.app2.core.api.rest.data.Location.Floor;
import com.att.app2.core.api.rest.data.Location.Room;

/**
 * The floor and room a device's location code resolves to (DLAppData.getDeviceLocation).
 */
public class DeviceLocation {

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
