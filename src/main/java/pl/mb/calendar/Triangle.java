/*
 * Draws a filled right triangle in the top-right half of the view, in a color taken from the
 * static COLOR when the view is built.
 */
package pl.mb.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class Triangle extends View {
    int color;
    /**
     * Only views built after a change to COLOR pick up the new default; existing views keep their
     * color.
     */
    public static int COLOR=Color.parseColor("#2196f3");

    public Triangle(Context context) {
        super(context);
        color=COLOR;
    }

    public Triangle(Context context, AttributeSet attrs) {
        super(context, attrs);
        color=COLOR;
    }

    public Triangle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        color=COLOR;
    }

    public void setColor(int color){
        this.color=color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With w equal to half the width, the corners are at (w,0), (2w,0) and (2w,w); on a 100 px
        // wide view that is (50,0), (100,0) and (100,50).
        int w=getWidth()/2;

        Path path=new Path();
        path.moveTo(w,0);
        path.lineTo(w*2,0);
        path.lineTo(w*2,w);
        path.lineTo(w,0);
        path.close();

        Paint paint=new Paint();
        paint.setColor(color);
        canvas.drawPath(path,paint);
    }

}
