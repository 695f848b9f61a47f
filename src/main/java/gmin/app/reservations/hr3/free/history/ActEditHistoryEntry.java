/*
 * Edits one history entry, chosen by the "id" extra: its closing comment and its completion date.
 * The stored values are read on each onStart, a new date can be picked through DatePickerAct, and
 * OK writes the comment, plus the timestamp when one is known, back through
 * HistoryTable2.updateById. The top-right button asks for confirmation and then deletes the entry.
 * Save and delete both finish with RESULT_OK, and cancel finishes with RESULT_CANCELED.
 * completeTimestamp is shared by loadEntry, the date picker result and saveEntry, and -1 means no
 * date is known yet.
 */
package gmin.app.reservations.hr3.free.history;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import app.reservations.ui.ConfirmDialog;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.HistoryTable2;
import app.reservations.ui.ThemeUtils;

import gmin.app.reservations.hr3.free.DatePickerAct;
import gmin.app.reservations.hr3.free.R;

import java.util.Calendar;

import historyview.WindowStyler;

public class ActEditHistoryEntry extends Activity {

    private Activity activity=this;

    DatabaseHelper2 dbHelper=null;
    Handler handler=null;
    /**
     * Stays -1 when the "id" extra is missing, and in that case onCreate finishes at once with
     * RESULT_CANCELED.
     */
    long entryId=-1L;
    /**
     * Once it is set from the row or from the date picker, loadEntry no longer reads the stored
     * value. A picked date is therefore not replaced by the stored one when onStart runs again.
     */
    long completeTimestamp=-1L;
    /**
     * Set once the stored comment has been put into the edit field, so a later onStart keeps what
     * the user typed.
     */
    boolean commentLoaded=false;

    /**
     * Receives the confirm dialog's answer. Only msg.arg1 equal to R.id.ok_btn deletes the entry,
     * and any other button leaves it untouched.
     */
    Handler.Callback okCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                case R.id.ok_btn: {
                    // The delete is followed by RESULT_OK, which makes ActHistoryLog reload its
                    // list for this request code.
                    HistoryTable2.deleteById(entryId,activity,dbHelper);

                    setResult(RESULT_OK);
                    finish();
                    break;
                }
                default:{break;}
            }
            return false;
        }
    };

    private FooterAnimator footerHelper;


    private void hideKeyboard(){
        // Returns early when nothing has focus or the focus is not an EditText, so getWindowToken
        // is never called on a null view.
        if(activity.getCurrentFocus()==null || !(activity.getCurrentFocus() instanceof EditText)) return;
        InputMethodManager keyboard=(InputMethodManager)activity.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),0);
    }


    /**
     * Writes only the comment column and, when known, the timestamp column, so fields this screen
     * does not show keep their stored values.
     */
    private void saveEntry(final int viewId){

        ContentValues values = new ContentValues();

        String commentTxt = ((EditText) findViewById(R.id.comment_et)).getText().toString();
        if(commentTxt==null) commentTxt="";
        values.put(activity.getString(R.string.tc_hist_closing_comment),commentTxt);
        // With no known date the timestamp column is left out, and -1 is never written to the row.
        if(completeTimestamp!=-1L)
            values.put(activity.getString(R.string.tc_hist_complete_ts),completeTimestamp);

        HistoryTable2.updateById(entryId,values ,activity,dbHelper);

        hideKeyboard();

        setResult(RESULT_OK);
        finish();
    }


    private void loadEntry(){
        ContentValues values= HistoryTable2.getValuesById(entryId,activity,dbHelper);
        // A missing row leaves the views as they are.
        if (values==null) return;

        Calendar cal=Calendar.getInstance();
        // Example: on the first start completeTimestamp is -1, so the stored value is taken. After
        // a date has been picked it is no longer -1, and the stored value is skipped.
        if(completeTimestamp==-1L) {
            Long storedTs=values.getAsLong(getString(R.string.tc_hist_complete_ts));
            if(storedTs!=null) completeTimestamp=storedTs;
        }
        if(completeTimestamp!=-1L) {
            cal.setTimeInMillis(completeTimestamp);
            ((TextView) findViewById(R.id.hdr_label)).setText(DateFormatter.formatDayMonthYear(activity,cal));
        }

        // The comment is copied into the field only once per instance, so text the user typed
        // survives a trip to the date picker and back.
        if(!commentLoaded) {
            ((EditText) findViewById(R.id.comment_et)).setText(values.getAsString(activity.getString(R.string.tc_hist_closing_comment)));
            commentLoaded=true;
        }

        new WindowStyler().applyStyle(activity, dbHelper, entryId);

        hideKeyboard();
    }


    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        // 13926 is the request code used when the header label starts the picker. Both the "to_*"
        // and the "f*" extras must be present, although only the "to_*" values are read.
        if (requestCode != 13926) return; //date picker
        if (data == null) return;
        if (!data.hasExtra("to_year") || !data.hasExtra("fy")) return;
        if (!data.hasExtra("to_month") || !data.hasExtra("fm")) return;
        if (!data.hasExtra("to_day") || !data.hasExtra("fd")) return;

        Calendar cal=Calendar.getInstance();
        // The time is fixed at 12:01, and the seconds and milliseconds stay those of the current
        // moment from Calendar.getInstance.
        cal.set(Calendar.YEAR,data.getIntExtra("to_year",-1));
        cal.set(Calendar.MONTH,data.getIntExtra("to_month",-1));
        cal.set(Calendar.DAY_OF_MONTH,data.getIntExtra("to_day",-1));
        cal.set(Calendar.HOUR_OF_DAY,12);
        cal.set(Calendar.MINUTE,01);
        // Only the in-memory value changes here; it reaches the database when OK is pressed.
        completeTimestamp=cal.getTimeInMillis();
        ((TextView) findViewById(R.id.hdr_label)).setText(DateFormatter.formatDayMonthYear(activity,cal));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_edit_history_entry);

        entryId=getIntent().getLongExtra("id",-1L);
        if(entryId==-1L) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        dbHelper =new DatabaseHelper2(getApplicationContext());
        handler=new Handler();

        (findViewById(R.id.cancel_btn)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                Intent data=new Intent();
                //--- Activity finish
                setResult(RESULT_CANCELED,data);
                finish();
            }
        });

        (findViewById(R.id.top_right_btn)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The dialog reports its answer through okCallback.
                ConfirmDialog.showConfirmDialog(v,"?","",okCallback,false);
            }
        });

        (findViewById(R.id.ok_btn)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                saveEntry(v.getId());
            }
        });

        (findViewById(R.id.hdr_label)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With no known date there is nothing to start the picker from, so the click is
                // ignored.
                if(completeTimestamp==-1L) return;
                Calendar cal=Calendar.getInstance();
                cal.setTimeInMillis(completeTimestamp);
                Intent intent = new Intent(getApplicationContext(),DatePickerAct.class);
                intent.putExtra("svi",R.id.hdr_label);
                // Year, month and day come from Calendar, so the month is zero-based.
                intent.putExtra("y",cal.get(Calendar.YEAR));
                intent.putExtra("m",cal.get(Calendar.MONTH));
                intent.putExtra("d",cal.get(Calendar.DAY_OF_MONTH));
                startActivityForResult(intent, 13926);
            }
        });

        (footerHelper=new FooterAnimator()).setupFooterMenu(activity);

    }


 @Override
 protected void onDestroy() {
    // dbHelper is still null when onCreate finished early because the id was missing.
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

    // Runs on every onStart, including the return from the date picker. completeTimestamp and
    // commentLoaded stop it from overwriting what the user has chosen or typed.
    loadEntry();
  }

}
