/*
 * Draws a colour swatch: a square with a one-pixel black border, vertically centred near the right
 * edge of the view. setColor stores the fill colour and redraws it, and the starting colour is
 * Triangle.COLOR.
 */
package pl.mb.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ColorView extends View {

	Paint paint=new Paint();
	int color=Triangle.COLOR;
	
	public void setColor( int c ){
		color=c;
		invalidate();
	}
	
	public ColorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		setMeasuredDimension(widthMeasureSpec,heightMeasureSpec);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		Rect rc=new Rect();
		int s=getHeight()/2;
		// The side is half the height, and the square sits half a side away from the right edge.
		// Example: for 200×40 the side is 20, giving the rect (170,10)–(190,30).
		rc.set(getWidth()-s-s/2, (getHeight()-s)/2, getWidth()-s/2, getHeight()-((getHeight()-s)/2));
		paint.setColor( Color.BLACK );
		canvas.drawRect(rc.left,rc.top,rc.right,rc.bottom,paint);
		
		paint.setColor( color );
		canvas.drawRect(rc.left+1,rc.top+1,rc.right-1,rc.bottom-1,paint);
	}
	

}
