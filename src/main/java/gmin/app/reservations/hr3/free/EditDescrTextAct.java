/*
 * Lets the user edit the title and description of one stored row that the caller names through
 * intent extras: the row id ("rid"), the table ("tn") and the two column names ("dcn1", "dcn2").
 * onCreate reads those extras and wires the buttons, and onStart fills the two fields from the
 * database through PhotoDao. OK runs saveDescr, which writes the trimmed texts back and returns a
 * result to the caller. The icon buttons only append a separator line or the current date and time
 * to a field. Reads and writes happen only when the table name equals the photo table resource.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.Date;

import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.PhotoDao;
import app.reservations.ui.ThemeUtils;

public class EditDescrTextAct extends Activity {

    /**
     * Opened in onCreate and closed in onDestroy; it is passed to every PhotoDao call.
     */
    private DatabaseHelper2 dbHelper;

    private FooterAnimator adHelper;

    private String tableName;
    private long rowId;
    private String titleColumn;
    private String descrColumn;
    /**
     * Starts false and is set on the first onStart that has a valid row id, so the stored values
     * are copied into the fields at most once per instance.
     */
    private boolean valuesLoaded;

    /**
     * With no row id the caller gets RESULT_CANCELED. Otherwise the trimmed texts are written and
     * the caller gets RESULT_OK.
     */
    private void saveDescr(View v) {
        Intent outIntent = new Intent();
        if(rowId > -1) {
            ContentValues cv = new ContentValues();
            // Texts are trimmed before storing, so "  Note " is saved as "Note".
            cv.put(titleColumn, ((EditText) findViewById(R.id.title_etv)).getText().toString().trim());
            cv.put(descrColumn, ((EditText) findViewById(R.id.descr_etv)).getText().toString().trim());
            // Only the photo table has a write path here; any other table name skips the update
            // and goes straight to setResult.
            if (tableName.equals(getResources().getString(R.string.db_tbl_cuphoto))){
                PhotoDao.updatePhoto(rowId, cv, self, dbHelper);
            }
            setResult(RESULT_OK, outIntent);
        } else {
            setResult(RESULT_CANCELED, outIntent);
        }
        finish();
    }

    /**
     * Assigned when the instance is built, before onCreate, so the anonymous listeners can use it
     * as the Activity context.
     */
    Activity self = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(self);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_desc_act);

        ((TextView) findViewById(R.id.hdr_label)).setText(getIntent().getStringExtra("tl"));
        dbHelper  = new DatabaseHelper2(getApplicationContext());
        // -1 is the "no row" value; saveDescr and onStart both test rowId > -1 before touching the
        // database.
        rowId = getIntent().getLongExtra("rid", -1);
        tableName = getIntent().getStringExtra("tn");
        titleColumn = getIntent().getStringExtra("dcn1");
        descrColumn = getIntent().getStringExtra("dcn2");

        ((ImageView) findViewById(R.id.ico_hrsep)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((EditText) findViewById(R.id.descr_etv)).append("\n------\n");
            }
        });

        ((ImageView) findViewById(R.id.ico_dt_title)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Android's DateFormat helpers return java.text formats that follow the device's
                // locale and 12/24-hour setting, so the stamp looks like " * <date>  <time> *  ".
                DateFormat df1 = android.text.format.DateFormat.getDateFormat(self.getApplicationContext());
                DateFormat df2 = android.text.format.DateFormat.getTimeFormat(self.getApplicationContext());
                ((EditText) findViewById(R.id.title_etv)).append(" * " + df1.format(new Date()) + "  " + df2.format(new Date()) + " *  " );
            }
        });

        ((ImageView) findViewById(R.id.ico_dt)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DateFormat df1 = android.text.format.DateFormat.getDateFormat(self.getApplicationContext());
                DateFormat df2 = android.text.format.DateFormat.getTimeFormat(self.getApplicationContext());
                ((EditText) findViewById(R.id.descr_etv)).append(" * " + df1.format(new Date()) + "  " + df2.format(new Date()) + " *  " );
            };
        });

        ((ImageButton)findViewById(R.id.ok_btn )).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveDescr(v);
            }
        });

        ((ImageButton)findViewById(R.id.cancel_btn )).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes without setResult, so the caller receives Android's default
                // RESULT_CANCELED.
                finish();
            }
        });

        adHelper = new FooterAnimator();
        adHelper.setupFooterMenu(self);
    }

    @Override
    protected void onDestroy() {
        // Null check covers an onDestroy reached before onCreate assigned the helper.
        if(dbHelper !=null) dbHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The stored values are loaded on the first start only, so coming back to this screen keeps
     * typed text.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if(rowId > -1 && !valuesLoaded){
            valuesLoaded = true;
            ContentValues cv = null;
            if (tableName.equals(getResources().getString(R.string.db_tbl_cuphoto))){
                cv = PhotoDao.findPhoto(rowId, self, dbHelper);
            }

            // cv stays null when the table is not the photo table, and it may also be null from
            // findPhoto; the fields then keep their layout contents.
            if (cv != null) {
                ((EditText) findViewById(R.id.title_etv)).setText(cv.getAsString(titleColumn));
                ((EditText) findViewById(R.id.descr_etv)).setText(cv.getAsString(descrColumn));
            }
        }
    }
}
