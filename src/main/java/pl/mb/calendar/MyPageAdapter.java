/*
 * Shows one calendar day per page in a ViewPager of 121 pages, with page 61 holding the chosen
 * day. A pool of four inflated page layouts is reused whenever one has no parent, and a page is
 * inflated fresh when none is free. instantiateItem attaches the page at once and queues its
 * holder. A helper thread started by the constructor drains that queue and posts setView to the UI
 * thread. setView has Kalendarz fill its static fields for the day and copies them into the page's
 * views, so calls must not overlap. onClick sends taps on note, weather, period and date views to
 * their actions, and stop ends the helper thread.
 */
package pl.mb.calendar;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;

import pl.mb.calendar.ads.Ads;
import pl.mb.calendar.data.Okres;
import pl.mb.calendar.data.Okresy;
import pl.mb.calendar.helper.ImageHelper;
import pl.mb.calendar.weather.Weather;
import pl.mb.calendar.weather.WeatherDay;
import pl.mb.myads.MyAd;
import pl.mb.myads.MyAdView;
import pl.mb.myads.MyAds;

public class MyPageAdapter extends PagerAdapter implements View.OnClickListener, Runnable {

    /**
     * Size of the pooled page set; the constructor inflates exactly this many layouts.
     */
    private static final int max = 4;
    private Context context;
    private long day;
    private String lang;
    private MyViewListener mvl;
    /**
     * view and vh are parallel arrays: vh[i] holds the child lookups of view[i] and is also stored
     * as that view's tag.
     */
    private View[] view;
    private ViewHolder[] vh;
    private LayoutInflater inflater;
    private int cur = 0;
    /**
     * Last position passed to setPrimaryItem, so the ad sizing there runs once per page change and
     * not on every call.
     */
    private int last = -1;
    /**
     * The current primary page, redrawn directly by notifyDataSetChanged.
     */
    private View curView = null;
    /**
     * Default colour of the day number, taken in the constructor and restored when Kalendarz sets
     * no colour for the day.
     */
    private int textColor;
    private ArrayList<Integer> brak;
    /**
     * Background that marks the page showing today's date, chosen for the light or dark theme.
     */
    Drawable tlo;
    /**
     * drok, dmc and dday hold today's year, month and day of month as read at construction;
     * setView compares each page's date against them.
     */
    int drok;
    int dmc;
    int dday;
    /**
     * Display settings, refreshed in the constructor and in notifyDataSetChanged, passed to
     * Kalendarz.setDzien and read for the sun, moon and weather sections.
     */
    CInfo cinfo;
    /**
     * Monitor for the queue hand-off: add and stop notify on it, and run waits on it.
     */
    private Object lock = new Object();
    /**
     * Loop flag of the helper thread, cleared by stop.
     */
    public boolean run = true;

    /**
     * Holders waiting for setView, filled by instantiateItem through add and emptied by run.
     */
    private LinkedBlockingQueue<ViewHolder> kolejka = new LinkedBlockingQueue<ViewHolder>();

    public MyPageAdapter(Context context, long day, String lang, MyViewListener mvl) {
        this.context = context;
        this.day = day;
        this.lang = lang;
        this.mvl = mvl;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = new View[max];
        vh = new ViewHolder[max];
        // Each pooled view gets its holder as tag, so getTag can map a page view back to its
        // holder later.
        for (int i = 0; i < max; i++) {
            view[i] = inflater.inflate(R.layout.full2, null);
            vh[i] = getViewHolder(view[i]);
            view[i].setTag(vh[i]);
            // Runs on every pass, but all pages come from the same layout, so the stored colour
            // does not change.
            textColor = vh[i].tv4.getTextColors().getDefaultColor();
        }
        brak = new ArrayList<Integer>();
        if (FullActivity.light) {
            tlo = context.getResources().getDrawable(R.drawable.bgrect);
        } else {
            tlo = context.getResources().getDrawable(R.drawable.bgrect_dark);
        }

        Calendar cal = Calendar.getInstance();
        drok = cal.get(Calendar.YEAR);
        dmc = cal.get(Calendar.MONTH);
        dday = cal.get(Calendar.DAY_OF_MONTH);

        cinfo = new CInfo();
        cinfo.update(context);
        // The thread starts last, so the queue, the pool and cinfo are all ready before it can
        // touch them.
        Thread t = new Thread(this);
        t.setName("Calendar day helper");
        t.start();
    }

    /**
     * Cached child views of one page, plus pos, the pager position the page is bound to, and
     * update, which is false while the page waits in the queue and true once setView has run for
     * it.
     */
    class ViewHolder {
        public View sv;

        public TextView tv1;
        public TextView tv2;
        public TextView tv3;
        public TextView tv4;
        public TextView tv5;
        public TextView tv9;
        public CardView cv1;
        public TextView tv6;
        public TextView tv7;
        public TextView tv8;
        public CardView cv3;
        public TextView tv10;
        public CardView cv7;
        public TextView tv11;
        public CardView cv9;
        public TextView tv12;
        public ImageView iv2;
        public ImageView iv3;
        public TextView tv22;
        public TextView tv23;
        public TextView tv24;
        public LinearLayout lad;
        public LinearLayout lad2;
        public LinearLayout lad3;
        public TextView tv200;
        public CardView cvMyAds;
        public LinearLayout pogoda;
        public LinearLayout notatka;
        public ImageButton ib1;
        public ImageButton ib2;
        public TextView tvNonsens;
        public TextView tv100;
        public CardView cv6;
        public CardView cv2;
        public CardView cv2a;
        public TextView tvCytat;
        public CardView cv8;
        public DzienNocInfoView dzienView;
        public DzienNocInfoView nocView;
        public ColorView cv;
        public ImageView ivHandlowa;
        public ImageView ivOkres;
        public boolean update;
        public CardView cv4;
        public CardView cv5;
        public MyAdView myAdView;
        public TextView tvn1;
        public TextView tvn2;
        public TextView tvn3;
        public TextView tvn4;
        public TextView tvn5;
        public TextView tvn6;
        public TextView tvn7;
        public TextView tvn8;
        public TextView tvn9;
        public ImageView image;
        public int pos;
        public CardView cv6ur, cv6zm;
        public TextView tvnUR, tvnZM;
        public TextView tvUR, tvZM;
    }

    /**
     * Looks each child up once, so the repeated setView calls on a reused page need no
     * findViewById.
     */
    private ViewHolder getViewHolder(View v) {
        ViewHolder vh = new ViewHolder();
        vh.tv1 = v.findViewById(R.id.textView1);
        vh.tv2 = v.findViewById(R.id.textView2);
        vh.tv3 = v.findViewById(R.id.textView3);
        vh.tv4 = v.findViewById(R.id.textView4);
        vh.tv5 = v.findViewById(R.id.textView5);
        vh.tv9 = v.findViewById(R.id.textView9);
        vh.tv6 = v.findViewById(R.id.textView6);
        vh.tv7 = v.findViewById(R.id.textView7);
        vh.tv100 = v.findViewById(R.id.textView100);
        vh.tv8 = v.findViewById(R.id.textView8);
        vh.tv10 = v.findViewById(R.id.textView10);
        vh.tv11 = v.findViewById(R.id.textView11);
        vh.tv12 = v.findViewById(R.id.textView12);
        vh.iv2 = v.findViewById(R.id.imageView2);
        vh.iv3 = v.findViewById(R.id.imageView3);
        vh.tv22 = v.findViewById(R.id.textView22);
        vh.tv23 = v.findViewById(R.id.textView23);
        vh.tv24 = v.findViewById(R.id.textView24);
        vh.tv200 = v.findViewById(R.id.textView200);
        vh.sv = v.findViewById(R.id.llFull);
        vh.ib1 = v.findViewById(R.id.imageButton1);
        vh.ib2 = v.findViewById(R.id.imageButton2);
        vh.notatka = v.findViewById(R.id.lnotatka);
        vh.pogoda = v.findViewById(R.id.lpogoda);
        vh.lad = v.findViewById(R.id.lad);
        vh.lad2 = v.findViewById(R.id.lad2);
        vh.lad3 = v.findViewById(R.id.lad3);
        vh.tvNonsens = v.findViewById(R.id.textNonsens);
        vh.tvCytat = v.findViewById(R.id.tvCytat);
        vh.dzienView = v.findViewById(R.id.dzienInfo);
        vh.nocView = v.findViewById(R.id.nocInfo);
        vh.cv = v.findViewById(R.id.cnotatka);
        vh.ivHandlowa = v.findViewById(R.id.ivHandlowa);
        vh.ivOkres = v.findViewById(R.id.ivOkres);

        vh.cv1 = v.findViewById(R.id.cv1);
        vh.cv2 = v.findViewById(R.id.cv2);
        vh.cv2a = v.findViewById(R.id.cv2a);
        vh.image = v.findViewById(R.id.iv2a);
        vh.cv3 = v.findViewById(R.id.cv3);
        vh.cv4 = v.findViewById(R.id.cv4);
        vh.cv5 = v.findViewById(R.id.cv5);
        vh.cv6 = v.findViewById(R.id.cv6);
        vh.cv7 = v.findViewById(R.id.cv7);
        vh.cv8 = v.findViewById(R.id.cv8);
        vh.cv9 = v.findViewById(R.id.cv9);
        vh.cvMyAds = v.findViewById(R.id.cvMyAdd);
        vh.myAdView = v.findViewById(R.id.myAdsView);
        vh.tvn1 = v.findViewById(R.id.tvn1);
        vh.tvn2 = v.findViewById(R.id.tvn2);
        vh.tvn3 = v.findViewById(R.id.tvn3);
        vh.tvn4 = v.findViewById(R.id.tvn4);
        vh.tvn5 = v.findViewById(R.id.tvn5);
        vh.tvn6 = v.findViewById(R.id.tvn6);
        vh.tvn7 = v.findViewById(R.id.tvn7);
        vh.tvn8 = v.findViewById(R.id.tvn8);
        vh.tvn9 = v.findViewById(R.id.tvn9);

        vh.cv6ur = v.findViewById(R.id.cv6ur);
        vh.tvnUR = v.findViewById(R.id.tvnUR);
        vh.tvUR = v.findViewById(R.id.tvUR);
        vh.cv6zm = v.findViewById(R.id.cv6zm);
        vh.tvnZM = v.findViewById(R.id.tvnZM);
        vh.tvZM = v.findViewById(R.id.tvZM);

        return vh;
    }


    @Override
    public int getCount() {
        // Fixed page count; with getDay, position 0 is 61 days before the chosen day and position
        // 120 is 59 days after it.
        return 121;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) {
        // Pages are the View objects themselves, since instantiateItem returns the view it
        // attached.
        return v == o;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        // ViewPager calls this again and again for the same page, so the comparison with last
        // keeps the ad setup to one run per change.
        if (last != position) {
            last = position;
            cur = position;
            curView = (View) object;
            System.out.println("STRONA główna:" + position);
            ViewHolder vh = (ViewHolder) curView.getTag();
            // The ad slots are sized against the page's llFull; lad always, and lad2 and lad3 only
            // when their Ads.enable entry is on.
            Ads.initSize(vh.sv, vh.lad);
            if (Ads.enable[1]) {
                Ads.initSize(vh.sv, vh.lad2);
            }
            if (Ads.enable[2]) {
                Ads.initSize(vh.sv, vh.lad3);
            }
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        System.out.println("+STRONA" + position);
        ViewPager vp = (ViewPager) container;
        View v = null;
        ViewHolder vh = null;
        for (int i = 0; i < max; i++) {
            if (view[i].getParent() == null) {
                v = view[i];
                vh = this.vh[i];
            }
        }
        // With all pooled views attached, a new layout is inflated; it is not added to view or vh,
        // so notifyDataAll never rebinds it.
        if (vh == null) {
            v = inflater.inflate(R.layout.full2, null);
            vh = getViewHolder(v);
            v.setTag(vh);
        }
        // The page is attached at once with whatever it showed before; its content arrives only
        // when the helper thread's posted setView runs.
        if (vh != null) {
            vh.pos = position;
            add(vh);
            // instantiateItem runs on the UI thread and the helper posts setView to that same
            // thread, so this reset comes before the posted call sets update back to true.
            vh.update = false;
            vp.addView(v);
        }
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        System.out.println("-STRONA" + position);
        ViewPager vp = (ViewPager) container;
        // Detaching the view clears its parent, which puts a pooled view back up for reuse in
        // instantiateItem.
        vp.removeView((View) object);
    }

    /**
     * Binds a page to the day at position. Kalendarz.setDzien must run before any read of its
     * static fields, and those fields are shared, so this runs only on the UI thread.
     */
    public void setView(ViewHolder vh, int position) {
        System.out.println("SetView " + position);

        long day = getDay(position);
        Calendar l = Calendar.getInstance();
        l.setTimeInMillis(day);
        // Compares calendar fields instead of millis, because the day value keeps the time of day
        // of the chosen day.
        boolean dz = drok == l.get(Calendar.YEAR) && dmc == l.get(Calendar.MONTH) && dday == l.get(Calendar.DAY_OF_MONTH);

        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        cinfo.lang = lang;
        Kalendarz.setDzien(context, cinfo, day);
        // User font size in sp, applied below to each text section.
        int s = FullActivity.font;

        vh.tv1.setText(Kalendarz.dni);
        vh.tv2.setText(Kalendarz.rok);
        vh.tv3.setText(Kalendarz.miesiac.toUpperCase());
        vh.tv4.setText(Kalendarz.dzien);
        vh.tv4.setOnClickListener(this);
        // The tag carries the day's millis for the default branch of onClick, which opens the
        // system calendar at that time.
        vh.tv4.setTag(day);

        if (dz) {
            Pomoc.setBackground(vh.tv4, tlo);
        } else {
            Pomoc.setBackground(vh.tv4, null);
        }
        vh.tv5.setText(Kalendarz.dzien_tygodnia);
        // cv2 is shown only if at least one of tv6, tv7, tv8 or tvNonsens got text.
        boolean any = false;
        if (Kalendarz.imieniny_full != null) {
            HtmlHelper.setText(vh.tv9, Kalendarz.imieniny_full);
            vh.cv1.setVisibility(View.VISIBLE);
        } else {
            vh.cv1.setVisibility(View.GONE);
        }
        vh.tv9.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        vh.tv9.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        if (Kalendarz.dzien_wolny != null) {
            vh.tv6.setText(Kalendarz.dzien_wolny);
            vh.tv6.setVisibility(View.VISIBLE);
            any = true;
        } else {
            vh.tv6.setVisibility(View.GONE);
        }
        vh.tv6.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        if (Kalendarz.dzien_koscielny != null) {
            vh.tv7.setText(Kalendarz.dzien_koscielny);
            vh.tv7.setVisibility(View.VISIBLE);
            any = true;
        } else {
            vh.tv7.setVisibility(View.GONE);
        }
        vh.tv7.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        if (Kalendarz.wspomnienie != null) {
            HtmlHelper.setText(vh.tv100, Kalendarz.wspomnienie);
            vh.cv6.setVisibility(View.VISIBLE);
        } else {
            vh.cv6.setVisibility(View.GONE);
        }
        vh.tv100.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        if (Kalendarz.dzien_inny != null) {
            vh.tv8.setText(Kalendarz.dzien_inny);
            vh.tv8.setVisibility(View.VISIBLE);
            any = true;
        } else {
            vh.tv8.setVisibility(View.GONE);
        }
        vh.tv8.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        if (Kalendarz.dzien_nonsens != null) {
            vh.tvNonsens.setText(Kalendarz.dzien_nonsens);
            vh.tvNonsens.setVisibility(View.VISIBLE);
            any = true;
        } else {
            vh.tvNonsens.setVisibility(View.GONE);
        }
        vh.tvNonsens.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        vh.cv2.setVisibility(any ? View.VISIBLE : View.GONE);

        if (Kalendarz.przyslowie != null) {
            vh.tv10.setText(Kalendarz.przyslowie);
            vh.cv3.setVisibility(View.VISIBLE);
        } else {
            vh.cv3.setVisibility(View.GONE);
        }
        vh.tv10.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        if (Kalendarz.cytat != null) {
            vh.tvCytat.setText(Kalendarz.cytat);
            vh.cv8.setVisibility(View.VISIBLE);
        } else {
            vh.cv8.setVisibility(View.GONE);
        }
        vh.tvCytat.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        if (Kalendarz.kalendarium != null) {
            HtmlHelper.setText(vh.tv11, Kalendarz.kalendarium);
            vh.cv7.setVisibility(View.VISIBLE);
        } else {
            vh.cv7.setVisibility(View.GONE);
        }
        vh.tv11.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        if (Kalendarz.kalendarium_sw != null) {
            HtmlHelper.setText(vh.tv12, Kalendarz.kalendarium_sw);
            vh.cv9.setVisibility(View.VISIBLE);
        } else {
            vh.cv9.setVisibility(View.GONE);
        }
        vh.tv12.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);

        if (cinfo.czy_slonce)
            vh.dzienView.setInfo(true, R.drawable.sun, Kalendarz.slonce1, Kalendarz.slonce2, Kalendarz.dlDnia, Kalendarz.ileDluzszy);
        else
            vh.dzienView.setVisibility(View.GONE);
        // The moon phase is shown without its sign: a faza of -40 shows as "40%", and 25 shows as
        // "25%".
        if (cinfo.czy_ksiezyc)
            vh.nocView.setInfo(false, Kalendarz.ksiezyc, Kalendarz.ksiezyc1, Kalendarz.ksiezyc2, Kalendarz.dlNocy, "" + (Kalendarz.faza > 0 ? Kalendarz.faza : -Kalendarz.faza) + "%");
        else
            vh.nocView.setVisibility(View.GONE);

        notatka(vh, day, cinfo);
        pogoda(vh, Kalendarz.wd, cinfo);
        // With no colour set, the default from the constructor is restored, because a reused page
        // may still carry the last day's colour.
        if (Kalendarz.kolor_set) {
            vh.tv4.setTextColor(Kalendarz.kolor);
            vh.tv5.setTextColor(Kalendarz.kolor);
        } else {
            vh.tv4.setTextColor(textColor);
            vh.tv5.setTextColor(textColor);
        }

        vh.sv.setVisibility(View.VISIBLE);
        // Scrolls back to the top because the holder may have been scrolled while it showed
        // another day.
        vh.sv.scrollTo(0, 0);
        // A handlowa of -1 hides the icon, 1 shows hantak, and any other value shows hannie.
        if (Kalendarz.handlowa == -1) {
            vh.ivHandlowa.setVisibility(View.GONE);
        } else {
            vh.ivHandlowa.setVisibility(View.VISIBLE);
            if (Kalendarz.handlowa == 1) {
                vh.ivHandlowa.setImageResource(R.drawable.hantak);
            } else
                vh.ivHandlowa.setImageResource(R.drawable.hannie);
        }
        vh.tvn1.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        vh.tvn2.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        vh.tvn3.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        vh.tvn4.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        vh.tvn5.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        vh.tvn6.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        vh.tvn7.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        vh.tvn8.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
        vh.tvn9.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);

        setMyAds(vh);
        // With ImageHelper on, it gets the card, the image and the day's image to load; otherwise
        // the picture card is hidden.
        if (ImageHelper.enabled) {
            ImageHelper.getInstance().add(context, vh.cv2a, vh.image, Kalendarz.img_dzien);
        } else {
            vh.cv2a.setVisibility(View.GONE);
        }
        //urodzeni
        if (Kalendarz.urodzeni != null) {
            vh.tvUR.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
            vh.tvnUR.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
            HtmlHelper.setText(vh.tvUR, Kalendarz.urodzeni);
            vh.cv6ur.setVisibility(View.VISIBLE);
        } else {
            vh.cv6ur.setVisibility(View.GONE);
        }
        if (Kalendarz.zmarli != null) {
            vh.tvZM.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
            vh.tvnZM.setTextSize(TypedValue.COMPLEX_UNIT_SP, s);
            HtmlHelper.setText(vh.tvZM, Kalendarz.zmarli);
            vh.cv6zm.setVisibility(View.VISIBLE);
        } else {
            vh.cv6zm.setVisibility(View.GONE);
        }

        // isOkres returns 0 for a grey tint, 1 for red, and anything else for pink; the day's
        // millis in the tag is what onClick reads to toggle the period.
        if (Okresy.show) {
            vh.ivOkres.setVisibility(View.VISIBLE);
            int i = Okresy.getInstance().isOkres(l);
            if (i == 0) {
                vh.ivOkres.setColorFilter(Color.rgb(217, 217, 217), android.graphics.PorterDuff.Mode.MULTIPLY);
            } else if (i == 1) {
                vh.ivOkres.setColorFilter(Color.RED, android.graphics.PorterDuff.Mode.MULTIPLY);
            } else {
                vh.ivOkres.setColorFilter(Color.rgb(248, 187, 208), android.graphics.PorterDuff.Mode.MULTIPLY);
            }
            vh.ivOkres.setOnClickListener(this);
            vh.ivOkres.setTag(day);
        } else {
            vh.ivOkres.setVisibility(View.GONE);
        }
    }

    /**
     * Takes the next ad from MyAds; the card is hidden when getNext returns null, and otherwise
     * the view is registered with MyAds before the ad is set.
     */
    public void setMyAds(ViewHolder vh) {
        MyAds mads = MyAds.getInstance(context);
        MyAd ad = mads.getNext();
        if (ad != null) {
            mads.register(vh.myAdView);
            vh.myAdView.setMyAd(ad);
            vh.cvMyAds.setVisibility(View.VISIBLE);
        } else {
            vh.cvMyAds.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the user's note for the day from the hosting activity's UserDate, so context must be a
     * FullActivity; a null text hides the note card cv4.
     */
    public void notatka(final ViewHolder vh, final long day, final CInfo cinfo) {
        TextView tv20n = vh.tvn5;
        TextView tv20 = vh.tv200;
        UserDate ud = ((FullActivity) context).ud;
        UserDateOne d = ud.get(day);

        String s = d.toString();

        if (s == null) {
            vh.cv4.setVisibility(View.GONE);
        } else {
            vh.ib1.setOnClickListener(this);
            // The delete button carries the day in its tag, so the confirm dialog in onClick knows
            // which note to clear.
            vh.ib1.setTag(day);
            tv20.setText(s);
            tv20.setClickable(true);
            tv20.setOnClickListener(this);
            tv20.setTextSize(TypedValue.COMPLEX_UNIT_SP, FullActivity.font);
            tv20n.setText(context.getString(R.string.ud_note_header));
            vh.cv.setColor(d.color);
            vh.cv4.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the weather card when there is no forecast for the day or weather is off in cinfo.
     */
    public void pogoda(final ViewHolder vh, final WeatherDay wd, final CInfo cinfo) {
        if (wd == null || !cinfo.czy_pogoda) {
            vh.cv5.setVisibility(View.GONE);
        } else {
            vh.tvn6.setText(context.getString(R.string.weather));
            // Resolves the forecast's icon name to a drawable id; 0 means no match, and the image
            // then keeps whatever it showed before.
            int id = context.getResources().getIdentifier(wd.icon, "drawable", context.getPackageName());

            if (id != 0) {
                vh.iv3.setImageResource(id);
            }
            boolean light = FullActivity.light;
            String tempOd = context.getString(R.string.temp_od);
            String tempDo = context.getString(R.string.temp_do);
            String t = (CInfo.celciusz ? "°C" : "°F");
            // Builds the line as temp_od, the converted low, the unit, temp_do, the converted high
            // and the unit again, with °C or °F chosen by CInfo.celciusz.
            vh.tv22.setText(tempOd + " " + Weather.temp(wd.tn,
                    CInfo.celciusz) + t + " " + tempDo + " " + Weather.temp(wd.td, CInfo.celciusz) + t);
            vh.tv23.setText(wd.pogoda);
            vh.tv24.setText(wd.c + " " + "hPa");
            vh.cv5.setVisibility(View.VISIBLE);
        }
        // Set even when the card is hidden, so the weather button always has its handler.
        vh.ib2.setOnClickListener(this);
    }

    /**
     * Moves the centre day and rebinds every pooled page that is currently attached, at that
     * page's stored position.
     */
    public void setDay(long day) {
        this.day = day;
        notifyDataAll();
    }

    /**
     * Goes through notifyDataSetChanged, so cinfo is refreshed before the current page is redrawn
     * with the new language.
     */
    public void setLang(String lang) {
        this.lang = lang;
        notifyDataSetChanged();
    }

    // page 61 shows the selected day
    public long getDay(int position) {
        // Shifts by position minus 61 days; for example position 60 gives the day before, and
        // Calendar.add handles month and year boundaries.
        Calendar l = Calendar.getInstance();
        l.setTimeInMillis(day);
        l.add(Calendar.DAY_OF_MONTH, position - 61);
        return l.getTimeInMillis();
    }

    public void update() {
        notifyDataSetChanged();
    }

    /**
     * Rebinds synchronously on the caller's thread, skipping pooled views that are detached.
     */
    public void notifyDataAll() {
        for (int i = 0; i < max; i++) {
            if (view[i].getParent() != null) {
                ViewHolder vh = (ViewHolder) view[i].getTag();
                setView(vh, vh.pos);
            }
        }
    }

    @Override
    public void notifyDataSetChanged() {
        System.out.println("NOTIFY");
        // Settings are reloaded before the redraw, so setView sees the new values.
        cinfo.update(context);
        super.notifyDataSetChanged();
        // The adapter does not override getItemPosition, so the pager keeps its existing pages;
        // only the current one is rebound here.
        if (curView != null) {
            ViewHolder vh = (ViewHolder) curView.getTag();
            setView(vh, vh.pos);
        }
    }

    /**
     * The notify under the lock wakes the helper thread if it is waiting.
     */
    public void add(ViewHolder vh) {
        synchronized (lock) {
            kolejka.add(vh);
            lock.notify();
        }
    }

    /**
     * Wakes the thread so it can leave its loop; anything still in the queue is drained first.
     */
    public void stop() {
        synchronized (lock) {
            run = false;
            lock.notify();
        }
    }

    @Override
    public void run() {
        System.out.println("START kolejki");
        // Run only as the helper thread started by the constructor.
        while (run) {
            // The queue is checked under the lock, so an add or stop between the check and the
            // wait is not missed.
            synchronized (lock) {
                // Also checks run, so a stop that came before this point does not leave the thread
                // waiting forever.
                if (run && kolejka.isEmpty()) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        // An interrupt is printed and the loop goes on; only stop ends it.
                        e.printStackTrace();
                    }
                }
            }
            ViewHolder vh;
            // Drains outside the lock; LinkedBlockingQueue is thread-safe, so add can go on while
            // this runs.
            while ((vh = kolejka.poll()) != null) {
                final ViewHolder nextHolder = vh;
                System.out.println("UPDATE kolejka " + vh.pos);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setView(nextHolder, nextHolder.pos);
                        nextHolder.update = true;
                    }
                });
            }
        }
        System.out.println("STOP kolejki");

    }

    @Override
    public void onClick(final View v) {
        // Dispatches on view id; any view not matched here, such as tv4, must carry a Long day in
        // its tag.
        if (v.getId() == R.id.textView200) {
            ((FullActivity) context).notatka();
        } else if (v.getId() == R.id.imageButton1) {
            // After confirmation, clears both entries for the day (the true and false flags),
            // redraws, and drops the day from Kalendarz.
            new MyDialog(context, R.string.ask_del_note, new MyDialogListener() {
                @Override
                public void onDialogClick() {
                    long day = (Long) v.getTag();
                    UserDate ud = new UserDate(context);
                    ud.set(day, true, "", -1);
                    ud.set(day, false, "", -1);
                    notifyDataSetChanged();
                    Kalendarz.remove(day);

                }
            }).show();
        } else if (v.getId() == R.id.imageButton2) {
            ((FullActivity) context).pogoda(true);
        } else if (v.getId() == R.id.ivOkres) {
            // Toggles the period for the tapped day, saves it and redraws the current page.
            long day = (Long) v.getTag();
            Calendar l = Calendar.getInstance();
            l.setTimeInMillis(day);
            Okres o = Okresy.get(l);
            Okresy.getInstance().change(o);
            Okresy.getInstance().save(context);
            update();
        } else {
            long day = (Long) v.getTag();
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(day);

            // First tries the stock calendar app's launch activity with a time/<millis> data path.
            // If starting it throws, it falls back to ACTION_VIEW on CalendarContract's time URI,
            // and if that fails too, the error is only logged.
            Intent calintent = new Intent();
            calintent.setAction(Intent.ACTION_MAIN);
            calintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            calintent.setComponent(new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"));
            Uri.Builder builder = new Uri.Builder();
            builder.appendPath("time");
            builder.appendPath("" + calendar.getTimeInMillis());
            calintent.setData(builder.build());
            try {
                context.startActivity(calintent);
            } catch (Exception e) {
                try {
                    long startMillis = calendar.getTimeInMillis();
                    Uri.Builder builder2 = CalendarContract.CONTENT_URI.buildUpon();
                    builder2.appendPath("time");
                    ContentUris.appendId(builder2, startMillis);
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(builder2.build());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Exception e2) {
                    Log.e("calendar", "Bład po kliknięciu w datę na kartce", e2);
                }
            }
        }
    }
}
