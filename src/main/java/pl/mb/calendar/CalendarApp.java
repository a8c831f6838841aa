package pl.mb.calendar;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * WorkManager (CalendarWorker, AlarmReciver, MsgWorker) is initialised on its first getInstance
 * from this configuration, on a device and under a host that starts no manifest providers alike.
 */
public class CalendarApp extends Application implements Configuration.Provider {
	@NonNull
	@Override
	public Configuration getWorkManagerConfiguration() {
		return new Configuration.Builder().build();
	}
}
