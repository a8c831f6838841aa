package pl.mb.calendar;

/** Settings screen of the micro widget. */
public class WyborActivityMicro extends WyborActivity {
	@Override
	int getRozmiar() {
		return 1;
	}
}
