/*
 * Fetches an approximate position from a remote JSON service on a background thread and hands it
 * to a LocListener on the UI thread. doInBackground downloads and parses the reply into a PointF,
 * with latitude in x and longitude in y, or returns null on any failure. onPostExecute turns that
 * result into one callback. The listener must be set before execute for the result to be
 * delivered.
 */
package pl.mb.loc;

import android.content.Context;
import android.graphics.PointF;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import pl.mb.calendar.Helper;

public class Loc extends AsyncTask<Integer, Integer, PointF> {
    Context cnt;
    LocListener listener;

    public Loc(Context cnt) {
        this.cnt = cnt;
    }

    public void setListener(LocListener listener) {
        this.listener = listener;
    }

    @Override
    protected PointF doInBackground(Integer... params) {
        // With no connection the request is never made, and the listener later receives ok=false.
        if (!Helper.isInternet(cnt)) return null;
        BufferedReader br = null;
        HttpURLConnection con = null;
        StringBuilder sb = null;
        try {
            URL url = new URL("https://ads-server.example/prayer/help.php?t=2");
            con = (HttpURLConnection) url.openConnection();
            br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
            String linia;
            sb = new StringBuilder();
            // Lines are joined with no separator, which is harmless for a single JSON object.
            while ((linia = br.readLine()) != null) {
                sb.append(linia);
            }
            System.out.println(sb);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (con != null) {
                con.disconnect();
            }
        }
        // sb stays null only if the failure came before reading began; a partial body usually
        // fails JSON parsing below and falls through to null.
        if (sb != null) {
            try {
                JSONObject obj = new JSONObject(sb.toString());
                String status = obj.getString("status");
                // A reply such as {"status":"success","lat":"52.2","lon":"21.0"} yields
                // PointF(52.2, 21.0). Any other status, a missing key or a non-numeric string ends
                // in null.
                if (status.equals("success")) {
                    String s_lat = obj.getString("lat");
                    String s_lon = obj.getString("lon");
                    PointF p = new PointF();
                    try {
                        p.x = Float.parseFloat(s_lat);
                        p.y = Float.parseFloat(s_lon);
                        return p;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(PointF p) {
        // Null means failure, so the listener gets false with zero coordinates, which are not a
        // real position.
        if (listener != null) {
            if (p != null) {
                listener.localizationUpdate(true, p.x, p.y);
            } else {
                listener.localizationUpdate(false, 0f, 0f);
            }
        }
    }
}
