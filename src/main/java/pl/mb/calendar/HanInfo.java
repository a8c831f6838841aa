/*
 * Draws a small rounded square, a quarter of the view's width on each side, just below and to the
 * right of the centre. setColor changes its fill and redraws, and the starting fill is the shared
 * static COLOR.
 */
package pl.mb.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HanInfo extends View {

	public static int COLOR=Color.parseColor("#2196f3");
	
	int color;
	
	public HanInfo(Context context) {
		super(context);
		color=COLOR;
	}

	public HanInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		color=COLOR;
	}

	public HanInfo(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		color=COLOR;
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int s=getWidth()/4;
		
		Paint p=new Paint();
				
		p.setColor(Color.RED);
		
		// The top-left corner is 2 px right of and 2 px below the centre. Example: an 80×80 view
		// gets a 20 px square from (42,42) to (62,62).
		RectF rc=new RectF(getWidth()/2+2,getHeight()/2+2,getWidth()/2+2+s,getHeight()/2+2+s);
		p.setColor( color );
		canvas.drawRoundRect(rc, 2, 2, p );
	}

}
