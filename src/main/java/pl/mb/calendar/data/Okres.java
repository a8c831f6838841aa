/*
 * Holds a day's start in milliseconds, ordered by value so TreeSet matches equal times.
 */
package pl.mb.calendar.data;

public class Okres implements Comparable<Okres> {
    public long okres;

    @Override
    public int compareTo(Okres o) {
        return Long.compare(okres, o.okres);
    }
}
