package pl.mb.calendar;

public class CalendarWidgetMini extends CalendarWidget {

	public CalendarWidgetMini(){
		super();
		System.out.println("Create mini");
		// Runs after super(), so the parent's log shows the full size, 3.
		cal_rozmiar=2;
		
	}
}
