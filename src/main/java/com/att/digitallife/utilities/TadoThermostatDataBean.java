package com.att.digitallife.utilities;

/**
 * Thermostat data of a Tado thermostat row; it carries the same values as any thermostat.
 */
public class TadoThermostatDataBean extends ThermostatDataBean {
}
