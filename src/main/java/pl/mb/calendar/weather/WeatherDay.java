package pl.mb.calendar.weather;

/**
 * One forecast day. day is in epoch milliseconds and id is its MMDD key.
 */
public class WeatherDay {
    public long day;
    public int tn;          // temperatura minimalna
    public int td;          // temperatura maksymalna
    public int pogoda_typ;
    public int c;           // cisnienie w hPa
    public String pogoda;
    public String icon;
    public String id;
}
