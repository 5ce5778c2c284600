/*
 * Shows the current weather on a home-screen widget: a location line, a rounded temperature and an
 * icon whose text and accessibility description come from string resources picked by a numeric
 * icon code. initializeBaseComponents binds the three TextViews, reads the domain config and the
 * user's unit preference, and takes the weather from the inherited data field when it holds a
 * WeatherData; otherwise it starts GetWeatherAsyncTask. That task fetches weather for the current
 * gateway off the UI thread, stores it in the shared weatherData field and calls populateWeather,
 * which writes the views. refreshWeather runs the same fetch again and notifies a caller-supplied
 * listener.
 */
package com.att.digitallife.homewidgets;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.TextView;

import com.att.app2.core.api.rest.RestServicesException;
import com.att.app2.core.api.rest.data.Dashboard.WeatherData;
import com.att.app2.core.api.rest.data.DomainConfigs.ConfigProperties;
import com.att.app2.core.api.rest.message.WeatherController.MessageWeather;
import com.att.digitallife.android.phone22.R;
import com.att.digitallife.application.DLAppData;
import com.att.digitallife.application.DigitalLifeApplication;
import com.att.digitallife.interfaces.IWeatherUpdateListener;
import com.att.digitallife.utilities.TemperatureUtils;

import org.apache.commons.lang.StringUtils;

public class WeatherWidget extends BaseHomeWidgetLayout {

    /**
     * Views looked up in initializeBaseComponents; populateWeather and getImageId write to them,
     * so that method must have run before either is used.
     */
    private TextView location;
    private TextView currentTemperature;
    private TextView currentWeatherIcon;
    /**
     * Domain config read once at initialization; whether its domain equals "DL", ignoring case,
     * decides if the temperature is converted and whether the unit letter is appended.
     */
    private ConfigProperties domainConfigData;
    /**
     * Weather currently shown; set from the inherited data, and replaced whenever
     * GetWeatherAsyncTask gets back non-null content.
     */
    private WeatherData weatherData;
    /**
     * Unit preference taken from the user's authentication record, with "F" as the fallback;
     * populateWeather compares it to "C" and "F" ignoring case.
     */
    private String temperaturePref = null;
    /**
     * Raw temperature string from the last populateWeather call, parsed as a float there.
     */
    private String temperature = null;

    /**
     * Passes through to the base layout; views and data are set up in initializeBaseComponents,
     * not here.
     */
    public WeatherWidget(Context context) {
        super(context);
    }

    public WeatherWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Layout resource holding the location_name, temperature and weather_cloud views that
     * initializeBaseComponents looks up.
     */
    @Override
    protected int getLayoutId() {
        return R.layout.widget_weather;
    }

    /**
     * Views are bound first because getImageId and populateWeather write to them; then the domain
     * config and weather data are loaded, then the unit preference that populateWeather needs.
     */
    @Override
    public void initializeBaseComponents() {
        location = (TextView) findViewById(R.id.location_name);
        currentTemperature = (TextView) findViewById(R.id.temperature);
        currentWeatherIcon = (TextView) findViewById(R.id.weather_cloud);

        domainConfigData = DLAppData.instance().getDomainConfig();
        // Null when the inherited data is not a WeatherData; in that case a fetch has already been
        // started and its onPostExecute fills the views.
        weatherData = getWeatherData();
        // Falls back to "F" when there is no authenticated user or that user has no unit
        // preference.
        if(DLAppData.instance().getUserAuthentication() != null && DLAppData.instance().getUserAuthentication().getUserTempUnitPreference()!= null) {
            temperaturePref = DLAppData.instance().getUserAuthentication().getUserTempUnitPreference();
        } else{
            temperaturePref = "F";
        }
        // With no cached data the views stay as laid out until the background fetch delivers
        // content.
        if (weatherData != null)
            populateWeather();
    }

    /**
     * Writes location, temperature and icon from weatherData and does nothing when it is null. A
     * city of Springfield with state IL gives "Springfield, IL", while a state longer than two
     * characters leaves just the city.
     */
    private void populateWeather() {

        if(weatherData != null) {
            try {

                // Icon errors are caught on their own so that a bad icon key, on which
                // Integer.parseInt in getImageId throws, does not stop the location and
                // temperature from being set.
                try {
                    currentWeatherIcon.setText(getImageId(weatherData.getIconkey()));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // State is shown only when it is a short (two-letter) code
                if( !StringUtils.isEmpty(weatherData.getState()) && weatherData.getState().length() <= 2)
                    location.setText(weatherData.getCity() + ", "+ weatherData.getState());
                else  location.setText(weatherData.getCity());

                temperature = weatherData.getTemperature();

                // The four branches cover a C or F preference, in either case, crossed with a "DL"
                // or other domain. With a null temperature, a null config or any other preference,
                // no branch runs and the view keeps its earlier text; a non-numeric temperature
                // makes Float.parseFloat throw to the outer catch.
                if(temperature != null && "C".equalsIgnoreCase(temperaturePref) && domainConfigData!=null && domainConfigData.getDomain().equalsIgnoreCase("DL")){
                    // In the DL domain a C preference converts the rounded value with
                    // TemperatureUtils.toCelsius and shows only the degree sign, with no unit
                    // letter.
                    currentTemperature.setText(TemperatureUtils.toCelsius(Math.round(Float.parseFloat(temperature)))+ DigitalLifeApplication.getAppContext().getString(R.string.degree_symbol));
                }
                else if(temperature != null && "F".equalsIgnoreCase(temperaturePref) && domainConfigData!=null && domainConfigData.getDomain().equalsIgnoreCase("DL")){
                    // DL domain with an F preference: the value is shown as delivered, only
                    // rounded, so "71.6" becomes 72 followed by the degree sign.
                    currentTemperature.setText(Math.round(Float.parseFloat(temperature)) + DigitalLifeApplication.getAppContext().getString(R.string.degree_symbol));
                }
                else if(temperature != null && "C".equalsIgnoreCase(temperaturePref) && domainConfigData!=null && !domainConfigData.getDomain().equalsIgnoreCase("DL")){
                    // Outside DL a C preference shows the rounded value unconverted, then the
                    // degree sign and the stored preference letter: "21.4" gives 21, the degree
                    // sign and C.
                    currentTemperature.setText(Math.round(Float.parseFloat(temperature)) + DigitalLifeApplication.getAppContext().getString(R.string.degree_symbol) + temperaturePref);
                }
                else if(temperature != null && "F".equalsIgnoreCase(temperaturePref) && domainConfigData!=null && !domainConfigData.getDomain().equalsIgnoreCase("DL")){
                    // Outside DL an F preference converts with TemperatureUtils.toFaren before
                    // appending the degree sign and the stored preference letter.
                    currentTemperature.setText(TemperatureUtils.toFaren(Math.round(Float.parseFloat(temperature)))  + DigitalLifeApplication.getAppContext().getString(R.string.degree_symbol) + temperaturePref);
                }

            } catch (Exception e) {
                // Views written before the failure keep their new values; a null from getDomain
                // also ends up here.
                e.printStackTrace();
            }

        }
    }

    /**
     * Starts a new fetch on the shared thread-pool executor, so it does not queue behind other
     * AsyncTasks on the serial executor. The listener is told in onPostExecute whether or not any
     * weather came back, and doInBackground ignores the string argument.
     */
    public void refreshWeather(IWeatherUpdateListener mWeatherUpdateListener) {
        new GetWeatherAsyncTask(mWeatherUpdateListener).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
    }

    /**
     * Returns the inherited data when it is a WeatherData; otherwise starts a fetch with no
     * listener and returns null, leaving the display to that task's onPostExecute.
     */
    private WeatherData getWeatherData() {

        if(data != null && data instanceof WeatherData) {
            return (WeatherData) data;
        } else {
            new GetWeatherAsyncTask(null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
        return null;
    }

    /**
     * Fetches weather off the UI thread and, as an inner class, writes the result straight into
     * the widget's weatherData before repainting.
     */
    private class GetWeatherAsyncTask extends AsyncTask<String, Integer, MessageWeather> {

        /**
         * Stays null for the fetch started from getWeatherData and whenever refreshWeather is
         * given null.
         */
        IWeatherUpdateListener weatherUpdateListener;

        public GetWeatherAsyncTask(IWeatherUpdateListener weatherUpdateListener) {
            if (weatherUpdateListener != null) {
                this.weatherUpdateListener = weatherUpdateListener;
            }
        }

        /**
         * Asks the location service for the weather of the current gateway id. A
         * RestServicesException is printed and becomes a null result, which onPostExecute uses
         * only to notify the listener.
         */
        @Override
        protected MessageWeather doInBackground(String... uri) {
            MessageWeather messageWeather = null;
            try {
                messageWeather = DLAppData.instance().getRestManager().getLocationService().getWeather(DLAppData.instance().getGatewayId());
            } catch (RestServicesException e) {
                e.printStackTrace();
            }
            return messageWeather;
        }

        /**
         * Runs on the UI thread. A cancelled task changes nothing. Otherwise the listener is
         * notified first, even when result or its content is null, and only non-null content
         * replaces weatherData, so a failed fetch leaves the last shown weather in place.
         */
        @Override
        protected void onPostExecute(MessageWeather result) {
            if (isCancelled()) {
                return;
            }

            if(weatherUpdateListener != null)
                weatherUpdateListener.onWeatherAvailable();

            if (result != null && result.getContent() != null) {
                weatherData = result.getContent();
                populateWeather();
            }
        }
    }

    /**
     * Maps the numeric icon key to a string resource id for the icon's text and, as a side effect,
     * sets the matching accessibility description on currentWeatherIcon. A null or non-numeric key
     * makes Integer.parseInt throw NumberFormatException before anything is set.
     */
    private int getImageId(String key) {
        int weatherIcon;
        int iconCode = Integer.parseInt(key);
        // Several codes share one icon: 13, 14, 39 and 40 all give cloudy showers, and 23 and 44
        // both give mostly cloudy snow night.
        switch (iconCode) {
            case 1:
            case 2:
                weatherIcon = R.string.weatherSunny_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherSunny));
                break;
            case 3:
            case 4:
            case 5:
            case 6:
                weatherIcon = R.string.weatherPartlySunny_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherPartlySunny));
                break;
            case 7:
                weatherIcon = R.string.weatherCloudy_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherCloudy));
                break;
            case 8:
                weatherIcon = R.string.weatherDreary_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherDreary));
                break;
            case 11:
                weatherIcon = R.string.weatherFog_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherFog));
                break;
            case 12:
                weatherIcon = R.string.weatherShowers_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherShowers));
                break;
            case 13:
            case 14:
                weatherIcon = R.string.weatherCloudyShowers_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherCloudyShowers));
                break;
            case 15:
                weatherIcon = R.string.weatherThunderstorms_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherThunderstorms));
                break;
            case 16:
            case 17:
                weatherIcon = R.string.weatherMostlyCloudyThunderstorms_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherMostlyCloudyThunderstorms));
                break;
            case 18:
                weatherIcon = R.string.weatherRain_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherRain));
                break;
            case 19:
                weatherIcon = R.string.weatherFlurries_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherFlurries));
                break;
            case 20:
            case 21:
                weatherIcon = R.string.weatherMostlyCloudyFlurries_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherMostlyCloudyFlurries));
                break;
            case 22:
                weatherIcon = R.string.weatherSnow_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherSnow));
                break;
            case 23:
                weatherIcon = R.string.weatherMostlyCloudySnowNight_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherMostlyCloudySnowNight));
                break;
            case 24:
                weatherIcon = R.string.weatherIce_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherIce));
                break;
            case 25:
                weatherIcon = R.string.weatherSleet_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherSleet));
                break;
            case 26:
                weatherIcon = R.string.weatherFreezingRain_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherFreezingRain));
                break;
            case 29:
                weatherIcon = R.string.weatherRainSnowMix_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherRainSnowMix));
                break;
            case 30:
                weatherIcon = R.string.weatherHot_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherHot));
                break;
            case 31:
                weatherIcon = R.string.weatherCold_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherCold));
                break;
            case 32:
                weatherIcon = R.string.weatherWindy_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherWindy));
                break;
            case 33:
            case 34:
                weatherIcon = R.string.weatherClear_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherClear));
                break;
            case 35:
            case 36:
            case 37:
            case 38:
                weatherIcon = R.string.weatherMostlyClear_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherMostlyClear));
                break;
            case 39:
            case 40:
                weatherIcon = R.string.weatherCloudyShowers_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherCloudyShowers));
                break;
            case 41:
            case 42:
                weatherIcon = R.string.weatherPartlyCloudyThunder_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherPartlyCloudyThunder));
                break;
            case 43:
                weatherIcon = R.string.weatherMostlyCloudyFlurriesNight_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherMostlyCloudyFlurriesNight));
                break;
            case 44:
                weatherIcon = R.string.weatherMostlyCloudySnowNight_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherMostlyCloudySnowNight));
                break;
            // Codes not listed, namely 9, 10, 27, 28, anything below 1 and anything above 44, fall
            // back to the sunny icon and description.
            default:
                weatherIcon = R.string.weatherSunny_unicode;
                currentWeatherIcon.setContentDescription(context.getResources().getString(R.string.accessibilityWeatherSunny));
                break;
        }

        return weatherIcon;
    }


}
