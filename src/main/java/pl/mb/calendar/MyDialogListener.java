/*
 * Callback for a confirmed MyDialog, fired only by its positive button.
 */
package pl.mb.calendar;

interface MyDialogListener
{
	void onDialogClick();
}
