/*
 * Loads the text fields of one calendar day for a given language from DBBase's per-month files,
 * using one command code for each field.
 */
package pl.mb.calendar.db;

import android.content.Context;

public class DBKalendarz{
	DBBase base;
	
	public String i;
	public String iful;
	public String kl;
	public String ks;
	public String dw;
	public String dk;
	public String dd;
	public String dn;
	public String ur;
	public String zm;
	
	public int m;
	public int d;
	
	public DBKalendarz(Context cnt, String lang) {
		this.base = new DBBase(cnt);
		this.base.lang = lang;
	}
	
	public void clear() {
		i = null;
		iful = null;
		kl = null;
		ks = null;
		dw = null;
		dk = null;
		dd = null;
		dn = null;
		ur = null;
		zm = null;
	}
	
	/**
	 * Each field is read by its own DBBase.get, which opens one file per code. pl fills nine
	 * fields, ru fills only iful, and kl is read for every language; any field not read stays null
	 * from clear.
	 */
	public void get(int month, int day){
		clear();
		
		if(this.base.lang.equals("pl")) {
			i = base.get(month, day, "i").rec;
			iful = base.get(month, day, "if").rec;
			dw = base.get(month, day, "dw").rec;
			dk = base.get(month, day, "dk").rec;
			dd = base.get(month, day, "dd").rec;
			dn = base.get(month, day, "dn").rec;
			ur = base.get(month, day, "ur").rec;
			zm = base.get(month, day, "zm").rec;
			ks = base.get(month, day, "ks").rec;
		}
		if(this.base.lang.equals("ru")) {
			iful = base.get(month, day, "if").rec;
		}
		kl = base.get(month, day, "kl").rec;
	}
	
	/**
	 * 
	 * @param month
	 * @param day
	 * @return 1 - swieto koscielne, 2 - wolne od pracy
	 */
	public int getTyp(int month, int day){
		// dw is checked first, so a day that has both returns 2; every other language returns 0.
		if(this.base.lang.equals("pl")) {
			if(base.get(month, day, "dw").rec!=null)
				return 2;
			if(base.get(month, day, "dk").rec!=null)
				return 1;
		}
		return 0;
	}
}
