/*
 * Maps calendar data to files in the app's private files directory, named from the language, a
 * command code and, for per-day data, the month. Per-day entries go through DBFile's indexed
 * records, while other codes hold either a list of strings or a single string. It also keeps the
 * next update check time for each language and starts DownloadDB when that time is due.
 */
package pl.mb.calendar.db;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import pl.mb.calendar.R;

public class DBBase {
	public String lang;
	public Context cnt;
	File lastFile;
	DBFile lastDB;
	
	public DBBase(Context cnt) {
		this.lang = "pl";
		this.cnt = cnt;
	}
	
	/**
	 * The day is not part of the name, so one file holds a whole month: lang "pl", cmd "dw" and
	 * month 3 give "pl_dw_3.db".
	 */
	public File getFile(int miesiac, int dzien, String cmd) {
		return dbFile(lang + "_" + cmd+"_"+miesiac + ".db");
	}
	
	/**
	 * Throws IllegalArgumentException when the canonical path falls outside the files directory,
	 * as it would for a command holding "../".
	 */
	private File dbFile(String name) {
		File dir = cnt.getFilesDir();
		File fd = new File(dir, name);
		try {
			String base = dir.getCanonicalPath() + File.separator;
			if (!fd.getCanonicalPath().startsWith(base))
				throw new IllegalArgumentException(name);
		} catch (IOException e) {
			throw new IllegalArgumentException(name, e);
		}
		return fd;
	}
	
	public void set(int miesiac, int dzien, String cmd, DBRecord rec){
		File fd = getFile(miesiac, dzien, cmd);
		
		DBFile dbfd = null;
		// Reuses the last DBFile written, so a run of writes to one month file skips creating and
		// initialising it again.
		if(lastFile==null || !lastFile.equals(fd)) {
			dbfd = new DBFile(fd);
			lastDB = dbfd;
			lastFile = fd;
			lastDB.init();
		} else {
			dbfd = lastDB;
		}
		dbfd.add(dzien, rec);
	}
	
	public DBRecord get(int miesiac, int dzien, String cmd) {
		File fd = getFile(miesiac, dzien, cmd);
		// init also runs on a read, so reading a missing month creates its empty index and returns
		// a record whose rec is null.
		DBFile dbfd = new DBFile(fd);
		dbfd.init();
		return dbfd.get(dzien);
	}
	
	public void add(String cmd, String str) {
		File fd = dbFile(lang + "_" + cmd + ".db");
		DBFile dbfd = new DBFile(fd);
		dbfd.add(str);
	}
	
	public void set(String cmd, String str) {
		File fd = dbFile(lang + "_" + cmd + ".db");
		DBFile dbfd = new DBFile(fd);
		dbfd.setString(str);
	}
	
	public ArrayList<String> get(String cmd) {
		File fd = dbFile(lang + "_" + cmd + ".db");
		DBFile dbfd = new DBFile(fd);
		return dbfd.get();
	}
	
	public void download() {
		download(0);
	}
	
	/**
	 * silent 0 downloads only when must_download agrees, and shows a dialog; 1 always downloads,
	 * with no dialog; any other value always downloads, with a dialog.
	 */
	public void download(int silent) {
		if(silent==0 && !must_download())
			return;
		ProgressDialog pd = null;
		if(silent!=1) {
			pd = new ProgressDialog(cnt);
			pd.setMessage(cnt.getString(R.string.update_txt));
			pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			pd.setIndeterminate(false);
			pd.setCancelable(false);
		}
		
		new DownloadDB(cnt, lang, null, pd).execute();
	}
	
	public boolean must_download(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cnt);
		long nextCheck = prefs.getLong("dbchk"+lang, 0);
		Calendar rz = Calendar.getInstance(); 
		if(nextCheck==0 || nextCheck<=rz.getTimeInMillis()) {
			return true;
		}
		return false;
	}
	
	public void mark_download(boolean last){
		// true schedules the next check five days ahead; false stores 0, so must_download returns
		// true the next time it is called.
		long nextCheck = 0;
		if(last) {
			Calendar rz = Calendar.getInstance();
			rz.add(Calendar.DATE, 5);
			nextCheck = rz.getTimeInMillis();
		}
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(cnt);
		SharedPreferences.Editor ed = prefs.edit();
		ed.putLong("dbchk"+lang, nextCheck);
		ed.commit();
	}
}
