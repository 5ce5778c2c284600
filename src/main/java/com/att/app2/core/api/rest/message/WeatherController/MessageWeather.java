/*
 * Turns this message's object content into WeatherData by writing the content out as JSON text and
 * parsing it with Gson.
 */
package com.att.app2.core.api.rest.message.WeatherController;

import com.att.app2.core.api.rest.data.Dashboard.WeatherData;
import com.att.app2.core.api.rest.message.BaseMessageObject;
import com.google.gson.Gson;

public class MessageWeather extends BaseMessageObject
{
    // ---------- Constructors -----------
    public MessageWeather()  { super(); }

    // ---------- Utility Methods ---------
    public WeatherData getContent()
    {
        Gson gson = new Gson();
        try {
            WeatherData weatherData = gson.fromJson(content.toJSONString(), WeatherData.class);
            return weatherData;
        }
        catch (Exception e) {
            // Any exception, such as a null content field or JSON that does not fit WeatherData,
            // returns null to the caller.
            return null;
        }
    }
}
