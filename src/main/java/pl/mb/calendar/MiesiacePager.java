/*
 * Pages through months around a stored year, month and day: page 61 shows that month, and every
 * other page is offset by position-61 months. Fragments stay cached in mapa until destroyed.
 * Because getItemPosition returns POSITION_NONE, each notifyDataSetChanged rebuilds all pages from
 * the new fields. When a page becomes primary, its ad area is sized and its grid refreshed, at
 * once if its view exists or through the creation callback otherwise.
 */
package pl.mb.calendar;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.Calendar;
import java.util.HashMap;

import pl.mb.calendar.ads.Ads;

public class MiesiacePager extends FragmentStatePagerAdapter implements MiesiacFragment.MiesiacFragmentListener
{
	private String lang;
	HashMap<Integer,MiesiacFragment> mapa;
	private int rok,miesiac;
	private int dzien=1;
	MiesiacListener ml;
	
	public MiesiacePager(FragmentManager fm,Calendar cal,String lang, MiesiacListener ml)
	{
		super(fm);
		rok=cal.get(Calendar.YEAR);
		miesiac=cal.get(Calendar.MONTH);
		dzien=cal.get(Calendar.DAY_OF_MONTH);
		this.lang=lang;
		this.ml=ml;

		mapa=new HashMap<Integer, MiesiacFragment>();
	}

	@Override
	public Fragment getItem(int position)
	{
		MiesiacFragment f=mapa.get(position);
		if(f==null)
		{
			Calendar c=Calendar.getInstance();
			c.set(rok, miesiac, dzien);
			// Example: with March stored, position 63 gives May and position 0 gives a date 61
			// months earlier. Calendar.add clamps the day to the target month's length.
			c.add(Calendar.MONTH,position-61);
			
			Bundle b=new Bundle();
			b.putLong("DAY", c.getTimeInMillis());
			b.putString("LANG", lang);
			f=new MiesiacFragment(ml);
			f.setArguments(b);
			mapa.put(position, f);
		}
		return f;
	}
	@Override
	public int getCount()
	{
		// Pages 0 to 120, covering 61 months back to 59 months ahead.
		return 121;
	}

	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}

	/**
	 * Returning null means the adapter saves no fragment state.
	 */
	@Override
	public Parcelable saveState(){return null;}
	
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object)
	{

		if(FullActivity.full==null || FullActivity.full.typ==1)
		{
			MiesiacFragment mf=((MiesiacFragment)object);
			if(mf.lad!=null)
			{
				Ads.initSize(mf.lad,mf.lad);
				if(mf.g!=null)mf.g.update();
			}
			else
			{
				// The view is not built yet, so the work waits for onMiesiacFragmentCreateView.
				mf.setMiesiacFragmentListener(this);
			}
		}
	}
	
	@Override
	public void destroyItem(ViewGroup container, int position, Object object)
	{
		super.destroyItem(container, position, object);
		mapa.remove(position);
	}
	
	public MiesiacFragment getFragment(int position)
	{
		return mapa.get(position);
	}
	public void setMiesiac(int rok, int miesiac)
	{
		this.rok=rok;
		this.miesiac=miesiac;
		// The kept day is cut to the new month's length, so 31 in a 30-day month does not roll
		// over into the next month.
		Calendar c=Calendar.getInstance();
		c.set(rok, miesiac, 1);
		dzien=Math.min(dzien, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		notifyDataSetChanged();
	}
	public void setLang(String lang)
	{
		this.lang=lang;
		notifyDataSetChanged();
	}
	public Calendar getCalendar(int position)
	{
		Calendar c=Calendar.getInstance();
		c.set(rok, miesiac, dzien);
		c.add(Calendar.MONTH,position-61);
		return c;
		
	}
	public void setCalendar(Calendar przesun)
	{
		rok=przesun.get(Calendar.YEAR);
		miesiac=przesun.get(Calendar.MONTH);
		// No clamping is needed here, because the day comes from a valid date.
		dzien=przesun.get(Calendar.DAY_OF_MONTH);
		notifyDataSetChanged();
	}

	@Override
	public void onMiesiacFragmentCreateView(MiesiacFragment mf)
	{
		// Unregistering first makes this callback fire once per registration.
		mf.setMiesiacFragmentListener(null);
		Ads.initSize(mf.lad,mf.lad);
		if(mf.g!=null)mf.g.update();
	}
	
}
