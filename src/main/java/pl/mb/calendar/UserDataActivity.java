/*
 * Edits the note, year text and color for a single date, passed as the long extra "DATE". onCreate
 * loads the current values from UserDate into the fields, the color view opens a color picker, and
 * the add menu item writes both texts with the chosen color and returns RESULT_OK. Leaving any
 * other way keeps the RESULT_CANCELED set in onCreate.
 */
package pl.mb.calendar;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import androidx.annotation.ColorInt;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.jaredrummler.android.colorpicker.ColorPickerDialog;
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener;
import com.jaredrummler.android.colorpicker.ColorShape;

import pl.mb.calendar.ads.Ads;
import pl.mb.calendar.kod.Kod;

public class UserDataActivity extends AppCompatActivity implements View.OnClickListener, ColorPickerDialogListener {
    Toolbar myToolbar;
    EditText noteEdit;
    EditText yearEdit;
    ColorView colorView;
    UserDate userDate;
    long date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme and window flags are set before super.onCreate, so they take effect on the
        // views built afterwards.
        if(FullActivity.light){
            setTheme(R.style.MyLight);
        }else{
            setTheme(R.style.MyDark);
        }
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        if (sp.getBoolean("full", true)== true){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.userdate);
        Helper.setStartInset(findViewById(R.id.ViewStatus));
        Helper.setStatusBarColor(this,FullActivity.color);

        myToolbar = findViewById(R.id.my_toolbar);
        myToolbar.setBackgroundColor(FullActivity.color);
        setSupportActionBar(myToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        Intent intent=getIntent();
        // A missing extra gives a date of 0, which is then used as is.
        date=intent.getLongExtra("DATE",0);



        userDate=new UserDate(this);
         noteEdit=findViewById(R.id.editText1);
         noteEdit.setText(userDate.getDate(date,false));
         // noteEdit is reused for three fields. After these lines it points to editText2, the
         // month note, which is the field the add item reads, while editText1 and editText3 only
         // show values.
         noteEdit=findViewById(R.id.editText3);
         noteEdit.setText(userDate.getDate(date,true));

        noteEdit=findViewById(R.id.editText2);
        UserDateOne userDateOne=userDate.get(date);
        noteEdit.setText(userDateOne.month);
        noteEdit.requestFocus();


        yearEdit=findViewById(R.id.editText4);
        yearEdit.setText(userDateOne.year);

        colorView=findViewById(R.id.cv);
        colorView.setColor(userDateOne.color);
        colorView.setOnClickListener(this);
        setResult(Activity.RESULT_CANCELED);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.userdate, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.mAdd:
                // The note goes into Kod.notatka before Kod.bezReklam runs, and the text saved
                // below is read back from that field, so it stores whatever the field holds at
                // that point.
                Kod.notatka=noteEdit.getText().toString();

                {
                    long t=Kod.bezReklam(this);
                    // Only a result other than -1 is passed on to Ads.bezReklam, narrowed to an
                    // int.
                    if(t!=-1){
                        Ads.bezReklam(this,(int)t,false);
                    }
                    System.out.println("NO ADS "+t);
                }
                // The false slot gets the note and the true slot gets the year text, and both use
                // the same color.
                userDate.set(date,false,Kod.notatka,colorView.color);
                userDate.set(date,true,yearEdit.getText().toString(),colorView.color);
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onClick(View view) {
        if(colorView.equals(view)){
            ColorPickerDialog.newBuilder()
                    .setColor(colorView.color)
                    .setAllowCustom(true)
                    .setAllowPresets(true)
                    .setColorShape(ColorShape.SQUARE)
                    .show(this);
        }
    }

    @Override
    public void onColorSelected(int dialogId, @ColorInt int color) {
        colorView.setColor(color);
    }

    @Override
    public void onDialogDismissed(int dialogId) {

    }
}
