/*
 * Holds the display and content settings of one calendar view and moves them between two stores:
 * the default SharedPreferences, read by update and written by store, and a Bundle, built by
 * getBundle and read by setFromBundle. All four methods use the same key strings, so a key renamed
 * in one must be renamed in the others. Numeric choices are kept as strings and parsed back with
 * Integer.parseInt or Float.parseFloat, while colours are ints and switches are booleans. The
 * coordinates wsp_dl and wsp_sz are static, so reading them into any instance changes them for
 * all.
 */
package pl.mb.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;

//Konfiguracja kalendarza
public class CInfo {
    /**
     * id, rozmiar, dzien_plus, dw and dh are neither written by store or getBundle nor read by
     * update or setFromBundle, so they keep whatever the caller sets.
     */
    public int id = 0;
    public int rozmiar = 3;
    public int dzien_plus = 0;
    public int dw = 2;
    public int dh = 3;
    public int tlo = 1;
    public boolean czy_slonce = true;
    public boolean czy_ksiezyc = true;
    public boolean czy_dni = true;
    public boolean czy_wolne = true;
    /**
     * KOSCIELNE is read when each instance is created, so changing it affects only instances made
     * afterwards; update and setFromBundle fall back to true, not to KOSCIELNE.
     */
    public static boolean KOSCIELNE = true;
    public boolean czy_koscielne = KOSCIELNE;
    public boolean czy_swieci = true;
    public boolean czy_inne = true;
    public boolean czy_nonsens = true;
    public boolean czy_imieniny = true;
    public boolean czy_kalendarium = true;
    public boolean czy_kalendarium_sw = true;
    public boolean czy_przyslowia = true;
    public boolean czy_cytat = true;
    public boolean czy_pogoda = true;
    public boolean czy_handlowe = true;
    public boolean czy_urodzeni = true;
    public boolean czy_zmarli = true;
    public int margines = 0;
    public boolean czy_staly = false;
    /**
     * The fixed size starts at dw * 80 = 160 by dh * 80 = 240, the same values update and
     * setFromBundle use as defaults for staly_x and staly_y. Changing dw or dh later does not
     * recompute these.
     */
    public int ddw = dw * 80;
    public int ddh = dh * 80;
    public int barwa = 1;
    public boolean czy_znak = true;
    public int color = Color.RED;
    public int color_tlo = Color.WHITE;
    public int color_c1 = Color.BLACK;
    public int color_c2 = Color.GRAY;
    public int color_ch = Color.WHITE;
    public int color_cw = Color.RED;
    public int color_ck = Color.BLUE;
    public int color_cp = Color.BLACK;
    public int alfa = 255;

    /**
     * Static: one pair shared by all instances, which store and getBundle write from whichever
     * instance calls them.
     */
    public static float wsp_dl, wsp_sz;
    /**
     * Static and not handled by any of the four load or save methods.
     */
    public static boolean celciusz = true;
    public boolean czy_google = true;
    public int czy_kartka = 1;

    /**
     * Stays null until update or setFromBundle runs; store and getBundle write it as it is.
     */
    public String lang=null;

    /**
     * Reads the settings in a fixed order inside one try block. A value that fails to parse
     * throws, so fields read before it take their new values and all later ones keep their old
     * values. Missing keys fall back to defaults matching the field initialisers, except
     * czy_koscielne, which uses true.
     */
    public void update(Context context) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            czy_slonce = prefs.getBoolean("czy_slonce", true);
            czy_ksiezyc = prefs.getBoolean("czy_ksiezyc", true);
            czy_dni = prefs.getBoolean("czy_dni", true);
            czy_wolne = prefs.getBoolean("czy_wolne", true);
            czy_koscielne = prefs.getBoolean("czy_koscielne", true);
            czy_swieci = prefs.getBoolean("czy_swieci", true);
            czy_inne = prefs.getBoolean("czy_inne", true);
            czy_nonsens = prefs.getBoolean("czy_nonsens", true);
            czy_imieniny = prefs.getBoolean("czy_imieniny", true);
            czy_kalendarium = prefs.getBoolean("czy_kalendarium", true);
            czy_kalendarium_sw = prefs.getBoolean("czy_kalendarium_sw", true);
            czy_przyslowia = prefs.getBoolean("czy_przyslowia", true);
            czy_cytat = prefs.getBoolean("czy_cytat", true);
            czy_pogoda = prefs.getBoolean("czy_pogoda", true);
            czy_handlowe = prefs.getBoolean("czy_handlowe", true);
            czy_urodzeni = prefs.getBoolean("czy_urodzeni", true);
            czy_zmarli = prefs.getBoolean("czy_zmarli", true);

            // These keys hold strings, so "12" is parsed to 12 here and written back as "12" by
            // store. An int stored under one of these keys would make getString throw
            // ClassCastException.
            margines = Integer.parseInt(prefs.getString("margines", "0"));
            tlo = Integer.parseInt(prefs.getString("tlo", "1"));
            czy_staly = prefs.getBoolean("czy_staly", false);
            ddw = Integer.parseInt(prefs.getString("staly_x", "160"));
            ddh = Integer.parseInt(prefs.getString("staly_y", "240"));
            barwa = Integer.parseInt(prefs.getString("barwa", "1"));
            czy_znak = prefs.getBoolean("czy_znak", true);
            color = prefs.getInt("wyb_color", Color.RED);
            color_tlo = prefs.getInt("wyb_color_tlo", Color.WHITE);
            color_c1 = prefs.getInt("wyb_color_c1", Color.BLACK);
            color_c2 = prefs.getInt("wyb_color_c2", Color.GRAY);
            color_ch = prefs.getInt("wyb_color_ch", Color.WHITE);
            color_cw = prefs.getInt("wyb_color_cw", Color.RED);
            color_ck = prefs.getInt("wyb_color_ck", Color.BLUE);
            color_cp = prefs.getInt("wyb_color_cp", Color.BLACK);
            alfa = Integer.parseInt(prefs.getString("alfa", "255"));
            czy_google = prefs.getBoolean("czy_google", true);
            czy_kartka = Integer.parseInt(prefs.getString("dzien_typ", "1"));
            // Without a stored lang, the default is the first two letters of the device locale's
            // language code.
            lang =prefs.getString("lang", context.getResources().getConfiguration().locale.getLanguage().substring(0,2));
            // The coordinates are typed in, so they are read last: an unreadable one keeps its value.
            wsp_dl = Float.parseFloat(prefs.getString("wsp_dl", "21.020"));
            wsp_sz = Float.parseFloat(prefs.getString("wsp_sz", "52.259"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the preference-backed fields through one editor and commit(), which saves
     * synchronously before returning. Numbers go in as strings via "" + value, so update can parse
     * them back.
     */
    public void store(Context context) {
        try {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putBoolean("czy_slonce", czy_slonce);
            editor.putBoolean("czy_ksiezyc", czy_ksiezyc);
            editor.putBoolean("czy_dni", czy_dni);
            editor.putBoolean("czy_wolne", czy_wolne);
            editor.putBoolean("czy_koscielne", czy_koscielne);
            editor.putBoolean("czy_swieci", czy_swieci);
            editor.putBoolean("czy_inne", czy_inne);
            editor.putBoolean("czy_nonsens", czy_nonsens);
            editor.putBoolean("czy_imieniny", czy_imieniny);
            editor.putBoolean("czy_kalendarium", czy_kalendarium);
            editor.putBoolean("czy_przyslowia", czy_przyslowia);
            editor.putBoolean("czy_cytat", czy_cytat);
            editor.putBoolean("czy_pogoda", czy_pogoda);
            editor.putBoolean("czy_handlowe", czy_handlowe);
            editor.putBoolean("czy_urodzeni", czy_urodzeni);
            editor.putBoolean("czy_zmarli", czy_zmarli);
            editor.putBoolean("czy_kalendarium_sw", czy_kalendarium_sw);

            editor.putString("margines", "" + margines);
            editor.putString("tlo", "" + tlo);
            editor.putBoolean("czy_staly", czy_staly);
            editor.putString("staly_x", "" + ddw);
            editor.putString("staly_y", "" + ddh);
            editor.putString("barwa", "" + barwa);
            editor.putBoolean("czy_znak", czy_znak);
            editor.putInt("wyb_color", color);
            editor.putInt("wyb_color_tlo", color_tlo);
            editor.putInt("wyb_color_c1", color_c1);
            editor.putInt("wyb_color_c2", color_c2);
            editor.putInt("wyb_color_ch", color_ch);
            editor.putInt("wyb_color_cw", color_cw);
            editor.putInt("wyb_color_ck", color_ck);
            editor.putInt("wyb_color_cp", color_cp);
            editor.putString("alfa", "" + alfa);
            // Floats become text through Float.toString: 21.020f is stored as "21.02", which
            // Float.parseFloat reads back to the same value.
            editor.putString("wsp_dl", "" + wsp_dl);
            editor.putString("wsp_sz", "" + wsp_sz);
            editor.putBoolean("czy_google", czy_google);
            editor.putString("dzien_typ", "" + czy_kartka);
            editor.putString("lang", lang);

            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Packs the same keys as store into a new Bundle, plus the marker "CI" = true that
     * setFromBundle checks before reading anything.
     */
    public Bundle getBundle(){
        Bundle b = new Bundle();
        b.putBoolean("CI", true);
        b.putBoolean("czy_slonce", czy_slonce);
        b.putBoolean("czy_ksiezyc", czy_ksiezyc);
        b.putBoolean("czy_dni", czy_dni);
        b.putBoolean("czy_wolne", czy_wolne);
        b.putBoolean("czy_koscielne", czy_koscielne);
        b.putBoolean("czy_swieci", czy_swieci);
        b.putBoolean("czy_inne", czy_inne);
        b.putBoolean("czy_nonsens", czy_nonsens);
        b.putBoolean("czy_imieniny", czy_imieniny);
        b.putBoolean("czy_kalendarium", czy_kalendarium);
        b.putBoolean("czy_przyslowia", czy_przyslowia);
        b.putBoolean("czy_cytat", czy_cytat);
        b.putBoolean("czy_pogoda", czy_pogoda);
        b.putBoolean("czy_handlowe", czy_handlowe);
        b.putBoolean("czy_urodzeni", czy_urodzeni);
        b.putBoolean("czy_zmarli", czy_zmarli);
        b.putBoolean("czy_kalendarium_sw", czy_kalendarium_sw);

        b.putString("margines", "" + margines);
        b.putString("tlo", "" + tlo);
        b.putBoolean("czy_staly", czy_staly);
        b.putString("staly_x", "" + ddw);
        b.putString("staly_y", "" + ddh);
        b.putString("barwa", "" + barwa);
        b.putBoolean("czy_znak", czy_znak);
        b.putInt("wyb_color", color);
        b.putInt("wyb_color_tlo", color_tlo);
        b.putInt("wyb_color_c1", color_c1);
        b.putInt("wyb_color_c2", color_c2);
        b.putInt("wyb_color_ch", color_ch);
        b.putInt("wyb_color_cw", color_cw);
        b.putInt("wyb_color_ck", color_ck);
        b.putInt("wyb_color_cp", color_cp);
        b.putString("alfa", "" + alfa);
        b.putString("wsp_dl", "" + wsp_dl);
        b.putString("wsp_sz", "" + wsp_sz);
        b.putBoolean("czy_google", czy_google);
        b.putString("dzien_typ", "" + czy_kartka);
        b.putString("lang", lang);

        return b;
    }

    /**
     * Returns false and leaves every field unchanged when the Bundle lacks the "CI" marker, or is
     * null, since that exception is caught. With the marker, fields are read in order and a parse
     * failure stops the rest, yet true is still returned.
     */
    public boolean setFromBundle(Bundle b){
        boolean has = false;
        try {
            has = b.getBoolean("CI", false);
            if(has) {
                czy_slonce = b.getBoolean("czy_slonce", true);
                czy_ksiezyc = b.getBoolean("czy_ksiezyc", true);
                czy_dni = b.getBoolean("czy_dni", true);
                czy_wolne = b.getBoolean("czy_wolne", true);
                czy_koscielne = b.getBoolean("czy_koscielne", true);
                czy_swieci = b.getBoolean("czy_swieci", true);
                czy_inne = b.getBoolean("czy_inne", true);
                czy_nonsens = b.getBoolean("czy_nonsens", true);
                czy_imieniny = b.getBoolean("czy_imieniny", true);
                czy_kalendarium = b.getBoolean("czy_kalendarium", true);
                czy_kalendarium_sw = b.getBoolean("czy_kalendarium_sw", true);
                czy_przyslowia = b.getBoolean("czy_przyslowia", true);
                czy_cytat = b.getBoolean("czy_cytat", true);
                czy_pogoda = b.getBoolean("czy_pogoda", true);
                czy_handlowe = b.getBoolean("czy_handlowe", true);
                czy_urodzeni = b.getBoolean("czy_urodzeni", true);
                czy_zmarli = b.getBoolean("czy_zmarli", true);
                margines = Integer.parseInt(b.getString("margines", "0"));
                tlo = Integer.parseInt(b.getString("tlo", "1"));
                czy_staly = b.getBoolean("czy_staly", false);
                ddw = Integer.parseInt(b.getString("staly_x", "160"));
                ddh= Integer.parseInt(b.getString("staly_y", "240"));
                barwa = Integer.parseInt(b.getString("barwa", "1"));
                czy_znak = b.getBoolean("czy_znak", true);
                color = b.getInt("wyb_color", Color.RED);
                color_tlo = b.getInt("wyb_color_tlo", Color.WHITE);
                color_c1 = b.getInt("wyb_color_c1", Color.BLACK);
                color_c2 = b.getInt("wyb_color_c2", Color.GRAY);
                color_ch = b.getInt("wyb_color_ch", Color.WHITE);
                color_cw = b.getInt("wyb_color_cw", Color.RED);
                color_ck = b.getInt("wyb_color_ck", Color.BLUE);
                color_cp = b.getInt("wyb_color_cp", Color.BLACK);
                alfa = Integer.parseInt(b.getString("alfa", "255"));
                // Unlike update, the coordinates are read mid-list here, so an unparsable wsp_dl
                // also leaves czy_google, czy_kartka and lang unchanged.
                wsp_dl = Float.parseFloat(b.getString("wsp_dl", "21.020"));
                wsp_sz = Float.parseFloat(b.getString("wsp_sz", "52.259"));
                czy_google = b.getBoolean("czy_google", true);
                czy_kartka = Integer.parseInt(b.getString("dzien_typ", "1"));
                // Without a lang entry the fallback is "pl", not the device locale used by update.
                lang = b.getString("lang", "pl");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return has;
    }

}
