/*
 * Background task that fetches the ad list for a language, merges each entry into the MyAds
 * singleton, then downloads the images of new or changed ads into the files directory. The list is
 * saved only if every step succeeds, and the result goes to the listener on the UI thread. The
 * language is "pl" when asked for, otherwise "en".
 */
package pl.mb.myads;

import android.content.Context;
import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import pl.mb.calendar.Helper;

public class MyAdsDownloader extends AsyncTask<String, Void, Boolean> {
    Context cnt;
    MyAdsDownloaderListener listener;
    final String adres = "https://ads-server.example/ads";
    String lang = "en";

    public MyAdsDownloader(Context cnt, MyAdsDownloaderListener listener, String lang) {
        this.cnt = cnt;
        this.listener = listener;
        if (lang.equals("pl")) this.lang = lang;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        // Without a connection nothing is fetched and the listener gets false, so the next
        // download is not postponed.
        if (!Helper.isInternet(cnt)) return false;
        BufferedReader br = null;
        boolean ok = false;
        MyAds ads = MyAds.getInstance(cnt);
        try {
            URL url = new URL(adres + "/" + "ads_" + lang + ".txt");
            InputStream is = url.openStream();
            br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String linia;
            MyAd ad = null;
            StringBuilder sb = null;
            // "AD@date@image@name@url" starts a new ad; the lines after it form its description
            while ((linia = br.readLine()) != null) {
                // Lines before the first AD@ line are ignored, since sb is still null.
                if (linia.startsWith("AD@")) {
                    // Closes the previous ad's description when a new header arrives.
                    if (sb != null && ad != null) {
                        ad.desc = sb.toString();
                    }
                    // "AD@d@i@n@u" splits into ["AD","d","i","n","u"]. A header with fewer fields
                    // throws, is caught below, and leaves ok false.
                    String[] t = linia.split("[@]");
                    ad = new MyAd();
                    ad.data = t[1];
                    ad.img = t[2];
                    ad.name = t[3];
                    ad.url = t[4];
                    ads.add(ad);
                    sb = new StringBuilder();
                } else if (sb != null) sb.append(linia);
                System.out.println(linia);
            }
            // The last ad has no following header, so its description is set here.
            if (ad != null && sb != null) {
                ad.desc = sb.toString();
            }
            ok = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Images are fetched only after the list parsed fully. The first failed image stops the
        // loop and blocks saving.
        if (ok && ads != null && ads.lista != null && !ads.lista.isEmpty()) {
            for (MyAd ad : ads.lista) {
                if (ad.toDownload) {
                    ok = download(ad);
                    if (!ok) {
                        break;
                    }
                }
            }
        }
        if (ok) ads.save();
        return ok;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (listener != null) {
            listener.onMyAdsDownloaded(result);
        }
    }

    public boolean download(MyAd ad) {
        // The image name is used both as the path on the server and as the local file name.
        String imgurl = adres + "/" + ad.img;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            URL url = new URL(imgurl);
            input = new BufferedInputStream(url.openStream());
            File vRootPath = cnt.getFilesDir();
            File vMyFile = new File(vRootPath, ad.img);
            // Names that resolve outside the files directory, such as "../x.png", are refused and
            // count as a failed download.
            if (!isInsideDir(vRootPath, vMyFile)) {
                return false;
            }
            output = new FileOutputStream(vMyFile);

            // Copies in 100 KB chunks; true is returned only after the whole stream has been
            // written.
            byte data[] = new byte[1024 * 100];
            int count;
            while ((count = input.read(data)) != -1) {
                output.write(data, 0, count);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }
        return false;
    }

    private static boolean isInsideDir(File dir, File file) throws IOException {
        // Canonical paths resolve ".." and links before comparing. The trailing separator keeps a
        // sibling such as "/d/files2" from matching the directory "/d/files".
        String dirPath = dir.getCanonicalPath();
        if (!dirPath.endsWith(File.separator)) {
            dirPath = dirPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(dirPath);
    }
}
