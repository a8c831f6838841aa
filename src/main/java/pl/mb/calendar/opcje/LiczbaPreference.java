/*
 * A colour setting edited in a dialog that shows a 200×200 bitmap. The bitmap has a hue bar at x
 * 10–50 and a gradient square at x 60–190, both spanning y 10–190. onClick builds the dialog from
 * update. Touches on the hue bar change value and redraw through update. The OK button persists
 * value.
 */
package pl.mb.calendar.opcje;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;

import pl.mb.calendar.R;

public class LiczbaPreference extends Preference implements DialogInterface.OnClickListener, View.OnTouchListener {
	int value;

	public LiczbaPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Reads the attribute at index 0 as the start colour, with red as the default.
		value=attrs.getAttributeIntValue(0, Color.RED);
	}
	
	@Override
	protected void onBindView(View view) {
		super.onBindView(view);
		
	}

	public View update(View rootView) {
		Drawable d=getContext().getResources().getDrawable(R.drawable.hue);
		
		
		
		
		Bitmap bitmap=Bitmap.createBitmap(200, 200,Bitmap.Config.ARGB_8888);
		
		
		Canvas canvas=new Canvas(bitmap);
		Paint p=new Paint();
		p.setColor(Color.BLACK);
		canvas.drawRect(0,0,200,200,p);
		d.setBounds(10, 10, 50, 190);
		
		d.draw(canvas);
		
		
		float[] hsv=new float[3];
		
		// The square runs from the current hue at full saturation and brightness to black, since
		// saturation 0 and value 0 give black.
		Color.colorToHSV(value, hsv);
		hsv[1]=1;
		hsv[2]=1;
		
		int color0=Color.HSVToColor(hsv);
		hsv[1]=0;
		hsv[2]=0;
		int color100=Color.HSVToColor(hsv);
		
		// Reloads the real HSV of value for the markers below.
		Color.colorToHSV(value, hsv);
		
		Shader shader=new LinearGradient(0, 0, 130, 180, color0, color100, Shader.TileMode.CLAMP);
		p.setShader(shader);
		
		canvas.drawRect(60, 10, 190, 190, p);
		
		p.setShader(null);
		p.setColor(Color.GRAY);
		// The hue marker maps 360 to the top (y 10) and 0 to the bottom (y 190). Hue 120 gives y =
		// 10+240/2 = 130.
		canvas.drawCircle(30,10+(360-hsv[0])/2, 5, p);
		// The second marker places saturation across 130 px and brightness down 180 px.
		canvas.drawCircle(60+hsv[1]*130, 10+hsv[2]*180, 5, p);
		
		if (rootView==null) {
			rootView=LayoutInflater.from(getContext()).inflate(R.layout.liczba, null);
		}
		
		// When called from onTouch, rootView is the ImageButton itself, and findViewById returns
		// the view whose id matches, so the same button is redrawn.
		ImageButton button=rootView.findViewById(R.id.imageButton1);
		button.setImageBitmap(bitmap);
		button.setOnTouchListener(this);
		return rootView;
	}
	
	@Override
	protected void onSetInitialValue(boolean restorePersistedValue,
			Object defaultValue) {
		if (restorePersistedValue) {
			value=getPersistedInt(Color.RED);
		} else {
			// The default value must be an Integer, or this cast throws.
			value=(Integer)defaultValue;
			persistInt(value);
		}
	}

	@Override
	protected void onClick() {
		super.onClick();
		
		

		AlertDialog.Builder alert=new AlertDialog.Builder(getContext());
		// Only OK saves. Closing the dialog another way leaves the new value in memory without
		// persisting it.
		alert.setPositiveButton("OK",this);
	
		AlertDialog dialog=alert.create();
		
		dialog.setView(update(null));
		
		dialog.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		persistInt(value);
		notifyChanged();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only touches inside the hue bar are handled. Others return false and go to the button's
		// normal handling.
		if (event.getX()>10 && event.getX()<50 && event.getY()>10 && event.getY()<190) {
			float[] hsv=new float[3];
			
			Color.colorToHSV(value, hsv);
			// The inverse of the marker mapping: each pixel down takes 2 degrees off 360. y = 100
			// gives hue 180.
			hsv[0]=360-(event.getY()-10)*360f/180f;
			value=Color.HSVToColor(hsv);
			update(v);
			
			System.out.println("T");
			return true;
		}
		return false;
	}

	

}
