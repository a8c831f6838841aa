/*
 * Receives the forecast, or null, with the original force flag.
 */
package pl.mb.calendar.weather;

public interface WeatherListener {
    void weatherComplete(WeatherResult w, boolean force);
}
