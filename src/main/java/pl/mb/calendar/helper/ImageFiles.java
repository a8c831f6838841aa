/*
 * Keeps one shared map from day key to ImageFile and syncs it with a remote list and an on-disk
 * copy. download(Context) asks the server for changes since a stored stamp, feeds each IMG line
 * through add, then writes the map to img.lst, which load reads back. get resolves a day to a file
 * in the app's files directory and downloads the image on demand when it is missing. add replaces
 * an entry and deletes any cached image so the new link is fetched; an empty link from the server
 * removes the day.
 */
package pl.mb.calendar.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;

import pl.mb.calendar.TLSSocketFactory;

public class ImageFiles
{
    /**
     * Base for the list request; download(Context) appends "/list.php?a=cal" and the stored stamp.
     */
    public static final String PREFIX_URL = "https://calendar.example/img";
    public static ImageFiles ihf;
    /**
     * Day key to entry; its keys and links are what save writes and load restores.
     */
    private HashMap<String, ImageFile> mapa = new HashMap<>();

    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static ImageFiles getInstance()
    {
        if(ihf == null)
            ihf = new ImageFiles();
        return ihf;
    }


    /**
     * Always replaces any entry for the day. With a context this is a server change: the cached
     * image is deleted so get fetches the new link, and an empty link removes the day and writes
     * the list at once. load passes a null context, so restored entries keep their cached files.
     */
    public void add(String day, String link, Context cnt)
    {
        ImageFile inf = new ImageFile(day, link);
        mapa.put(day, inf);
        if(cnt != null)
        {
            if(link.isEmpty())
            {
                mapa.remove(day);
                save(cnt);
            }
            File f = imageFile(cnt, inf);
            if(f != null && f.exists())
                f.delete();
        }
    }

    /**
     * Returns the entry's file only if its canonical path stays inside the files directory, else
     * null (also on IOException). Day "/../../x" gives "img_/../../x.jpg", which resolves to the
     * parent of that directory and is refused.
     */
    private static File imageFile(Context cnt, ImageFile inf)
    {
        File base = cnt.getFilesDir();
        File f = new File(base, inf.filename);
        try
        {
            // The trailing separator keeps a sibling directory whose name merely starts with the
            // same text from passing the prefix check.
            String basePath = base.getCanonicalPath() + File.separator;
            if(f.getCanonicalPath().startsWith(basePath))
                return f;
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return null;
    }


    /**
     * Null means an unknown day or a refused path. Otherwise the file is returned even when the
     * download was skipped offline or failed, so callers must check exists(); realize does so to
     * show the placeholder.
     */
    public File get(Context cnt, String day)
    {
        ImageFile ifo = mapa.get(day);
        if(ifo != null)
        {
            File fx = imageFile(cnt, ifo);
            if(fx == null)
                return null;
            if(fx.exists())
            {
                return fx;
            }
            else
            {
                // Blocks the calling thread for the whole transfer; ImageHelper calls this from
                // its worker thread.
                download(cnt, ifo.link, fx);
                return fx;
            }
        }
        return null;
    }


    /**
     * Copies the URL's body into the file in 1 KB chunks and returns at once when offline, without
     * creating the file. Any exception marks the attempt failed; both streams are closed and the
     * partial file removed, so a failed copy leaves no file for get to treat as cached.
     */
    public void download(Context cnt, String tsrc, File ifd)
    {
        if(!isOnLine(cnt))
            return;

        FileOutputStream dest = null;
        BufferedInputStream in = null;
        boolean failed = false;
        try
        {
            byte data[] = new byte[1024];
            int count;
            // The file is created or truncated before connecting, so a connection error leaves an
            // empty file that the finally block deletes.
            dest = new FileOutputStream(ifd);

            InputStream is = null;
            URL url = new URL(tsrc);
            is = url.openConnection().getInputStream();
            in = new BufferedInputStream(is);
            // read returns -1 at end of stream and may fill fewer than 1024 bytes, hence writing
            // only count bytes.
            while ((count = in.read(data)) != -1)
            {
                dest.write(data, 0, count);
            }
        }
        catch (Exception e)
        {
            failed = true;
            e.printStackTrace();
        }
        finally
        {
            if (in != null)
            {
                try
                {
                    in.close();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            if (dest != null)
            {
                try
                {
                    dest.close();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
            // drop the partially written file after a failed download
            if(failed && ifd.exists())
                ifd.delete();
        }
    }

    /**
     * Fetches the changes since the stored "dt" stamp, which is "0" before the first DATE line.
     * The list is saved at the end even after an error, so entries parsed before the failure are
     * kept; the stamp is stored only once the whole list is read, so the rest is asked for again.
     */
    public void download(Context cnt)
    {
        // When offline nothing is fetched and the list is not saved either, since this returns
        // before save.
        if(!isOnLine(cnt))
            return;

        SharedPreferences sp = cnt.getSharedPreferences("img", Context.MODE_PRIVATE);
        BufferedReader reader = null;
        try {

            String stamp = sp.getString("dt", "0");
            String tsrc;

            // Spaces in the stamp become %20 because it goes into the query string; no other
            // character is encoded.
            if(stamp != null) tsrc = PREFIX_URL + "/list.php?a=cal&t=" + stamp.replace(" ", "%20");
            else tsrc = PREFIX_URL + "/list.php?a=cal";

            URL url = new URL(tsrc);
            URLConnection urlConnection = url.openConnection();
            // On API 21 and older, HTTPS connections use the app's TLSSocketFactory instead of the
            // default socket factory.
            if (urlConnection instanceof HttpsURLConnection && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP)
            {
                ((HttpsURLConnection)urlConnection).setSSLSocketFactory(new TLSSocketFactory());
            }
            reader = new BufferedReader( new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));

            String strLine = null;
            String newStamp = null;
            while ((strLine = reader.readLine()) != null)
            {
                // Blank lines and SIZE lines carry nothing this code uses.
                if(strLine.isEmpty()) continue;
                if(strLine.startsWith("SIZE")) continue;
                if(strLine.startsWith("DATE"))
                {
                    // Drops the "DATE" prefix: "DATEabc" stores "abc", once the list has been read.
                    newStamp = strLine.substring(4);
                }
                else if(strLine.startsWith("IMG@"))
                {
                    // "IMG@5@url" splits into ["IMG","5","url"] and sets day 5; "IMG@5" gives two
                    // parts and deletes day 5. split drops trailing empty strings, so "IMG@5@"
                    // also deletes; a link containing '@' gives more parts and the line is
                    // ignored.
                    String tab[] = strLine.split("[@]");
                    if(tab.length == 2)
                    {
                        add(tab[1], "", cnt);
                    }
                    else if(tab.length == 3)
                    {
                        add(tab[1], tab[2], cnt);
                    }
                }
            }
            if(newStamp != null)
            {
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("dt", newStamp);
                // commit writes the preference synchronously, acceptable here since this runs off
                // the UI thread.
                editor.commit();
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch(Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }
        save(cnt);
    }




    /**
     * True only when an active network exists and reports itself connected.
     */
    public static boolean isOnLine(Context cnt)
    {
        ConnectivityManager cm = (ConnectivityManager) cnt.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if ((ni != null) && ni.isConnected())
            return true;
        return false;
    }

    /**
     * Rewrites img.lst from scratch with one "day|link" line per entry, in HashMap order; load
     * splits each line on '|' to restore it. Write errors are only logged, while a failure on
     * close is rethrown as RuntimeException.
     */
    public void save(Context cnt)
    {
        File fobj = new File(cnt.getFilesDir(), "img.lst");
        BufferedWriter bw = null; // File writer declaration

        try
        {
            bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fobj), "UTF-8"));

            Set s = mapa.keySet();
            Iterator i = s.iterator();
            String key;
            while (i.hasNext())
            {
                key = (String) i.next();
                ImageFile ifo = mapa.get(key);
                bw.append(key + "|" + ifo.link + "\n");
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                if (bw != null)
                {
                    bw.close();
                }
            } catch (IOException ex)
            {
                throw new RuntimeException(ex);
            }
        }
    }

    /**
     * Merges img.lst into the map through add with a null context, so nothing is deleted or saved
     * while reading. A missing file leaves the map as it is; a read error is logged and stops at
     * that line.
     */
    public void load(Context cnt)
    {
            File fobj = new File(cnt.getFilesDir(), "img.lst");
            if (fobj.exists())
            {

                BufferedReader reader = null;
                try
                {
                    reader = new BufferedReader(new InputStreamReader(new FileInputStream(fobj), "UTF-8"));

                    String strLine = null;
                    String tab[];
                    while ((strLine = reader.readLine()) != null)
                    {
                        tab = strLine.split("[|]");
                        add(tab[0], tab[1], null);
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                    try
                    {
                        if (reader != null)
                        {
                            reader.close();
                        }
                    } catch (IOException ex)
                    {
                        throw new RuntimeException(ex);
                    }
                }
            }
    }
}
