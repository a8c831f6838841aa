package pl.mb.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Kropka w kolorze typu dnia (siatka miesiąca).
 */
public class Circle extends View {
	public static int COLOR = Color.parseColor("#2196f3");

	int color;

	public Circle(Context context) {
		super(context);
		color = COLOR;
	}

	public Circle(Context context, AttributeSet attrs) {
		super(context, attrs);
		color = COLOR;
	}

	public Circle(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		color = COLOR;
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Filled dot in the lower-left quarter, radius an eighth of the smaller side.
		float r = Math.min(getWidth(), getHeight()) / 8f;
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(color);
		canvas.drawCircle(getWidth() / 4f, getHeight() * 3 / 4f, r, p);
	}
}
