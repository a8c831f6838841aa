/*
 * Bundles one pending UI update and applies it when run() is executed. If html has been set it is
 * shown in tv, otherwise if ma has been set it becomes mf's miesiac and gv's adapter. The
 * constructors only store references, so html, show or ma must be assigned before run() or nothing
 * changes.
 */
package pl.mb.calendar;

import android.text.Spanned;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Calendar;

class HtmlItem implements Runnable {
    GridView gv;
    String htmlTxt;
    Spanned html;
    TextView tv;
    boolean show = false;
    MiesiacAdapter ma;
    Calendar cal;
    MiesiacFragment mf;

    public HtmlItem(TextView tv, String htm) {
        this.tv = tv;
        this.htmlTxt = htm;
    }

    public HtmlItem(TextView tv, MiesiacFragment mf, Calendar c) {
        this.tv = tv;
        this.mf = mf;
        cal = c;
    }
    public HtmlItem(Calendar c, MiesiacFragment mf, GridView gd) {
        this.cal = c;
        this.mf = mf;
        this.gv = gd;
    }
    @Override
    public void run() {

        // html takes precedence, so when both html and ma are set the adapter branch is skipped.
        if (html != null) {
            tv.setText(html);
            if (show)
                tv.setVisibility(View.VISIBLE);
        } else if (ma!=null) {
            mf.miesiac = ma;
            gv.setAdapter(ma);
        }
    }
}
