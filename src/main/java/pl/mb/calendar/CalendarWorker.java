/*
 * Runs a WorkManager worker that drives the app's home-screen calendar widgets. Each job carries
 * an "action" string plus an optional widget ID and size, and doWork dispatches on that action to
 * redraw widgets, move the shown day, open activities or drop deleted widgets. Per-widget settings
 * sit in one map keyed by app widget ID, which loadAl fills lazily from the "MAIN" preferences and
 * saveAl rewrites in full after a change. update has Kalendarz.setDzien fill the day's data, then
 * picks a layout by size, binds text, colours and click intents, and pushes the RemoteViews. The
 * static helpers run, del, enable and disabled build and enqueue these jobs from outside a worker.
 */
package pl.mb.calendar;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.CalendarContract;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkRequest;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class CalendarWorker extends Worker {
	
    /**
     * Settings for each widget, keyed by app widget ID. It stays null until loadAl runs, and every
     * worker instance loads its own copy, so a change outlives the job only after saveAl writes
     * it.
     */
    HashMap<Integer, CInfo> widgetInfos = null;

    public CalendarWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    /**
     * Dispatches on the "action" input string. Every path returns success, because exceptions are
     * caught and printed, so WorkManager never retries a failed job.
     */
    @NonNull
    @Override
    public Result doWork() {
    	Data data = getInputData();
    	System.out.println("Calendar Worker start");
		
		try {
			// With no action nothing happens. The placeholder jobs built in enable carry no input
			// data, so they would take this path.
			if(data!=null&&data.getString("action")!=null){
				String action=data.getString("action");
		    	System.out.println("Calendar Worker: "+action);
				// Loads the map before dispatching so every branch below can read it. The call
				// does nothing if the map is already loaded.
				loadAl(getApplicationContext());
				// Redraws with store=true, so CInfo.update captures the current settings and they
				// are saved. ID -1 redraws every known widget at its own size; any other ID uses
				// the size in "R", which defaults to 3.
				if(action.equals("pl.mb.calendar.update0")){
			    	int ids = data.getInt("ID",-1);
			    	CInfo info=null;
		    		if(ids==-1){
		    			System.out.println("al.size: "+widgetInfos.size());
		    			for(int id:widgetInfos.keySet()){
		    				info=widgetInfos.get(id);
		    				update(getApplicationContext(), id,info.rozmiar,true);
		    			}
		    		}else{
		    			int r = data.getInt("R",3);
		    			update(getApplicationContext(), ids,r,true);
		    		}
		    		// After the redraw, a pending backup in WyborActivity.backup is stored once
		    		// and then cleared, so a later job does not apply it again.
		    		if(WyborActivity.backup!=null){
		    			WyborActivity.backup.store(getApplicationContext());
		    			WyborActivity.backup=null;
		    		}
				}else if(action.equals("pl.mb.calendar.update")){
					// A partial wake lock keeps the CPU running while widgets redraw. The finally
					// block releases it even when update throws.
					PowerManager pm=(PowerManager)getApplicationContext().getSystemService(Context.POWER_SERVICE);
					PowerManager.WakeLock wl;
					wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "pl.mb.calendar:lock");
					wl.acquire();
					try{
				    		int ids = data.getInt("ID",-1);
				    		// ID -1 redraws every known widget; any other ID redraws only that
				    		// one.
				    		if(ids==-1){
				    			System.out.println("al.size: "+widgetInfos.size());
				    			for(int id:widgetInfos.keySet()){
				    				update(getApplicationContext(), id);
				    			}
				    		}else{
				    			update(getApplicationContext(), ids);
				    		}
					}catch(Exception e){
						e.printStackTrace();
					}finally{
						wl.release();
					}
		   		 }else if(action.equals("pl.mb.calendar.update1")){
			   		 int ids = data.getInt("ID",-1);
			   		 if(ids!=-1){
			   			 CInfo info=widgetInfos.get(ids);
			   			 if(info!=null){
			   				 WyborActivity.backup=new CInfo();
		   					WyborActivity.backup.update(getApplicationContext());
		   					info.store(getApplicationContext());
			   			 }
		   			 }
			   		 // The size falls back to 3 when the ID is -1 or not in the map. Size 3 opens
			   		 // WyborActivity, 2 opens WyborActivityMini and any other value opens
			   		 // WyborActivityMicro.
			   		 int r=3;
			    		if(ids!=-1){
			    			CInfo info =widgetInfos.get(ids);
			    			if(info!=null) r=info.rozmiar;
			    		}
			   		 Intent intent;
			    		if(r==3){
			    			intent=new Intent(getApplicationContext(), WyborActivity.class);
			    		 }else if(r==2){
			    			 intent=new Intent(getApplicationContext(), WyborActivityMini.class);
			    		 }else{
			    			 intent=new Intent(getApplicationContext(), WyborActivityMicro.class);
			    		 }
	            
				   		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
					    intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,ids);
					    // NEW_TASK is needed because the activity is started from the application
					    // context, not from an activity.
					    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		           	 getApplicationContext().startActivity(intent);
			
				}else if(action.equals("pl.mb.calendar.day")){
					// nothing to do for this action
				}else if(action.equals("pl.mb.calendar.next")){
					 // next, prev and today change dzien_plus, the widget's day offset from today,
					 // then redraw and save. Example: an offset of 0 followed by two next jobs
					 // gives 2, so the widget shows the date two days ahead; today resets it to 0.
					 int ids = data.getInt("ID",-1);
					 if(ids==-1){
		    			System.out.println("al.size: "+widgetInfos.size());
		    			for(int k:widgetInfos.keySet()){
		    				CInfo info =widgetInfos.get(k);
		    				info.dzien_plus++;
		    				update(getApplicationContext(), k);
		    			}
		    		}else{
		    			CInfo info =widgetInfos.get(ids);
		    			info.dzien_plus++;
		    			update(getApplicationContext(), ids);
		    		}
		    		// The map is saved only after the offsets change, so the new day survives into
		    		// the next worker instance.
		    		saveAl(getApplicationContext());
				}else if(action.equals("pl.mb.calendar.prev")){
					 int ids = data.getInt("ID",-1);
					 if(ids==-1){
		    			System.out.println("al.size: "+widgetInfos.size());
		    			for(int k:widgetInfos.keySet()){
		    				CInfo info=widgetInfos.get(k);
		    				info.dzien_plus--;
		    				update(getApplicationContext(), k);
		    			}
		    		}else{
		    			CInfo info=widgetInfos.get(ids);
		    			info.dzien_plus--;
		    			update(getApplicationContext(), ids);
		    		}
		    		saveAl(getApplicationContext());
				}else if(action.equals("pl.mb.calendar.today")){
					 int ids = data.getInt("ID",-1);
					 if(ids==-1){
		    			System.out.println("al.size: "+widgetInfos.size());
		    			for(int k:widgetInfos.keySet()){
		    				CInfo info =widgetInfos.get(k);
		    				info.dzien_plus=0;
		    				update(getApplicationContext(), k);
		    			}
		    		}else{
		    			CInfo info =widgetInfos.get(ids);
		    			info.dzien_plus=0;
		    			update(getApplicationContext(), ids);
		    		}
		    		saveAl(getApplicationContext());
		    		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
		    			CalendarWidget.AlarmOn(getApplicationContext());
		    		}
				}
				else if(action.equals("com.motorola.blur.home.ACTION_SET_WIDGET_SIZE")){
					
				}else if(action.equals("pl.mb.calendar.kalendarium")){
					// With ID -1 the offset stays 0; otherwise it is read from that widget's
					// settings.
					int ids = data.getInt("ID",-1);
					int d_pl=0;
		    		if(ids!=-1){
		    			CInfo info =widgetInfos.get(ids);
		    			d_pl=info.dzien_plus;
		    		}
		    		Calendar cal_pl = Calendar.getInstance();
		    		cal_pl.add(Calendar.DAY_OF_MONTH,d_pl);
					// KalendariumActivity opens only when TXT is neither -1 nor 0. The activity
					// receives TXT as "ID" and the "DD" string unchanged.
					int txtId = data.getInt("TXT",-1);
	            	if(txtId!=-1&&txtId!=0){
		            	Intent intent=new Intent(getApplicationContext(),KalendariumActivity.class);
		            	Bundle b=new Bundle();
		            	b.putInt("ID", txtId);
		            	b.putString("DD", data.getString("DD"));
		            	intent.putExtras(b);
		            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		            	getApplicationContext().startActivity(intent);
	            	}
	            	
				}else if(action.equals("pl.mb.calendar.del")){
					// Removes the given widget IDs from the map. IDs that are absent are ignored
					// by HashMap.remove. Saving rewrites "size", so the removed entries drop out
					// of the indexed keys. A null array does nothing.
					int[] delIds = data.getIntArray("arr");
					if(delIds!=null){
						if(widgetInfos==null){
							loadAl(getApplicationContext());
						}
						if(widgetInfos!=null){
						  for(int k:delIds){
							  widgetInfos.remove(k);
						  }
						  saveAl(getApplicationContext());
					  System.out.println("Size:"+widgetInfos.size());
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Indicate whether the work finished successfully with the Result
        return  ListenableWorker.Result.success();
    }
	/**
	 * Builds the map once per worker. It reads "size", then indexed keys from 0 to size-1 (ID0,
	 * DP0, DW0 ...), and skips slots whose ID is -1. It also loads the static CInfo.wsp_dl and
	 * CInfo.wsp_sz, and each widget's language defaults to the device locale's language.
	 */
	public void loadAl(Context context){
		if(widgetInfos==null){
			String lang = context.getResources().getConfiguration().locale.getLanguage();
			widgetInfos=new HashMap<>();
			final SharedPreferences mainS = context.getSharedPreferences("MAIN",Context.MODE_PRIVATE);
        int max= mainS.getInt("size", 0);
        CInfo.wsp_dl=mainS.getFloat("wsp_dl", (float) 21.02);
		CInfo.wsp_sz=mainS.getFloat("wsp_sz", (float) 52.259);
		CInfo temInfo;
        for(int i=0;i<max;i++){
        	int idTemp=mainS.getInt("ID"+i, -1);
        	if(idTemp!=-1){
	        	temInfo=new CInfo();
	        	temInfo.id=idTemp;
	        	temInfo.dzien_plus=mainS.getInt("DP"+i,0);
	        	temInfo.dw=mainS.getInt("DW"+i, 2);
	           temInfo.dh=mainS.getInt("DH"+i, 3);
	        	temInfo.tlo=mainS.getInt("TLO"+i, 0);
	        	
	           temInfo.czy_dni=mainS.getBoolean("CD"+i, true);
	           temInfo.czy_slonce=mainS.getBoolean("CS"+i, true);
	           temInfo.czy_ksiezyc=mainS.getBoolean("CK"+i, true);
	           temInfo.czy_wolne=mainS.getBoolean("CW"+i, true);
	           temInfo.czy_koscielne=mainS.getBoolean("CKO"+i, true);
	           temInfo.czy_inne=mainS.getBoolean("CI"+i, true);
	           // M, DDW, DDH, B and CKT are stored as strings and parsed here. A non-numeric value
	           // throws NumberFormatException, which leaves loadAl and is caught by the caller's
	           // handler.
	           temInfo.margines=Integer.parseInt(mainS.getString("M"+i, "0"));
	           temInfo.czy_staly=mainS.getBoolean("CST"+i, false);
	           temInfo.ddw=Integer.parseInt(mainS.getString("DDW"+i, "160"));
	           temInfo.ddh=Integer.parseInt(mainS.getString("DDH"+i, "240"));
	           temInfo.barwa=Integer.parseInt(mainS.getString("B"+i, "1"));
	           temInfo.czy_znak=mainS.getBoolean("CZ"+i, true);
	        	   temInfo.color=mainS.getInt("C"+i,Color.RED);
	        	   temInfo.color_tlo=mainS.getInt("COL_T"+i,Color.WHITE);
	        	   temInfo.color_c1=mainS.getInt("COL_C1"+i,Color.BLACK);
	        	   temInfo.color_c2=mainS.getInt("COL_C2"+i,Color.GRAY);
	        	   temInfo.color_ch=mainS.getInt("COL_CH"+i,Color.WHITE);
	        	   temInfo.color_cw=mainS.getInt("COL_CW"+i,Color.RED);
	        	   temInfo.color_ck=mainS.getInt("COL_CK"+i,Color.BLUE);
	        	   temInfo.color_cp=mainS.getInt("COL_CP"+i,Color.BLACK);
	        	   temInfo.alfa=mainS.getInt("A"+i,255);
	           temInfo.czy_google=mainS.getBoolean("CG"+i, false);
	           temInfo.czy_kartka=Integer.parseInt(mainS.getString("CKT"+i, "1"));
	           temInfo.rozmiar=mainS.getInt("ROZ"+i, 3); 
	           temInfo.lang=mainS.getString("LANG"+i, lang);
	           widgetInfos.put(idTemp, temInfo);
	        }
        }
        System.out.println("loadAl:"+max);
		}
	}
	/**
	 * Writes the whole map under indices given by HashMap iteration order, so a widget's index can
	 * change between saves. loadAl only needs "size" and matching indices, so the round trip stays
	 * consistent. commit writes synchronously.
	 */
	public void saveAl(Context context){
		if(widgetInfos!=null){
        SharedPreferences.Editor mainE= context.getSharedPreferences("MAIN",Context.MODE_PRIVATE).edit();
        mainE.putFloat("wsp_dl", CInfo.wsp_dl);
        mainE.putFloat("wsp_sz", CInfo.wsp_sz);
        int i=0;
    // Keys at an index at or above the new size stay in the file but are never read. Example:
    // three widgets with one deleted gives size 2, so the ID2 slot is ignored by loadAl.
    mainE.putInt("size", widgetInfos.size());
        for(int id:widgetInfos.keySet()){
        	CInfo info=widgetInfos.get(id);
	 	  mainE.putInt("ID"+i, info.id);
	     mainE.putInt("DP"+i,info.dzien_plus);
	     mainE.putInt("DW"+i, info.dw);
	     mainE.putInt("DH"+i, info.dh);
	     mainE.putInt("TLO"+i, info.tlo);
	    
		mainE.putBoolean("CD"+i, info.czy_dni);
		mainE.putBoolean("CK"+i, info.czy_ksiezyc);
		mainE.putBoolean("CS"+i, info.czy_slonce);
		mainE.putBoolean("CW"+i, info.czy_wolne);
		mainE.putBoolean("CKO"+i, info.czy_koscielne);
		mainE.putBoolean("CI"+i, info.czy_inne);
		mainE.putString("M"+i, ""+info.margines);
		mainE.putBoolean("CST"+i, info.czy_staly);
		mainE.putString("DDW"+i,""+ info.ddw);
		mainE.putString("DDH"+i, ""+info.ddh);
			mainE.putString("B"+i,""+info.barwa);
		mainE.putBoolean("CZ"+i, info.czy_znak);
		
			mainE.putInt("C"+i,info.color);
			mainE.putInt("COL_T"+i,info.color_tlo);
			mainE.putInt("COL_C1"+i,info.color_c1);
			mainE.putInt("COL_C2"+i,info.color_c2);
			mainE.putInt("COL_CH"+i,info.color_ch);
			mainE.putInt("COL_CW"+i,info.color_cw);
			mainE.putInt("COL_CK"+i,info.color_ck);
			mainE.putInt("COL_CP"+i,info.color_cp);
			mainE.putInt("A"+i,info.alfa);
			mainE.putBoolean("CG"+i, info.czy_google);
        mainE.putString("CKT"+i, ""+info.czy_kartka);
        
          mainE.putInt("ROZ"+i, info.rozmiar);         
        mainE.putString("LANG"+i, info.lang);
        	i++;
        }
        mainE.commit();
		}
		
	}

	/**
	 * Redraws with the widget's stored size and does not capture new settings.
	 */
	public void update(final Context context, final int ids) {
		update(context, ids, -1, false);
	}

	/**
	 * Loads the map if needed. An unknown ID gets a default CInfo, takes the given size unless it
	 * is -1, and is saved at once. With store set, settings are refreshed and saved. Any failure
	 * is logged, not thrown.
	 */
	public void update(final Context context, final int ids, int rozmiar, boolean store) {
	try{
		System.out.println("UPDATE WIDGET");

		if(widgetInfos==null){
			loadAl(context);
		}
			CInfo info=null;
			if(!widgetInfos.containsKey(ids)){
				info=new CInfo();
				info.id=ids;
				if(rozmiar!=-1){
					info.rozmiar=rozmiar;
				}
				widgetInfos.put(ids, info);
				saveAl(context);
			}else{
				info=widgetInfos.get(ids);
			}
			if(store){
				info.update(context);
				// The size is applied after info.update, so an explicit size is not overwritten by
				// that call.
				if(rozmiar!=-1){
					info.rozmiar=rozmiar;
				}
				saveAl(context);
			}
	    	System.out.println("UPDATE ID: "+ids+", "+info.rozmiar);
	    
	    	// setDzien fills the static Kalendarz fields (dzien, miesiac, znak, kolor and so on)
	    	// that the layout code below reads, so it must run before any of them.
	    	Kalendarz.widget = true;
	    	Kalendarz.setDzien(context,info,0);
		
		RemoteViews rv;
		ComponentName widget;
		// Size 3 binds to CalendarWidget. tlo 0 chooses layout main3 and any other value chooses
		// main2.
		if (info.rozmiar == 3) {
			widget = new ComponentName(context, CalendarWidget.class);
			if (info.tlo==0){
				rv = new RemoteViews(context.getPackageName(), R.layout.main3);
			}else{
				rv = new RemoteViews(context.getPackageName(), R.layout.main2);
			}
			// ustawianie logo znaku zodiaku
			if (info.czy_znak) {
				rv.setImageViewResource(R.id.imageButton1, Kalendarz.znak);
				rv.setViewVisibility(R.id.imageButton1, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.imageButton1, View.INVISIBLE);
			}

			// ustawianie roku
			rv.setTextViewText(R.id.textView2, Kalendarz.rok);
			rv.setTextColor(R.id.textView2, info.color_ch);
			// ustawianie miesiaca
			rv.setTextViewText(R.id.textView3, Kalendarz.miesiac);
			rv.setTextColor(R.id.textView3, info.color_c1);

			if (info.czy_dni) {
				rv.setTextViewText(R.id.textView1, Kalendarz.dni);
				rv.setTextColor(R.id.textView1, info.color_c1);
				rv.setViewVisibility(R.id.textView1, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.textView1, View.INVISIBLE);
			}
							
			rv.setTextViewText(R.id.button1, Kalendarz.dzien);
			rv.setTextColor(R.id.button1, Kalendarz.kolor);

			rv.setTextViewText(R.id.textView6, Kalendarz.dzien_tygodnia);
			rv.setTextColor(R.id.textView6, Kalendarz.kolor);

			if (info.czy_slonce) {
				rv.setTextViewText(R.id.textView4, Kalendarz.slonce1);
				rv.setTextViewText(R.id.textView5, Kalendarz.slonce2);
				rv.setTextColor(R.id.textView4, info.color_c2);
				rv.setTextColor(R.id.textView5, info.color_c2);
				rv.setViewVisibility(R.id.textView4, View.VISIBLE);
				rv.setViewVisibility(R.id.textView5, View.VISIBLE);
				rv.setViewVisibility(R.id.imageView1, View.VISIBLE);
			} else {
				// GONE removes the text rows from the layout, while INVISIBLE keeps the icon's
				// space.
				rv.setViewVisibility(R.id.textView4, View.GONE);
				rv.setViewVisibility(R.id.textView5, View.GONE);
				rv.setViewVisibility(R.id.imageView1, View.INVISIBLE);
			}
			if (info.czy_ksiezyc) {
				rv.setTextViewText(R.id.TextView01, Kalendarz.ksiezyc1);
				rv.setTextViewText(R.id.TextView02, Kalendarz.ksiezyc2);
				rv.setTextColor(R.id.TextView01, info.color_c2);
				rv.setTextColor(R.id.TextView02, info.color_c2);
				rv.setImageViewResource(R.id.ImageView01, Kalendarz.ksiezyc);
				rv.setViewVisibility(R.id.TextView01, View.VISIBLE);
				rv.setViewVisibility(R.id.TextView02, View.VISIBLE);
				rv.setViewVisibility(R.id.ImageView01, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.TextView01, View.GONE);
				rv.setViewVisibility(R.id.TextView02, View.GONE);
				rv.setViewVisibility(R.id.ImageView01, View.INVISIBLE);
			}
			rv.setTextViewText(R.id.textView9, Kalendarz.imieniny);
			rv.setTextColor(R.id.textView9, info.color_c1);

			// Each optional holiday or event row appears only when Kalendarz holds a non-null
			// string for it; otherwise the row is collapsed.
			if (Kalendarz.dzien_wolny != null) {
				rv.setTextViewText(R.id.textView10, Kalendarz.dzien_wolny);
				rv.setTextColor(R.id.textView10, info.color_cw);
				rv.setViewVisibility(R.id.textView10, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.textView10, View.GONE);
			}
			if (Kalendarz.dzien_koscielny != null) {
				rv.setTextViewText(R.id.textView11, Kalendarz.dzien_koscielny);
				rv.setTextColor(R.id.textView11, info.color_ck);
				rv.setViewVisibility(R.id.textView11, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.textView11, View.GONE);
			}
			
			if (Kalendarz.dzien_inny != null) {
				rv.setTextViewText(R.id.textView12, Kalendarz.dzien_inny);
				rv.setTextColor(R.id.textView12, info.color_cp);

				rv.setViewVisibility(R.id.textView12, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.textView12, View.GONE);
			}
			if (Kalendarz.dzien_google != null) {
				rv.setTextViewText(R.id.textView13, Kalendarz.dzien_google);
				rv.setTextColor(R.id.textView13, info.color_cp);
				rv.setViewVisibility(R.id.textView13, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.textView13, View.GONE);
			}
			
			// The user's alpha replaces each colour's own alpha. Example: alfa 128 with Color.RED
			// (0xFFFF0000) gives 0x80FF0000, which is then painted into a small bitmap.
			int barwa=Color.argb(info.alfa,Color.red(info.color),Color.green(info.color),Color.blue(info.color));
			int tlo=Color.argb(info.alfa,Color.red(info.color_tlo),Color.green(info.color_tlo),Color.blue(info.color_tlo));
			rv.setImageViewBitmap(R.id.imageView3, getBackground(barwa));
			rv.setImageViewBitmap(R.id.imageView4, getBackground(tlo));
			// The today button uses today1 when the offset is 0 and today2 when another day is
			// shown.
			if (info.dzien_plus==0) {
				rv.setImageViewResource(R.id.imageButton4, R.drawable.today1);
			} else {
				rv.setImageViewResource(R.id.imageButton4, R.drawable.today2);

			}
			
		}else if(info.rozmiar==1){
			// Size 1 shows only the day number, short month, short weekday and background, using
			// layout main_micro3 or main_micro2.
			widget = new ComponentName(context, CalendarWidgetMicro.class);
			if (info.tlo==0){
				rv = new RemoteViews(context.getPackageName(), R.layout.main_micro3);
			}else{
				rv = new RemoteViews(context.getPackageName(), R.layout.main_micro2);
			}
			
			rv.setTextViewText(R.id.button1, Kalendarz.dzien);
			rv.setTextColor(R.id.button1, Kalendarz.kolor);
			
			rv.setTextViewText(R.id.textView1, Kalendarz.miesiac_min);
			rv.setTextColor(R.id.textView1, info.color_c1);
			
			rv.setTextViewText(R.id.textView6, Kalendarz.dzien_tygodnia_min);
			rv.setTextColor(R.id.textView6, Kalendarz.kolor);
			
			int tlo=Color.argb(info.alfa,Color.red(info.color_tlo),Color.green(info.color_tlo),Color.blue(info.color_tlo));
			rv.setImageViewBitmap(R.id.imageView1, getBackground(tlo));
			
		}else{
			// Any size other than 3 or 1, including 2, uses the mini layouts.
			widget = new ComponentName(context, CalendarWidgetMini.class);
			if (info.tlo==0){
				rv = new RemoteViews(context.getPackageName(), R.layout.main_mini3);
			}else{
				rv = new RemoteViews(context.getPackageName(), R.layout.main_mini2);
			}
			// ustawianie logo znaku zodiaku
			if (info.czy_znak) {
				rv.setImageViewResource(R.id.imageButton1, Kalendarz.znak);
				rv.setViewVisibility(R.id.imageButton1, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.imageButton1, View.INVISIBLE);
			}

			// ustawianie roku
			rv.setTextViewText(R.id.textView2, Kalendarz.rok);
			rv.setTextColor(R.id.textView2, info.color_ch);
			// ustawianie miesiaca
			rv.setTextViewText(R.id.textView3, Kalendarz.miesiac);
			rv.setTextColor(R.id.textView3, info.color_c1);

			if (info.czy_dni) {
				rv.setTextViewText(R.id.textView1, Kalendarz.dni);
				rv.setTextColor(R.id.textView1, info.color_c1);
				rv.setViewVisibility(R.id.textView1, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.textView1, View.INVISIBLE);
			}
							
			rv.setTextViewText(R.id.button1, Kalendarz.dzien);
			rv.setTextColor(R.id.button1, Kalendarz.kolor);

			rv.setTextViewText(R.id.textView6, Kalendarz.dzien_tygodnia);
			rv.setTextColor(R.id.textView6, Kalendarz.kolor);

			if (info.czy_slonce) {
				rv.setTextViewText(R.id.textView4, Kalendarz.slonce1);
				rv.setTextViewText(R.id.textView5, Kalendarz.slonce2);
				rv.setTextColor(R.id.textView4, info.color_c2);
				rv.setTextColor(R.id.textView5, info.color_c2);
				rv.setViewVisibility(R.id.textView4, View.VISIBLE);
				rv.setViewVisibility(R.id.textView5, View.VISIBLE);
				rv.setViewVisibility(R.id.imageView1, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.textView4, View.GONE);
				rv.setViewVisibility(R.id.textView5, View.GONE);
				rv.setViewVisibility(R.id.imageView1, View.INVISIBLE);
			}
			if (info.czy_ksiezyc) {
				rv.setTextViewText(R.id.TextView01, Kalendarz.ksiezyc1);
				rv.setTextViewText(R.id.TextView02, Kalendarz.ksiezyc2);
				rv.setTextColor(R.id.TextView01, info.color_c2);
				rv.setTextColor(R.id.TextView02, info.color_c2);
				rv.setImageViewResource(R.id.ImageView01, Kalendarz.ksiezyc);
				rv.setViewVisibility(R.id.TextView01, View.VISIBLE);
				rv.setViewVisibility(R.id.TextView02, View.VISIBLE);
				rv.setViewVisibility(R.id.ImageView01, View.VISIBLE);
			} else {
				rv.setViewVisibility(R.id.TextView01, View.GONE);
				rv.setViewVisibility(R.id.TextView02, View.GONE);
				rv.setViewVisibility(R.id.ImageView01, View.INVISIBLE);
			}

			int barwa=Color.argb(info.alfa,Color.red(info.color),Color.green(info.color),Color.blue(info.color));
			int tlo=Color.argb(info.alfa,Color.red(info.color_tlo),Color.green(info.color_tlo),Color.blue(info.color_tlo));
			rv.setImageViewBitmap(R.id.imageView3, getBackground(barwa));
			rv.setImageViewBitmap(R.id.imageView4, getBackground(tlo));
			
			if (info.dzien_plus==0) {
				rv.setImageViewResource(R.id.imageButton4, R.drawable.today1);
			} else {
				rv.setImageViewResource(R.id.imageButton4, R.drawable.today2);
			}	
		}
		// The start time is now shifted by the offset in days, keeping the current time of day.
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.DAY_OF_MONTH,info.dzien_plus);
		long startTime = calendar.getTimeInMillis();
		
		Bundle b=new Bundle();
		
        Intent intent;
        // czy_kartka 1 opens FullActivity with "DAY" set to that time. Any other value opens the
        // system calendar through the CalendarContract "time/<millis>" URI.
        if (info.czy_kartka==1){
        	b.putLong("DAY", startTime);
        	intent = new Intent(context, FullActivity.class);
            intent.putExtras(b);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }else{
	        Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
	        builder.appendPath("time");
	        ContentUris.appendId(builder, startTime);
            intent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
		// The widget ID is the request code, so each widget gets its own PendingIntent.
		// FLAG_CANCEL_CURRENT replaces an older one that holds a stale day.
		rv.setOnClickPendingIntent(R.id.button1, PendingIntent.getActivity(context, ids, intent,  PendingIntent.FLAG_CANCEL_CURRENT|  PendingIntent.FLAG_IMMUTABLE));
		
		
		// This fresh bundle carries only the ID. The prev, today and next intents share the
		// request code but differ in action, which is part of Intent equality, so they stay
		// separate PendingIntents.
		b=new Bundle();
		b.putInt("ID",ids);
		
		rv.setOnClickPendingIntent(R.id.button2, getActionIntent(context, "pl.mb.calendar.prev", b, ids));
		
		rv.setOnClickPendingIntent(R.id.imageButton4, getActionIntent(context, "pl.mb.calendar.today", b, ids));
		rv.setOnClickPendingIntent(R.id.button3, getActionIntent(context, "pl.mb.calendar.next", b, ids));
		
	    final AppWidgetManager appWidgetManager =
	            AppWidgetManager.getInstance(context);
	    
	    // Tapping the root view opens the configuration activity chosen by size, as in update1,
	    // with the widget's settings bundle and its ID. Its component differs from the
	    // FullActivity intent, so the shared request code does not clash.
	    if(info.rozmiar==3){
	    	intent=new Intent(getApplicationContext(), WyborActivity.class);
	    }else if(info.rozmiar==2){
	    	intent=new Intent(getApplicationContext(), WyborActivityMini.class);
	    }else{
	    	intent=new Intent(getApplicationContext(), WyborActivityMicro.class);
	    }
		intent.setAction(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE);
	    
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Bundle b2=info.getBundle();
		b2.putInt(AppWidgetManager.EXTRA_APPWIDGET_ID,ids);
		intent.putExtras(b2);
		rv.setOnClickPendingIntent(R.id.rl, PendingIntent.getActivity(context, ids, intent, PendingIntent.FLAG_CANCEL_CURRENT| PendingIntent.FLAG_IMMUTABLE));
		
			
	    // Pushes the views to this widget ID only.
	    appWidgetManager.updateAppWidget(ids,rv);
	} catch (final Exception ex) {
		Log.e("pl.mb.calendar", "onUpdate", ex);
	}
	}
	/**
	 * Returns a 2x2 bitmap filled with one ARGB colour, or null if creating it fails.
	 */
	public static Bitmap getBackground(int color){
		try{
	        Bitmap bmp = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(bmp);
            c.drawColor(color);
            return bmp;
        }catch(Exception e){
        	return null;
        }
  }
	/**
	 * Builds a broadcast to CalenderReciver. FLAG_UPDATE_CURRENT replaces the extras of a matching
	 * existing intent with this bundle, and FLAG_IMMUTABLE is required for PendingIntents on newer
	 * Android versions.
	 */
	public static PendingIntent getActionIntent(Context context,String action,Bundle b,int id){
		 Intent intent = new Intent(context, CalenderReciver.class);
	     intent.setAction(action);
	     intent.putExtras(b);
         return PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
	    
	}
	/**
	 * Makes sure the placeholder job for size r exists, then enqueues a one-time job. The
	 * "action", "ID" and "R" keys it sets are the ones doWork reads.
	 */
	public static void run(Context context,String action,int id,int r){
		enable(context,r);
		Data.Builder data=new Data.Builder();
		data.putString("action", action);
		data.putInt("ID", id);
		data.putInt("R", r);
		
		WorkRequest w = new OneTimeWorkRequest.Builder(CalendarWorker.class)
				.setInputData(data.build())
				.build();
		WorkManager.getInstance(context).enqueue(w);
	}
	/**
	 * Enqueues a delete job. A null array reaches doWork and is ignored there.
	 */
	public static void del(Context context,int[] arr){
		Data.Builder data=new Data.Builder();
		data.putString("action", "pl.mb.calendar.del");
		data.putIntArray("arr", arr);
		WorkRequest w = new OneTimeWorkRequest.Builder(CalendarWorker.class)
				.setInputData(data.build())
				.build();
		WorkManager.getInstance(context).enqueue(w);
	}
	/**
	 * Acts once per size, using the "work"+r flag in the default preferences. It enqueues unique
	 * work named "pl.mb.calendar."+r, and KEEP means repeated calls never replace an existing
	 * request.
	 */
	public static void enable(Context context,int r){
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor;
		if(!defaultSharedPreferences.getBoolean("work"+r, false)){
			editor = defaultSharedPreferences.edit();
			 editor.putBoolean("work"+r, true);
			 editor.commit();

			// unique placeholder work with an effectively infinite delay
			WorkRequest w = new OneTimeWorkRequest.Builder(CalendarWorker.class)
					.setInitialDelay(1000000000, TimeUnit.DAYS).build();
			WorkManager.getInstance(context).enqueueUniqueWork(
					"pl.mb.calendar."+r,
					ExistingWorkPolicy.KEEP, (OneTimeWorkRequest) w);
		}
	}
	/**
	 * Clears the flag and cancels the unique work, so the next enable call enqueues it again.
	 */
	public static void disabled(Context context,int r){
		SharedPreferences.Editor editor;
		editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
		 editor.putBoolean("work"+r, false);
		 editor.commit();
		WorkManager.getInstance(context).cancelUniqueWork(
				"pl.mb.calendar."+r);
	}
}
