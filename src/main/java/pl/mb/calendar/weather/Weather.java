/*
 * Downloads a daily forecast for one coordinate and language on a background thread and turns the
 * JSON answer into WeatherDay entries inside a WeatherResult. The result, or null after any
 * failure, goes to the WeatherListener together with the caller's force flag. The listener must be
 * set before the task finishes, or the result is dropped. temp converts stored Celsius values for
 * display.
 */
package pl.mb.calendar.weather;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.TimeZone;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.mb.calendar.TLSSocketFactory;

public class Weather extends AsyncTask<Integer, Integer, WeatherResult> {
    Context context;
    float lat;
    float lon;
    String lang;
    WeatherListener listener;
    /**
     * Not used in the request; it is only passed back to the listener.
     */
    boolean force;

    public Weather(Context context, float lat, float lon, String lang, boolean force) {
        this.context = context;
        this.lat = lat;
        this.lon = lon;
        this.lang = lang;
        this.force = force;
    }

    public void setWeatherListener(WeatherListener listener) {
        this.listener = listener;
    }

    @Override
    protected WeatherResult doInBackground(Integer... params) {
        WeatherResult wr = null;
        ConnectivityManager conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMan.getActiveNetworkInfo();
        // Without an active connection the task returns null and sends no request.
        if ((netInfo != null) && (netInfo.isConnected())) {
            String urlString = "https://calendar-app.example/prayer/help.php?t=1"
                    + "&a=" + lat
                    + "&b=" + lon
                    + "&lang=" + lang;
            StringBuilder sb = null;
            BufferedReader reader = null;
            HttpsURLConnection con = null;
            try {
                URL url = new URL(urlString);
                con = (HttpsURLConnection) url.openConnection();
                // Only API 21 and below get the custom socket factory; newer versions use the
                // default.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) { // stare Androidy
                    con.setSSLSocketFactory(new TLSSocketFactory());
                }
                // Any status other than 200 leaves sb null, which makes the result null.
                if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    sb = new StringBuilder();
                    reader = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"), 512);
                    String line = null;
                    // Lines are joined without separators, which is harmless for JSON.
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    if (reader != null) {
                        reader.close();
                    }

                    if (con != null) {
                        con.disconnect();
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            if (sb != null) {
                System.out.println("WEATHER:\n" + sb);
                // wypelnianie tablicy pogody
                wr = new WeatherResult(lat, lon, lang);

                WeatherDay wday;
                JSONObject jo_daily;
                JSONArray ja_daily;
                JSONObject jo_temp;
                JSONObject jo_weather;
                // A GMT calendar makes the day and month below the UTC date of each entry.
                Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT+0"));

                try {
                    jo_daily = new JSONObject(sb.toString());
                    ja_daily = jo_daily.getJSONArray("list");
                    // Each element of "list" becomes one day; a missing field in any element
                    // aborts the whole parse.
                    for (int i = 0; i < ja_daily.length(); i++) {
                        jo_daily = ja_daily.getJSONObject(i);
                        jo_temp = jo_daily.getJSONObject("temp");
                        jo_weather = jo_daily.getJSONArray("weather").getJSONObject(0);

                        wday = new WeatherDay();
                        // dt is in seconds, so 1700000000 becomes 1700000000000 ms.
                        cal.setTimeInMillis(1000* jo_daily.getLong("dt"));
                        wday.day = cal.getTimeInMillis();
                        // Math.round rounds halves up: 12.5 gives 13, and -2.5 gives -2.
                        wday.td = (int) Math.round(jo_temp.getDouble("max"));
                        wday.tn = (int) Math.round(jo_temp.getDouble("min"));
                        wday.c = (int) Math.round(jo_daily.getDouble("pressure"));
                        wday.pogoda = jo_weather.getString("description");
                        wday.pogoda_typ = jo_weather.getInt("id");
                        // Only the first two characters are kept and "d" is forced, so "10n" and
                        // "10d" both map to "weather10d".
                        wday.icon = "weather"+jo_weather.getString("icon").substring(0, 2) +"d";
                        // ikonka się skleja z weather i numerkiem
                        int day = cal.get(Calendar.DAY_OF_MONTH);
                        int month = cal.get(Calendar.MONTH) + 1;
                        String id = "";
                        if (month < 10) {
                            id += "0";
                        }
                        id += "" + month;
                        if (day < 10) {
                            id += "0";
                        }
                        id += "" + day;
                        wday.id = id;
                        // The id is the key that WeatherResult.get looks days up by.
                        wr.add(wday);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    // An answer that is not the forecast gives no result, as a failed request does.
                    wr = null;
                }
            }
        }
        return wr;
    }

    @Override
    protected void onPostExecute(WeatherResult w) {
        if(listener != null) {
            listener.weatherComplete(w, force);
        }
    }

    /**
     * The Fahrenheit value is truncated toward zero: 20 gives 68, and -1 gives 30.2, which becomes
     * 30.
     */
    public static int temp(int celsius, boolean isCelsius) {
        if(isCelsius) return celsius;
        else return (int)(celsius*9.0f/5.0f+32.0f);
    }
}
