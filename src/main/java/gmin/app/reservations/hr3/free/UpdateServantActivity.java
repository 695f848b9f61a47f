/*
 * Edits the name and note of one row of the customer-group table, chosen by the "servant_id"
 * extra. onCreate reads the id and the table name and wires the buttons, onStart loads the row
 * into the form, and OK writes the trimmed fields back by _id before finishing. Both OK and cancel
 * return the id as "servant_db_id". The sort button opens SetGrpListPositionAct for the same id;
 * onStart reloads the row whenever this activity comes back to the foreground, so the position
 * button then shows the stored value.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.ThemeUtils;

public class UpdateServantActivity extends Activity {
	
	/**
	 * Static and set in onCreate, which runs before onStart's loadServant reads it, so both the
	 * load and the update use the same table.
	 */
	static String tableName; //Customer group table name
	
	long servantId = -1;
	private EditText nameField = null; //Dialog form fields
	private EditText noteField = null; //Dialog form fields

	private Dialog dialog = null;
	private FooterAnimator controller;
	
	/**
	 * Reads the row whose _id equals groupId; if there is none, the form fields keep their current
	 * text. The list position is stored zero-based and shown one-based, so a stored 0 appears as
	 * "1". The cursor and the helper are closed whether or not a row was found.
	 */
	private void loadServant(long groupId) {
		SQLiteOpenHelper dpHlpr2 = new DatabaseHelper2(getApplicationContext());
		String[] columns = {"_id", 
				getApplicationContext().getResources().getString(R.string.tc_cugrp_name), 
				getApplicationContext().getResources().getString(R.string.tc_cugrp_note),
				getApplicationContext().getResources().getString(R.string.tc_cugrp_is_default),
				getApplicationContext().getResources().getString(R.string.tc_cugrp_available),
				getApplicationContext().getResources().getString(R.string.tc_grp_list_position),
				getApplicationContext().getResources().getString(R.string.tc_cugrp_const_id)};
		String[] values = {groupId+""};
		Cursor cursor = dpHlpr2.getReadableDatabase()
				.query(tableName, columns, "_id = ?", values, null, null, null, null);
		if(cursor != null && cursor.moveToFirst()) {
			nameField.setText(cursor.getString(cursor
					.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_cugrp_name))));
			noteField.setText(cursor.getString(cursor
					.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_cugrp_note))));
			((Button) findViewById(R.id.dialog_position_btn))
					.setText((cursor
							.getInt(cursor
									.getColumnIndex(getApplicationContext().getResources()
											.getString(R.string.tc_grp_list_position)))+1)+"");
		}
		if(cursor != null) cursor.close();
		dpHlpr2.close();
	}

	/**
	 * OK updates only the name and note of the row with servantId, then returns RESULT_OK. Cancel
	 * returns RESULT_CANCELED without writing. Any other view leaves the activity open, and the
	 * method returns true in every case.
	 */
	public boolean onActionClick(View v) {
		Intent intent = new Intent();
		if(v.getId() == R.id.ok_btn) {
			SQLiteOpenHelper dpHlpr2 = new DatabaseHelper2(getApplicationContext());
			ContentValues values = new ContentValues();
			values.clear();
			values.put(getApplicationContext().getResources().getString(R.string.tc_cugrp_name), nameField.getText().toString().trim());
			values.put(getApplicationContext().getResources().getString(R.string.tc_cugrp_note), noteField.getText().toString().trim());
			String[] valuess = {"" + servantId};
			dpHlpr2.getWritableDatabase()
					.update(tableName, values, "_id = ?", valuess);
			dpHlpr2.close();
			intent.putExtra("servant_db_id", servantId);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
		if(v.getId() == R.id.cancel_btn) {
			intent.putExtra("servant_db_id", servantId);
			setResult(Activity.RESULT_CANCELED, intent);
			finish();
		}
		v.getId();

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_cu_group);
		
		if(getIntent() != null) {
			if(getIntent().hasExtra("servant_id")) {
				servantId = getIntent().getLongExtra("servant_id", -1);
			}
		}
		
		nameField = (EditText) findViewById(R.id.cu_group_name);
		noteField = (EditText) findViewById(R.id.note);

		((LinearLayout)((ImageButton) findViewById(R.id.ok_btn)).getParent())
				.removeView(findViewById(R.id.delete_btn));

		tableName = getApplicationContext().getResources().getString(R.string.db_tbl_cugrp);

		((ImageView) findViewById(R.id.sort_groups_btn))
				.setOnClickListener(new OnClickListener() {
					@Override public void onClick(View v) {
						// Without an id there is no row to reposition, so the click is ignored;
						// 12523 is the request code.
						if(servantId == -1) return;
						Intent intent = new Intent(getApplicationContext(),
								SetGrpListPositionAct.class);
						intent.putExtra("id", servantId);
						startActivityForResult(intent, 12523);
					}
				});

		((ImageButton) findViewById(R.id.ok_btn)).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) { onActionClick(v); }
		});
		
		((ImageButton) findViewById(R.id.cancel_btn)).setOnClickListener(new OnClickListener() {
			@Override public void onClick(View v) { onActionClick(v); }
		});
		
		controller = new FooterAnimator();
		controller.setupFooterMenu(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Intent intnt = new Intent();
		intnt.putExtra("servant_db_id", servantId);
		setResult(Activity.RESULT_CANCELED, intnt);
		if(dialog != null) dialog.dismiss();
	}

	@Override
	protected void onStart() {
		super.onStart();
		loadServant(servantId);
	}
}
