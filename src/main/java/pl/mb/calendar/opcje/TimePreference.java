/*
 * A time setting stored as an "HH:MM" string and shown as the summary. onClick opens a 24-hour
 * TimePickerDialog set to the stored time, or 00:00 if none is stored. The chosen time is
 * zero-padded, saved and shown.
 */
package pl.mb.calendar.opcje;

import android.app.TimePickerDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TimePicker;

import androidx.preference.Preference;

public class TimePreference extends Preference {
	private int lastHour=0;
	private int lastMinute=0;
	private TimePicker picker=null;

	/**
	 * Expects "H:M". A string with no ":" or with non-numeric parts throws.
	 */
	public static int getHour(String time) {
		String[] pieces = time.split(":");

		return(Integer.parseInt(pieces[0]));
	}

	public static int getMinute(String time) {
		String[] pieces = time.split(":");

		return(Integer.parseInt(pieces[1]));
	}

	public TimePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onSetInitialValue(Object defaultValue) {
		String sval=getPersistedString(null);


		// A default is shown as the summary but not persisted, so onClick still starts at 00:00
		// until a time is chosen.
		if (sval==null) {
			if (defaultValue!=null) {
				sval=defaultValue.toString();
			}
		}
		if (sval != null) {
				setSummary(sval);
		}
	}

	@Override
	protected void onClick() {
		String sval=getPersistedString("00:00");

		TimePickerDialog.OnTimeSetListener l=new TimePickerDialog.OnTimeSetListener() {

			@Override
			public void onTimeSet(android.widget.TimePicker timePicker, int hourOfDay,
								  int minute) {
				lastHour=hourOfDay;
				lastMinute=minute;
				String time;
				// Pads hour and minute to two digits: 9 and 5 give "09:05".
				time=(lastHour<10)?"0":"";
				time+=lastHour+":";
				time+=(lastMinute<10)?"0":"";
				time+=lastMinute;
				setSummary(time);
				persistString(time);
			}
		};

		new TimePickerDialog(getContext(),l,getHour(sval), getMinute(sval),
				true).show();
	}
}
