package pl.mb.calendar;

/**
 * The notes of one day: month is the note repeated every year on that month and day, year the
 * note for that date of that year only ("" when none); color -1 when none.
 */
public class UserDateOne {
    public String month = "";
    public String year = "";
    public int color = -1;

    /**
     * The note text of the day: both notes, one under the other, or null when both are empty.
     */
    @Override
    public String toString() {
        if (month.equals("")) return year.equals("") ? null : year;
        if (year.equals("")) return month;
        return month + "\n" + year;
    }
}
