/*
 * Screen for entering the closing comment of one history entry, given by the "id" extra. It shows
 * the entry's completion date and title, fills in the stored comment once, and on OK writes only
 * the comment column back, then finishes with RESULT_OK. The "md" extra picks the theme: 0 gives
 * the app theme and any other value the dialog theme.
 */
package gmin.app.reservations.hr3.free.history;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.reservations.ui.DateFormatter;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.HistoryTable2;
import app.reservations.ui.ThemeUtils;

import gmin.app.reservations.hr3.free.R;

import java.util.Calendar;

public class DlgAddHistClosingComment extends Activity {

    private Activity activity=this;

    DatabaseHelper2 dbHelper=null;
    Handler handler=null;
    long entryId=-1L;
    /**
     * Set after the first load, so the stored comment never overwrites what the user has typed.
     */
    boolean entryLoaded=false;
    /**
     * Defaults to 1, which means the dialog theme, when the "md" extra is missing.
     */
    int mode=1;


    private void hideKeyboard(){
        if(activity.getCurrentFocus()==null || !(activity.getCurrentFocus() instanceof EditText)) return;
        InputMethodManager keyboard=(InputMethodManager)activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),0);
    }


    /**
     * Only the comment column is written, so the completion timestamp and the other columns keep
     * their stored values.
     */
    private void saveComment(final int viewId){

        ContentValues values = new ContentValues();

        String commentTxt = ((EditText) findViewById(R.id.comment_et)).getText().toString();
        if(commentTxt==null) commentTxt="";
        values.put(activity.getString(R.string.tc_hist_closing_comment),commentTxt);

        HistoryTable2.updateById(entryId,values ,activity,dbHelper);

        hideKeyboard();

        setResult(RESULT_OK);
        finish();
    }


    /**
     * Runs on the first onStart only, so text typed into the field is kept when the screen
     * returns to the foreground.
     */
    private void loadEntry(){
        ContentValues values= HistoryTable2.getValuesById(entryId,activity,dbHelper);
        if (values==null) return;

        Calendar cal=Calendar.getInstance();
        cal.setTimeInMillis(values.getAsLong(getString(R.string.tc_hist_complete_ts)));
        ((TextView)findViewById(R.id.hdr_label)).setText(DateFormatter.formatDayMonthYear(activity,cal));

        // A missing or empty title hides the title view instead of leaving an empty line.
        String titleText=(values.getAsString(activity.getString(R.string.tc_hist_title))!=null && !values.getAsString(activity.getString(R.string.tc_hist_title)).isEmpty())?(values.getAsString(activity.getString(R.string.tc_hist_title))):"";
        if(!titleText.isEmpty())
            ((TextView)findViewById(R.id.entry_title_tv)).setText(titleText);
        else
            ((TextView)findViewById(R.id.entry_title_tv)).setVisibility(View.GONE);

        ((EditText)findViewById(R.id.comment_et)).setText(values.getAsString(activity.getString(R.string.tc_hist_closing_comment))	);

        hideKeyboard();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        entryId=getIntent().getLongExtra("id",-1L);
        mode=getIntent().getIntExtra("md",1);

        // The theme is chosen before setContentView so that the layout is inflated with it.
        if(mode==0)
            ThemeUtils.applyTheme(activity);
        else
            ThemeUtils.applyDialogTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_edit_history_entry_dlg);

        // A missing id finishes with RESULT_CANCELED before any database helper or listener is
        // created.
        if(entryId==-1L) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        dbHelper =new DatabaseHelper2(getApplicationContext());
        handler=new Handler();

        (findViewById(R.id.entry_desc_tv)).setVisibility(View.GONE);
        ((EditText)findViewById(R.id.comment_et)).setMinLines(4);

        (findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                saveComment(v.getId());
            }
        });

    }



    @Override
    protected void onDestroy() {
        // dbHelper is still null when onCreate returned early for a missing id.
        if(dbHelper !=null)
            dbHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onStart(){
        super.onStart();

        if(!entryLoaded) {
            loadEntry();
            entryLoaded=true;
        }
    }

}
