/*
 * Keeps up to 31 day records of one month in a single file: an index of 31 longs (248 bytes),
 * followed by the records, each a one-byte day number and a writeUTF string. An index entry of 0
 * marks a missing day; it cannot point at a record, because records start after the index.
 * Rewriting a day moves that day to the end of the file, pulling the later records back and
 * repointing their index entries, so no gaps remain. The same class also reads and writes plain
 * files of writeUTF strings.
 */
package pl.mb.calendar.db;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class DBFile {
	public static final int MAX = 31;
	File file;
	/**
	 * rec and recordNumber are scratch space for add while it skips and moves stored records; add
	 * overwrites them before each use.
	 */
	DBRecord rec;
	int recordNumber;
	
	public DBFile(File file) {
		this.rec = new DBRecord();
		this.file = file;
	}
	
	/**
	 * Only a missing file gets the zeroed index; an existing file is left as it is.
	 */
	public void init(){
		if (this.file!=null && !this.file.exists()) {
			try (RandomAccessFile raf = new RandomAccessFile(this.file, "rw")) {
				for(int i = 1; i <= MAX; i++) {
					raf.writeLong(0);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	}
	
	public long poz(int recordNumber) {
		long result = 0;
		try (RandomAccessFile rafIndex = new RandomAccessFile(this.file, "rw")) {
			// The pointer for day n sits at (n-1)*8, so day 1 reads bytes 0 to 7.
			rafIndex.seek((recordNumber-1) * 8);
			result = rafIndex.readLong();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public void add(int recordNumber, DBRecord rec) {
		try (RandomAccessFile raf = new RandomAccessFile(this.file, "rw")) {
			long ptr;
			long idxPtr = (recordNumber-1) * 8;
			raf.seek(idxPtr);
			long data = raf.readLong();
			if (data == 0) {
				// zapisany na koncu
				raf.seek(raf.length());
				ptr = raf.getFilePointer();
				raf.writeByte(recordNumber);
				rec.set(raf);
				raf.seek(idxPtr);
				raf.writeLong(ptr);
			} else {
				// zapisany gdzies indziej
				raf.seek(data);
				raf.readByte();
				this.rec.get(raf);
				// When the old record is the last one, it is overwritten in place and the file is
				// cut to the new length, whether the new text is shorter or longer.
				if (raf.getFilePointer() == raf.length()) {
					raf.seek(data);
					raf.writeByte(recordNumber);
					rec.set(raf);
					raf.setLength(raf.getFilePointer());
				} else {
					// shift the following records back over the old one and update their index entries
					while (raf.getFilePointer() != raf.length()) {
						this.recordNumber = raf.readByte();
						this.rec.get(raf);
						ptr = raf.getFilePointer();
						raf.seek(data);
						raf.writeByte(this.recordNumber);
						this.rec.set(raf);
						long nextPtr = raf.getFilePointer();
						raf.seek((this.recordNumber-1) * 8);
						raf.writeLong(data);
						raf.seek(ptr);
						data = nextPtr;
					}

					// Example: day 5 sits at 300 and day 6 at 320 to 340. Day 6 moves to 300 and
					// its index entry becomes 300, data becomes 320, the file is cut there, and
					// day 5 is appended at 320.
					raf.setLength(data);
					raf.seek(data);

					raf.writeByte(recordNumber);
					rec.set(raf);

					raf.seek(idxPtr);
					raf.writeLong(data);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	public void add2(int recordNumber, DBRecord rec) {
		try (RandomAccessFile raf = new RandomAccessFile(this.file, "rw")) {
			long ptr;
			long idxPtr = (recordNumber-1) * 8;
			raf.seek(idxPtr);
			long data = raf.readLong();
			if (data == 0) {
				// zapisany na koncu
				raf.seek(raf.length());
				ptr = raf.getFilePointer();
				raf.writeByte(recordNumber);
				rec.set(raf);
				raf.seek(idxPtr);
				raf.writeLong(ptr);
			} else {
				// zapisany gdzies indziej
				raf.seek(data);
				raf.readByte();
				this.rec.get(raf);
				if (raf.getFilePointer() == raf.length()) {
					raf.seek(data);
					raf.writeByte(recordNumber);
					rec.set(raf);
					raf.setLength(raf.getFilePointer());
				} else {
					while (raf.getFilePointer() != raf.length()) {
						this.recordNumber = raf.readByte();
						this.rec.get(raf);
						ptr = raf.getFilePointer();
						raf.seek(data);
						raf.writeByte(this.recordNumber);
						this.rec.set(raf);
						long nextPtr = raf.getFilePointer();
						raf.seek((this.recordNumber-1) * 8);
						raf.writeLong(data);
						raf.seek(ptr);
						data = nextPtr;
					}

					raf.setLength(data);
					raf.seek(data);

					raf.writeByte(recordNumber);
					rec.set(raf);

					raf.seek(idxPtr);
					raf.writeLong(data);
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * A day above MAX, a pointer of 0 or any read error returns a record whose rec is null.
	 */
	public DBRecord get(int recordNumber) {
		DBRecord result = new DBRecord();
		if(recordNumber<=MAX) {
			try (RandomAccessFile raf = new RandomAccessFile(this.file, "r")) {
				raf.seek((recordNumber-1)  *8);
				long ptr = raf.readLong();
				if(ptr == 0) {
					result.clear();
				} else {
					raf.seek(ptr);
					raf.readByte();
					result.get(raf);
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Appends one string and creates the file if it is missing.
	 */
	public void add(String str) {
		try (RandomAccessFile raf = new RandomAccessFile(this.file, "rw")) {
			raf.seek(raf.length());
			raf.writeUTF(str);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads writeUTF strings from the start of the file to its end; a missing file returns an
	 * empty list.
	 */
	public ArrayList<String> get(){
		ArrayList<String> ll = new ArrayList<String>();
		if(this.file.exists()) {
			try (RandomAccessFile raf = new RandomAccessFile(this.file, "r")) {
				while(raf.getFilePointer()<raf.length())
					ll.add(raf.readUTF());
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		return ll;
	}
	
	public void setString(String str) {
		try (RandomAccessFile raf = new RandomAccessFile(this.file, "rw")) {
			raf.seek(0);
			raf.writeUTF(str);
			// A shorter string leaves no old bytes behind it.
			raf.setLength(raf.getFilePointer());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
