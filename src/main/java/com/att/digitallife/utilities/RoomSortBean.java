package com.att.digitallife.utilities;

/**
 * Tag of a room row in the room/type list: the room and the floor it belongs to.
 */
public class RoomSortBean extends DeviceLocation {
}
