/*
 * Holds forecast days both as an ordered list and as a map keyed by their MMDD id, and records the
 * earliest day timestamp as start. save and load store everything in the "weather" preferences
 * under keys suffixed with the list index. mustUpdate reports a refresh once the current time
 * passes start.
 */
package pl.mb.calendar.weather;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

public class WeatherResult {
    public static final String SPNAME = "weather";
    public ArrayList<WeatherDay> lista;
    public HashMap<String, WeatherDay> mapa;
    /**
     * Earliest day timestamp in ms, or Long.MAX_VALUE while no day has been added.
     */
    public long start;
    public float lat;
    public float lon;
    public String lang;

    public WeatherResult(float lat, float lon, String lang) {
        // Starting at the maximum lets the first add set start.
        this.start = Long.MAX_VALUE;
        this.lat = lat;
        this.lon = lon;
        this.lang = lang;
        lista = new ArrayList<WeatherDay>();
        mapa = new HashMap<String, WeatherDay>();
    }

    public void add(WeatherDay w) {
        if(start > w.day) {
            start = w.day;
        }
        lista.add(w);
        // Two days with the same id both stay in the list, but the map keeps only the later one.
        mapa.put(w.id, w);
    }

    public void save(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong("start", start);
        // size tells load how many indexed entries to read back; entries with higher indexes are
        // ignored.
        ed.putInt("size", lista.size());
        ed.putFloat("lat", lat);
        ed.putFloat("lon", lon);
        ed.putString("lang", lang);
        WeatherDay wday;
        for(int i=0; i<lista.size(); i++) {
            wday = lista.get(i);
            ed.putLong("day"+i, wday.day);
            ed.putInt("td"+i, wday.td);
            ed.putInt("tn"+i, wday.tn);
            ed.putInt("hPa"+i, wday.c);
            ed.putString("p"+i, wday.pogoda);
            ed.putInt("pt"+i, wday.pogoda_typ);
            ed.putString("id"+i, wday.id);
            ed.putString("icon"+i, wday.icon);
        }
        ed.commit();
    }

    public void load(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SPNAME, Context.MODE_PRIVATE);
        int size;
        WeatherDay wday;

        // Missing values fall back to size 0, coordinates 0 and language "en".
        size = sp.getInt("size", 0);
        lat = sp.getFloat("lat", 0);
        lon = sp.getFloat("lon",0);
        lang = sp.getString("lang", "en");
        start = Long.MAX_VALUE; // jak wczytamy tak zaraz dodamy
        lista.clear();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                wday = new WeatherDay();
                wday.day = sp.getLong("day" + i, 0);
                wday.td = sp.getInt("td" + i, 0);
                wday.tn = sp.getInt("tn" + i, 0);
                wday.c = sp.getInt("hPa" + i, 0);
                wday.pogoda = sp.getString("p" + i, "");
                wday.pogoda_typ = sp.getInt("pt" + i, 0);
                wday.id = sp.getString("id" + i, "");
                wday.icon = sp.getString("icon" + i, "");
                // uruchomione z dodaniem aby ustawic start
                add(wday);
            }
        }
    }

    public boolean mustUpdate() {
        // True once the first forecast day's timestamp has passed. With no days, start is
        // Long.MAX_VALUE, so it returns false.
        return Calendar.getInstance().getTimeInMillis() > start;
    }

    public WeatherDay get(String key) {
        // Takes an MMDD id such as "0305" and returns null when that day is absent.
        return mapa.get(key);
    }
}
