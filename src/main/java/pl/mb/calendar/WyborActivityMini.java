package pl.mb.calendar;

/** Settings screen of the mini widget. */
public class WyborActivityMini extends WyborActivity {
	@Override
	int getRozmiar() {
		return 2;
	}
}
