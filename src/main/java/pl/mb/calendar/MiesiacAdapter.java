/*
 * Fills a seven-column month grid: the first row holds weekday names, and later cells hold day
 * numbers, with blanks before the first day and after the last. set precomputes one McHelp per
 * cell from the databases and the Kalendarz rules: holiday type, colour, note, trading-day and
 * period markers, and week number. getView then only copies those values into recycled views. The
 * constructor builds two tinted card backgrounds, one for the selected day and one for today when
 * the shown month is the current month.
 */
package pl.mb.calendar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Calendar;

import pl.mb.calendar.data.Okresy;
import pl.mb.calendar.db.DBKalendarz;

public class MiesiacAdapter extends BaseAdapter
{
	/**
	 * rok and mc are the shown year and zero-based month, and dni is its length. first is the
	 * weekday of day 1, numbered from 1 in the active week order. dzis is the selected day.
	 */
	int rok,mc,first,dni,dzis;
	/**
	 * One precomputed entry per grid position, indexed the same way as getView positions.
	 */
	McHelp help[];
	Drawable select;
	private int padding;
	/**
	 * Weekday short names in Sunday-first order, loaded once and shared by every adapter.
	 */
	static String dnaz[];
	Context cnt;
	DBKalendarz dbKal;
	/**
	 * ten is true when the shown month is the current month; tendzis then holds today's day of
	 * month.
	 */
	boolean ten=false;
	int tendzis;
	Drawable seldzis;
	private String lang;
	private int bgCardRes;
	View conv_v;

	
	public MiesiacAdapter(Context cnt, Calendar przesun, boolean n_koltekst)
	{
		this.cnt=cnt;
		lang=cnt.getResources().getConfiguration().locale.getLanguage().substring(0,2);
		dbKal=new DBKalendarz(cnt,lang);
		if(dnaz==null)dnaz=cnt.getResources().getStringArray(R.array.day_min);
		
		set(przesun,n_koltekst);
		
		Calendar cal=Calendar.getInstance();
		ten=cal.get(Calendar.YEAR)==rok && cal.get(Calendar.MONTH)==mc;
		if(ten)
		{
			tendzis=cal.get(Calendar.DAY_OF_MONTH);
		}
		
		LayerDrawable card=null;
		bgCardRes=R.drawable.bgcard;
		
		// The default card resource is expected to be a layer list; if loading or casting it
		// throws, the light or dark variant is used instead. mutate keeps the colour changes below
		// from reaching other users of the same drawable.
		try
		{
			card=(LayerDrawable)cnt.getResources().getDrawable(bgCardRes).mutate();
		}
		catch(Exception e)
		{
			if(FullActivity.light)bgCardRes=R.drawable.bgcard_l;
			else bgCardRes=R.drawable.bgcard_d;
			card=(LayerDrawable)cnt.getResources().getDrawable(bgCardRes).mutate();
		}
		
		// Layer 1 is tinted a nearly transparent red (alpha 10 of 255) to mark the selected day.
		GradientDrawable fill=(GradientDrawable)card.getDrawable(1);
		fill.setColor(Color.argb(10, 255, 0, 0));
		
		select=card;
		padding=cnt.getResources().getDimensionPixelSize(R.dimen.day_padding);
		if(ten)
		{
			// Today's card keeps the hue and value of Triangle.COLOR but drops its saturation to
			// 0.3, giving a paler tint of that colour.
			LayerDrawable todayCard=(LayerDrawable) cnt.getResources().getDrawable(bgCardRes).mutate();
			GradientDrawable todayFill=(GradientDrawable)todayCard.getDrawable(1);
			float hsv[]=new float[3];
			Color.colorToHSV(Triangle.COLOR, hsv);
			hsv[1]=0.3f;
			todayFill.setColor(Color.HSVToColor(hsv));
			seldzis=todayCard;
		}
		
	}
	public void set(Calendar przesun, boolean n_koltekst)
	{
		rok=przesun.get(Calendar.YEAR);
		mc=przesun.get(Calendar.MONTH);
		dzis=przesun.get(Calendar.DATE);

		Calendar c=Calendar.getInstance();
		c.set(rok, mc, 1);
		// Week number of the 1st, used for a first-column cell that lies before day 1.
		int week=Kalendarz.weekOfYear(rok, mc, 1);
		
		dni=przesun.getActualMaximum(Calendar.DATE);
		first=c.get(Calendar.DAY_OF_WEEK);
		// DAY_OF_WEEK runs from Sunday=1 to Saturday=7. In a Sunday-first week that already is the
		// column plus one; otherwise it is shifted so that Monday=1 and Sunday=7. Example: a month
		// starting on Sunday gives first=7 in Monday-first mode, so day 1 sits at position
		// 1+5+7=13, the last column of the first day row.
		if(Kalendarz.n_first)
		{
			if(first==1)first=1;//NIEDZIELA
		}
		else
		{
			if(first==1)first=7;//NIEDZIELA
			else first--;	
		}
		
		System.out.println("FIRST="+first+", DNI="+dni);
		
		UserDate pamnot=new UserDate(cnt);
		
		// Sized only after dni and first are set, because getCount reads them.
		help=new McHelp[getCount()];
		Kalendarz.getHandlowe(cnt,"pl");
		
		int zwykly= FullActivity.light?Color.BLACK:Color.WHITE;
		int niedziela=Helper.getColorTyp(2);
		int sobota=Helper.getColorTyp(1);
		// column indexes of Saturday (a) and Sunday (b)
		int a=5;
		int b=6;
		if(Kalendarz.n_first)
		{
			a=6;b=0;
		}
		
		Calendar ct=Calendar.getInstance();
		for(int i=0;i<help.length;i++)
		{
			McHelp h=new McHelp();
			int col=zwykly;

			Okresy okresy=Okresy.getInstance();

			if(!n_koltekst)
			{
				h.typ=getTyp(i);
				col=Helper.getColorTyp(h.typ);
				// A cell already coloured as a free day (type 2) keeps that colour. Otherwise the
				// Sunday column takes the Sunday colour, and the Saturday column takes the
				// Saturday colour unless the day is type 1. Header cells also pass through here,
				// but getView paints them grey.
				if(h.typ!=2 && i%7==b)col=niedziela;
				else if(h.typ!=2 && h.typ!=1 && i%7==a)col=sobota;
				h.napis=getNapis(i);

				int dzien=getDzien(i);
				h.handlowa=-1;
				h.okres=-1;
				// Only real days, not headers or padding, get note, trading-day and period data;
				// the month is passed 1-based.
				if(dzien!=-1)
				{
					h.notatka=pamnot.isDate(mc+1, dzien, rok);
					
					if(h.notatka)
					{
						int cc=pamnot.getColor(mc+1, dzien, rok);
						// A stored colour of -1 falls back to the default triangle colour.
						if(cc==-1)cc=Triangle.COLOR;
						h.cnotatka=cc;
					}
					ct.set(rok, mc, dzien);
					h.handlowa=Kalendarz.isHandlowa(ct);


					h.okres=okresy.isOkres(ct);
				}

				// Only first-column cells carry a week number, which getView shows at the start of
				// the row.
				if(i%7==0)
				{
					if(dzien!=-1)h.week=Kalendarz.weekOfYear(rok, mc, dzien);
					else h.week=week;
				}
			}
			else
			{
				// With n_koltekst the cell has no text and keeps the plain text colour.
				h.napis="";
				// Plain cells show no trading-day marker either.
				h.handlowa=-1;
			}
			h.color=col;
			help[i]=h;
		}
	}
	/**
	 * getView compares this value with each cell's day to choose the selection background.
	 */
	public void setDzis(int dzis)
	{
		this.dzis=dzis;
		notifyDataSetChanged();
	}
	@Override
	public int getCount()
	{		
		// Seven header cells, plus first-1 leading blanks, plus dni days, rounded up to whole
		// weeks. Example: 31 days with first=3 gives 40; 40%7=5, so 2 blanks are added, making 42
		// cells in six rows.
		int len=dni+6+first;
		int off=len%7;
		if(off!=0)len+=7-off;
		return len;
	}

	public int getColor(int pos)
	{
		return Helper.getColorTyp(getTyp(pos));
	}
	
	public String getNapis(int pos)
	{
		// Positions 0 to 6 are the header. In Monday-first mode the names shift by one, so Sunday
		// (index 0) lands in the last column.
		if(pos<6)
		{
			if(Kalendarz.n_first)return dnaz[pos];
			return dnaz[pos+1];
		}
		if(pos==6)
		{
			if(Kalendarz.n_first)return dnaz[6];
			return dnaz[0];
		}
		if(pos<first+6)return "";
		// The day number is pos-5-first, the inverse of pos=day+5+first.
		if(pos<dni+6+first)return ""+(pos-5-first);
		return "";
	}
	/**
	 * Returns the day of month at a grid position, or -1 for header and padding cells, following
	 * the same bounds as getNapis.
	 */
	public int getDzien(int pos)
	{
		if(pos<6)return -1;
		if(pos==6)return -1;
		if(pos<first+6)return -1;
		if(pos<dni+6+first)return pos-5-first;
		return -1;
	}
	/**
	 * Returns null for non-day cells, which lets callers ignore clicks on them.
	 */
	public Calendar getCalendar(int pos)
	{
		int dzien=getDzien(pos);
		if(dzien==-1)return null;
		Calendar ci=Calendar.getInstance();
		ci.set(rok, mc, dzien);
		return ci;
	}
	/**
	 * The time of day comes from the current clock, as supplied by Calendar.getInstance.
	 */
	public long getDzis()
	{
		Calendar c=Calendar.getInstance();
		c.set(rok, mc, dzis);
		return c.getTimeInMillis();
	}

	public int getTyp(int pos)
	{
		// Header cells and leading blank cells have type -1.
		if(pos<first+6)return -1;
		int dzien=pos-5-first;		
		int mcc=mc+1;
		// data is the month and day as MMDD with zero padding, e.g. March 5 gives 0305; this is
		// the form Kalendarz.czyruch receives.
		String data=(mcc<10?"0":"")+mcc;
		data+=(dzien<10?"0":"")+dzien;
		
		int swieto=dbKal.getTyp(mcc,dzien);
		
		int niedziela=0;
		int sobota=0;
		
		int wielkanoc=Kalendarz.wielkanoc(rok);
		
		// Free days (type 2) are tested first and win over church days. A database type of 2
		// counts; otherwise movable dates at fixed offsets from Kalendarz.wielkanoc(rok) are
		// checked, each with its own language-prefixed key. A set Kalendarz.cinfo can switch the
		// group off.
		if((Kalendarz.cinfo==null || Kalendarz.cinfo.czy_wolne))
		{
			if(swieto==2)niedziela=1;
			if(niedziela==0)niedziela=Kalendarz.czyruch(cnt,rok,data,wielkanoc,lang+"dww0");
			if(niedziela==0)niedziela=Kalendarz.czyruch(cnt,rok,data,wielkanoc+1,lang+"dwwp1");
			if(niedziela==0)niedziela=Kalendarz.czyruch(cnt,rok,data,wielkanoc+60,lang+"dwwp60");
			if(niedziela!=0)return 2;
		}
		
		// Church days check database type 1, then ten offsets; the first non-zero result stops the
		// chain.
		if(Kalendarz.cinfo==null || Kalendarz.cinfo.czy_koscielne)
		{
			if(swieto==1)sobota=1;
			if(sobota==0)sobota=Kalendarz.czyruch(cnt,rok,data,wielkanoc-7,lang+"dkwm7");
			if(sobota==0)sobota=Kalendarz.czyruch(cnt,rok,data,wielkanoc-3,lang+"dkwm3");
			if(sobota==0)sobota=Kalendarz.czyruch(cnt,rok,data,wielkanoc-2,lang+"dkwm2");
			if(sobota==0)sobota=Kalendarz.czyruch(cnt,rok,data,wielkanoc-1,lang+"dkwm1");
			if(sobota==0)sobota=Kalendarz.czyruch(cnt,rok,data,wielkanoc-46,lang+"dkwm46");
			if(sobota==0)sobota=Kalendarz.czyruch(cnt,rok,data,wielkanoc+7,lang+"dkwp7");
			if(sobota==0)sobota=Kalendarz.czyruch(cnt,rok,data,wielkanoc+42,lang+"dkwp42");
			if(sobota==0)sobota=Kalendarz.czyruch(cnt,rok,data,wielkanoc+49,lang+"dkwp49");
			if(sobota==0)sobota=Kalendarz.czyruch(cnt,rok,data,wielkanoc+50,lang+"dkwp50");
			if(sobota==0)sobota=Kalendarz.czyruch(cnt,rok,data,wielkanoc+56,lang+"dkwp56");
			if(sobota!=0)return 1;
		}
		return 0;
	}
	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		// Header cells get id 1 and day cells get id 2.
		if(position<7)return 1;
		return 2;
	}
	

	@Override
	public View getView(int position, View conv_v, ViewGroup parent)
	{
		MHolder holder=null;
		// A recycled cell reuses the MHolder stored in its tag. Each attribute below is set on
		// every call to clear what an earlier position left.
		if(conv_v==null)
		{
			LayoutInflater li=(LayoutInflater)cnt.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			conv_v=li.inflate(R.layout.miesiac_one, null);
			holder=new MHolder();
			
			holder.setView(conv_v);
			conv_v.setTag(holder);
			
		}
		else
		{
			 holder=(MHolder)conv_v.getTag();		 
		}
		TextView tv1=holder.tv1;
		
		if(position<7)
		{
			conv_v.setBackground(null);
			tv1.setPadding(0, 0, 0, 0);
			tv1.setTextColor(Color.GRAY);
			
			holder.tvWeek.setVisibility(View.GONE);
			holder.ivOkres.setVisibility(View.GONE);
		}
		else
		{

			// A day cell gets the tinted card when it holds the selected day, and the plain card
			// resource otherwise.
			if(getDzien(position)==dzis)
			{
				conv_v.setBackgroundDrawable(select);
			}
			else
			{
				conv_v.setBackgroundResource(bgCardRes);
			}
			tv1.setPadding(0, padding, 0, padding);
			tv1.setTextColor(help[position].color);

			if(position%7==0)
			{
				holder.tvWeek.setVisibility(View.VISIBLE);
				holder.tvWeek.setText(""+help[position].week);
			}
			else holder.tvWeek.setVisibility(View.GONE);

			if(Okresy.show)
			{

				// okres values below 1 hide the marker; 1 tints it red, and higher values tint it
				// pink.
				if(help[position].okres<1)
				{
					holder.ivOkres.setVisibility(View.GONE);
				}
				else
				{
					holder.ivOkres.setVisibility(View.VISIBLE);
					if(help[position].okres==1)holder.ivOkres.setColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
					else holder.ivOkres.setColorFilter( Color.rgb(248, 187, 208), PorterDuff.Mode.MULTIPLY);

				}
			}
		}
		tv1.setText(help[position].napis);
		// Today's styling runs after the selection, so today keeps its own background even when
		// selected.
		if(ten && getDzien(position)==tendzis)
		{
			String html="<b>"+help[position].napis+"</b>";
			
			tv1.setText(Html.fromHtml(html));
			conv_v.setBackgroundDrawable(seldzis);
		}
		

		// The triangle marks a note in its stored colour and the circle marks a holiday type. hi
		// shows trading status: green for 1, red for any other value except -1.
		holder.t.setVisibility(help[position].notatka?View.VISIBLE:View.GONE);
		if(help[position].notatka)
		{
			holder.t.setColor(help[position].cnotatka);
		}
		
		Circle c=holder.c;
		if(help[position].typ>0)
		{
			c.setColor(Helper.getColorTyp(help[position].typ));
			c.setVisibility(View.VISIBLE);
		}
		else
		{
			c.setVisibility(View.GONE);
		}

		if(help[position].handlowa==-1)
		{
			holder.hi.setVisibility(View.GONE);
		}
		else
		{
			holder.hi.setVisibility(View.VISIBLE);	
			holder.hi.setColor(help[position].handlowa==1?Color.GREEN:Color.RED);
		}
		
		return conv_v;
	}
	
	/**
	 * Keeps the child views of one inflated cell so that recycling skips repeated findViewById
	 * lookups.
	 */
	class MHolder
	{
		public Triangle t;
		public Circle c;
		public TextView tv1,tvWeek;
		public HanInfo hi;
		public ImageView ivOkres;

		public void setView(View view)
		{
			tv1=view.findViewById(R.id.textView1);
			t=view.findViewById(R.id.triangle1);
			c=view.findViewById(R.id.circle1);
			hi=view.findViewById(R.id.haninfo);
			tvWeek=view.findViewById(R.id.tvWeek);

			ivOkres=view.findViewById(R.id.ivOkres);

		}
	}

}
