package pl.mb.calendar;

public class CalendarWidgetMicro extends CalendarWidget {

	public CalendarWidgetMicro(){
		super();
		System.out.println("Create micro");
		// Runs after super(), so the parent's log shows the full size, 3.
		cal_rozmiar=1;
		
	}
}
