/*
 * Runs the app under Robolectric with native graphics on a 411×731 dp screen, prints the texts
 * that can be seen on its first screen and saves that screen as target/start.png. With
 * -Dstart=widgets it then adds each of the three widget sizes through its configure screen, lays
 * the widget out at a fixed size in dp, and prints and saves it the same way.
 */
package pl.mb.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README), not a test: runs the app as its host does and asserts nothing.
 * mvn -B test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dstart=widgets]
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp")
public class Start extends TestBase {

	@Test
	public void start() throws Exception {
		// The servers are started here, because this class has no @BeforeClass to start them.
		startServers();
		Activity a = launch(0).get();
		settle();
		View root = a.getWindow().getDecorView();
		System.out.println("=== first screen ===");
		print(root);
		save(root, "start");
		if ("widgets".equals(System.getProperty("start"))) widgets();
	}

	/** Adds each widget size to the home screen as it does (configure screen, Done) and saves it. */
	static void widgets() throws Exception {
		AppWidgetManager awm = AppWidgetManager.getInstance(app());
		Class<?>[] providers = {CalendarWidget.class, CalendarWidgetMini.class, CalendarWidgetMicro.class};
		// Widths and heights in dp for each provider in order, turned into pixels with the screen
		// density further down.
		int[][] sizes = {{250, 300}, {110, 110}, {60, 60}};
		for (int n = 0; n < 3; n++) {
			XmlResourceParser p = WidgetTest.providerXml(providers[n]);
			@SuppressWarnings("unchecked")
			int id = shadowOf(awm).createWidget((Class<? extends AppWidgetProvider>) providers[n],
					p.getAttributeResourceValue(WidgetTest.NS, "initialLayout", 0));
			WidgetTest.work();
			Intent i = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
					.setClassName(app(), p.getAttributeValue(WidgetTest.NS, "configure"))
					.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
			// Opens the configure activity named in the provider XML, passing the widget id as the
			// home screen does.
			Activity a = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
			// Menu item 1 is the configure screen's Done.
			shadowOf(a).clickMenuItem(1);
			WidgetTest.work();
			View v = shadowOf(awm).getViewFor(id);
			float d = app().getResources().getDisplayMetrics().density;
			// Example: 250 dp at density 2.0 gives 500 px.
			int w = (int) (sizes[n][0] * d), h = (int) (sizes[n][1] * d);
			v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			v.layout(0, 0, w, h);
			System.out.println("=== widget " + providers[n].getSimpleName() + " ===");
			print(v);
			// n = 0 is saved as widget-3, so the largest widget gets the highest number.
			save(v, "widget-" + (3 - n));
		}
	}

	static void print(View v) {
		// Hidden views are skipped, and so are attached views with no part on screen; widget views
		// are not attached, so only their visibility counts.
		if (v.getVisibility() != View.VISIBLE || v.isAttachedToWindow() && !v.getGlobalVisibleRect(new Rect())) return;
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) System.out.println(t.toString().trim());
		}
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
	}

	static void save(View v, String name) throws Exception {
		// At least 1×1, because a bitmap cannot have a zero size.
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// Saved under target in the working directory, which is created if needed.
		File f = new File(System.getProperty("user.dir"), "target/" + name + ".png");
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + f);
	}
}
