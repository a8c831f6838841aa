package pl.mb.calendar;

public class CalendarWidgetMicro extends CalendarWidget {

	public CalendarWidgetMicro(){
		super();
		System.out.println("Create micro");
		// Runs after super(), so the parent's log still shows the previous shared size.
		cal_rozmiar=1;
		
	}
}
