/*
 * Lets the user look up a name in the name-day list and open its dates. A search box filters the
 * names by a prefix match that ignores case and Polish diacritics, and tapping a name starts
 * ImieninyDniActivity with that name and its date codes. Names come from R.array.imlista and dates
 * from R.array.imdaty, matched by index. The static flag koniec is reset here and set by the day
 * screen after a date is chosen, so onResume closes this screen on the way back.
 */
package pl.mb.calendar;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class ImieninyActivity extends AppCompatActivity implements TextWatcher, AdapterView.OnItemClickListener {
/**
 * Set to true by ImieninyDniActivity once a day is picked; onResume checks it so this screen
 * finishes when control returns to it.
 */
public static boolean koniec;
String[] imiona;
String[] dni;
Toolbar myToolbar;

@Override
protected void onCreate(Bundle savedInstanceState) {
    // The theme is set before super.onCreate so the views inflated afterwards use it.
    if (FullActivity.light) setTheme(R.style.MyLight);
    else setTheme(R.style.MyDark);
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

    // Full screen is on unless the "full" preference has been stored as false.
    if (prefs.getBoolean("full", true))
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

    super.onCreate(savedInstanceState);
    setContentView(R.layout.imieniny);

    {
        Helper.setStartInset(findViewById(R.id.ViewStatus));
        Helper.setStatusBarColor(this, FullActivity.color);


        myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setBackgroundColor(FullActivity.color);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

    }

    ListView list = findViewById(R.id.ListView);
    // imiona and dni are parallel arrays, with dni[i] holding the date codes for imiona[i], so
    // both resources must keep the same order and length.
    imiona = getResources().getStringArray(R.array.imlista);
    dni = getResources().getStringArray(R.array.imdaty);
    list.setAdapter(getAdapter(imiona));
    list.setOnItemClickListener(this);


    EditText et = findViewById(R.id.etImie);
    et.addTextChangedListener(this);

    // Cleared on each creation so a true left over from an earlier visit does not close this
    // screen as soon as it resumes.
    koniec = false;
    setTitle("Imieniny");

}

@Override
protected void onResume() {
    super.onResume();
    if (koniec) finish();
}


@Override
public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
        finish();
    }
    return super.onOptionsItemSelected(item);
}

public ArrayAdapter<String> getAdapter(String[] data) {

    return new ArrayAdapter<>(this,
            android.R.layout.simple_list_item_1,
            data);

}

@Override
public void afterTextChanged(Editable e) {

    // The query and each name are lowercased and then stripped of diacritics, so typing "lu" finds
    // "Łucja", which becomes "lucja".
    String query = e.toString().toLowerCase();
    query = removePL(query);
    // An empty query restores the full list instead of filtering.
    if (query.isEmpty()) {
        ListView list = findViewById(R.id.ListView);
        list.setAdapter(getAdapter(imiona));
        return;

    }

    Calendar czas = Calendar.getInstance();
    ArrayList<String> lista = new ArrayList<>();
    for (String im : imiona) {
        String norm = im.toLowerCase();
        norm = removePL(norm);
        // Only prefix matches are kept: "an" matches "Anna" but not "Joanna".
        if (norm.startsWith(query))
            lista.add(im);
    }
    // This local shadows the field, so the field keeps the full list that onItemClick indexes
    // into.
    String[] imiona = new String[lista.size()];
    lista.toArray(imiona);
    ListView list = findViewById(R.id.ListView);
    list.setAdapter(getAdapter(imiona));
    System.out.println("czas wyszukiwania: " + (Calendar.getInstance().getTimeInMillis() - czas.getTimeInMillis()));
}

/**
 * Replaces only lowercase Polish letters, so callers lowercase first; an uppercase letter such as
 * 'Ł' passes through unchanged.
 */
public String removePL(String text) {
    text = text.replace('ą', 'a');
    text = text.replace('ć', 'c');
    text = text.replace('ę', 'e');
    text = text.replace('ł', 'l');
    text = text.replace('ń', 'n');
    text = text.replace('ó', 'o');
    text = text.replace('ś', 's');
    text = text.replace('ź', 'z');
    text = text.replace('ż', 'z');
    return text;
}

@Override
public void beforeTextChanged(CharSequence s, int start, int count,
                              int after) {

}

@Override
public void onTextChanged(CharSequence s, int start, int before, int count) {

}

@Override
public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    final String item = (String) parent.getItemAtPosition(position);
    // binarySearch assumes imiona is sorted in natural String order. A non-negative result always
    // points at an equal element, but on unsorted data a present name can return a negative index,
    // which falls through to the linear scan below.
    int pos = Arrays.binarySearch(imiona, item);

    if (pos < 0) {
        long mil = Calendar.getInstance().getTimeInMillis();
        for (int i = 0; i < imiona.length; i++) {
            if (imiona[i].equals(item)) {
                System.out.println(imiona[i] + " = " + dni[i]);
                Intent intent = new Intent(this, ImieninyDniActivity.class);
                // The action carries "name|code,code,...", which ImieninyDniActivity splits on '|'
                // and ','.
                intent.setAction(imiona[i] + "|" + dni[i]);
                startActivity(intent);
                break;
            }
        }
        System.out.println("wyszukiwanie na piechotę: " + (Calendar.getInstance().getTimeInMillis() - mil));
        return;
    }
    koniec = false;
    System.out.println(imiona[pos] + " = " + dni[pos]);
    Intent intent = new Intent(this, ImieninyDniActivity.class);
    intent.setAction(imiona[pos] + "|" + dni[pos]);
    startActivity(intent);
}
}
