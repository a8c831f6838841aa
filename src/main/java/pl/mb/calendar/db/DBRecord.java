/*
 * Holds one string and reads or writes it with writeUTF at the current position of a
 * RandomAccessFile, printing any error and not rethrowing it.
 */
package pl.mb.calendar.db;

import java.io.RandomAccessFile;

public class DBRecord {
	public String rec;
	
	public void set(RandomAccessFile raf){
		try {
			raf.writeUTF(rec);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void get(RandomAccessFile raf){
		try {
			rec = raf.readUTF();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void clear() {
		rec = null;
	}
}
