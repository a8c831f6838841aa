/*
 * Callback that is given each created toolbar together with a drawer flag.
 */
package pl.mb.calendar;

import androidx.appcompat.widget.Toolbar;

public interface MyToolbarListener
{
	void onToolbarCreate(Toolbar tb, boolean drawer);
}
