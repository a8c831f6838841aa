/*
 * Fetches the text at a given URL on a background thread and hands it to a listener on the main
 * thread, through AsyncTask's doInBackground and onPostExecute. Any failure is only printed, so
 * the listener receives whatever was read before it, often an empty string, and never null.
 */
package pl.mb.calendar.config;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

import pl.mb.calendar.TLSSocketFactory;

    public class DownloadFile extends AsyncTask<String, Void, String>
    {
        DownloadFileListener listener;

        public DownloadFile(DownloadFileListener listener)
        {
            this.listener = listener;
        }

        @Override
        protected String doInBackground(String... params)
        {
            StringBuilder builder = new StringBuilder();
            BufferedReader reader = null;
            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                if(connection instanceof HttpsURLConnection)
                {
                    HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                    // On API level 21 and below, the connection is given the project's
                    // TLSSocketFactory instead of the default one.
                    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
                        httpsConnection.setSSLSocketFactory(new TLSSocketFactory());
                    }
                }
                reader = new BufferedReader(new InputStreamReader(connection.getInputStream(),
                        "UTF-8"));
                String line;
                // readLine strips line breaks and they are not added back, so the lines are joined
                // directly; that suits the JSON parsed by Config.
                while ((line = reader.readLine()) != null) {
                    builder.append(line);
                    System.out.println(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) try {
                    reader.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return builder.toString();
        }

        @Override
        protected void onPostExecute(String content) {
            // With a null listener the result is simply discarded.
            if(listener != null)
                listener.onDownloadFile(content);
        }
    }
