/*
 * A GridView whose wrap_content height is fixed exactly to one day cell's height times the number
 * of rows, so every week row is laid out at once; update redraws a MiesiacAdapter.
 */
package pl.mb.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

public class MyGridView extends GridView
{


	public MyGridView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	public MyGridView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public MyGridView(Context context)
	{
		super(context);
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int size=MeasureSpec.getSize(widthMeasureSpec);


		if(getLayoutParams().height==ViewGroup.LayoutParams.WRAP_CONTENT)
		{
			ListAdapter a=getAdapter();
			if(a!=null)
			{
				// measure a day cell and stack one row per week
				// Position 8 always falls in the first day row.
				View v=a.getView(8,null,null);
				// measure(0,0) passes unspecified specs, so the cell reports its natural size.
				v.measure(0,0);
				int h=v.getMeasuredHeight();
				// Rows include the header: 42 cells give 6 rows, so the height is six cell
				// heights. Without an adapter the height equals the width.
				int c=a.getCount()/7;
				size=h*c;
			}
			heightMeasureSpec=MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	public void update()
	{
		ListAdapter a=this.getAdapter();
		if(a!=null && a instanceof MiesiacAdapter)((MiesiacAdapter)a).notifyDataSetChanged();
	}
}
