/*
 * Lists history entries for a selectable period, filters them by a search string, and lets the
 * user delete selected entries or open one in ActEditHistoryEntry. reloadList is the central path:
 * it fetches rows with HistoryTable2.getEntriesForPeriod using historyLimit and defaultLimit. It
 * keeps rows whose text columns, employee name or participant names contain searchText, and
 * installs a fresh HistoryAdapter. It runs on every onResume, after a period change, after each
 * search edit, after a deletion and after a successful edit. The chosen period is saved in shared
 * preferences and read back in onCreate, and showFooter fills and animates an info bar for one
 * entry.
 */
package gmin.app.reservations.hr3.free.history;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.reservations.ui.ConfirmDialog;
import app.reservations.ui.ContactDao;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.HistoryTable2;
import app.reservations.ui.PopupDialogs;
import app.reservations.ui.ReservationDb;
import app.reservations.ui.ThemeUtils;

import gmin.app.reservations.hr3.free.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.reservations.ui.DisplayUtils;

import historyview.CacheAppointmentButton;
import historyview.HistoryAdapter;
import historyview.WindowStyler;

public class ActHistoryLog extends Activity{
    /**
     * onActivityResult reloads the list only for this code, and only with RESULT_OK.
     */
    private final int editRequestCode=6895;

    private Activity activity=this;

    private DatabaseHelper2 dbHelper;
    private Handler handler;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    /**
     * A new adapter is built on every reload. deleteCallback and the top-right button cast it to
     * HistoryAdapter to read the selection.
     */
    private RecyclerView.Adapter historyAdapter;


    /**
     * Null or empty means no filtering. afterTextChanged stores "" while fewer than two characters
     * are typed.
     */
    private String searchText =null;

    private boolean unusedFlag =false;
    /**
     * Period codes as set by limitCallback and shown by updateLimitIcon: 1 today, 2 two days, 3
     * seven days, 4 a month, 5 everything.
     */
    private int historyLimit=3; //historyLimit==5: entire history
    /**
     * Taken from the "md" extra when present and passed to getEntriesForPeriod together with
     * historyLimit.
     */
    private int defaultLimit=3;


    /**
     * Deletes every selected id one row at a time, then rebuilds the list once. Any answer other
     * than OK leaves the rows alone.
     */
    Handler.Callback deleteCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                case R.id.ok_btn: {
                    for(Long selId: ((HistoryAdapter) historyAdapter).getSelectedIds()){
                        HistoryTable2.deleteById(selId,activity,dbHelper);
                    }

                    reloadList();

                    break;
                }
                default:{break;}
            }
            return false;
        }
    };



    /**
     * Maps the popup button to a period code. An unknown id keeps the current code, but it is
     * still saved and the list still reloads.
     */
    final Handler.Callback limitCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.arg1) {
                case R.id.limit_today: {
                    historyLimit=1;
                    break;
                }
                case R.id.limit_in2days: {
                    historyLimit=2;
                    break;
                }
                case R.id.limit_in7days: {
                    historyLimit=3;
                    break;
                }
                case R.id.limit_inMonth: {
                    historyLimit=4;
                    break;
                }
                case R.id.limit_all:{
                    historyLimit=5;
                    break;
                }
                default:{break;}
            }

            // A failed preference write is ignored, and the in-memory code is used for the current
            // session anyway.
            try{
                SharedPreferences sharedPref=activity.getSharedPreferences(activity.getPackageName(),Context.MODE_PRIVATE);
                SharedPreferences.Editor editor=sharedPref.edit();
                editor.putInt(getString(R.string.appShPref_viewHistoryLogLen),historyLimit);
                editor.commit();
            }catch (Exception e){}

            updateLimitIcon();
            reloadList();

            return true;
        }
    };


    /**
     * Sizes the footer to 40% of the screen height, for example 768 px on a 1920 px screen. It is
     * skipped when the reported height is 20 px or less.
     */
    private void adjustFooterHeight(){
        int screenHeight= DisplayUtils.getScreenSize(activity)[1];
        if(screenHeight>20) findViewById(R.id.fotter_infobar_rl).setMinimumHeight((int)(screenHeight*0.4f));

        // Setting the layout height as well as the minimum pins the footer to that size rather
        // than only giving it a floor.
        if(screenHeight>20) findViewById(R.id.fotter_infobar_rl).getLayoutParams().height=(int)(screenHeight*0.4f);
    }


    private void adjustListWidth()
    {
        int screenWidth= DisplayUtils.getScreenSize(activity)[0];
        // Example: a 1080 px wide screen with a 16 px dialog margin gives 1080 - 32 = 1048 px. It
        // is skipped when the width is 10 px or less.
        if(screenWidth>10) findViewById(R.id.rows_recycler_view).setMinimumWidth(screenWidth- getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin)*2);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustListWidth();
        adjustFooterHeight();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        ThemeUtils.applyTheme(activity);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.act_history_log);
        (findViewById(R.id.fotter_infobar)).setVisibility(View.GONE);

        dbHelper =new DatabaseHelper2(getApplicationContext());
        handler=new Handler();
        unusedFlag =false;

        if(getIntent()!=null && getIntent().hasExtra("md"))
            defaultLimit=getIntent().getIntExtra("md",3);
        try{
            SharedPreferences sharedPref=getSharedPreferences(getPackageName(),Context.MODE_PRIVATE);
            // Falls back to 3 (seven days) when nothing is stored or the read throws.
            historyLimit=sharedPref.getInt(getString(R.string.appShPref_viewHistoryLogLen),3);
        }catch (Exception e){}
        updateLimitIcon();

        //----- History List --------------------
        layoutManager = new LinearLayoutManager(this);
        recyclerView = (RecyclerView)findViewById(R.id.rows_recycler_view);
        recyclerView.setLayoutManager(layoutManager);

        (findViewById(R.id.menu_btn)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // Offers the five period buttons; the choice arrives in limitCallback as msg.arg1.
                PopupDialogs.showActionPopup(activity,limitCallback,R.layout.todo_limit_dlg,new int[]{R.id.limit_today,R.id.limit_in2days,R.id.limit_in7days,R.id.limit_inMonth,R.id.limit_all},activity.getString(R.string.text_Limit),v);
            }
        });
        // Search text
        ((EditText)findViewById(R.id.search_etv)).addTextChangedListener(new TextWatcher(){

            @Override
            public void afterTextChanged(Editable s) {
                if(s.toString() ==null)	return;

                // Example: "a" clears the filter and "ab" filters. Matching uses String.contains,
                // so it is case-sensitive.
                if(s.toString().length()>=2)
                    searchText =s.toString();
                else
                    searchText ="";

                reloadList();
            }
            @Override
            public void beforeTextChanged(CharSequence s,int start,int count,int after){}
            @Override
            public void onTextChanged(CharSequence s,int start,int before,int count){
            }
        });
        //--- Close footer bar, if focus is onto an input field
        ((EditText)findViewById(R.id.search_etv)).setOnFocusChangeListener(new View.OnFocusChangeListener(){
            @Override
            public void onFocusChange(View v,boolean hasFocus){
                // Fires on both gaining and losing focus, and either way the footer closes.
                hideFooter(activity);
            }
        });

        (findViewById(R.id.top_right_btn)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // With nothing selected the button does nothing.
                if(((HistoryAdapter) historyAdapter).hasSelection())
                    ConfirmDialog.showConfirmDialog(v,"?","",deleteCallback,false);
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes a visible footer without leaving the screen. Only when the footer is
        // not visible does it finish with RESULT_OK.
        if(keyCode==KeyEvent.KEYCODE_BACK){
            if(findViewById(R.id.fotter_infobar).getVisibility()==View.VISIBLE) {
                hideFooter(activity);
                return false;
            }

            setResult(RESULT_OK);
            finish();
        }

        super.onKeyDown(keyCode, event);
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloading on each resume picks up changes made on other screens.
        reloadList();

        adjustListWidth();
    }

    @Override
    protected void onPause(){
        super.onPause();
    }



    /**
     * Rebuilds the whole list from the database on every call. It also closes the footer, because
     * the footer's entry may have been deleted or changed.
     */
    private void reloadList(){
        //== hide footer
        hideFooter(activity);

        updateLimitIcon();
        getSharedPreferences(getApplicationContext().getPackageName(),Context.MODE_PRIVATE);

        //----- History List --------------------
        ArrayList<CacheAppointmentButton> listContent = new ArrayList<CacheAppointmentButton>();
        Calendar.getInstance();
        int i=0;

        // The period codes decide which rows come back, and the filtering below only narrows that
        // set.
        ArrayList<EmployeeRecord> recs=HistoryTable2.getEntriesForPeriod(activity,dbHelper,historyLimit,defaultLimit);
        for (EmployeeRecord rec : recs) {
            ContentValues cv = rec.getValues();

            boolean catEntryMatch =true;
            // The columns are OR-ed, so a match in any one of them keeps the entry.
            if(searchText !=null && !searchText.isEmpty()){
                catEntryMatch =false;
                if(cv.getAsString(getString(R.string.tc_hist_title))!=null && cv.getAsString(getString(R.string.tc_hist_title)).contains(searchText))
                    catEntryMatch =true;
                if(cv.getAsString(getString(R.string.tc_hist_rsv_resource_text))!=null && cv.getAsString(getString(R.string.tc_hist_rsv_resource_text)).contains(searchText))
                    catEntryMatch =true;
                // The employee column holds the employee's id, so its display name is searched.
                if(cv.getAsString(getString(R.string.tc_hist_rsv_employee_text))!=null && cv.getAsString(getString(R.string.tc_hist_rsv_employee_text)).matches("-?\\d+") && EmployeeTable.getDisplayName(cv.getAsLong(getString(R.string.tc_hist_rsv_employee_text)),activity,dbHelper).contains(searchText))
                    catEntryMatch =true;
                // participant names are matched as one joined string
                if(cv.getAsString(getString(R.string.tc_hist_rsv_participants_text))!=null && !cv.getAsString(getString(R.string.tc_hist_rsv_participants_text)).isEmpty()){
                    // The participants column is turned into ids. Each id is formatted as a name,
                    // empty names are skipped, and the rest are joined with ", ", so a search can
                    // match across two adjacent names.
                    List<Long> userIds= ReservationDb.parseIds(cv.getAsString(getString(R.string.tc_hist_rsv_participants_text)));

                    String userNamesStr="";
                    for(long userId : userIds){
                        String longName= ContactDao.formatUserName(activity,dbHelper,userId,2);
                        if(longName==null || longName.isEmpty()) continue;
                        if(!userNamesStr.isEmpty()) userNamesStr+=", ";
                        userNamesStr+=longName;
                    }
                    if(userNamesStr.contains(searchText))
                        catEntryMatch =true;
                }
                if(cv.getAsString(getString(R.string.tc_hist_desc))!=null && cv.getAsString(getString(R.string.tc_hist_desc)).contains(searchText))
                    catEntryMatch =true;
                if(cv.getAsString(getString(R.string.tc_hist_progress))!=null && cv.getAsString(getString(R.string.tc_hist_progress)).contains(searchText))
                    catEntryMatch =true;
                // Empty comments are skipped before they are matched.
                if(cv.getAsString(getString(R.string.tc_hist_closing_comment))!=null && !cv.getAsString(getString(R.string.tc_hist_closing_comment)).isEmpty()){
                    if(cv.getAsString(getString(R.string.tc_hist_closing_comment)).contains(searchText))
                        catEntryMatch =true;
                }
            }
            if(catEntryMatch ==true){
                // Comments longer than 50 characters are shortened to 47 characters plus "...".
                // Example: a 60-character comment becomes 50 characters.
                String commentMin=cv.getAsString(getString(R.string.tc_hist_closing_comment));
                if(commentMin!=null && commentMin.length()>50)
                    commentMin=commentMin.substring(0,50-3)+"...";

                // Each row carries the entry id, the reservation start, the completion time, the
                // title and the shortened comment.
                CacheAppointmentButton cb=new CacheAppointmentButton(
                        rec.getId(),
                        cv.getAsLong(getString(R.string.tc_hist_rsv_from_ts)),
                        cv.getAsLong(getString(R.string.tc_hist_complete_ts)),
                        cv.getAsString(getString(R.string.tc_hist_title)),
                        commentMin
                );

                // i always equals the list size here, so this appends.
                listContent.add(i,cb);
                i++;
            }
        }



        // A fresh adapter drops any previous selection.
        historyAdapter = new HistoryAdapter(this,dbHelper,listContent);
        recyclerView.setAdapter(historyAdapter);

    }


    /**
     * Does nothing when the footer is not visible. GONE is set only when the animation ends, so
     * the footer still counts as visible while it slides out.
     */
    private void hideFooter(final Activity activity){
        if(findViewById(R.id.fotter_infobar).getVisibility()==View.VISIBLE){
            Animation anim= AnimationUtils.loadAnimation(activity.getApplicationContext(), R.anim.anim_hide_fotter_infobar);
            anim.setAnimationListener(new Animation.AnimationListener(){
                @Override
                public void onAnimationEnd(Animation animation) {
                    ((View)activity.findViewById(R.id.fotter_infobar)).setVisibility(View.GONE);
                }
                @Override public void onAnimationRepeat(Animation animation) {}
                @Override public void onAnimationStart(Animation animation) {}
            });
            ((View)activity.findViewById(R.id.fotter_infobar)).startAnimation(anim);
        }
    }


    /**
     * Maps the period code to a theme icon attribute. An unknown code returns early and leaves the
     * icon unchanged.
     */
    private void updateLimitIcon()
    {
        int drawableId=-1;
        switch(historyLimit){
            case 5:{
                drawableId=R.attr.ic_listlen_all_drawable;
                break;
            }
            case 4:{
                drawableId=R.attr.ic_listlen_30d_drawable;
                break;
            }
            case 3:{
                drawableId=R.attr.ic_listlen_7d_drawable;
                break;
            }
            case 2:{
                drawableId=R.attr.ic_listlen_2d_drawable;
                break;
            }
            case 1:{
                drawableId=R.attr.ic_listlen_0d_drawable;
                break;
            }
            default:{
                drawableId=-1;
                break;
            }
        }
        if(drawableId==-1) return;

        // The period icon goes on its own header icon; top_right_btn is the delete button.
        (findViewById(R.id.hdr_ico_limit)).setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.todoRowBackground));
        // The period icon is only an indicator; the period popup opens from menu_btn.
        findViewById(R.id.hdr_ico_limit).setClickable(false);
        ((ImageView)findViewById(R.id.hdr_ico_limit)).setImageResource(ThemeUtils.getThemeResourceId(activity, drawableId));
    }


    /**
     * Fills the footer for one entry and shows it. A missing row returns before anything becomes
     * visible.
     */
    public void showFooter(final long entryId){
        ContentValues values=HistoryTable2.getValuesById(entryId,activity,dbHelper);
        if (values==null) return;

        adjustFooterHeight();

        Calendar cal=Calendar.getInstance();

        cal.setTimeInMillis(values.getAsLong(getString(R.string.tc_hist_complete_ts)));
        ((TextView)findViewById(R.id.fotter_ib_tv1)).setText(DateFormatter.formatDayMonthYear(activity,cal));

        String commentTxt=values.getAsString(getString(R.string.tc_hist_closing_comment));
        // An empty or missing comment hides the comment view, so no blank line is left in the
        // footer.
        if(commentTxt!=null && !commentTxt.isEmpty()) {
            ((TextView)findViewById(R.id.fotter_closing_comment_tv)).setText(commentTxt);
            ((TextView)findViewById(R.id.fotter_closing_comment_tv)).setVisibility(View.VISIBLE);
        } else{
            ((TextView)findViewById(R.id.fotter_closing_comment_tv)).setText("");
            ((TextView)findViewById(R.id.fotter_closing_comment_tv)).setVisibility(View.GONE);
        }

        new WindowStyler().applyStyle(activity, dbHelper, entryId);

        (findViewById(R.id.fotter_edit_btn)).setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                hideFooter(activity);
                Intent intent = new Intent(activity,	ActEditHistoryEntry.class);
                intent.putExtra("id",entryId);
                startActivityForResult(intent,editRequestCode);
            }
        });

        // The bar is made visible before its inner views start animating in.
        findViewById(R.id.fotter_infobar).setVisibility(View.VISIBLE);
        Animation animation=AnimationUtils.loadAnimation(activity,R.anim.anim_fotter_infobar);
        ((LinearLayout)activity.findViewById(R.id.fotter_textinfo_bar_ll)).startAnimation(animation);
        ((ImageView)activity.findViewById(R.id.fotter_edit_btn)).startAnimation(animation);
    }


    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data){
        super.onActivityResult(requestCode,resultCode,data);
        // A cancelled or failed edit does not trigger a reload here.
        if(resultCode!=RESULT_OK) return;

        if(requestCode==editRequestCode) {
            reloadList();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

}
