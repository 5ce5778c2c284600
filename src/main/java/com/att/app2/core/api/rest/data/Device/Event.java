package com.att.app2.core.api.rest.data.Device;

/**
 * Entry of Device.events; the list is only copied, no field of it is read.
 */
public class Event {
}
