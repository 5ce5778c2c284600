/*
 * WeatherWidget's fetch task calls this callback once its fetch finishes, even when no weather
 * came back.
 */
package com.att.digitallife.interfaces;

public interface IWeatherUpdateListener {

    public void onWeatherAvailable();
}
