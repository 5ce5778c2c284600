package com.att.digitallife.interfaces;

/**
 * Class Notes: This should be implemented by any class which wants to be notified of
 * changes to Alarm Mode(armed, disarmed etc)
 */
public interface IAlarmChangeListener {



}
