/*
 * Ties home-screen widgets of one size to CalendarWorker and owns a daily wake-up alarm that
 * broadcasts "pl.mb.calendar.today" to CalenderReciver. The lifecycle callbacks pass cal_rozmiar,
 * the size code, to CalendarWorker: enabling registers the size and re-arms the alarm, updating
 * runs the worker once per widget id, and deleting hands the ids to CalendarWorker.del. Disabling
 * unregisters the size and cancels the alarm only when the preference flags work1, work2 and work3
 * are all false or absent. AlarmOn always cancels first and then schedules the next occurrence of
 * the time stored in preferences.
 */
package pl.mb.calendar;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import java.util.Calendar;

import pl.mb.calendar.opcje.TimePreference;

public class CalendarWidget extends AppWidgetProvider {
	
	/**
	 * Each provider keeps its own size code: 3 here, and the Micro and Mini constructors set 1
	 * and 2.
	 */
	public int cal_rozmiar=3;

	public CalendarWidget(){
		super();
		System.out.println("Create widget:"+cal_rozmiar);
		
	}
	
	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
		System.out.println("ENABLED");
		// Passes this instance's size code, so each subclass registers under its own size.
		CalendarWorker.enable(context, cal_rozmiar);
		AlarmOn(context);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
		System.out.println("DISABLED");
		CalendarWorker.disabled(context, cal_rozmiar);
		// The daily alarm serves every size, so it stops only with the last enabled size.
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
		if(!sp.getBoolean("work1", false) && !sp.getBoolean("work2", false) && !sp.getBoolean("work3", false))
			alarmOff(context);
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		// Any exception is printed and swallowed, so a failure for one widget id skips the ids
		// after it.
		try{
			
			System.out.println("UPDATE SIZE:"+appWidgetIds.length);
			for( int widgetId: appWidgetIds){
				// The application context is passed because it stays valid after this receiver
				// call has returned.
				CalendarWorker.run(context.getApplicationContext(), "pl.mb.calendar.update", widgetId, cal_rozmiar);
			}
		}catch( Exception e ){
			e.printStackTrace();
		}
		
		
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		try{
		
		if( intent != null && intent.getAction() != null){
			
			String action=intent.getAction();
			if( action.equals("com.motorola.blur.home.ACTION_SET_WIDGET_SIZE") ){
				
			}
		}
	
		// The base AppWidgetProvider sends the standard widget broadcasts on to onUpdate,
		// onEnabled, onDisabled and onDeleted.
		super.onReceive(context, intent);
		}catch( Exception e ){
			e.printStackTrace();
		}
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
		
		// The ids are removed from the worker before the loop below, which only logs them.
		CalendarWorker.del(context.getApplicationContext(), appWidgetIds);
		try{
			for( int n: appWidgetIds){
				System.out.println("del: "+n);
			}
		}catch( Exception e ){
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Uruchomienie codziennie alarmu do updatu widgetu
	 * @param context
	 */
	public static void AlarmOn(Context context){
		// Cancelling first means that rescheduling replaces the earlier alarm for this broadcast
		// instead of adding a second one.
		alarmOff(context);
		
		try{
		// ustawienie czasu uruchomienia na ustawiony w opcjach
		SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
		// Falls back to midnight, "00:00", when no update time has been saved.
		String time=sp.getString("widget_update_time", "00:00" );
		int h=TimePreference.getHour(time);
		int m=TimePreference.getMinute(time);
		
		System.out.println("Widget Update Time: "+time);
	
		Intent intent = new Intent(context, CalenderReciver.class);
		intent.setAction("pl.mb.calendar.today");
		// Request code 0 with the same component and action is also built in alarmOff, so both
		// methods refer to the same PendingIntent and cancel can match it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

		// Ustawienie czasu od kiedy uruchomić
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, h);
		calendar.set(Calendar.MINUTE, m);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Jeżeli aktualny czas jest większy niż ustawiona godzina uruchomienia
		// to dzień później
		if (Calendar.getInstance().getTimeInMillis() > calendar.getTimeInMillis())
			calendar.add(Calendar.DAY_OF_MONTH, 1);

		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// From API level N the alarm is exact but fires once, since no repeat interval is given.
		// Below N it repeats every day from the computed start.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
			alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
			
		}else{
			alarmManager.setRepeating( AlarmManager.RTC_WAKEUP,  calendar.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, pendingIntent );
		}
		
		}catch( Exception e){
			e.printStackTrace();
		}
	}

	public static void alarmOff(Context context){
		try{
			Intent intent = new Intent(context, CalenderReciver.class);
			intent.setAction("pl.mb.calendar.today");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,PendingIntent.FLAG_IMMUTABLE);
			
			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);	
		}catch( Exception e){
			e.printStackTrace();
		}
	}
}
