/*
 * Shows the name-day dates for one name received in the intent action and lets the user act on a
 * date. Each comma-separated code becomes an ImDni that renders as the day plus the month name,
 * and codes prefixed with 'B' are shown in bold. A tap moves FullActivity.full to that date in the
 * year rok and sets ImieninyActivity.koniec so the name list also closes. A long tap opens
 * UserDataActivity with that date's time in milliseconds.
 */
package pl.mb.calendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.text.DateFormatSymbols;
import java.util.Calendar;

public class ImieninyDniActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    ImDni[] dni;
    Toolbar myToolbar;
    public static DateFormatSymbols symbols = new DateFormatSymbols();
    /**
     * Month names in the default locale, looked up with month minus one, so index 0 is January.
     */
    public static String[] monthNames = symbols.getMonths();
    /**
     * Year used for tapped dates, with 0 meaning unset; the first click stores the current year,
     * which then stays for later clicks while the class is loaded.
     */
    public static int rok = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        if (FullActivity.light) setTheme(R.style.MyLight);
        else setTheme(R.style.MyDark);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        if (prefs.getBoolean("full", true))
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.imieniny_dni);

        {
            Helper.setStartInset(findViewById(R.id.ViewStatus));
            Helper.setStatusBarColor(this, FullActivity.color);
            myToolbar = findViewById(R.id.my_toolbar);
            myToolbar.setBackgroundColor(FullActivity.color);
            setSupportActionBar(myToolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        // The action is "name|code,code,...". Without a '|', parts[1] throws.
        String act = getIntent().getAction();
        // The '|' sits in a character class because a bare | is regex alternation.
        String[] parts = act.split("[|]");
        setTitle(parts[0]);
        String[] kody = parts[1].split("[,]");
        dni = new ImDni[kody.length];
        for (int i = 0; i < dni.length; i++) {
            dni[i] = new ImDni(kody[i]);
        }
        ListView list = findViewById(R.id.ListView);

        list.setAdapter(getAdapter(dni));
        list.setOnItemClickListener(this);
        list.setOnItemLongClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One date code "MMDD", optionally prefixed with 'B' to mark it as main; for example " B0315"
     * trims to "B0315", sets main, keeps "0315" and shows "15 " followed by monthNames[2].
     */
    class ImDni {
        String kod; //daty w formacie dddd
        boolean main;
        String dzien;

        public ImDni(String kod) {

            kod = kod.trim();
            if (kod.startsWith("B")) {
                main = true;
                kod = kod.substring(1);
            } else
                main = false;
            this.kod = kod;
            // Characters 0 and 1 are the month and 2 and 3 the day; a code shorter than four
            // characters, non-numeric digits or a month outside 1 to 12 throws.
            int mc = Integer.parseInt(kod.substring(0, 2));

            dzien = kod.substring(2, 4) + " " + monthNames[mc - 1];


        }

        public String toString() {
            return dzien;
        }

    }

    public ArrayAdapter<ImDni> getAdapter(ImDni[] data) {

        return new ArrayAdapter<ImDni>(this,
                android.R.layout.simple_list_item_1,
                data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView gettingView = (TextView) super.getView(position, convertView, parent);
                // Row views are recycled, so the typeface is set in both branches; without the
                // else a reused bold row would stay bold.
                if (dni[position].main) gettingView.setTypeface(android.graphics.Typeface.DEFAULT_BOLD);
                else gettingView.setTypeface(android.graphics.Typeface.DEFAULT);
                return gettingView;
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final ImDni item = (ImDni) parent.getItemAtPosition(position);
        System.out.println(item);
        if(rok==0) rok = Calendar.getInstance().get(Calendar.YEAR);
        int mc = Integer.parseInt(item.kod.substring(0, 2));
        int dz = Integer.parseInt(item.kod.substring(2, 4));
        // Calendar months are zero-based, so the parsed month is reduced by one; no picker view is
        // passed.
        FullActivity.full.onDateSet(null, rok, mc-1, dz);
        // Read by ImieninyActivity.onResume so the name list finishes too and the user lands back
        // on the calendar.
        ImieninyActivity.koniec = true;
        ImieninyDniActivity.this.finish();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        final ImDni item = (ImDni) parent.getItemAtPosition(position);
        System.out.println(item);
        if(rok==0) rok = Calendar.getInstance().get(Calendar.YEAR);
        int mc = Integer.parseInt(item.kod.substring(0, 2));
        int dz = Integer.parseInt(item.kod.substring(2, 4));
        Calendar cal = Calendar.getInstance();
        // Only year, month and day are set, so the time of day keeps the current clock time from
        // getInstance.
        cal.set(rok,mc-1,dz);
        Intent intent = new Intent(getApplicationContext(),
                UserDataActivity.class);
        intent.putExtra("DATE", cal.getTimeInMillis());
        startActivity(intent);
        return true;
    }
}
