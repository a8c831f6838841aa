package pl.mb.calendar.astro;

import java.util.Date;

/**
 * Wschód i zachód Księżyca.
 * Położenie: średnie elementy orbity i największe człony okresowe teorii ruchu Księżyca
 * (równanie środka, ewekcja, wariacja, równanie roczne...), dokładność kilku minut łuku, co daje
 * czasy wschodu i zachodu z dokładnością do około minuty (różnica TT-UT pominięta).
 * Wschód/zachód: górny brzeg tarczy na horyzoncie przy refrakcji 34'. Dla obserwatora na
 * powierzchni Ziemi wysokość Księżyca jest mniejsza od geocentrycznej o paralaksę (przy horyzoncie
 * równą paralaksie poziomej p), a promień tarczy to 0.2725 p, więc geocentryczna wysokość środka
 * w chwili wschodu wynosi h0 = p - 0.2725 p - 34' = 0.7275 p - 0.5667 st. (dla średniej p = 57'
 * około +0.125 st.).
 */
public class Moon {

	private static final double RAD = Math.PI / 180.0;

	/** wartość dla braku wschodu lub zachodu (Kalendarz.getTime wypisuje ją jako "") */
	public static final double BRAK = 99.0;

	/**
	 * Wschód [0] i zachód [1] Księżyca w dniu lokalnym zawierającym date, w godzinach czasu
	 * lokalnego (UTC + offsetMillis); BRAK gdy danego dnia go nie ma.
	 * lat, lon w stopniach, długość wschodnia dodatnia.
	 */
	public static double[] riseSet(Date date, long offsetMillis, double lat, double lon) {
		long doba = 86400000L;
		// północ czasu lokalnego jako chwila UTC
		long polnoc = Math.floorDiv(date.getTime() + offsetMillis, doba) * doba - offsetMillis;
		double jd0 = 2440587.5 + polnoc / (double) doba;
		double[] wynik = {BRAK, BRAK};
		// co 10 minut, miejsce zerowe wysokości przez interpolację liniową
		int n = 144;
		double h1 = wysokosc(jd0, lat, lon);
		for (int i = 1; i <= n; i++) {
			double h2 = wysokosc(jd0 + i / (double) n, lat, lon);
			double t = 24.0 * (i - 1 + h1 / (h1 - h2)) / n;
			if (h1 < 0 && h2 >= 0 && wynik[0] == BRAK) wynik[0] = t;
			if (h1 >= 0 && h2 < 0 && wynik[1] == BRAK) wynik[1] = t;
			h1 = h2;
		}
		return wynik;
	}

	/** wysokość geocentryczna środka Księżyca minus h0 (stopnie), jd w UT */
	static double wysokosc(double jd, double lat, double lon) {
		double d = jd - 2451545.0;
		double t = d / 36525.0;
		// średnia długość, anomalia średnia Księżyca i Słońca, argument szerokości, elongacja
		double l0 = 218.31617 + 481267.88088 * t;
		double l = (134.96292 + 477198.86753 * t) * RAD;
		double ls = (357.52543 + 35999.04944 * t) * RAD;
		double f = (93.27283 + 483202.01873 * t) * RAD;
		double dd = (297.85027 + 445267.11135 * t) * RAD;
		// człony okresowe długości (sekundy łuku)
		double dl = 22640 * Math.sin(l) - 4586 * Math.sin(l - 2 * dd) + 2370 * Math.sin(2 * dd)
				+ 769 * Math.sin(2 * l) - 668 * Math.sin(ls) - 412 * Math.sin(2 * f)
				- 212 * Math.sin(2 * l - 2 * dd) - 206 * Math.sin(l + ls - 2 * dd)
				+ 192 * Math.sin(l + 2 * dd) - 165 * Math.sin(ls - 2 * dd) - 125 * Math.sin(dd)
				- 110 * Math.sin(l + ls) + 148 * Math.sin(l - ls) - 55 * Math.sin(2 * f - 2 * dd);
		double lambda = (l0 + dl / 3600.0) * RAD;
		// szerokość ekliptyczna
		double s = f + (dl + 412 * Math.sin(2 * f) + 541 * Math.sin(ls)) / 3600.0 * RAD;
		double h = f - 2 * dd;
		double nn = -526 * Math.sin(h) + 44 * Math.sin(l + h) - 31 * Math.sin(-l + h)
				- 23 * Math.sin(ls + h) + 11 * Math.sin(-ls + h) - 25 * Math.sin(-2 * l + f)
				+ 21 * Math.sin(-l + f);
		double beta = (18520 * Math.sin(s) + nn) / 3600.0 * RAD;
		// paralaksa pozioma (stopnie)
		double p = 0.9508 + 0.0518 * Math.cos(l) + 0.0095 * Math.cos(l - 2 * dd)
				+ 0.0078 * Math.cos(2 * dd) + 0.0028 * Math.cos(2 * l);
		// współrzędne równikowe
		double eps = (23.43929 - 0.013 * t) * RAD;
		double ra = Math.atan2(Math.sin(lambda) * Math.cos(eps) - Math.tan(beta) * Math.sin(eps), Math.cos(lambda));
		double dec = Math.asin(Math.sin(beta) * Math.cos(eps) + Math.cos(beta) * Math.sin(eps) * Math.sin(lambda));
		// kąt godzinny z lokalnego czasu gwiazdowego
		double ha = (280.46061837 + 360.98564736629 * d + lon) * RAD - ra;
		double fi = lat * RAD;
		double sinh = Math.sin(fi) * Math.sin(dec) + Math.cos(fi) * Math.cos(dec) * Math.cos(ha);
		return Math.asin(sinh) / RAD - (0.7275 * p - 0.5667);
	}
}
