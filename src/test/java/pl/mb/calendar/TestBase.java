package pl.mb.calendar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import androidx.work.impl.WorkManagerImpl;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Calendar;

import pl.mb.calendar.ads.Ads;
import pl.mb.myads.MyAds;

/** Starts the app as the launcher does and resets what outlives a test (WorkManager, statics). */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {

	protected static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** Local midnight of a fixed day (month 1-12). */
	protected static long day(int year, int month1, int day) {
		Calendar c = Calendar.getInstance();
		c.clear();
		c.set(year, month1 - 1, day);
		return c.getTimeInMillis();
	}

	/** The manifest's MAIN/LAUNCHER intent, with extra DAY when day != 0. */
	protected static Intent launcherIntent(long day) {
		Intent i = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
		if (day != 0) i.putExtra("DAY", day);
		return i;
	}

	/** FullActivity opened from the launcher (on day, or today when 0) and settled. */
	protected static ActivityController<FullActivity> launch(long day) {
		Intent i = launcherIntent(day);
		ActivityController<FullActivity> c = Robolectric.buildActivity(FullActivity.class, i).setup();
		settle();
		return c;
	}

	/** Runs the main looper and waits for background tasks until nothing is left, 5 s at most. */
	protected static void settle() {
		long end = System.currentTimeMillis() + 5000;
		int quiet = 0;
		while (quiet < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				return;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The settings screen, opened from the menu. */
	protected static WyboryFragment settings(FullActivity a) {
		shadowOf(a).clickMenuItem(R.id.mOpcje);
		settle();
		return (WyboryFragment) a.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	private static Process server;

	/** Starts stubs/server/server.py on 127.0.0.1:443 unless something listens there already. */
	public static synchronized void startServers() throws Exception {
		if (listening()) return;
		server = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "443")
				.directory(new File(System.getProperty("user.dir"))).inheritIO().start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; i < 100 && !listening(); i++) Thread.sleep(100);
	}

	private static boolean listening() {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress("127.0.0.1", 443), 200);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@After
	public void resetStatics() {
		WorkManagerImpl wm = WorkManagerImpl.getInstance();
		if (wm != null) {
			wm.getWorkDatabase().close();
			WorkManagerImpl.setDelegate(null);
			ReflectionHelpers.setStaticField(WorkManagerImpl.class, "sDefaultInstance", null);
		}
		FullActivity.full = null;
		Ads.ads = null;
		Ads.npa = 0;
		Ads.year = 0;
		QuestionDialog.visible = false;
		ReflectionHelpers.setStaticField(MyAds.class, "myads", null);
	}
}
