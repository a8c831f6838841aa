/*
 * Callback for Loc: ok tells whether lat and lon hold a fetched position or are zero.
 */
package pl.mb.loc;

public interface LocListener {
    public void localizationUpdate(boolean ok, float lat, float lon);
}
