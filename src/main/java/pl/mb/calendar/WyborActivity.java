package pl.mb.calendar;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Settings screen of the full-size widget, also its configure activity. While it is open the
 * widget's settings fill the preferences; the main settings wait in backup until CalendarWorker's
 * update0 has read the widget's and writes them back.
 */
public class WyborActivity extends AppCompatActivity {
	public static CInfo backup;
	int id = AppWidgetManager.INVALID_APPWIDGET_ID;

	/** The widget size handed to CalendarWorker: 3 full, 2 mini, 1 micro. */
	int getRozmiar() {
		return 3;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		if (FullActivity.light) setTheme(R.style.MyLight);
		else setTheme(R.style.MyDark);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wybor);

		Helper.setStatusBarColor(this, FullActivity.color);
		Helper.setStartInset(findViewById(R.id.ViewStatus));
		Toolbar myToolbar = findViewById(R.id.my_toolbar);
		myToolbar.setBackgroundColor(FullActivity.color);
		setSupportActionBar(myToolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.w_title);

		Bundle b = getIntent().getExtras();
		if (b != null) id = b.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		if (savedInstanceState == null) {
			// update1 has already kept the main settings and stored the widget's own.
			if (backup == null) {
				backup = new CInfo();
				backup.update(this);
			}
			// The widget's background tap brings its settings as extras (CInfo.getBundle).
			CInfo info = new CInfo();
			if (b != null && info.setFromBundle(b)) info.store(this);
			else info.update(this);
			System.out.println("Wybor widget: " + id + ", " + getRozmiar());
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.container, WyboryFragment.getInstance(false, info.lang, R.xml.opcje_widget))
					.commit();
		}
	}

	/** Done: the widget is drawn from the settings shown, then the main settings come back. */
	void gotowe() {
		Intent result = new Intent();
		result.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		setResult(RESULT_OK, result);
		CalendarWorker.run(getApplicationContext(), "pl.mb.calendar.update0", id, getRozmiar());
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.w_ok).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1 || item.getItemId() == android.R.id.home) {
			gotowe();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		gotowe();
	}
}
