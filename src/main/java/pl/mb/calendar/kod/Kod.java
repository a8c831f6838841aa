/*
 * Makes and checks numeric keys from a per-install random code, steered by the shared static
 * string notatka. bezReklam reads notatka as a command. "noadskey:kod:kod2" rewrites it to
 * "key:kod:<key>". "noads" gets the install code appended. "noads:…:<key>" checks the key against
 * the code stored in the "MAIN" preferences under NOADSKOD, and that code is removed once a key
 * passes.
 */
package pl.mb.calendar.kod;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Calendar;
import java.util.Random;

public class Kod {
    public static String notatka;
    /**
     * Seeded from the current time in milliseconds, so the result lies in 0 to 9999.
     */
    public static int genKod() {
        long time=Calendar.getInstance().getTimeInMillis();
        Random r = new Random(time);
        return r.nextInt(10000);
    }

    public static long genKey(long kod,long kod2) {
        Random r = new Random(Calendar.getInstance().getTimeInMillis());
        // The key holds (kod XOR 1000) above a 12-bit kod2 field, then a byte with the digit sum.
        // For kod 1234 and kod2 56: 1850<<12 plus 56 is 7577656, whose digits sum to 43, so the
        // key is 7577656*256+43 = 1939879979.
        long klucz=((kod^1000)<<12)+kod2;
        klucz=(klucz<<8)+suma(klucz);
        return klucz;
    }

    public static long genBezReklam(long kod,long klucz) {
        // Reverses genKey. The low byte must equal the digit sum of the rest, and the upper field
        // XOR kod must give 1000. When both hold, the 12-bit kod2 is returned, otherwise -1. With
        // the example above, the key 1939879979 and kod 1234 give 56.
        long kontrola=klucz & 0xff;
        klucz=(klucz-kontrola)>>8;
        long suma=suma (klucz);
        if (suma!=kontrola) {
            return -1;
        }
        long kod2=klucz & 0xfff;
        kod2=(klucz-kod2)>>12;
        kod2=kod2 ^ kod;
        if (kod2==1000) {
            return (klucz & 0xfff);
        } else return -1;
    }

    /**
     * Adds the decimal digits. A long has at most 19 digits, so the sum is at most 171 and fits
     * the 8-bit check field.
     */
    public static int suma(long l) {
        int sum=0;
        while(l!=0) {
            sum+=l%10;
            l=l/10;
        }
        return sum;
    }

    public static long bezReklam(Context cnt) {
        // "noadskey" is tested first because it also starts with "noads".
        if (notatka!=null && notatka.startsWith("noadskey:")) {
            String t[]=notatka.split(":");
            if (t.length==3) {
                long kod=0;
                try {
                    kod=Long.parseLong(t[1]);
                } catch (Exception e) {}
                long kod2=0;
                try {
                    kod2=Long.parseLong(t[2]);
                } catch (Exception e) {}
                if (kod!=0 && kod2!=0) {
                    notatka = "key:" + kod + ":" + genKey(kod, kod2);

                }
            }
        } else if (notatka!=null && notatka.startsWith("noads")) {
            String t[]=notatka.split(":");
            long kod;
            SharedPreferences prefs=cnt.getSharedPreferences("MAIN", 0);
            // With no stored code a new one is made on every call, and it is saved only in the
            // one-part branch below.
            kod=prefs.getLong("NOADSKOD",Kod.genKod());
            if (t.length==1) {
                notatka+=":"+kod;
                SharedPreferences.Editor editor=prefs.edit();
                editor.putLong("NOADSKOD",kod);
                editor.commit();
            } else if (t.length==3) {
                long kod2=0;
                try {
                    kod2=Long.parseLong(t[2]);
                } catch (Exception e) {}
                // A zero means the part was missing or not a number. t[1] is ignored: the key is
                // checked against the stored code.
                if (kod!=0 && kod2!=0) {
                    long klucz = Kod.genBezReklam(kod, kod2);
                    if (klucz != -1) {
                        Kod.notatka = "";
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.remove("NOADSKOD");
                        editor.commit();
                    } else {
                        Kod.notatka = "noads:" + kod;
                    }
                    return klucz;
                }
            }
        }
        return -1;
    }
}
