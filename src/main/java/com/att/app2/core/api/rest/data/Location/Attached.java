package com.att.app2.core.api.rest.data.Location;

/**
 * Entry of StaticLocation.attachedTos; no field of it is read.
 */
public class Attached
{
}
