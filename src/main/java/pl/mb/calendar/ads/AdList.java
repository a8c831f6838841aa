/*
 * Keeps a list of AdElement entries visible to the package.
 */
package pl.mb.calendar.ads;

import java.util.ArrayList;

public class AdList {
    ArrayList<AdElement> lista=new ArrayList<AdElement>();
}
