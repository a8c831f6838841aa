/*
 * Computes the data shown for one calendar day and stores it in static fields: date texts, name
 * days, fixed and Easter-relative holidays, proverbs, quotes, sun and moon times, colours and the
 * number of days to the next marked day. setDzien is the main entry point. It applies the language
 * through setLang, loads language-bound arrays and databases on first use, then overwrites the
 * per-day fields that views read afterwards, so a caller must run it for the wanted day before
 * reading them. Movable feasts are found by turning the Easter day number from wielkanoc into an
 * MMDD string with dzien and matching it in czyruch. The two getDzienInfo overloads build HTML or
 * plain-text summaries from DBBase records with the same Easter offsets, and getMiesiacInfo caches
 * month summaries in minfo, which the remove overloads invalidate.
 */
package pl.mb.calendar;

import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.TimeZone;

import pl.mb.calendar.db.DBBase;
import pl.mb.calendar.db.DBKalendarz;
import pl.mb.calendar.db.DBRecord;
import pl.mb.calendar.weather.WeatherDay;
import pl.mb.calendar.weather.WeatherResult;

/**
 * All members are static; there is no instance state, and no member synchronizes access to the
 * shared fields.
 */
public class Kalendarz {

  /**
   * Month summaries from getMiesiacInfo, keyed by year * 100 + zero-based month and cleared by the
   * remove overloads.
   */
  public static HashMap<Integer, String> minfo = new HashMap<>();
  /**
   * Shared DBBase, created on first need by getHandlowe or either getDzienInfo; those methods
   * reassign its lang, and the getDzienInfo overloads also its cnt, before each read.
   */
  public static DBBase db;
  /**
   * Per-language day records; setLang nulls it on a language change so setDzien reopens it for the
   * new language.
   */
  public static DBKalendarz dbKal;
  /**
   * DDMMYYYY keys read by isHandlowa; null until getHandlowe loads them, and it stays null for any
   * language other than pl.
   */
  public static HashSet<String> handlowe;
  /**
   * When wr is set, setDzien looks up wd from it by the day's MMDD key; otherwise wd keeps its
   * previous value.
   */
  public static WeatherResult wr;
  public static WeatherDay wd;
  public static int handlowa = -1;            //  0 - dzien jest niehandlowy, 1 - dzien jest handlowy, -1 - nie wiadomo lub sprawdzanie wylaczone
  /**
   * Set by a caller before setDzien to force the light colours; setDzien resets it to false at its
   * end, so it lasts for one call.
   */
  public static boolean widget = false;
  public static boolean n_first = true;
  /**
   * Name of the day's image: the key passed to the last matching czyruch, or else lang followed by
   * MMDD.
   */
  public static String img_dzien = null;

  /**
   * Language last applied by setLang; a mismatch with cinfo.lang triggers the cache reset there.
   */
  public static String ll = "";
  /**
   * Month and weekday names, indexed by zero-based month and by DAY_OF_WEEK - 1; loaded lazily and
   * dropped on a language change.
   */
  public static String[] mcs;
  private static String[] mcs_min;
  private static String[] days, days_min;
  private static Cytaty cytaty;
  /**
   * Result of Pomoc.faza for the selected day, cast to int; setDzien maps it to a moon drawable by
   * ranges.
   */
  public static int faza = 0;

  /**
   * Static settings read by isHandlowa and the five-argument getDzienInfo; they do not see the
   * cinfo passed to setDzien unless a caller stores it here.
   */
  public static CInfo cinfo;

  /**
   * Loads the trading-Sunday set once, and only for pl: the first "_han" record is split on commas
   * into the set. When the record is missing or empty, db.download(1) is called and an empty set
   * is installed, so later calls skip the lookup until setLang clears the set.
   */
  public static void getHandlowe(Context cnt, String lang) {
    if (handlowe == null && lang.equals("pl")) {
      if (db == null) {
        db = new DBBase(cnt);
      }
      // lang is set before the read because the same DBBase is shared with the getDzienInfo
      // overloads, which set their own language.
      db.lang = lang;
      ArrayList<String> h = db.get("_han");
      if (!h.isEmpty()) {
        String hh = h.get(0);
        if (!hh.isEmpty()) {
          handlowe = new HashSet<>(Arrays.asList(hh.split("[,]")));
        }
      }
      if (handlowe == null) {
        db.download(1);
        handlowe = new HashSet<>();
      }
    }
  }

  /**
   * The Cytaty instance persists until setLang clears it, so successive setDzien calls draw from
   * the same object via next().
   */
  public static void getCytaty(Context cnt, String lang) {
    if (cytaty == null && lang.equals("pl")) {
      cytaty = new Cytaty(cnt);
    }
  }

  /** Switches the resources to cinfo.lang: setDzien, and FullActivity before its views inflate. */
  public static void setLang(Context cnt, CInfo cinfo) {
    // Works on a copy of the current configuration, which updateConfiguration then applies.
    Configuration config = new Configuration(cnt.getResources().getConfiguration());
    // Checking both values means a reset also happens when the resource locale was changed
    // elsewhere while ll still matches.
    if (!config.locale.getLanguage().equals(cinfo.lang) || !ll.equals(cinfo.lang)) {
      ll = cinfo.lang;
      mcs = null;
      mcs_min = null;
      days = null;
      days_min = null;
      handlowe = null;
      cytaty = null;
      dbKal = null;
      MiesiacAdapter.dnaz = null;
    }
    // The locale is applied on every call, even when no cache was reset.
    config.locale = new Locale(cinfo.lang);
    cnt.getResources().updateConfiguration(config, cnt.getResources().getDisplayMetrics());
  }

  /** ustawia dane dzienne w zmiennych statycznych kalendarza, jesli data 0 to jest biezacy dzien (przesuniety o dzien_plus) */
  public static void setDzien(Context cnt, CInfo cinfo, long data) {
    // A missing language falls back to en; setLang has to run before anything below loads
    // language-bound resources.
    if (cinfo.lang == null) cinfo.lang = "en";
    setLang(cnt, cinfo);

    // Each array is reloaded only after setLang has nulled it, so resources are read on the first
    // call or after a language change.
    if (mcs == null) mcs = cnt.getResources().getStringArray(R.array.month);
    if (mcs_min == null) mcs_min = cnt.getResources().getStringArray(R.array.month_min);
    if (days == null) days = cnt.getResources().getStringArray(R.array.day);
    if (days_min == null) days_min = cnt.getResources().getStringArray(R.array.day_min);
    getHandlowe(cnt, cinfo.lang);
    getCytaty(cnt, cinfo.lang);
    if (dbKal == null) {
      dbKal = new DBKalendarz(cnt, cinfo.lang);
    }

    // Every per-day field is cleared first so a section disabled in cinfo, or with no data for
    // this day, shows nothing instead of the previously computed day; znak, kolor_plus and wd are
    // not cleared here.
    imieniny = null;
    imieniny_full = null;
    dzien_wolny = null;
    dzien_koscielny = null;
    dzien_inny = null;
    dzien_nonsens = null;
    dzien_google = null;
    wspomnienie = null;
    slonce1 = null;
    slonce2 = null;
    ksiezyc1 = null;
    ksiezyc2 = null;
    przyslowie = null;
    kalendarium = null;
    kalendarium_sw = null;
    cytat = null;
    urodzeni = null;
    zmarli = null;

    Calendar c = Calendar.getInstance();
    // Negative and positive data are handled alike as epoch milliseconds; only 0 means today
    // shifted by cinfo.dzien_plus days.
    if (data < 0) c.setTimeInMillis(data);
    else if (data == 0) c.add(Calendar.DATE, cinfo.dzien_plus);
    else {
      c.setTimeInMillis(data);
    }

    int dzien = c.get(Calendar.DATE);
    int miesiac = c.get(Calendar.MONTH);
    int rok = c.get(Calendar.YEAR);
    int d = c.get(Calendar.DAY_OF_WEEK);
    int dt = c.get(Calendar.DAY_OF_YEAR);
    // Pomoc.faza takes a one-based month, hence miesiac + 1.
    faza = (int) Pomoc.faza(rok, miesiac + 1, dzien, 0, 0, 0);

    // tydzien is ", " followed by the week number, for example ", 15", and is appended to the year
    // text below.
    Kalendarz.tydzien = ", " + weekOfYear(rok, miesiac, dzien);

    // znak is assigned only when enabled and is not reset otherwise.
    if (cinfo.czy_znak) znak = getZnak(cnt, c);

    PointF moon = Pomoc.ksiezyc(c);

    // c2 is moved to the last day of the selected year; its DAY_OF_YEAR is 365 or 366, which gives
    // the remaining-day count in dni.
    Calendar c2 = Calendar.getInstance();
    c2.set(Calendar.YEAR, rok);
    c2.set(Calendar.MONTH, Calendar.DECEMBER);
    c2.set(Calendar.DAY_OF_MONTH, 31);
    int dt_end = c2.get(Calendar.DAY_OF_YEAR);

    // isHandlowa also requires the static Kalendarz.cinfo to be non-null with czy_handlowe set, so
    // the result is -1 whenever that field is null, even if the parameter enables checking.
    handlowa =                            // czy jest sprawdzanie
        (cinfo.czy_handlowe) ?
            isHandlowa(c)
            : -1;

    Kalendarz.rok = rok + tydzien;
    Kalendarz.miesiac = mcs[miesiac];
    Kalendarz.miesiac_min = mcs_min[miesiac];
    Kalendarz.dzien = "" + dzien;
    // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so d - 1 indexes the name arrays
    // starting at Sunday.
    Kalendarz.dzien_tygodnia = days[d - 1];
    Kalendarz.dzien_tygodnia_min = days_min[d - 1];
    // Elapsed and remaining days; day 100 of a 365-day year gives "100 + 265".
    Kalendarz.dni = dt + " + " + (dt_end - dt);

    // ddd is the MMDD key used in resource names and for weather, e.g. March 5 (miesiac 2, dzien
    // 5) gives "0305".
    String ddd = (miesiac + 1 < 10) ? "0" : "";
    ddd += (miesiac + 1);
    ddd = (dzien < 10) ? (ddd + "0") : ddd;
    ddd += dzien;

    // Two-letter language of the resources, which setLang has just set to cinfo.lang; it prefixes
    // every resource name below, and substring(0, 2) throws on a shorter code.
    String lang = cnt.getResources().getConfiguration().locale.getLanguage().substring(0, 2);
    // czyruch sets img_dzien when a movable feast matches; otherwise it is filled before the
    // look-ahead loop.
    img_dzien = null;

    // Every dbKal field read later in this method is taken after this get for the one-based month
    // and the day.
    dbKal.get(miesiac + 1, dzien);
    imieniny = dbKal.i;
    if (cinfo.czy_imieniny) imieniny_full = dbKal.iful;

    // ww is Easter's day of the year; each movable entry below is an offset from it, converted
    // back to MMDD by dzien inside czyruch.
    int ww = wielkanoc(rok);
    int n = 0;
    boolean czywolne = false, czykoscielny = false;

    // A fixed holiday from dbKal wins; only without one are the Easter offsets 0, +1 and +60
    // tried, in that order, stopping at the first match, and n is reset so the next chain starts
    // fresh.
    if (cinfo.czy_wolne) {
      czywolne = ((dzien_wolny = dbKal.dw) != null);
      if (!czywolne) {
        if (n == 0) n = czyruch(cnt, rok, ddd, ww, lang + "dww0");
        if (n == 0) n = czyruch(cnt, rok, ddd, ww + 1, lang + "dwwp1");
        if (n == 0) n = czyruch(cnt, rok, ddd, ww + 60, lang + "dwwp60");
        if (n != 0) {
          czywolne = true;
          dzien_wolny = cnt.getResources().getString(n);
        }
        n = 0;
      }
    }
    if (cinfo.czy_swieci) {
      // wspomnienie comes from a string resource named lang + "sw" + MMDD; getIdentifier returns 0
      // when none exists, which leaves it null.
      String resName = lang + "sw" + ddd;
      int resId = cnt.getResources().getIdentifier(resName, "string", cnt.getPackageName());
      if (resId != 0) wspomnienie = cnt.getString(resId);
      n = 0;
    }
    // Church days use the same scheme: the dbKal value first, then the Easter offsets in the order
    // listed, and finally chk for the one November date it computes.
    if (cinfo.czy_koscielne) {
      czykoscielny = ((dzien_koscielny = dbKal.dk) != null);
      if (!czykoscielny) {
        if (n == 0) n = czyruch(cnt, rok, ddd, ww - 7, lang + "dkwm7");
        if (n == 0) n = czyruch(cnt, rok, ddd, ww - 3, lang + "dkwm3");
        if (n == 0) n = czyruch(cnt, rok, ddd, ww - 2, lang + "dkwm2");
        if (n == 0) n = czyruch(cnt, rok, ddd, ww - 1, lang + "dkwm1");
        if (n == 0) n = czyruch(cnt, rok, ddd, ww - 46, lang + "dkwm46"); // popielec
        if (n == 0) n = czyruch(cnt, rok, ddd, ww + 7, lang + "dkwp7");
        if (n == 0) n = czyruch(cnt, rok, ddd, ww + 42, lang + "dkwp42");
        if (n == 0) n = czyruch(cnt, rok, ddd, ww + 49, lang + "dkwp49");
        if (n == 0) n = czyruch(cnt, rok, ddd, ww + 50, lang + "dkwp50");
        if (n == 0) n = czyruch(cnt, rok, ddd, ww + 56, lang + "dkwp56");
        if (n == 0) n = chk(cnt, rok, ddd, lang + "dkchk");
        if (n != 0) {
          czykoscielny = true;
          dzien_koscielny = cnt.getResources().getString(n);
        }
        n = 0;
      }
    }
    // The dbKal text and at most one Easter-relative entry are combined, joined by ", ".
    if (cinfo.czy_inne) {
      dzien_inny = dbKal.dd;
      n = czyruch(cnt, rok, ddd, ww - 52, lang + "ddwm50");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww - 47, lang + "ddwm47");
      if (n != 0) dzien_inny = (dzien_inny != null) ? dzien_inny + ", " + cnt.getResources().getString(n) : cnt.getResources().getString(n);
      n = 0;
    }
    if (cinfo.czy_nonsens) {
      dzien_nonsens = dbKal.dn;
    }
    // User-defined dates are merged only for today's view (data 0) and appended to dzien_inny with
    // ", ".
    if (data == 0) {
      UserDate di = UserDate.get(cnt, c.getTimeInMillis());
      String dii = di.toString();
      if (dii != null) dzien_inny = (dzien_inny != null) ? dzien_inny + ", " + dii : dii;
    }
    if (cinfo.czy_przyslowia) {
      String resName = lang + "przy" + ddd;
      int resId = cnt.getResources().getIdentifier(resName, "string", cnt.getPackageName());
      if (resId != 0) przyslowie = cnt.getResources().getString(resId);
      else przyslowie = null;
    }
    // Without a Cytaty instance, that is for any language other than pl, the quote stays null.
    if (cinfo.czy_cytat) {
      if (cytaty != null) cytat = cytaty.next();
      else cytat = null;
    }
    if (cinfo.czy_kalendarium) kalendarium = dbKal.kl;
    if (cinfo.czy_kalendarium_sw) kalendarium_sw = dbKal.ks;
    // getEvents runs here while c still holds the selected day; the look-ahead loop below moves c
    // forward.
    if (cinfo.czy_google) dzien_google = getEvents(c, cnt);
    if (cinfo.czy_urodzeni) urodzeni = dbKal.ur;
    if (cinfo.czy_zmarli) zmarli = dbKal.zm;

    // widget forces light colours; otherwise FullActivity.light decides between the cinfo colours
    // and Helper's type colours.
    boolean light = (widget) ? true : FullActivity.light;
    kolor_set = false;
    // Sundays and free days take the first colour and Saturdays and church days the second; a
    // Sunday that is also a church day stays in the first branch.
    if ((d == Calendar.SUNDAY) || czywolne) {
      kolor = light ? cinfo.color_cw : Helper.getColorTyp(2);
      kolor_set = true;
    } else if ((d == Calendar.SATURDAY) || czykoscielny) {
      kolor = light ? cinfo.color_ck : Helper.getColorTyp(1);
      kolor_set = true;
    } else kolor = cinfo.color_c1;

    if (wr != null) wd = wr.get(ddd);  // tu, bo musimy miec 'ddd'
    // The day's own image, for the same reason.
    if (img_dzien == null) img_dzien = lang + ddd;

    // From here n counts the days ahead for the plus text.
    n = 0;

    // szukanie najblizszego dnia wyroznionego w ciagu 30 dni
    if (data == 0) {
      // Each step moves c one day forward and tests resource names lang + dw, dk, dd + MMDD in
      // that priority; the first hit sets kolor_plus and stops. With no hit within 30 days n ends
      // at 30 and kolor_plus keeps its earlier value. Only resources are checked, not dbKal. ddd
      // is overwritten here, which is why its uses for the selected day stay above.
      for (int i = 0; i < 30; i++) {
        n++;
        try {
          c.add(Calendar.DATE, 1);
          int dzien2 = c.get(Calendar.DATE);
          int miesiac2 = c.get(Calendar.MONTH) + 1;
          ddd = "";
          ddd = (miesiac2 < 10) ? ddd + "0" : ddd;
          ddd = ddd + miesiac2;
          ddd = (dzien2 < 10) ? ddd + "0" : ddd;
          ddd = ddd + dzien2;
          int resId;
          if ((resId = cnt.getResources().getIdentifier(lang + "dw" + ddd, "string", cnt.getPackageName())) != 0) {
            kolor_plus = cinfo.color_cw;
            break;
          } else if ((resId = cnt.getResources().getIdentifier(lang + "dk" + ddd, "string", cnt.getPackageName())) != 0) {
            kolor_plus = cinfo.color_ck;
            break;
          } else if ((resId = cnt.getResources().getIdentifier(lang + "dd" + ddd, "string", cnt.getPackageName())) != 0) {
            kolor_plus = cinfo.color_cp;
            break;
          }
        } catch (Exception e) {
          e.printStackTrace();
          break;
        }
      }
    }
    // plus is "+0" for any nonzero data since the loop runs only for today; a match tomorrow gives
    // "+1".
    plus = "+" + n;
    if (cinfo.czy_slonce) {
      // p.x is sunrise and p.y sunset in local hours, formatted as HH:MM by getTime.
      PointF p = getSun(cinfo, data);
      slonce1 = getTime(p.x);
      slonce2 = getTime(p.y);
    }
    if (cinfo.czy_ksiezyc) {
      ksiezyc = 0;
      // Values strictly between -95 and 95 pick a drawable by range, e.g. -50 gives km50 and 12
      // gives k10; 95 or more, or -95 or less, give k100.
      if (faza > -95 && faza < 95) {
        if (faza > -95 && faza <= -70) ksiezyc = R.drawable.km90;
        else if (faza > -70 && faza <= -30) ksiezyc = R.drawable.km50;
        else if (faza > -30 && faza <= -10) ksiezyc = R.drawable.km10;
        else if (faza > -10 && faza <= 10) ksiezyc = R.drawable.k0;
        else if (faza > 10 && faza <= 30) ksiezyc = R.drawable.k10;
        else if (faza > 30 && faza <= 70) ksiezyc = R.drawable.k50;
        else if (faza > 70 && faza <= 95) ksiezyc = R.drawable.k90;
      } else ksiezyc = R.drawable.k100;

      ksiezyc1 = getTime(moon.x);
      ksiezyc2 = getTime(moon.y);
    }
    dlDnia = null;
    dlNocy = null;
    ileDluzszy = null;
    // Day length, night length and the gain over the shortest day are computed only for an
    // explicit date and stay null for today's view; getDlugoscDnia passes a null cinfo to getSun,
    // which reads cinfo only when data is 0.
    if (data != 0) {
      try {
        float dlDnia2 = Kalendarz.getDlugoscDnia(data);
        dlDnia = Kalendarz.getTime(dlDnia2);
        dlNocy = Kalendarz.getTime(24 - dlDnia2);
        ileDluzszy = Kalendarz.getIleDluzszy(data);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    // Ends the one-call widget mode set by the caller.
    widget = false;
  }

  /**
   * Picks one of twelve drawables from the month and a boundary day within it; for example March
   * 25 gives z1 and March 10 gives z12.
   */
  private static int getZnak(Context cnt, Calendar c) {
    int m = c.get(Calendar.MONTH);
    int d = c.get(Calendar.DATE);
    switch (m) {
      case Calendar.JANUARY:
        return (d >= 20) ? R.drawable.z11 : R.drawable.z10;
      case Calendar.FEBRUARY:
        return (d >= 19) ? R.drawable.z12 : R.drawable.z11;
      case Calendar.MARCH:
        return (d >= 21) ? R.drawable.z1 : R.drawable.z12;
      case Calendar.APRIL:
        return (d >= 20) ? R.drawable.z2 : R.drawable.z1;
      case Calendar.MAY:
        return (d >= 20) ? R.drawable.z3 : R.drawable.z2;
      case Calendar.JUNE:
        return (d >= 22) ? R.drawable.z4 : R.drawable.z3;
      case Calendar.JULY:
        return (d >= 23) ? R.drawable.z5 : R.drawable.z4;
      case Calendar.AUGUST:
        return (d >= 24) ? R.drawable.z6 : R.drawable.z5;
      case Calendar.SEPTEMBER:
        return (d >= 23) ? R.drawable.z7 : R.drawable.z6;
      case Calendar.OCTOBER:
        return (d >= 23) ? R.drawable.z8 : R.drawable.z7;
      case Calendar.NOVEMBER:
        return (d >= 22) ? R.drawable.z9 : R.drawable.z8;
      case Calendar.DECEMBER:
        return (d >= 22) ? R.drawable.z10 : R.drawable.z9;
      default:
        return 0;
    }
  }

  /**
   * Returns the id of the string resource named s when the MMDD key d equals the date of Easter
   * offset i in year, else 0. On a match it stores s in img_dzien before the lookup, whether or
   * not the resource exists; calls from the getDzienInfo overloads change img_dzien as well.
   */
  public static int czyruch(Context cnt, int year, String d, int i, String s) {
    if (d.equals(dzien(year, i))) {                 //  img_dzien
      img_dzien = s;

      return cnt.getResources().getIdentifier(s, "string", cnt.getPackageName());
    }
    return 0;
  }

  /** numer dnia w roku, na ktory przypada Wielkanoc */
  public static int wielkanoc(int year) {
    // a is 1 in a Gregorian leap year and is added at the end, since Easter always falls after
    // February.
    int a = (year % 4 == 0) ? 1 : 0;              //rok przestepny?
    if (year % 100 == 0) a = 0;
    if (year % 400 == 0) a = 1;
    // b is the year modulo 19, c the century and d the year within the century; the steps below
    // combine them with floored divisions.
    double b = year - Math.floor((float) year / 19) * 19;
    double c = Math.floor((float) year / 100);
    double d = year - 100 * c;
    double e = Math.floor(c / 4);
    double g = 19 * b + c - e - Math.floor((c - Math.floor((8 + c) / 25) + 1) / 3) + 15;
    double h = g - Math.floor(g / 30) * 30;
    double i = Math.floor(d / 4);
    double l = (c - 4 * e) * 2 + 32 + 2 * i - h - (d - 4 * i);
    double m = l - Math.floor(l / 7) * 7;
    double n = h + m - Math.floor((b + 11 * h + 22 * m) / 451) * 7 + 114;
    // floor(n / 31) is the month (3 or 4), so o - 34 is 59 for March or 90 for April, the days
    // before that month in a common year; n - o + 1 is the day within the month, and adding a
    // gives the day of the year.
    double o = Math.floor(n / 31) * 31;

    return (int) (o - 34 + (n - o) + 1 + a);
  }

  /**
   * Converts a day-of-year number into MMDD, applying the leap-year rule to each boundary after
   * January. It covers days through June, which holds every caller offset up to Easter + 60. Day
   * 100 of a common year passes the January, February and March steps (69, 41, 10) and yields
   * "0410".
   */
  public static String dzien(int year, int wielkanoc) {
    boolean a = (year % 4 == 0);              //rok przestepny?
    boolean b = (year % 100 != 0);
    a = (a && b);
    b = (year % 400 == 0);
    a = (a || b);

    int currentdzien = wielkanoc;
    String month = "01";
    if (wielkanoc > 31) {
      currentdzien -= 31;
      month = "02";
    }
    if (wielkanoc > 59 + (a ? 1 : 0)) {
      currentdzien = wielkanoc - (59 + (a ? 1 : 0));
      month = "03";
    }
    if (wielkanoc > 90 + (a ? 1 : 0)) {
      currentdzien = wielkanoc - (90 + (a ? 1 : 0));
      month = "04";
    }
    if (wielkanoc > 120 + (a ? 1 : 0)) {
      currentdzien = wielkanoc - (120 + (a ? 1 : 0));
      month = "05";
    }
    if (wielkanoc > 151 + (a ? 1 : 0)) {
      currentdzien = wielkanoc - (151 + (a ? 1 : 0));
      month = "06";
    }

    if (currentdzien < 10) return month + "0" + currentdzien;
    else return month + currentdzien;
  }

  /**
   * Floored modulo: the result lies in [0, b) for positive b even when a is negative, e.g.
   * modd(-1, 6.28) is 5.28.
   */
  private static double modd(double a, double b) {
    return a - Math.floor(a / b) * b;
  }

  /**
   * Estimates sunrise (x) and sunset (y) in local clock hours for the date and the static
   * coordinates CInfo.wsp_dl and CInfo.wsp_sz. cinfo is read only when data is 0, to shift today
   * by dzien_plus, so callers with a nonzero date may pass null.
   */
  public static PointF getSun(CInfo cinfo, long data) {
    PointF p = new PointF();
    Calendar c = Calendar.getInstance();
    if (data == 0) c.add(Calendar.DATE, cinfo.dzien_plus);
    else c.setTimeInMillis(data);

    int year = c.get(Calendar.YEAR);
    int month = c.get(Calendar.MONTH) + 1;
    int day = c.get(Calendar.DAY_OF_MONTH);
    double longitude = CInfo.wsp_dl;
    double latitude = CInfo.wsp_sz;
    // Number of days from J2000.0.
    double julianDays = (367 * year
        - Math.floor(7 * (year + Math.floor((month + 9) / 12)) / 4)
        + Math.floor(275 * month / 9) + day - 730531.5);

    double julianCenturies = julianDays / 36525;

    // Sun Coordinates (unit: radians)
    double sunEclipticLongitude = modd(
        4.8949504201433 + 628.331969753199 * julianCenturies, 6.28318530718);
    double sunAnomaly = modd(6.2400408 + 628.3019501 * julianCenturies, 6.28318530718);
    double sunEquationOfCenter = Math.sin(sunAnomaly) * 0.033423 + Math.sin(sunAnomaly * 2) * 0.00034907;

    double sunTrueLongitude = sunEclipticLongitude + sunEquationOfCenter;
    double variableA = Math.sin(sunTrueLongitude * 2) * 0.0430398
        - Math.sin(sunTrueLongitude * 4) * 0.00092502 - sunEquationOfCenter;

    double MeanObliquityOfEcliptic = 0.409093 - 0.0002269 * julianCenturies;
    double sunDeclination = Math.asin(Math.sin(MeanObliquityOfEcliptic) * Math.sin(sunTrueLongitude));

    double sunAngleCorrection = -0.014538593069;

    // Time computed is for time zone zero. We correct for the local
    // time zone, expressed in hours.
    TimeZone tz = TimeZone.getDefault();
    long msFromEpoch = c.getTimeInMillis();
    double timeZoneHours = tz.getOffset(msFromEpoch) / 3600000;
    int isDayLightSavingTime = tz.inDaylightTime(c.getTime()) ? 1 : 0;
    // Replaces the value above with the raw offset in hours plus one in daylight time; a
    // half-hour zone keeps its fraction.
    timeZoneHours = (tz.getRawOffset() / 3600000.0) + isDayLightSavingTime;

    // num is the cosine of the hour angle at the correction altitude, with the latitude turned
    // from degrees into radians; outside [-1, 1], as in polar day or night, Math.acos returns NaN.
    double num = (Math.sin(sunAngleCorrection) - Math
        .sin(latitude * 0.017453293)
        * Math.sin(sunDeclination))
        / (Math.cos(latitude * 0.017453293) * Math
        .cos(sunDeclination));

    double longitudeCorrection = variableA + longitude * 0.017453293;

    // Both times share the same noon term, so p.y - p.x equals 2 * acos(num) converted to hours by
    // 57.29577951 / 15; acos(num) of pi/2 gives 12 hours.
    p.x = (float) ((Math.PI - (Math.acos(num) * 1 + longitudeCorrection))
        * 57.29577951 / 15 + timeZoneHours);

    p.y = (float) (timeZoneHours + (Math.PI - (longitudeCorrection + Math.acos(num) * -1))
        * 57.29577951 / 15);
    return p;
  }

  /**
   * Day length in hours as sunset minus sunrise; data must be nonzero, since getSun receives a
   * null cinfo.
   */
  public static float getDlugoscDnia(long data) {
    PointF p = getSun(null, data);
    return p.y - p.x;
  }

  /**
   * Gain over the shorter of the two December days the code sets in data's year, as "+H:MM"; a
   * 7.75-hour baseline and a 9.25-hour day give "+1:30".
   */
  public static String getIleDluzszy(long data) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(data);
    Calendar c2 = Calendar.getInstance();
    c2.set(c.get(Calendar.YEAR), Calendar.DECEMBER, 21);
    float x = getDlugoscDnia(c2.getTimeInMillis());
    c2.add(Calendar.DATE, 1);
    float y = getDlugoscDnia(c2.getTimeInMillis());
    if (x > y) x = y;
    return "+" + Kalendarz.getTime2(getDlugoscDnia(data) - x);
  }

  /**
   * Formats fractional hours as HH:MM with zero-padded hours and minutes, truncating seconds; 6.75
   * gives "06:45". Whole hours outside -24..24 give an empty string.
   */
  public static String getTime(double x) {
    int j = (int) x;
    if (j > 24 || j < -24) return "";
    String t = "";
    if (j < 10) t += "0";
    t += j + ":";
    int k = (int) ((x - j) * 60);
    if (k < 10) t += "0";
    t += k;
    return t;
  }

  /**
   * Like getTime but without padding the hours, for durations: 1.5 gives "1:30".
   */
  public static String getTime2(double x) {
    int j = (int) x;
    if (j > 24 || j < -24) return "";
    String t = "";
    t += j + ":";
    int k = (int) ((x - j) * 60);
    if (k < 10) t += "0";
    t += k;
    return t;
  }

  /**
   * Collects the titles of calendar-provider events whose dtstart falls in the local day of date,
   * each followed by ", ". The window runs from midnight plus 1 ms to the next midnight plus 1 ms,
   * both bounds exclusive. Any Throwable from the query leaves the cursor null and the result
   * empty.
   */
  public static String getEvents(Calendar date, Context cnt) {
    String s = "";
    Calendar c2 = Calendar.getInstance();
    c2.setTime(date.getTime());
    c2.set(Calendar.HOUR_OF_DAY, 0);
    c2.set(Calendar.MINUTE, 0);
    c2.set(Calendar.SECOND, 0);
    c2.set(Calendar.MILLISECOND, 1);
    long start = c2.getTimeInMillis();
    c2.add(Calendar.DATE, 1);
    long stop = c2.getTimeInMillis();

    ContentResolver cr = cnt.getContentResolver();
    Uri uri = Uri.parse("content://com.android.calendar/events");
    Cursor cursor;
    try {
      cursor = cr.query(uri, new String[]{"title"}, "dtstart>? and dtstart<?", new String[]{"" + start, "" + stop}, null);
    } catch (Throwable e) {
      cursor = null;
      e.printStackTrace();
    }

    // A null cursor from query is also treated as no events.
    if (cursor != null) {
      int count = cursor.getCount();
      cursor.moveToFirst();
      for (int i = 0; i < count; i++) {
        s += cursor.getString(0) + ", ";
        cursor.moveToNext();
      }
      cursor.close();
      System.out.println("EVENTS: " + s);
    }
    return s;
  }

  /**
   * Builds an HTML fragment for one day of a month view, with m zero-based, from DBBase records
   * rather than dbKal. Sections come in the order free day, church day, user date, other day; each
   * entry ends with ", " and the result is "" when nothing applies. A null static cinfo enables
   * every section. di is dereferenced without a check.
   */
  public static String getDzienInfo(Context cnt, int rok, int m, int d, UserDate di) {
    String info = "";
    int m1 = m + 1;
    String ddd = (m1 < 10) ? "0" : "";
    ddd += m1;
    ddd = (d < 10) ? (ddd + "0") : ddd;
    ddd += d;

    String lang = cnt.getResources().getConfiguration().locale.getLanguage().substring(0, 2);
    if (db == null) db = new DBBase(cnt);
    // The shared db is pointed at this context and the resource language before any record is
    // read.
    db.cnt = cnt;
    db.lang = lang;
    int ww = wielkanoc(rok);
    int n = 0;

    if (cinfo == null || cinfo.czy_wolne) {
      DBRecord dri = db.get(m1, d, "dw");
      String drs = null;
      if (dri != null) drs = dri.rec;
      // The fixed "dw" record wins; Easter offsets 0, +1 and +60 are tried only without it.
      if (drs == null) {
        if (n == 0) n = czyruch(cnt, rok, ddd, ww, lang + "dww0");
        if (n == 0) n = czyruch(cnt, rok, ddd, ww + 1, lang + "dwwp1");
        if (n == 0) n = czyruch(cnt, rok, ddd, ww + 60, lang + "dwwp60");
        if (n != 0) drs = cnt.getResources().getString(n);
      }
      if (drs != null)
        info += "<font color='" + Helper.getColorTypString(2) + "'>" + drs + "</font>, ";
      n = 0;
    }

    // For church days the Easter-relative and chk lookups come first, and the "dk" record is used
    // only when none matched.
    if (cinfo == null || cinfo.czy_koscielne) {
      if (n == 0) n = czyruch(cnt, rok, ddd, ww - 7, lang + "dkwm7");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww - 3, lang + "dkwm3");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww - 2, lang + "dkwm2");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww - 1, lang + "dkwm1");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww - 46, lang + "dkwm46");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww + 7, lang + "dkwp7");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww + 42, lang + "dkwp42");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww + 49, lang + "dkwp49");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww + 50, lang + "dkwp50");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww + 56, lang + "dkwp56");
      if (n == 0) n = chk(cnt, rok, ddd, lang + "dkchk");
      String drs = null;
      if (n == 0) {
        DBRecord dkc = db.get(m1, d, "dk");
        if (dkc != null) drs = dkc.rec;
      } else drs = cnt.getResources().getString(n);
      if (drs != null)
        info += "<font color='" + Helper.getColorTypString(1) + "'>" + drs + "</font>, ";
      n = 0;
    }

    //user date info
    UserDateOne udi = di.get(m1, d, rok);
    String ud = udi.toString();
    if (ud != null) {
      // The user colour becomes #rrggbb for a square drawn before the text; red 255, green 128 and
      // blue 0 give "#ff8000".
      int r = Color.red(udi.color);
      int g = Color.green(udi.color);
      int b = Color.blue(udi.color);
      String rgb = "#";
      rgb += String.format("%02x", (r & 0xFF));
      rgb += String.format("%02x", (g & 0xFF));
      rgb += String.format("%02x", (b & 0xFF));
      info += "<font color='" + rgb + "'>\u25a0</font> ";
      info += "<font color='" + Helper.getColorTypString(3) + "'>" + ud + "</font>, ";
    }

    // The fixed "dd" text and one Easter-relative entry may both be appended.
    if (cinfo == null || cinfo.czy_inne) {
      DBRecord ddi = db.get(m1, d, "dd");
      if (ddi != null && ddi.rec != null) info += ddi.rec + ", ";

      n = 0;
      if (n == 0) n = czyruch(cnt, rok, ddd, ww - 52, lang + "ddwm50");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww - 47, lang + "ddwm47");
      if (n != 0) info += cnt.getResources().getString(n) + ", ";
      n = 0;

    }
    return info;
  }

  /**
   * Plain-text variant: the section flags and the language come from the default
   * SharedPreferences, with every flag defaulting to true, instead of cinfo. Entries are joined by
   * ",\n", the last separator is cut and an empty result becomes null. Unlike the HTML variant it
   * adds the "dn" record and no user dates.
   */
  public static String getDzienInfo(Context cnt, Calendar c) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cnt);
    boolean czy_wolne = prefs.getBoolean("czy_wolne", true);
    boolean czy_kosc = prefs.getBoolean("czy_koscielne", true);
    boolean czy_inne = prefs.getBoolean("czy_inne", true);
    boolean czy_nonsens = prefs.getBoolean("czy_nonsens", true);
    System.out.println("NOTIFY INFO: wolne=" + czy_wolne + ", koscielne=" + czy_kosc + ", innr=" + czy_inne + ", nonsens=" + czy_nonsens);

    int rok = c.get(Calendar.YEAR);
    int d = c.get(Calendar.DATE);
    int m1 = c.get(Calendar.MONTH) + 1;

    String ddd = (m1 < 10) ? "0" : "";
    ddd += m1;
    ddd = (d < 10) ? (ddd + "0") : ddd;
    ddd += d;

    // lang falls back to the first two letters of the resource locale.
    String lang = prefs.getString("lang", cnt.getResources().getConfiguration().locale.getLanguage().substring(0, 2));
    if (db == null) db = new DBBase(cnt);
    db.cnt = cnt;
    db.lang = lang;
    int ww = wielkanoc(rok);

    int n;
    String info = "";

    if (czy_wolne) {
      n = 0;
      DBRecord dri = db.get(m1, d, "dw");

      String drs = null;
      if (dri != null) drs = dri.rec;

      if (drs == null) {
        if (n == 0) n = czyruch(cnt, rok, ddd, ww, lang + "dww0");
        if (n == 0) n = czyruch(cnt, rok, ddd, ww + 1, lang + "dwwp1");
        if (n == 0) n = czyruch(cnt, rok, ddd, ww + 60, lang + "dwwp60");
        if (n != 0) drs = cnt.getResources().getString(n);
      }
      if (drs != null) info += drs + ",\n";
    }

    // Easter offsets take priority over the "dk" record here as well.
    if (czy_kosc) {
      n = 0;
      if (n == 0) n = czyruch(cnt, rok, ddd, ww - 7, lang + "dkwm7");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww - 3, lang + "dkwm3");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww - 2, lang + "dkwm2");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww - 1, lang + "dkwm1");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww - 46, lang + "dkwm46");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww + 7, lang + "dkwp7");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww + 42, lang + "dkwp42");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww + 49, lang + "dkwp49");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww + 50, lang + "dkwp50");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww + 56, lang + "dkwp56");

      String drs = null;
      if (n != 0) drs = cnt.getResources().getString(n);
      if (drs == null) {
        DBRecord dkc = db.get(m1, d, "dk");
        if (dkc != null) if (dkc.rec != null) drs = dkc.rec;
      }
      if (drs != null) info += drs + ",\n";
    }

    if (czy_inne) {
      n = 0;
      DBRecord ddi = db.get(m1, d, "dd");
      if (ddi != null) {
        if (ddi.rec != null) info += ddi.rec + ",\n";
      }

      if (n == 0) n = czyruch(cnt, rok, ddd, ww - 52, lang + "ddwm50");
      if (n == 0) n = czyruch(cnt, rok, ddd, ww - 47, lang + "ddwm47");
      if (n != 0) info += cnt.getResources().getString(n) + ",\n";
    }

    if (czy_nonsens) {
      DBRecord name = db.get(m1, d, "dn");
      if (name != null) {
        if (name.rec != null) info += name.rec + ",\n";
      }
    }
    // Removes the trailing ",\n", so "A,\nB,\n" becomes "A,\nB".
    if (!info.equals(""))
      info = info.substring(0, info.length() - 2);

    return (info.equals("")) ? null : info;
  }

  public static String dzien_tygodnia;
  public static String dzien_tygodnia_min;
  /**
   * Per-day texts filled by setDzien: rok is the year plus tydzien, dni is elapsed and remaining
   * days, plus is "+n" days to the next marked day.
   */
  public static String rok, imieniny, imieniny_full, kalendarium, kalendarium_sw, miesiac, miesiac_min, dzien, dni, plus;
  public static String dlDnia, dlNocy, ileDluzszy;
  public static String urodzeni, zmarli, dzien_google, dzien_inny, dzien_nonsens;
  public static String slonce1, slonce2, ksiezyc1, ksiezyc2, cytat, dzien_wolny, dzien_koscielny, wspomnienie;
  public static String przyslowie;
  /**
   * kolor is the day's text colour, kolor_plus the colour of the next marked day, znak a drawable
   * id from getZnak.
   */
  public static int kolor, kolor_plus, znak;
  /**
   * True when kolor came from the Sunday/free-day or Saturday/church-day branch rather than the
   * default colour.
   */
  public static boolean kolor_set;
  /**
   * Moon drawable id chosen from faza, or 0 when none was set.
   */
  public static int ksiezyc = 0;

  public static String tydzien;


  /**
   * Returns the cached summary of a month (m zero-based) or builds one line per day with info:
   * bold DD.MM.YYYY, a dash, the day's getDzienInfo text without its trailing ", ", then <br/>.
   * The key is rok * 100 + m, so year Y with m = 2 maps to Y * 100 + 2. A month without entries
   * returns null and is not cached, so it is rebuilt on every call.
   */
  public static String getMiesiacInfo(Context cnt, int rok, int m) {
    int key = rok * 100 + m;
    String s = minfo.get(key);
    if (s != null) return s;
    UserDate di = new UserDate(cnt);
    StringBuilder sb = new StringBuilder();
    Calendar c = Calendar.getInstance();
    c.set(rok, m, 1);
    int nd = c.getActualMaximum(Calendar.DATE);
    String info, x;
    for (int d = 1; d <= nd; d++) {
      // The five-argument getDzienInfo returns "" rather than null when empty, so the emptiness
      // test is what skips a day; every non-empty result ends in ", ", which the substring
      // removes.
      if ((info = getDzienInfo(cnt, rok, m, d, di)) != null)
        if (!info.equals(""))
          sb.append("<b>").append(((d < 10) ? "0" : "")).append(d).append(".").append(((m + 1 < 10) ? "0" : "")).append(m + 1).append(".").append(rok).append("</b> - ")
              .append(info.substring(0, info.length() - 2)).append("<br/>");
    }
    if (sb.length() != 0) {
      x = sb.toString();
      minfo.put(key, x);
      return x;
    }
    return null;
  }

  /**
   * Drops one cached month; month is zero-based to match the getMiesiacInfo key.
   */
  public static void remove(int year, int month) {
    minfo.remove(year * 100 + month);
  }

  /**
   * Builds the same key from a timestamp, using Calendar's zero-based MONTH.
   */
  public static void remove(long date) {
    Calendar c = Calendar.getInstance();
    c.setTimeInMillis(date);
    int key = c.get(Calendar.YEAR) * 100 + c.get(Calendar.MONTH);
    minfo.remove(key);
  }

  /**
   * Clears every cached month summary.
   */
  public static void remove() {
    minfo.clear();
  }

  /**
   * Month name for zero-based m, loading the array when it is still null or setLang has cleared
   * it.
   */
  public static String getMcs(Context cnt, int m) {
    Kalendarz.mcs = (Kalendarz.mcs == null) ? cnt.getResources().getStringArray(R.array.month) : Kalendarz.mcs;
    if (Kalendarz.mcs != null) return Kalendarz.mcs[m];
    return null;
  }

  /**
   * Classifies Sundays only, keyed as DDMMYYYY unlike the MMDD keys elsewhere, e.g. the 7th of
   * March becomes "0703" plus the year. In the first year range a listed Sunday returns 0 and any
   * other 1; in later years a listed Sunday returns 1 and others 0. Earlier years, other weekdays,
   * a null set or disabled checking give -1.
   */
  public static int isHandlowa(Calendar c) {
    if (cinfo != null && cinfo.czy_handlowe) if (handlowe != null) {
      if (c.get(Calendar.DAY_OF_WEEK) - 1 == 0) {
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH) + 1;
        int year = c.get(Calendar.YEAR);
        String ddd = (day < 10) ? "0" : "";
        ddd += (day);
        ddd = (month < 10) ? (ddd + "0") : ddd;
        ddd += month;
        ddd += year;
        if (year >= 2018 && year < 2020) {
          return (!handlowe.contains(ddd)) ? 1 : 0;
        } else if (year > 2019) {
          return (handlowe.contains(ddd)) ? 1 : 0;
        }
      }
    }
    return -1;
  }


  /**
   * Week number according to the default Calendar's locale rules for the first day of the week and
   * minimal days.
   */
  public static int weekOfYear(int y, int m, int d) {
    Calendar c = Calendar.getInstance();
    c.set(y, m, d);
    return c.get(Calendar.WEEK_OF_YEAR);
  }

  // ostatnia niedziela przed adwentem (MMDD)
  public static String chk(int year) {
    // Starts from the 25th of December and steps back to the Sunday four weeks before the last
    // Sunday strictly before it: with d = DAY_OF_WEEK (1 = Sunday) it subtracts 35 days for a
    // Sunday, else d + 27. For a Monday (d = 2), 29 days back gives the 26th of November, returned
    // as "1126".
    Calendar c = Calendar.getInstance();
    c.set(year, Calendar.DECEMBER, 25);
    int d = c.get(Calendar.DAY_OF_WEEK);
    if (d == Calendar.SUNDAY) d = 35;
    else d += 25 + 2;
    c.add(Calendar.DATE, -d);
    int m1 = c.get(Calendar.MONTH) + 1;
    int dzien = c.get(Calendar.DATE);
    String xx = (m1 < 10) ? "0" : "";
    xx += m1;
    return (dzien < 10) ? (xx + "0" + dzien) : (xx + dzien);
  }

  /**
   * The "11" prefix test skips the Calendar work for any day outside November; on a match it
   * returns the id of resource s, or 0 if none exists.
   */
  public static int chk(Context cnt, int year, String ddd, String s) {
    if (ddd.startsWith("11")) if (ddd.equals(chk(year))) {
      return cnt.getResources().getIdentifier(s, "string", cnt.getPackageName());
    }
    return 0;
  }
}
