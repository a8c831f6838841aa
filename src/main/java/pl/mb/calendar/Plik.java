/*
 * Saves and restores the calendar's notes as a UTF-8 text file at a content URI. saveMoje reads
 * every entry in the SharedPreferences that UserDate provides and writes one
 * DATE(key[,color]):note record per note after three header lines. loadMoje only accepts a file
 * whose first line contains "CALENDAR"; it clears the stored notes, rebuilds them through save()
 * and commits once at the end. Colors live beside each note under the note key with "C" appended,
 * and -1 means no color.
 */
package pl.mb.calendar;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class Plik {

	public static boolean sdMounted(){
		String stateSt=Environment.getExternalStorageState();
		if(Environment.MEDIA_MOUNTED.equals(stateSt))return true;
		return false;
	}
	
	/**
	 * Builds the path Documents/calendar/notes.txt in public external storage and creates the
	 * calendar folder if it is missing; when the public directory is null, that null is returned
	 * as is.
	 */
	public static File getFile() {
		File plikSd = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
		if(plikSd!=null){
			File plikSdDir = new File(plikSd, "calendar");
			if(!plikSdDir.exists())plikSdDir.mkdirs();
			plikSd = new File(plikSdDir,"notes.txt");
		}
		return plikSd;
	}
	
	public static boolean saveMoje(Context context, Uri uri) {
		OutputStream os = null;
		OutputStreamWriter writer = null;
		boolean res=false;
		try {
			os = context.getContentResolver().openOutputStream(uri);
			if (os != null) {
				writer = new OutputStreamWriter(os, "UTF-8");
				writer.write("CALENDAR NOTE's\r\n");
				writer.write("#example:\r\n");
				writer.write("#DATE(month.day,color):note\r\n");
				SharedPreferences sp = new UserDate(context).getPreferences();
				Map<String, ?> prefs = sp.getAll();
				// Copies the keys into a TreeSet so the records come out in sorted key order
				// rather than hash order.
				Set<String> set = new TreeSet<String>(prefs.keySet());
				for (String key : set) {
					// Keys ending in "C" hold colors; they are skipped here and written inside
					// their note's own record.
					if(key.endsWith("C"))continue;
					int color=sp.getInt(key+"C", -1);
					String dateNote = sp.getString(key, "");
					// A colored note gets a key such as "k,255", which save() splits on the comma
					// when the file is loaded.
					if(color!=-1)key=key+","+color;
					// Newlines inside a note become CRLF, so a multi-line note runs on over the
					// following lines until the next DATE( line.
					writer.write("DATE("+key+"):" + dateNote.replace("\n","\r\n")+ "\r\n");
				}
				Toast.makeText(context, context.getString(R.string.save_execute), Toast.LENGTH_LONG).show();
				res=true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return res;
	}

	public static void loadMoje(Context context, Uri uri) {
		InputStream is = null;
		BufferedReader reader = null;
		String dates = null;
		boolean start = false;
		StringBuilder sb = null;
		UserDate userDate = new UserDate(context);
		SharedPreferences.Editor editor = userDate.getPreferences().edit();
		try {
			is = context.getContentResolver().openInputStream(uri);
			if (is != null) {
				reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String line=reader.readLine();
				
				// A first line without "CALENDAR" returns before anything is cleared or committed,
				// so the stored notes stay as they were.
				if(line.contains("CALENDAR")){
					editor.clear();
				}else{
					return;
				}
				while ((line = reader.readLine()) != null) {
					// A line starting with '#' is skipped wherever it appears, including between
					// the continuation lines of a note.
					if(line.startsWith("#"))continue;
					if (line.startsWith("DATE(") && line.contains(")")) {
						// A new DATE( line ends the previous record, so that record is saved
						// before the new one is started.
						if (start && sb != null && dates != null) {
							save(editor, dates, sb);
							start = false;
							sb = null;
							dates = null;
						}
						int p2 = line.indexOf(")");
						if (p2 != -1) {
							dates = line.substring(5, p2);
							sb = new StringBuilder();
							start = true;
							int p3 = line.indexOf(":");
							if (p3 != -1) {
								// Only the text after the first ':' belongs to the note; each line
								// gets a trailing "\n", and save() removes the last one.
								sb.append(line.substring(p3 + 1) + "\n");

							}
						}
					} else {
						if (start && sb != null)
							sb.append(line + "\n");
					}
				}
				if (start && sb != null && dates != null) {
					save(editor, dates, sb);
				}
				// Committed only once the whole file is read: a failure partway keeps the stored
				// notes as they were.
				editor.commit();
				Toast.makeText(context, context.getString(R.string.load_execute), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Trace: for dates "k,255" and sb "a\nb\n", this puts the int 255 under "kC" and "a\nb" under
	 * "k". If there is no comma, or there is more than one, the whole string is the key and no
	 * color is stored.
	 */
	private static void save(SharedPreferences.Editor editor, String dates, StringBuilder sb) {
        String[] ss=dates.split("[,]");
        int color=-1;
        if(ss.length==2){
            dates=ss[0];
            try {
                color = Integer.parseInt(ss[1]);
            }catch (Exception e){}
            if(color!=-1)editor.putInt(dates+"C",color);
        }
        editor.putString(dates, sb.toString().substring(0, sb.length() - 1));
	}
}
