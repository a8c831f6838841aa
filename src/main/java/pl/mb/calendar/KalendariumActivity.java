/*
 * Shows a kalendarium page whose title is the app name plus the "DD" extra, with the "ID" extra
 * naming a string resource whose HTML is rendered into textView1.
 */
package pl.mb.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

public class KalendariumActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.kalendarium);
        setTitle(getResources().getString(
                R.string.app_name)
                + " - "
                + getIntent().getStringExtra("DD"));
        int idx = getIntent().getIntExtra("ID", -1);
        // A missing extra (-1) or 0 leaves the text view as laid out, since 0 is never a valid
        // resource id.
        if (idx != -1 && idx != 0) {
            TextView tv = findViewById(R.id.textView1);
            tv.setText(Html.fromHtml(getResources().getString(idx)));
        }
    }
}
