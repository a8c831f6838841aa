/*
 * Builds a yes/no confirmation dialog from a string resource, themed with the light or dark theme
 * from FullActivity. Only the positive button calls the listener, and both buttons dismiss the
 * dialog.
 */
package pl.mb.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

public class MyDialog implements DialogInterface.OnClickListener
{
	AlertDialog.Builder builder;
	private MyDialogListener listener;

	public MyDialog(Context cnt,int tekst, MyDialogListener listener)
	{
		this.listener=listener;

		builder=new AlertDialog.Builder(getThemeContext(cnt));
		builder.setMessage(cnt.getString(tekst))
		    .setPositiveButton(android.R.string.yes, this)
		    .setNegativeButton(android.R.string.no, this);
	}
	public void show()
	{
		builder.show();
	}
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		switch(which)
		{
			case DialogInterface.BUTTON_POSITIVE:
			{
				// With a null listener, yes behaves like no.
				if(listener!=null)listener.onDialogClick();
				dialog.dismiss();
				break;
			}
			case DialogInterface.BUTTON_NEGATIVE:
			{
				dialog.dismiss();
				break;
			}

		}
	}
	/**
	 * Wraps the given context in the theme that FullActivity.getLightDarkTheme returns.
	 */
	public static ContextWrapper getThemeContext(Context cnt)
	{

		return new ContextThemeWrapper(cnt, FullActivity.getLightDarkTheme());
	}
}
