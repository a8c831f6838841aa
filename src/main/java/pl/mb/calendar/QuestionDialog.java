/*
 * Shows a modal dialog that asks for the user's birth year and, for users in the EU, an ads
 * personalization choice. Both pickers write straight into static fields of Ads and call
 * Ads.ads.save() on each change. The dialog can only be closed with OK, and OK only closes it once
 * a real year is picked. The EU check uses the SIM country, then the network country, then the
 * default locale.
 */
package pl.mb.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Locale;

import pl.mb.calendar.ads.Ads;

public class QuestionDialog {
    public static boolean visible=false;
    public static void show(final Context cnt) {
        // The static flag keeps a second dialog from opening while one is already shown.
        if(visible)return;
        visible=true;
        LayoutInflater inflater=((Activity)cnt).getLayoutInflater();

        View  view=inflater.inflate(R.layout.dialog_question, null);
        // Outside the EU the personalization row is hidden and Ads.npa is forced to 0.
        if(!inEU(cnt)){
            LinearLayout ll=view.findViewById(R.id.llAdsPers);
            ll.setVisibility(View.GONE);
            Ads.npa=0;
        }

        NumberPicker npRok=view.findViewById(R.id.npRok);
        npRok.setMinValue(0);
        npRok.setMaxValue(100);
        npRok.setValue(Ads.year);
        int y=Calendar.getInstance().get(Calendar.YEAR);
        // Index 0 shows the "select" prompt, index 100 is blank, and index i shows the current
        // year minus i. Ads.year holds this index, not the year itself.
        String []ys=new String[101];
        for (int i=0;i<101;i++) {
            if(i==0){
                ys[i]=cnt.getResources().getString(R.string.str_select);
            }else if(i==100){
                ys[i]="";
            }else{
                ys[i]=""+(y-i);
            }
        }
        npRok.setDisplayedValues(ys);
        npRok.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                Ads.year = numberPicker.getValue();
                if (Ads.ads != null) Ads.ads.save();
            }
        });

        NumberPicker npAds=view.findViewById(R.id.npAds);
        npAds.setMinValue(0);
        npAds.setMaxValue(1);
        npAds.setValue(Ads.npa);
        String [] ys2=new String[2];
        ys2[0]=cnt.getResources().getString(R.string.str_yes);
        ys2[1]=cnt.getResources().getString(R.string.str_no);
        npAds.setDisplayedValues(ys2);
        npAds.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                Ads.npa = numberPicker.getValue();
                if (Ads.ads != null) Ads.ads.save();
            }
        });

        final AlertDialog.Builder builder = new AlertDialog.Builder(cnt);
        // The dialog cannot be cancelled, so the OK button is the only way to close it.
        builder.setCancelable(false);
        builder.setView(view);

        Button btnOk=view.findViewById(R.id.btnOK);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Indexes 0 (the prompt) and 100 (the blank entry) do not count as an answer, so a
                // toast is shown and the dialog stays open.
                if(Ads.year!=0&&Ads.year!=100){
                    ((AlertDialog)view.getTag()).dismiss();
                }else{
                    Toast.makeText(cnt,R.string.str_no_info,Toast.LENGTH_SHORT).show();
                }
            }
        });

        AlertDialog alert= builder.create();
        // The listener is created before the dialog exists, so the dialog is passed to it through
        // the button's tag.
        btnOk.setTag(alert);
        alert.show();

    }

    public static boolean inEU(final Context context){
        String s=getUserCountry(context);
        // When neither the SIM nor the network gives a country, the default locale's country code
        // is used instead.
        if(s==null)s= Locale.getDefault().getCountry();
        // This is a substring test on the comma-separated list. The SIM, network and locale give
        // ISO codes, so Greece and the United Kingdom are also listed as GR and GB.
        return "BE,BG,CZ,DK,DE,EE,IE,EL,GR,ES,FR,HR,IT,CY,LV,LT,LU,HU,MT,NL,AT,PL,PT,RO,SK,FI,SE,UK,GB".contains(s);
    }

    /**
     * Returns an upper-case two-letter ISO code from the SIM, or from the network on phones that
     * are not CDMA. It returns null when neither gives two letters or when any exception is
     * thrown.
     */
    public static String getUserCountry(Context context) {
        try {
            final TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
            final String simCountry = tm.getSimCountryIso();
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                return simCountry.toUpperCase();
            }
            else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // not a CDMA phone
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    return networkCountry.toUpperCase();
                }
            }
        }
        catch (Exception e) { }
        return null;
    }
}
