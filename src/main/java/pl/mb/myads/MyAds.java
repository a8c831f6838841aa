/*
 * Keeps the process-wide ad list and all its scheduling in the "ads" SharedPreferences. download
 * starts a MyAdsDownloader at most once per 7 days. Its result comes back through
 * onMyAdsDownloaded, which shows the list dialog once every image file exists and canShow allows
 * it. Separately, getNext rotates ads for banners, and hide hides the registered banners and
 * postpones them. lista and mapa must hold the same ads, keyed by name.
 */
package pl.mb.myads;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import pl.mb.calendar.R;

public class MyAds implements MyAdsDownloaderListener {
    private static MyAds myads;
    public Context cnt;
    public List<MyAd> lista = new ArrayList<>();
    public boolean showMyAds = true;
    private HashMap<String, MyAd> mapa = new HashMap<>();
    public MyAdsListener listener;
    public List<MyAdView> views;

    public MyAds(Context cnt) {
        this.cnt = cnt;
        views = new ArrayList<>();
    }

    /**
     * The first caller's Context is kept for every later caller; stored ads are loaded only at
     * creation.
     */
    public static MyAds getInstance(Context cnt) {
        if (myads == null) {
            myads = new MyAds(cnt);
            myads.load();
        }
        return myads;
    }

    public void add(MyAd ad) {
        MyAd myad = mapa.get(ad.name);
        if (myad != null) {
            // Dates are compared as strings, so an entry with "7" replaces one with "5", while
            // equal or smaller dates are ignored. A replaced entry is marked for a new image
            // download.
            if (myad.data.compareTo(ad.data) >= 0) {
                return;
            }
            myad.data = ad.data;
            myad.desc = ad.desc;
            myad.img = ad.img;
            myad.url = ad.url;
            myad.toDownload = true;
        } else {
            ad.toDownload = true;
            lista.add(ad);
            mapa.put(ad.name, ad);
        }
    }

    public void save() {
        SharedPreferences prefs = cnt.getSharedPreferences("ads", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("size", lista.size());
        for (int i = 0; i < lista.size(); i++) {
            MyAd ad = lista.get(i);
            editor.putString("name_" + i, ad.name);
            editor.putString("url_" + i, ad.url);
            editor.putString("img_" + i, ad.img);
            editor.putString("desc_" + i, ad.desc);
            editor.putString("data_" + i, ad.data);
        }
        editor.commit();
    }

    public void load() {
        SharedPreferences prefs = cnt.getSharedPreferences("ads", Context.MODE_PRIVATE);
        int size = prefs.getInt("size", 0);
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                MyAd ad = new MyAd();
                ad.name = prefs.getString("name_" + i, "");
                ad.url = prefs.getString("url_" + i, "");
                ad.img = prefs.getString("img_" + i, "");
                ad.desc = prefs.getString("desc_" + i, "");
                ad.data = prefs.getString("data_" + i, "");
                // add marks every new entry for download, so the flag is cleared right after,
                // because these images were fetched when the list was saved.
                add(ad);
                ad.toDownload = false;
            }
        }
        long next_ad_view = prefs.getLong("next_ad_view", 0);
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        // Banners are allowed when no postponement was ever stored or when it has passed.
        showMyAds = next_ad_view == 0 || now > next_ad_view;
    }

    public boolean canShow() {
        SharedPreferences prefs = cnt.getSharedPreferences("ads", Context.MODE_PRIVATE);
        long next_show = prefs.getLong("next_show", 0);
        int ads_co = prefs.getInt("ads_co", 1);
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        // The very first call returns false and only schedules a first showing 5 days out.
        boolean canShow = (next_show != 0 && now >= next_show);
        if (next_show == 0 || canShow) {
            // each showing pushes the next one further out, growing up to a 4-step cap
            cal.add(Calendar.DATE, 5 * ads_co);
            if (ads_co != 4) {
                ads_co++;
            }
            next_show = cal.getTimeInMillis();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("next_show", next_show);
            editor.putInt("ads_co", ads_co);
            editor.commit();
        }
        return canShow;
    }

    public void show() {
        // The listener is notified before the gate, so it fires even when no dialog appears.
        if (listener != null) listener.onMyAdsDownloaded();
        if (!canShow()) return;
        ListView lv = new ListView(cnt);
        lv.setAdapter(new MyAdAdapter(cnt, R.layout.ads_dialog_list_item));
        lv.setOnItemClickListener(new MyAdsItemClickListener(this));
        new AlertDialog.Builder(cnt).setTitle(R.string.ads_my_title).setView(lv)
                .setPositiveButton(R.string.ads_close, new MyAdsDismissListener(this)).show();
    }

    public void setListener(MyAdsListener listener) {
        this.listener = listener;
    }

    public void download(String lang) {
        SharedPreferences prefs = cnt.getSharedPreferences("ads", Context.MODE_PRIVATE);
        long next_download = prefs.getLong("next_download", 0);
        Calendar cal = Calendar.getInstance();
        long now = cal.getTimeInMillis();
        // When the 7-day wait has not passed, the stored ads still go through the completion and
        // show path.
        if (next_download == 0 || now >= next_download) {
            new MyAdsDownloader(cnt, this, lang).execute("");
        } else {
            onMyAdsDownloaded(false);
        }
    }

    @Override
    public void onMyAdsDownloaded(boolean saved) {
        // Only a fully successful download and save schedules the next fetch 7 days ahead;
        // failures retry on the next call.
        if (saved) {
            SharedPreferences prefs = cnt.getSharedPreferences("ads", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = prefs.edit();
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.DATE, 7);
            long next_download = cal.getTimeInMillis();
            editor.putLong("next_download", next_download);
            editor.commit();
        }
        if (complete()) {
            show();
        }
    }

    public boolean complete() {
        // An empty list counts as incomplete, so nothing is shown before any ad is known.
        if (lista.isEmpty()) return false;
        for (MyAd ad : lista) {
            File f = ad.getFile(cnt);
            if (f == null || !f.exists()) {
                return false;
            }
        }
        return true;
    }

    public MyAd getNext() {
        if (!showMyAds) return null;
        SharedPreferences prefs = cnt.getSharedPreferences("ads", Context.MODE_PRIVATE);
        // Round-robin index kept across runs. With 3 ads and a stored 2, this returns lista[2] and
        // stores 0.
        int next = prefs.getInt("ads_next", 0);
        MyAd ad = null;
        // An empty list, or a stored index not below the size, returns null and writes nothing.
        if (next < lista.size()) {
            ad = lista.get(next);
            next++;
            if (next >= lista.size()) {
                next = 0;
            }
            SharedPreferences.Editor editor = prefs.edit();
            editor.putInt("ads_next", next);
            editor.commit();
        }
        return ad;
    }

    /**
     * hide() reaches only registered views. Repeat registrations are ignored. A banner leaves the
     * list when it leaves the window (MyAdView.onDetachedFromWindow), so closed screens are not
     * kept.
     */
    public void register(MyAdView myAdView) {
        if (!views.contains(myAdView)) {
            views.add(myAdView);
        }
    }

    public void hide() {
        // The in-memory flag hides ads for the rest of this run; next_ad_view carries the pause
        // across restarts through load.
        showMyAds = false;
        for (MyAdView v : views) {
            v.setVisibility(View.GONE);
        }
        SharedPreferences prefs = cnt.getSharedPreferences("ads", Context.MODE_PRIVATE);
        // Each hide lengthens the pause by 2 days, giving 2, 4, 6 and so on, capped at 30.
        int days = prefs.getInt("ads_next_view_days", 0) + 2;
        if (days > 30) {
            days = 30;
        }
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, days);
        long next_ad_view = cal.getTimeInMillis();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("next_ad_view", next_ad_view);
        editor.putInt("ads_next_view_days", days);
        editor.commit();
    }
}
