/*
 * Shows months in a ViewPager backed by MiesiacePager, starting at page 61, with a title naming
 * the current page's month and year. As a MiesiacListener it records clicked days and forwards
 * clicks and toolbar creation to its own listener. setCalendar returns to page 61. If that page
 * already shows the target month, it only marks the day in the live month fragment. Otherwise it
 * hands the whole date to the pager.
 */
package pl.mb.calendar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

@SuppressLint("ValidFragment")
public class FMiesiac extends Fragment implements ViewPager.OnPageChangeListener, MiesiacListener {

	ViewPager pager;
	TextView titleView;
	String[] monthNames;
	MiesiacePager miesiace;
	MiesiacListener listener;
	long day;
	String lang;
	
	public FMiesiac( long day, String lang, MiesiacListener listener ) {
		this.day=day;
		this.lang=lang;
		this.listener=listener;
	}

	public FMiesiac() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The array is indexed by Calendar.MONTH, so it needs at least twelve names, starting with
		// January at 0.
		monthNames = getResources().getStringArray(R.array.month);
		
		View view = inflater.inflate(R.layout.miesiace,null);
		Calendar cal=Calendar.getInstance();
		// A day of 0 becomes today at midnight and is stored back into day.
		if( day==0 ){
			cal.set(Calendar.HOUR_OF_DAY,0);
			cal.set(Calendar.MINUTE,0);
			cal.set(Calendar.SECOND,0);
			cal.set(Calendar.MILLISECOND,0);
			day=cal.getTimeInMillis();
		}else{
			cal.setTimeInMillis( day );
		}
		
		// Month pages are fragments, so they are managed by this fragment's child fragment
		// manager.
		miesiace=new MiesiacePager(getChildFragmentManager(),cal,lang,listener);
		pager=view.findViewById(R.id.vp);
		pager.setAdapter(miesiace);
		pager.setCurrentItem(61);
		pager.setOnPageChangeListener( this );
		titleView=view.findViewById(R.id.textView1);
		// The page listener is attached after setCurrentItem, so the first title is set here
		// directly.
		update(61);
		
		Toolbar toolbar=view.findViewById(R.id.my_toolbar);
		if( toolbar!=null && listener!=null )
			listener.onToolbarCreate(toolbar,true);
		
			
		return view;
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		update(arg0);
	}


	public void update(int pos) {
		Calendar c=miesiace.getCalendar(pos);
		// Example: a MONTH of 0 gives the first name in upper case, a space, then the year.
		String s=monthNames[c.get(Calendar.MONTH)].toUpperCase()+" "+c.get(Calendar.YEAR);
		titleView.setText(s);
	}


	/**
	 * Ponowne załadowanie danych z bazy
	 */
	public void update() {
		// Does nothing before onCreateView has created the pager adapter.
		if( miesiace != null )
			miesiace.notifyDataSetChanged();
	}


	/**
	 * Bieżacy wybor dzmiennej
	 */
	public Calendar getCalendar() {

		int cur=pager.getCurrentItem();
		return miesiace.getCalendar(cur);
	}


	public void setCalendar(Calendar c) {
		pager.setCurrentItem(61);
		Calendar sc=miesiace.getCalendar(61);
		boolean same=false;
		// A match needs both the same year and the same month. The same month in another year
		// counts as different.
		if( sc.get(Calendar.YEAR)==c.get(Calendar.YEAR) ){
			if( sc.get(Calendar.MONTH)==c.get(Calendar.MONTH) ){
				same=true;
			}
		}
		
		if( same ){
			MiesiacFragment f=miesiace.getFragment(61);
			// The page fragment may not exist yet, and then the pager is given the date instead.
			if( f!=null ){
				f.setDzis(c.get(Calendar.DAY_OF_MONTH));
			}else{
				miesiace.setCalendar( c );
			}
		}else
			miesiace.setCalendar( c );
		
		// Keeps day in step with the chosen date and refreshes the title for page 61.
		day=c.getTimeInMillis();
		update(pager.getCurrentItem());
	}

	
	public void setDzis() {
	}

	@Override
	public void onDzienClick(long day) {
		// The clicked day is recorded first, so this fragment keeps it even when no listener is
		// set.
		this.day=day;
		if( listener!=null )
			listener.onDzienClick(day);
	}

	@Override
	public void onToolbarCreate(Toolbar toolbar,boolean miesiac) {
		if( listener!=null )
			listener.onToolbarCreate(toolbar,miesiac);
	}
	
}
