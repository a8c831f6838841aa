/*
 * Shows one of two preference screens. getInstance stores the screen choice, a preference XML
 * resource and a language in the fragment arguments, and onCreatePreferences reads them back. The
 * fragment listens for changes to shared preferences and fills each summary from the stored value.
 * Editing the notification time or widget refresh keys reschedules alarms. The start flag stops
 * that rescheduling during the first pass, which only fills summaries. A location lookup started
 * from the wsp entry returns through localizationUpdate and writes the coordinate entries, and
 * those writes fire the same change listener.
 */
package pl.mb.calendar;

import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import pl.mb.calendar.ads.Ads;
import pl.mb.calendar.data.Okresy;
import pl.mb.calendar.db.DBBase;
import pl.mb.calendar.perm.Perm;
import pl.mb.loc.Loc;
import pl.mb.loc.LocListener;

public class WyboryFragment extends PreferenceFragmentCompat implements LocListener,
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Only true while onCreatePreferences fills summaries; onSharedPreferenceChanged checks it so
     * that pass sets no alarms.
     */
    boolean start=false;

    /**
     * Values go into the arguments bundle rather than fields, because Android restores arguments
     * when it recreates a fragment; res must be a preference XML resource id.
     */
    public static WyboryFragment getInstance(boolean full,String lang,int res) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("full",full);
        bundle.putString("lang",lang);
        bundle.putInt("res",res);
        WyboryFragment fragment = new WyboryFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // The bundle is dereferenced directly, so the fragment has to be built through getInstance
        // or given an equivalent bundle.
        Bundle b=getArguments();
        boolean full=b.getBoolean("full");
        int res=b.getInt("res");
        String lang=b.getString("lang");
        setPreferencesFromResource(res, rootKey);
        SharedPreferences prefs = getPreferenceManager().getSharedPreferences();
        start=true;

        // The full screen refreshes the notify_ keys; the other screen refreshes the widget key
        // and starts a DBBase download with the given language.
        if(full) {
            prefs.registerOnSharedPreferenceChangeListener(this);
            onSharedPreferenceChanged(prefs, "notify_day");
            onSharedPreferenceChanged(prefs, "notify_time");
            onSharedPreferenceChanged(prefs, "notify_ring");
            onSharedPreferenceChanged(prefs, "notify_ring");
            onSharedPreferenceChanged(prefs, "notify_time_sw");
        } else {
            prefs.registerOnSharedPreferenceChangeListener(this);
            onSharedPreferenceChanged(prefs, "widget_update_time");

            //pobierz dane z bazy
            DBBase dbBase=new DBBase(getContext());
            dbBase.lang=lang;
            dbBase.download();
        }

        // These keys are refreshed on both screens, still under start so nothing is rescheduled.
        onSharedPreferenceChanged(prefs, "wsp_dl");
        onSharedPreferenceChanged(prefs, "wsp_sz");
        onSharedPreferenceChanged(prefs, "celcius");

        start=false;

        // findPreference returns null when the inflated resource lacks the key, so each handler is
        // guarded and the same code serves both resources.
        Preference wsp=findPreference("wsp");
        if(wsp!=null)
            wsp.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Loc l=new Loc(getActivity());
                    l.setListener(WyboryFragment.this);
                    // This fragment is the listener, so the lookup's result comes back through
                    // localizationUpdate; returning false leaves normal click handling in place.
                    l.execute(0);
                    return false;
                }
            });

        Preference bpad=findPreference("bpad");
        // The checkbox is the inverse of Ads.npa: checked when npa is 0, and the handler maps true
        // to 0 and false to 1.
        if(bpad!=null) ((CheckBoxPreference)bpad).setChecked(Ads.npa==0);
        if(bpad!=null)
            bpad.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    System.out.println("BPAD="+newValue);
                    Boolean npa=(Boolean)newValue;
                    // With Ads.ads null, Ads.npa is left as it was, but returning true still
                    // stores the new checkbox value.
                    if(Ads.ads!=null) {
                        Ads.npa=npa?0:1;
                        Ads.ads.save();
                    }
                    return true;
                }
            });
        Preference notifygrant=findPreference("notify_grant");
        if(notifygrant!=null)
            notifygrant.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    Perm.setActivity(getActivity());
                    Perm.notify(getActivity(),3,true);
                    return false;
                }
            });
        Preference czy_okres=findPreference("czy_okres");
        if(czy_okres!=null) czy_okres.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Only a Boolean value is copied into Okresy.show; the preference itself is stored
                // either way.
                if(newValue!=null&&newValue instanceof Boolean)
                    Okresy.show=(Boolean)newValue;
                return true;
            }
        });
    }

    @Override
    public void localizationUpdate(boolean ok, float lon, float lat) {
        // setText persists the value, which fires onSharedPreferenceChanged and so updates both
        // summaries.
        if(ok) {
            EditTextPreference et = findPreference("wsp_dl");
            if(et!=null) et.setText(""+lat);
            et=findPreference("wsp_sz");
            if(et!=null) et.setText(""+lon);
            Toast.makeText(getContext(),getString(R.string.loc_ok),Toast.LENGTH_LONG).show();
        }
        else Toast.makeText(getContext(),getString(R.string.loc_err),Toast.LENGTH_LONG).show();
    }

    public void onSharedPreferenceChanged(SharedPreferences prefs,String key) {
        // The listener receives every key change, so other keys such as bpad return here
        // untouched.
        if(!key.startsWith("notify_")&&!key.startsWith("wsp_")&&!key.startsWith("celcius")&&
                !key.startsWith("widget"))
            return;
        Preference p=findPreference(key);
        if(p!=null) {
            // The ringtone key holds a URI string, so the summary shows the sound's title; an
            // empty stored value clears the summary.
            if(key.equals("notify_ring")) {
                String s=prefs.getString(key,"");
                if(s.equals(""))
                    p.setSummary("");
                else {
                    Uri uri = Uri.parse(s);
                    Ringtone r = RingtoneManager.getRingtone(getContext(), uri);
                    // A sound that no longer exists has no ringtone and no title.
                    String title = r != null ? r.getTitle(getContext()) : "";
                    p.setSummary(title);
                }
            } else p.setSummary(prefs.getString(key,""));
            // endsWith keeps the two time keys apart: "notify_time" does not end with
            // "notify_time_sw", and "notify_time_sw" does not end with "notify_time", so each
            // reschedules only its own alarm.
            if(!start&&key.endsWith("notify_time_sw")) new UserDate(getContext()).updateAlarm(true);
            if(!start&&key.endsWith("notify_time")) new UserDate(getContext()).updateNotifyAlarm(true);
            if(!start&&key.equals("widget_update_time")) CalendarWidget.AlarmOn(getContext());
        }
    }

    public void onDestroyView() {
        // Pairs with the registration in onCreatePreferences, so change callbacks stop reaching
        // this fragment once its view is gone.
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
        super.onDestroyView();
    }
}
