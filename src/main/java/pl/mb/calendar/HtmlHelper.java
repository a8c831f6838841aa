package pl.mb.calendar;

import android.os.Process;
import android.text.Html;
import android.widget.GridView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Stack;

/**
 * A single background worker. The constructor publishes it in the static helper, and the static
 * setText methods drop items while none exists.
 */
public class HtmlHelper implements Runnable {

	public static HtmlHelper helper;
	
	Stack<HtmlItem> stos;
	// The current worker: a thread that is no longer t leaves its loop.
	volatile Thread t;
	Object lock;
	boolean run;
	
	public HtmlHelper(){
		run=true;
		lock=new Object();
		stos=new Stack<HtmlItem>();
		helper=this;
	}
	
	public void start(){
		// Any running worker is stopped before a new thread is started.
		if( t!= null )
			destroy();
		t=new Thread(this);
		t.setName("Calendar helper");
		t.start();
	}
	
	
	@Override
	public void run() {
		
		run=true;
		
		Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
		
		System.out.println("HtmlHelper start");
		while( run && t == Thread.currentThread() ){
			
			synchronized (lock) {
				try {
					// Waits only while nothing is queued, so an item added during the last drain
					// is not missed.
					if( t == Thread.currentThread() && stos.isEmpty() )
						lock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		
			// Each wake drains the whole stack, so one notify can serve several queued items.
			while( t == Thread.currentThread() && !stos.isEmpty() ){
				// A stack, so the most recently added item is handled first.
				HtmlItem item=stos.pop();
				// The job type depends on which field is set: raw HTML is parsed, a grid gets a
				// new adapter, and otherwise the month info is loaded and parsed.
				if( item.htmlTxt != null ){
					item.html = Html.fromHtml(item.htmlTxt);
					// Results reach the UI only through runOnUiThread. While FullActivity.full is
					// null they are dropped.
					if( FullActivity.full != null ){
						FullActivity.full.runOnUiThread( item );
					}
					
				}else if( item.gv != null ){
					item.ma=new MiesiacAdapter(FullActivity.full, item.cal, false);
					if( FullActivity.full != null ){
						FullActivity.full.runOnUiThread( item );
					}
					
				}else{
					item.htmlTxt = Kalendarz.getMiesiacInfo(FullActivity.full, item.cal.get(Calendar.YEAR), item.cal.get(Calendar.MONTH) );
					// When there is no month info, nothing is posted.
					if( item.htmlTxt != null){
						item.html=Html.fromHtml(item.htmlTxt);
						item.show=true;
						if( FullActivity.full != null ){
							FullActivity.full.runOnUiThread( item );
						}
					}
				}
			}
			
		}
		
		System.out.println("HtmlHelper end");
	}
	
	public void add( HtmlItem item ){
		synchronized (lock) {
			stos.push(item);
			lock.notify();
		}
	}
	
	public void destroy(){
		synchronized (lock) {
			// run and t are cleared and the waiting loop is woken, so the worker leaves after
			// the item in hand, even if a new worker has started meanwhile.
			run=false;
			t=null;
			lock.notify();
		}
	}

	public static void setText(TextView textView, String text) {
		if( helper!=null ){
			helper.add(new HtmlItem(textView,text));
		}
		
	}

	public static void setText(Calendar c, MiesiacFragment miesiacFragment, GridView gv) {
		if( helper!=null ){
			helper.add(new HtmlItem(c,miesiacFragment,gv));
		}
		
	}

	public static void setText(Calendar c, MiesiacFragment miesiacFragment,
			TextView textView) {
		if( helper!=null ){
			helper.add(new HtmlItem(textView,miesiacFragment,c));
		}
		
	}

	
	
}
