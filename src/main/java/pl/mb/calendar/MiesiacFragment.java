/*
 * Shows one month as a grid. onCreateView reads the day to display from the DAY argument, inflates
 * the layout, hands the calendar, text view and grid to HtmlHelper, and then tells an optional
 * creation listener. A click on a day cell moves the selection, stores the clicked day back into
 * DAY and reports it to the MiesiacListener.
 */
package pl.mb.calendar;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Calendar;

public class MiesiacFragment extends Fragment implements AdapterView.OnItemClickListener
{
	MyGridView g;
	MiesiacAdapter miesiac;
	LinearLayout lad;
	MiesiacFragmentListener mfl;
	static MiesiacAdapter ma;
	MiesiacListener ml;
	
	/**
	 * The framework uses this constructor when it recreates the fragment; ml stays null, so day
	 * clicks are not reported.
	 */
	public MiesiacFragment(){}
	
	public MiesiacFragment(MiesiacListener ml)
	{
		this.ml=ml;
	}
	
	public void setMiesiacFragmentListener(MiesiacFragmentListener mfl){this.mfl=mfl;}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		long dzis=getArguments().getLong("DAY");
		Calendar c=Calendar.getInstance();
		c.setTimeInMillis(dzis);
		
		
		View v=inflater.inflate(R.layout.miesiac,null);
		TextView tv=v.findViewById(R.id.textView1);
		tv.setVisibility(View.GONE);
		lad=v.findViewById(R.id.lad);
		g=v.findViewById(R.id.gridView1);


		HtmlHelper.setText(c,this,tv);
		HtmlHelper.setText(c,this,g);
		g.setOnItemClickListener(this);
		
		if(mfl!=null)mfl.onMiesiacFragmentCreateView(this);
		
		return v;
		
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// Header and padding cells give no calendar and are ignored.
		if(miesiac==null)return;
		Calendar c=miesiac.getCalendar(position);
		if(c==null)return;
		if(ml!=null)
		{
			miesiac.setDzis(miesiac.getDzien(position));
			// Updating DAY makes a rebuilt view open on the clicked day.
			getArguments().putLong("DAY",miesiac.getDzis());
			ml.onDzienClick(c.getTimeInMillis());
		}
	}
	interface MiesiacFragmentListener
	{
		void onMiesiacFragmentCreateView(MiesiacFragment mf);
	}
	public void setDzis(int dzis)
	{
		if(miesiac!=null)miesiac.setDzis(dzis);
	}
}
