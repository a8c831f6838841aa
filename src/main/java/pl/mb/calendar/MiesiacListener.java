/*
 * Toolbar listener that also receives a clicked day as epoch milliseconds.
 */
package pl.mb.calendar;

interface MiesiacListener extends MyToolbarListener
{
	void onDzienClick(long dzien);
}
