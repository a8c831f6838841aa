/*
 * Background task whose doInBackground loops over months 1 to 12 against the month lengths in mc
 * and returns an empty array.
 */
package pl.mb.calendar;

import android.os.AsyncTask;

public class Imieniny extends AsyncTask<String, Void, String[]> {
    /**
     * Days per month from January to December with February at 28, indexed by month minus one.
     */
    public static int[] mc = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    @Override
    protected String[] doInBackground(String... params) {

        // months are numbered 1..12, the array is indexed from 0
        for (int i = 1; i < 13; i++) {
            for (int j = 1; j < mc[i - 1]; j++) {

            }
        }
        return new String[0];
    }
}
