/*
 * Loads the "cyt" strings from the database and shuffles them once with a time-seeded Random. next
 * then returns them in a repeating cycle, or null when the list is empty.
 */
package pl.mb.calendar;

import android.content.Context;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Random;

import pl.mb.calendar.db.DBBase;

public class Cytaty {

	ArrayList<String> lista;
	int i;
	
	public Cytaty( Context c ){
		DBBase b=new DBBase( c );
		lista=b.get("cyt");
		Random rn=new Random(Calendar.getInstance().getTimeInMillis());
		Collections.shuffle(lista, rn);
		i=0;
	}
	
	public String next(){
		
		if( lista.isEmpty()) return null;
			
		String s=lista.get(i);
		i++; 
		
			
		if( i>= lista.size() ) i=0;
		
		// Stored texts mark line breaks with a backslash and n, which become real newlines here.
		s=s.replace("\\n", "\n");
		return s;
	}
	
}
