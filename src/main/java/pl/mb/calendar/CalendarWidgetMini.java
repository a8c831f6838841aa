package pl.mb.calendar;

public class CalendarWidgetMini extends CalendarWidget {

	public CalendarWidgetMini(){
		super();
		System.out.println("Create mini");
		// Runs after super(), so the parent's log still shows the previous shared size.
		cal_rozmiar=2;
		
	}
}
