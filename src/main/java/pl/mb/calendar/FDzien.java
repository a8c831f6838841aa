/*
 * Shows days in a ViewPager backed by MyPageAdapter, starting on a given day at page 61, where a
 * day of 0 means today. Each page selection reports that page's day to the listener through
 * nextDay. getCalendar and setCalendar read the shown day or jump to another one, and update and
 * updateAll forward to the adapter. onSaveInstanceState saves nothing.
 */
package pl.mb.calendar;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import java.util.Calendar;

@SuppressLint("ValidFragment")
public class FDzien extends Fragment implements ViewPager.OnPageChangeListener {

	long day;
	String lang;
	MyViewListener viewListener;
	ViewPager pager;
	
	public FDzien( long day, String lang,MyViewListener viewListener) {
		this.day=day;
		this.lang=lang;
		this.viewListener=viewListener;
	}
	
	public FDzien() {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.full,null);
		
		long d;
		// A day of 0 means today, cut to local midnight. Any other value is used as given.
		if( day==0 ){
			Calendar c=Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY,0);
			c.set(Calendar.MINUTE,0);
			c.set(Calendar.SECOND,0);
			c.set(Calendar.MILLISECOND,0);
			d=c.getTimeInMillis();
		}else d=day;
		
		pager=view.findViewById(R.id.vp);
		pager.setAdapter( new MyPageAdapter(getActivity(),d,lang,viewListener) );
		// Page 61 is where the given day is shown at start, and setCalendar returns here.
		pager.setCurrentItem(61);
		pager.setOnPageChangeListener( this );
		
		Toolbar toolbar=view.findViewById(R.id.my_toolbar);
		if( toolbar!=null && viewListener!=null)
			viewListener.onToolbarCreate(toolbar,false);
		
		
		
		return view;
	}
	
	
	

	@Override
	public void onDestroyView() {
		// Relies on onCreateView having set pager, and stops the adapter before the view is torn
		// down.
		MyPageAdapter m=(MyPageAdapter)pager.getAdapter();
		m.stop();
		super.onDestroyView();
	}

	/**
	 * @return bieżący widoczny kalendarz
	 */
	public Calendar getCalendar(){
		Calendar c=Calendar.getInstance();
		
		// Before the view exists, this returns the current time instead of a page's day.
		if( pager != null ){
			int i=pager.getCurrentItem();
			c.setTimeInMillis( ((MyPageAdapter)pager.getAdapter()).getDay(i) );
		}
		return c;
	}

	/**
	 * Ustawienie aktualnego wyświetlania pagera
	 */
	public void setCalendar(Calendar cal){
		
		MyPageAdapter mpa=(MyPageAdapter)pager.getAdapter();
		// Needs the view to exist. It moves back to page 61 first, then passes the new day to the
		// adapter's setDay.
		pager.setCurrentItem(61);
		mpa.setDay( cal.getTimeInMillis() );
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int arg0) {
		if( pager==null ) return;
		// The selected position is turned into its day by the adapter, and that day goes to the
		// listener.
		long day=((MyPageAdapter)pager.getAdapter()).getDay(arg0);
		if( viewListener != null )
			viewListener.nextDay(day);
		
	}

	
	public void update(){
		
		if( pager==null ) return;
		((MyPageAdapter)pager.getAdapter()).update();
	}
	

	public void updateAll(){
		if( pager==null ) return;
		((MyPageAdapter)pager.getAdapter()).notifyDataAll();
	}
}
