/*
 * Draws three outlined black circles of radius 5, spaced 20 px apart and centered in a strip 20 px
 * high. When the measure spec gives no width, the width falls back to 300.
 */
package pl.mb.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class Status extends View {

    public Status(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w=MeasureSpec.getSize(widthMeasureSpec);
        if(w<=0)w=300;
        int h=20;
        setMeasuredDimension(w,h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int d=5;
        // The start is centered on a 50 px span. For a width of 300, x is 125 and the circles sit
        // at 125, 145 and 165.
        int x=(getWidth()-d*2*5)/2;
        Paint paint=new Paint();
        paint.setColor(Color.BLACK);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawCircle(x,10,d,paint);
        canvas.drawCircle(x+d*4,10,d,paint);
        canvas.drawCircle(x+d*4*2,10,d,paint);
    }
}
