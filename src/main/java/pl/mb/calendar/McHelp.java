/*
 * Plain holder of per-day display fields, all public and mutable, with no logic.
 */
package pl.mb.calendar;

class McHelp {
    public boolean notatka = false;
    public int cnotatka;
    public int color;
    public int typ;
    public String napis;
    public int week;
    public int handlowa;
    public int okres;
}
