/*
 * Toolbar listener with nextDay and removeNotes callbacks, each given a time in milliseconds.
 */
package pl.mb.calendar;

interface MyViewListener extends MyToolbarListener
{
	void nextDay(long time);
	void removeNotes(long time);
}
