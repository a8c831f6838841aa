/*
 * One queued image request: the day, target views, and the context realize uses.
 */
package pl.mb.calendar.helper;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

public class ImageHelperItem
{
    public String day;
    public View parent;
    public ImageView image;
    public Context cnt;

}
