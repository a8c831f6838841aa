package pl.mb.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

/**
 * Gets the widgets' buttons (prev, next, today with extra ID), the daily alarm (today, no ID) and
 * the other pl.mb.calendar.* actions, and hands each to CalendarWorker.
 */
public class CalenderReciver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		System.out.println("CalenderReciver: " + action);
		if (action == null) return;
		int id = intent.getIntExtra("ID", -1);
		if (action.equals("pl.mb.calendar.kalendarium")) {
			// The same request as CalendarWorker.run builds, with TXT and DD added.
			Data data = new Data.Builder().putString("action", action).putInt("ID", id)
					.putInt("TXT", intent.getIntExtra("TXT", -1))
					.putString("DD", intent.getStringExtra("DD")).build();
			WorkManager.getInstance(context).enqueue(
					new OneTimeWorkRequest.Builder(CalendarWorker.class).setInputData(data).build());
		} else {
			CalendarWorker.run(context.getApplicationContext(), action, id, intent.getIntExtra("R", 3));
		}
	}
}
