/*
 * Shows the customer groups as a vertical list of buttons that can be reordered by long-press drag
 * and drop, and stores the order as each group's list position. onCreate loads the groups into
 * itemIds, which holds the display order, and into itemsById, which holds each group's name,
 * constant id, position and availability. rebuildList recreates the buttons from itemIds on every
 * start, configuration change, move and reset. During a drag, the first button entered is taken as
 * the source and the last one entered as the target; the drop posts moveItem, which shifts the
 * array. Ok writes each index as a list position and finishes, while Back cancels without writing.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;

import app.reservations.ui.CustomerGroupDao;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.ThemeUtils;

/** Lets the user reorder the customer groups by drag and drop.
 * When Ok is clicked, the list position of every group is saved to the database.
 */
public class SetGrpListPositionAct extends Activity {
	Activity activity = this;
	// database helper
	DatabaseHelper2 dbHelper = null;

	// selected group id
	private long selectedId = -1;
	/**
	 * selectedIndex and initialIndex are only assigned by resetPositions.
	 */
	private int selectedIndex = -1;
	private int initialIndex = -1;
	
	// group ids in display order
	long[] itemIds;
	
	// item id as key, GroupItem as value
	HashMap<Long, GroupItem> itemsById = null;

	// button that remembers its item id and list position
	private class ItemButton extends Button {
		/**
		 * The position is the index in itemIds at the time the button was built; it is refreshed
		 * only because every move rebuilds all the buttons.
		 */
		private long itemId;
		private int position;

		public ItemButton(Context context, long itemId, int position) {
			super(context);
			this.itemId = itemId;
			this.position = position;
		}
		public int getPosition() {
			return position;
		}
	}
	
	/**
	 * Overwritten for each button in rebuildList, so it ends up holding the last button's value.
	 */
	private int itemHeight = -1;
	private FooterAnimator footerAnimator;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Button widths depend on the display width, so the list is rebuilt after a rotation or
		// size change.
		rebuildList();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.set_grp_item_position_act);

		if (getIntent() != null && getIntent().hasExtra("id")) {
			selectedId = getIntent().getLongExtra("id", -1);
		}

		dbHelper = new DatabaseHelper2(activity);

		// Without an "id" extra the default group is selected; a null or empty default group
		// closes the screen.
		if (selectedId == -1) { // selects default group
			ContentValues defaultGroup = CustomerGroupDao.loadDefaultGroup(activity, dbHelper);
			if (defaultGroup == null) {
				finish();
				return;
			}
			if (defaultGroup.size() == 0) {
				finish();
				return;
			}
			selectedId = defaultGroup.getAsLong("_id");
		}

		// A null group list closes the screen.
		ArrayList<EmployeeRecord> groups = CustomerGroupDao.listGroups(activity, dbHelper);
		if(groups == null){
			finish();
			return;
		}
		if(groups.size() == 0){
			finish();
		}

		// The initial order is the order in which listGroups returns the groups; the stored list
		// position is kept in each GroupItem but does not sort the array.
		itemsById = new HashMap();
		// defines size but each item value will be initialized in the loop
		itemIds = new long[groups.size()];
		for(int i = 0; i < groups.size(); i++){
			itemIds[i] = groups.get(i).getId();
			// These columns are unboxed into ints, so every group row must contain them.
			int constId = groups.get(i).getValues().getAsInteger(activity.getString(R.string.tc_cugrp_const_id));
			int available = groups.get(i).getValues().getAsInteger(activity.getString(R.string.tc_cugrp_available));
			int listPosition = groups.get(i).getValues().getAsInteger(activity.getString(R.string.tc_grp_list_position));
			String name = groups.get(i).getValues().getAsString(activity.getString(R.string.tc_cugrp_name));
			itemsById.put(groups.get(i).getId(), new GroupItem(name, constId, listPosition, available));
		}

		// init view event handlers
		activity.findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.setResult(RESULT_CANCELED);
						activity.finish();
					}
				});
		// Reset rebuilds the order from the constant table without saving it; only Ok writes it.
		activity.findViewById(R.id.reset_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resetPositions();
					}
				});
		activity.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						savePositions();
					}
				});

		footerAnimator = new FooterAnimator();
		footerAnimator.setupFooterMenu(activity);
	}
	
	@Override
	protected void onDestroy() {
		if (dbHelper != null) {
			dbHelper.close();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		rebuildList();
	}

	/**
	 * Every button gets its own listener instance, but all of them share the activity's fromIndex,
	 * toIndex and text fields, so there is one drag state for the whole list.
	 */
	protected class ItemDragListener implements View.OnDragListener {
		@Override
		public boolean onDrag(View v, DragEvent event) {
			switch (event.getAction()) {
				// Each button receives the start event; plain-text drags are accepted, the button
				// is dimmed to 0.7 and the shared state is cleared for the new drag.
				case DragEvent.ACTION_DRAG_STARTED: {
					if (event.getClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
						v.setAlpha((float) 0.7);
						v.invalidate();
						targetText = null;
						fromIndex = -1;
						return true;
					} else {
						return false;
					}
				}
				// A button under the finger returns to full opacity and becomes the current
				// target.
				case DragEvent.ACTION_DRAG_ENTERED: {
					v.setAlpha((float) 1);
					v.invalidate();
					// the first entered item is the dragged one, the last one is the drop target
					if (v instanceof ItemButton) {
						// fromIndex is -1 only until the first ENTERED of this drag, so later
						// entries update only the target.
						if (fromIndex == -1) {
							originalText = ((Button) v).getText();
							fromIndex = ((ItemButton) v).getPosition();
						}
						targetText = ((Button) v).getText();
						toIndex = ((ItemButton) v).getPosition();
					}
					return (true);
				}
				case DragEvent.ACTION_DRAG_LOCATION:
					return (true);
				
				// Leaving a button dims it again.
				case DragEvent.ACTION_DRAG_EXITED:
					v.setAlpha((float) 0.7);
					v.invalidate();
					return (true);
				// The move is posted to a Handler so the buttons are removed and rebuilt after
				// this callback returns. For example, dragging from index 0 and dropping on index
				// 2 calls moveItem(0, 2).
				case DragEvent.ACTION_DROP:
					event.getClipData().getItemAt(0);
					v.setAlpha(1);
					v.invalidate();
					new Handler().post(new Runnable() {
								@Override
								public void run() {
									moveItem(fromIndex, toIndex);
								}
							});
					return (true);
				// Every button is restored to full opacity when the drag ends, whether or not it
				// was dropped on.
				case DragEvent.ACTION_DRAG_ENDED:
					v.setAlpha((float) 1);
					v.invalidate();
					event.getResult();
					return (true);
				default:
					return (false);
			}
		}
	}

	/**
	 * The shared drag state is written by ItemDragListener and read when the posted move runs.
	 */
	CharSequence targetText;
	int fromIndex, toIndex;
	CharSequence originalText;

	/**
	 * The drawable is static, so each new builder replaces it; only one shadow is in use at a
	 * time.
	 */
	private static class ItemShadowBuilder extends View.DragShadowBuilder {
		private static Drawable shadowDrawable;

		public ItemShadowBuilder(View v) {
			super(v);
			shadowDrawable = new ColorDrawable(Color.LTGRAY);
		}
		@Override
		public void onDrawShadow(Canvas canvas) {
			shadowDrawable.draw(canvas);
		}
		@Override
		public void onProvideShadowMetrics(Point size, Point touch) {
			int width, height;
			width = getView().getWidth() /2;
			height = getView().getHeight() / 2;
			shadowDrawable.setBounds(0, 0, width, height);
			size.set(width, height);
			touch.set(width/2, height/2);
		}
	}
	
	/**
	 * Per-group values keyed by group id in itemsById; rebuildList reads the name, constant id and
	 * availability from it.
	 */
	class GroupItem {
		String name;
		int constId;
		int available;
		int position;
		public GroupItem(String name, int constId, int position, int available) {
			this.name = name;
			this.constId = constId;
			this.position = position;
			this.available = available;
		}
		public int getAvailable() {
			return available;
		}
		public int getConstId() {
			return constId;
		}
		public String getName() {
			return name;
		}
	}


	/**
	 * Removes the id at fromIndex by shifting the later ids left, then opens a slot at toIndex by
	 * shifting right and puts the id there. For [A,B,C,D] with from 1 and to 3: the left shift
	 * gives [A,C,D,D], the right shift leaves it as is, and the result is [A,C,D,B]. When from
	 * equals to, [A,B,C] stays [A,B,C].
	 */
	private void moveItem(int fromIndex, int toIndex) {
		long id = itemIds[fromIndex];
		// With fewer than two groups there is nothing to reorder.
		if(itemIds.length < 2){
			return;
		}
		if(fromIndex < itemIds.length - 1){
			for(int i = fromIndex; i < itemIds.length - 1; i++){
					itemIds[i] = itemIds[i+1];
			}
		}
		for(int i = itemIds.length - 1; i >= toIndex; i--){
			if(i - 1 >= 0){
				itemIds[i] = itemIds[i-1];				
			}
		}
		itemIds[toIndex] = id;
		rebuildList();
	}
	
	/**
	 * Clears the list container and creates one button per id, in itemIds order, giving each
	 * button its current index so the drag indices match the array.
	 */
	private void rebuildList(){
		
		// clean all children
		((LinearLayout) activity.findViewById(R.id.items_list_ll)).removeAllViews();
		
		// create layout
		LinearLayout.LayoutParams scrollItemsLayoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		scrollItemsLayoutParams.leftMargin = scrollItemsLayoutParams.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
		scrollItemsLayoutParams.topMargin = activity.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV);
		scrollItemsLayoutParams.bottomMargin = 0;

		Display display = ((WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		android.graphics.Point displaySize = new android.graphics.Point();
		display.getSize(displaySize);
		float w = displaySize.x;

		new LinearLayout.LayoutParams((int) (0.15f * w), LinearLayout.LayoutParams.WRAP_CONTENT).gravity = Gravity.CENTER;
		new LinearLayout.LayoutParams((int) (0.15f * w), LinearLayout.LayoutParams.WRAP_CONTENT).gravity = Gravity.CENTER;

		// Each button is half the display width and centered in its row.
		LinearLayout.LayoutParams weight5 = new LinearLayout.LayoutParams((int) (0.5f * w), LinearLayout.LayoutParams.WRAP_CONTENT);
		weight5.gravity = Gravity.CENTER;

		for(int i = 0; i < itemIds.length; i++){
			long id = itemIds[i];
			int typeId = itemsById.get(id).getConstId();
			String name = itemsById.get(id).getName();
			if (typeId != activity.getResources().getInteger(R.integer.SERVANT1_CONST_ID)
					&& typeId != activity.getResources().getInteger(R.integer.SERVANT2_CONST_ID)) {
				activity.getResources().getInteger(R.integer.SERVANT3_CONST_ID);
			}

            Button item = new ItemButton(activity, id, i);

			ThemeUtils.setTextViewAppearance(activity, item, R.style.dataForm_labelStyle);
			item.setSingleLine();
			item.setEllipsize(TextUtils.TruncateAt.END);
			item.setText(name);
			item.setPadding(
					activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
					activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
					activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
					activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
			// An unavailable group gets the inactive background and gray text; otherwise the
			// background comes from the group's constant id.
			if (itemsById.get(id).getAvailable() == 0) {
				item.setBackgroundResource(R.drawable.service_inactive_selector);
				item.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGrayColor));
			} else {
				item.setTextColor(Color.WHITE);
				item.setBackgroundResource(CustomerGroupDao.getServantIcon(activity, typeId));
			}

			item.setAlpha(1);
			// The tag "TDR_" plus the group id becomes the drag's plain-text clip, which is the
			// MIME type the drag listener accepts.
			item.setTag("TDR_" + id);

			item.setOnLongClickListener(new Button.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							// A long press starts the drag with the tag as clip text and the
							// half-size gray shadow; returning false leaves the long press
							// unconsumed.
							ClipData.Item ditem = new ClipData.Item((CharSequence) v.getTag());
							ClipData dragData = new ClipData((CharSequence) v.getTag(), new String[] { ClipDescription.MIMETYPE_TEXT_PLAIN }, ditem);
							View.DragShadowBuilder myShadow = new ItemShadowBuilder(v);
							v.startDrag(dragData, myShadow, null, 0);
							return (false);
						}
					});
			item.setOnDragListener(new ItemDragListener());

			final LinearLayout llScrollItem = new LinearLayout(activity);
			
			final ImageView filler1 = new ImageView(activity);
			filler1.setPadding(
					activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
					activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
					activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
					activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));

			final ImageView filler2 = new ImageView(activity);
			filler2.setPadding(
					activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
					activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
					activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
					activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));

			// Each button sits in its own horizontal LinearLayout row inside the list container.
			llScrollItem.addView(item, weight5);
			
			((LinearLayout) activity.findViewById(R.id.items_list_ll)).addView(llScrollItem, scrollItemsLayoutParams);
			// measure(0, 0) measures the button with unspecified bounds; the height then has twice
			// the top margin added.
			item.measure(0, 0);
			itemHeight = item.getMeasuredHeight() + scrollItemsLayoutParams.topMargin * 2;
		}
	}

	/**
	 * Places each group at index positionOrder[constId], so the result is only a full permutation
	 * if that table maps every constant id to a distinct index within the array. The selected
	 * group's new index is recorded.
	 */
	private void resetPositions(){
		for(Long id : itemsById.keySet()){
			int constId = itemsById.get(id).getConstId();
			int j = CustomerGroupDao.positionOrder[constId];
			// restore position
			itemIds[j] = id;
			if(id == selectedId){
				selectedIndex = j;
				initialIndex = j;
			}
		}
		rebuildList();
	}

	/**
	 * Writes index i as the list position of the group at itemIds[i], reusing one ContentValues
	 * that is cleared before each update, and then returns RESULT_OK.
	 */
	private void savePositions(){
		ContentValues cv = new ContentValues();
		for(int i = 0; i < itemIds.length; i++){
			long groupId = itemIds[i];
			cv.clear();
			cv.put(activity.getString(R.string.tc_grp_list_position), i);			
			CustomerGroupDao.updateGroup(groupId, cv, activity, dbHelper);
		}
		activity.setResult(RESULT_OK);
		activity.finish();
	}
}
