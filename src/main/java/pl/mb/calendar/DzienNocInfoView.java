/*
 * Draws an icon with a start label above it and a stop label below it. Up to two more lines, txt1
 * and txt2, sit beside the icon, and the left flag mirrors the whole layout. init loads the
 * default sun icon, 14sp text and 4dp padding, and measures the default txt1 once. onMeasure sizes
 * the view from those values, so later setInfo texts do not change its size. setInfo replaces the
 * icon and all four texts, then redraws. The text is grey when FullActivity.light is set,
 * otherwise white.
 */
package pl.mb.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class DzienNocInfoView extends View {

	int fontSize;
	Drawable icon;
	Paint textPaint;
	int padding;
	String start="06:29";
	String stop="16:09";
	String txt1="09:40";
	String txt2="+1:58";
	Rect rect;
	boolean left=false;

	public DzienNocInfoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes, String text) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init(context);
	}

	public DzienNocInfoView(Context context, AttributeSet attrs, int defStyle, String text) {
		super(context, attrs, defStyle);
		init(context);
	}

	public DzienNocInfoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void init(Context c) {
		icon = c.getResources().getDrawable(R.drawable.sun);
		icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
		fontSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, c.getResources().getDisplayMetrics());
		padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, c.getResources().getDisplayMetrics());

		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(FullActivity.light?Color.rgb(100, 100, 100):Color.WHITE);
		textPaint.setTextSize(fontSize);
		
		rect=new Rect();
		// Measured from the default "09:40". This is the only text size onMeasure ever uses.
		textPaint.getTextBounds(txt1, 0, txt1.length(), rect);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The width fits the icon plus one text column, and the height fits two text lines around
		// the icon. Example: with a 48 px icon, 8 px padding and 60×20 text bounds, the view is
		// 48+16+60=124 wide and 48+32+40=120 high.
		int w = icon.getMinimumWidth() + padding * 2 + rect.width();
		int h = icon.getMinimumHeight() + padding * 4 + rect.height() * 2;
		setMeasuredDimension(w, h);

	}



	public void setInfo(boolean left, int id, String start,String stop,String txt1,String txt2){
		this.left = left;
		icon=getContext().getResources().getDrawable(id).mutate();
		this.start=start;
		this.stop=stop;
		this.txt1=txt1;
		this.txt2=txt2;
		
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
	

		if (textPaint == null)
			return;
		// start and stop must both be set before anything is drawn, while txt1 and txt2 may each
		// be null.
		if (start == null || stop == null)
			return;

		// Centres the icon vertically, using its minimum width as its height.
		int y = (getHeight() - icon.getMinimumWidth()) / 2;

		if( left ){
			icon.setBounds(0, y, icon.getMinimumWidth(), y + icon.getMinimumHeight());
			icon.draw(canvas);
			Rect r1 = new Rect();
			textPaint.getTextBounds(start, 0, start.length(), r1);
			// The baseline of start is padding above the icon's top. The baseline of stop is
			// padding plus one text height below the icon's bottom, so the text sits fully under
			// the icon.
			canvas.drawText(start, 0, start.length(), 1, y - padding, textPaint);
			canvas.drawText(stop, 0, stop.length(), 1, y + icon.getMinimumHeight() + padding + r1.height(), textPaint);
			// From here y is the vertical middle. With txt2 present, txt1 goes just above the
			// middle and txt2 just below it. Without txt2, txt1 alone is centred on the middle.
			y=getHeight()/2;
			
			if( txt2!=null){
				if( txt1 != null )
					canvas.drawText(txt1, 0, txt1.length(), icon.getMinimumWidth()+padding, y-padding, textPaint);  
				canvas.drawText(txt2, 0, txt2.length(), icon.getMinimumWidth()+padding, y+r1.height()+padding, textPaint);  
			}else{
				if( txt1 != null )
					canvas.drawText(txt1, 0, txt1.length(), icon.getMinimumWidth()+padding, y+r1.height()/2, textPaint);  
			}
			
		}else{
			icon.setBounds(getWidth() - icon.getMinimumWidth(), y, getWidth(), y + icon.getMinimumHeight());
			icon.draw(canvas);
	
			Rect r1 = new Rect();
			// When txt1 is null, r1 stays empty, and start and stop are placed by start's own size
			// (r2), so they still end padding from the right edge.
			if( txt1 != null )
				textPaint.getTextBounds(txt1, 0, txt1.length(), r1);
			Rect r2 = new Rect(r1);
			if( txt1 == null )
				textPaint.getTextBounds(start, 0, start.length(), r2);
	
			// start and stop begin at the same x, which is the measured width plus padding in from
			// the right edge.
			canvas.drawText(start, 0, start.length(), getWidth() - r2.width() - padding, y - padding, textPaint);
			canvas.drawText(stop, 0,
					stop.length(),
					getWidth() - r2.width() - padding,
					y + icon.getMinimumHeight() + padding + r2.height(), textPaint);
			
			y=getHeight()/2;
			if( txt2!=null ){	
				
				Rect r3 = new Rect();
				Rect r4 = new Rect();
				if( txt1 != null )
					textPaint.getTextBounds(txt1, 0, txt1.length(), r3);
				textPaint.getTextBounds(txt2, 0, txt2.length(), r4);
				if( txt1 != null )
					canvas.drawText(txt1, 0, txt1.length(), getWidth()-r1.width()-icon.getMinimumWidth()-padding, y-padding, textPaint);
				
				// Shifting by r3.width()-r4.width() makes txt2 end where txt1 ends. Example: txt1
				// 50 px wide and txt2 40 px wide put txt2 10 px to the right of txt1's start.
				canvas.drawText(txt2, 0, txt2.length(), getWidth()-r1.width()-icon.getMinimumWidth()-padding+r3.width()-r4.width(), y+r1.height()+padding, textPaint);
			}else{
				if( txt1 != null )
					canvas.drawText(txt1, 0, txt1.length(), getWidth()-r1.width()-icon.getMinimumWidth()-padding, y+r1.height()/2, textPaint);
			}
			
		}
	}

	
	
}
