/*
 * Builds a vertical panel with a TextView above a right-aligned arrow button. The button switches
 * between showing lineCount lines and showing all of the text's lines. The text set in the
 * constructor is sample content, and callers reach the TextView through getTextView().
 */
package pl.mb.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextPanel extends LinearLayout {
    TextView textView=null;
    Button btn=null;
    boolean expanded=false;
    int lineCount=1;
    public TextPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        textView=new TextView(context);
        String text="ala ma kota\nala ma kota\nala ma kota\n" +
                "ala ma kota\nala ma kota\nala ma kota\n" +
                "ala ma kota\nala ma kota\nala ma kota\n" +
                "ala ma kota\nala ma kota\nala ma kota\n" +
                "ala ma kota\nala ma kota\nala ma kota\n" +
                "ala ma kota\n";
        textView.setText(text);
        textView.setLines(lineCount);
        textView.setGravity(Gravity.CENTER);
        addView(textView);

        LinearLayout linearLayout=new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        linearLayout.setGravity(Gravity.RIGHT);
        btn=new Button(context);
        btn.setText("\u25BC");
        // Removing the background leaves only the arrow glyph visible.
        btn.setBackgroundDrawable(null);
        btn.setHeight(30);
        linearLayout.addView(btn);
        addView(linearLayout);
        btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               expanded=!expanded;
               update();
            }
        });
    }

    public TextView getTextView(){
        return textView;
    }

    /**
     * Changes the collapsed line count and reapplies the current state. While the panel is
     * expanded, the new count shows only after the next collapse.
     */
    public void setLines(int count){
        lineCount=count;
        update();
    }

    private void update(){
        if(expanded){
            // getLineCount gives the lines of the current layout, so expanding shows the whole
            // text.
            textView.setLines(textView.getLineCount());
            btn.setText("\u25B2");
        }else{
            textView.setLines(lineCount);
            btn.setText("\u25BC");
        }
    }

}
