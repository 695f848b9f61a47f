/*
 * Shows each service record from the database as a row with a checkbox, duration, editable price
 * and payment unit, and returns the checked ones to the caller as a comma-separated "id:1:price"
 * string in the "svi" extra. onCreate parses an incoming "svi" string into the static
 * selectedServices list and fills missing prices and durations from the service table. onStart,
 * and each OK result from the edit screen, rebuild the rows with rebuildRows. Checkbox and price
 * listeners update selectedServices and uncheckedServiceIds and then call updateSummary, which
 * reads the checked rows back from the view tree to total time and price. The OK button serializes
 * the same checked rows and finishes with RESULT_OK.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.FooterAnimator;
import app.reservations.ui.ReservationDb;
import app.reservations.ui.ServiceDb;
import app.reservations.ui.ServiceLine;
import app.reservations.ui.ServiceLineBuilder;
import app.reservations.ui.ThemeUtils;
import model.SelectedService;

public class ServiceSelectAct extends Activity {

  /**
   * Same object as this; it lets the anonymous listeners pass the activity as a Context.
   */
  Activity activity = this;
  private DatabaseHelper2 dbHelper;
  private ConfigDatabaseSetup appConfig;
  /**
   * Starts as one space; onCreate replaces it with a space plus the first token of the configured
   * payment units, and every row shows it after the price.
   */
  String paymentUnit = " ";
  private int rowHeightDp = 48;
  private FooterAnimator syncHelper;
  /**
   * Static, so it is shared by all instances, and onCreate replaces it on each launch. Every
   * lookup matches entries by service id and uses the first match.
   */
  private static ArrayList<SelectedService> selectedServices;
  /** Ids of listed services whose checkbox is unchecked; their entries stay in the list. */
  private ArrayList<Long> uncheckedServiceIds = new ArrayList<>();


  /**
   * Carries the service id, so updateSummary and serializeSelection can tell which service a
   * checked box belongs to while they walk the row views.
   */
  class ServiceCheckBox extends CheckBox {
    private long serviceId;    
    public ServiceCheckBox (Context context, long serviceId) {
      super(context);      
      this.serviceId = serviceId;
    }
    public long getServiceId() {
      return serviceId;
    }
  }

  /**
   * A horizontal row layout that records the id of the service it shows.
   */
  private class ServiceRow extends LinearLayout {
    private long serviceId;
    public ServiceRow(Context context, long serviceId) {
      super(context);
      this.serviceId = serviceId;
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ThemeUtils.applyTheme(activity);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    setContentView(R.layout.service_select_act);

    //--- open/create database access --------------------------------
    dbHelper = new DatabaseHelper2(this.getApplicationContext());
    appConfig = new ConfigDatabaseSetup(this.getApplicationContext());
    //----------------------------------------------------------------

    if(getIntent().hasExtra("svi") && !getIntent().getStringExtra("svi").isEmpty()) {
      selectedServices = ReservationDb.parseServices(getIntent().getStringExtra("svi"));
      for (int s=0; s<selectedServices.size(); s++) {
        // A price of -1 means none was given, so the database price is used; if the lookup throws,
        // the -1 stays and rebuildRows falls back to the database price again.
        if (selectedServices.get(s).getPrice() == -1) {
          try {
            selectedServices.get(s).setPrice(ServiceDb.getValuesById(selectedServices.get(s).getServiceId(), activity, dbHelper).getAsDouble(getString(R.string.tc_srvc_price)));
          } catch (Exception e) {}
        }
        try {
          // The duration is always overwritten with the service's default duration, whatever was
          // parsed; a failed lookup leaves the parsed value.
          selectedServices.get(s).setDuration(ServiceDb.getValuesById(selectedServices.get(s).getServiceId(), activity, dbHelper).getAsInteger(getString(R.string.tc_srvc_def_dur_mins)));
        } catch (Exception e) {}
      }
    } else selectedServices = new ArrayList<>();

    // Takes the first token split on comma or space, so a configured value of "EUR, USD" gives "
    // EUR".
    paymentUnit = " " + ConfigDatabaseSetup.lookupConfigValue(activity, activity.getString(R.string.appCfg_paymentUnits)).trim().split("[,\\ ]")[0];

    findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        Intent editService = new Intent(activity, ServiceEditAct.class);
        // Id -1 asks the edit screen for a new service. Row clicks use the same request code, and
        // onActivityResult does not check it.
        editService.putExtra("id", new Long(-1));

        ServiceSelectAct.this.startActivityForResult(editService, 20392);
      }
    });

    findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        submitSelection();
      }
    });

    // Sets up the footer menu once the view and button listeners exist.
    syncHelper = new FooterAnimator();
    syncHelper.setupFooterMenu(activity);
  }

  @Override
  protected void onStart(){
    super.onStart();
    // Rebuilding on each start keeps the rows in line with the database after returning from
    // another screen.
    rebuildRows();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    super.onActivityResult(requestCode, resultCode, data);

    // A cancelled edit leaves the rows as they are.
    if (resultCode != Activity.RESULT_OK) return;

    rebuildRows();
  }

  /**
   * Rebuilds all rows from the database and marks those in the list that are not unchecked as checked. It must run before
   * updateSummary has any rows to read.
   */
  private void rebuildRows() {

    // These layout params are built once and shared by every row and cell added below.
    LinearLayout.LayoutParams rowLayoutParams =
      new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    rowLayoutParams.setMargins(0,0,0,0);
    rowLayoutParams.gravity = Gravity.CENTER_VERTICAL;

    LinearLayout.LayoutParams cellLayoutParams =
      new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    cellLayoutParams.setMargins(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
      activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin) *2,
      activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
      activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin) *2);
    cellLayoutParams.gravity = Gravity.CENTER_VERTICAL;

    LinearLayout.LayoutParams cbLayoutParams =
      new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    cbLayoutParams.gravity = Gravity.CENTER_VERTICAL;
    cbLayoutParams.setMargins(
      (int)(1.3f * getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding)), 0,
      (int)(1.3f * getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding)), 0);

    // One pixel wide, for the filler checkbox at the end of each row.
    LinearLayout.LayoutParams fillCbLayoutParams =
      new LinearLayout.LayoutParams(1, LayoutParams.WRAP_CONTENT);
    fillCbLayoutParams.setMargins(0,0,0,0);
    fillCbLayoutParams.gravity = Gravity.CENTER_VERTICAL;

    // clear rows and layouts
    ((LinearLayout) findViewById(R.id.qty_rows_ll)).removeAllViews();
    ((LinearLayout) findViewById(R.id.text_rows_ll)).removeAllViews();

    // The themed checkbox drawable is used for both the real checkbox and the filler checkbox.
    int cbCustomDraw = ThemeUtils.getThemeResourceId(activity, R.attr.cb_custom);

    // Builds one row per record returned by ServiceDb.getAllRecords.
    for (EmployeeRecord service : ServiceDb.getAllRecords(activity, dbHelper)) {

      final ServiceCheckBox serviceCheckBox = new ServiceCheckBox(activity, service.getId());
      serviceCheckBox.setButtonDrawable(cbCustomDraw);
      serviceCheckBox.setPadding(0, 0, 0, 0);

      // A box starts checked only if the list holds an entry for this service and the user has not
      // unchecked it. Because this happens before the listener is attached, it does not call
      // setServiceSelected.
      for (SelectedService ss : selectedServices) {
        if (ss.getServiceId() == service.getId() && !uncheckedServiceIds.contains(service.getId())) {
          serviceCheckBox.setChecked(true);
          break;
        }
      }

      // A disabled service (enabled value 0) is forced unchecked and made unclickable. Its list
      // entry stays, but updateSummary and serializeSelection skip it because its box is
      // unchecked.
      if (service.getValues().getAsInteger(activity.getString(R.string.tc_srvc_enabled)) == 0) {
        serviceCheckBox.setChecked(false);
        serviceCheckBox.setEnabled(false);
      }

      serviceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
          setServiceSelected(serviceCheckBox.getServiceId(), isChecked);
        }
      });

      // The filler has no listener and is not a ServiceCheckBox, so the summary and serialize
      // walks ignore it.
      final CheckBox fillCheckBox = new CheckBox(activity);
      fillCheckBox.setButtonDrawable(cbCustomDraw);
      fillCheckBox.setMaxWidth(1);
      fillCheckBox.setPadding(0, 0, 0, 0);

      final TextView descTextView = new TextView(activity);
      ThemeUtils.setTextViewAppearance(activity,descTextView, R.style.textInput_style);
      descTextView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
      if (service.getValues().getAsInteger(activity.getString(R.string.tc_srvc_enabled)) == 0)
        descTextView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGrayColor));
      descTextView.setSingleLine();
      descTextView.setText(service.getValues().getAsString(activity.getString(R.string.tc_srvc_name)));

      int duration = 0, updateIndex = -1;
      // The current default duration from the service record is copied into the matching list
      // entry, so totals use it rather than the stored value.
      duration = service.getValues().getAsInteger(activity.getString(R.string.tc_srvc_def_dur_mins));

      for (int s=0; s<selectedServices.size(); s++) {
        if (selectedServices.get(s).getServiceId() == service.getId()){
          updateIndex = s;
          break;
        }
      }
      if (updateIndex > -1) {
        selectedServices.get(updateIndex).setDuration(duration);
      }

      // 90 minutes gives "1" plus the hours unit, then two spaces, "30", a space and the minutes
      // unit; 45 gives " 45" and the minutes unit; 0 gives an empty string.
      String durationSting = "";
      int durationHours = duration / 60;

      if (durationHours > 0) {
        durationSting = durationHours + activity.getString(R.string.text_unit_hours);
      }
      if (duration %60 > 0) {
        if (!durationSting.isEmpty()) durationSting += " ";
        durationSting += " " + (duration % 60);
        durationSting += " " + activity.getString(R.string.text_unit_minutes);
      }

      final TextView durTextView = new TextView(activity);
      ThemeUtils.setTextViewAppearance(activity,durTextView, R.style.textInput_style);
      durTextView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textColor_r2));
      durTextView.setSingleLine();
      durTextView.setText("  " + durationSting + "  ");

      // The price comes from the list entry if there is one; otherwise, or if that entry holds -1,
      // it comes from the database.
      double servicePrice = -1;
      for (SelectedService ss : selectedServices) {
        if (ss.getServiceId() == service.getId()) {
          servicePrice = ss.getPrice();
          break;
        }
      }
      if (servicePrice == -1) servicePrice = service.getValues().getAsDouble(activity.getString(R.string.tc_srvc_price));

      // Whole prices are shown without decimals and others with two, so 25.0 shows as "25" and
      // 12.5 as "12.50". String.format uses the default locale, so the separator may be a comma.
      String format = "%.0f";
      if (servicePrice % 1 != 0) format = "%.2f";

      final EditText priceTextView = new EditText(activity);
      priceTextView.setBackgroundResource(ThemeUtils.getThemeResourceId(activity, R.attr.textInputBackground));
      ThemeUtils.setTextViewAppearance(activity,priceTextView, R.style.textInput_style);
      priceTextView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textColor_r3));
      priceTextView.setSingleLine();
      priceTextView.setText("  " + String.format(format, servicePrice));
      try {
        // Blue marks a price that differs from the database price; this is rechecked on each
        // keystroke in onTextChanged.
        priceTextView.setTextColor(servicePrice != service.getValues().getAsDouble(activity.getString(R.string.tc_srvc_price)) ? ThemeUtils.getThemeColor(activity, R.attr.textBlueColor) : ThemeUtils.getThemeColor(activity, R.attr.textColor_r3));
      } catch (Exception e) {}

      priceTextView.setMinEms(3);
      priceTextView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
      // Digits with a decimal separator.
      priceTextView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
      priceTextView.addTextChangedListener(new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
          try {
            // Empty or partial input fails to parse and is ignored, which keeps the last valid
            // price. A service not yet in the list is added and kept unchecked.
            double newPrice = Double.parseDouble(s.toString().replace(",", "."));
            // Updates the first matching entry. With no entry and the box unchecked, a new entry
            // is added and its id is recorded as unchecked, so the edited price is kept without
            // selecting the service.
            int updateIndex=-1;
            for (int si=0; si<selectedServices.size(); si++) {
              if (selectedServices.get(si).getServiceId() == service.getId()) {
                updateIndex = si;
                break;
              }
            }
            if (updateIndex > -1) selectedServices.get(updateIndex).setPrice(newPrice);
            else if (!serviceCheckBox.isChecked()) {
              SelectedService ss = new SelectedService(service.getId(), 0, -1);
              ss.setPrice(newPrice);
              ss.setDuration(service.getValues().getAsInteger(activity.getString(R.string.tc_srvc_def_dur_mins)));
              selectedServices.add(ss);
              uncheckedServiceIds.add(service.getId());
            }
            // Totals are refreshed after each successful parse.
            updateSummary();
          } catch (Exception e) {}
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
          try {
            // Double.parseDouble trims surrounding spaces, so "  12,50" is compared as 12.5; a
            // text that does not parse leaves the colour unchanged.
            if (Double.parseDouble(s.toString().replace(",", ".")) != service.getValues().getAsDouble(activity.getString(R.string.tc_srvc_price)))
              priceTextView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textBlueColor));
            else priceTextView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textColor_r3));
          } catch (Exception e) {}
        }
      });
      priceTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
          if (!hasFocus) {
            // Dots become commas when focus leaves. The resulting text change runs
            // afterTextChanged again, which turns commas back into dots, so the stored price keeps
            // its value.
            priceTextView.setText(priceTextView.getText().toString().replace(".",","));
          }
        }
      });

      final TextView payunitTextView = new TextView(activity);
      ThemeUtils.setTextViewAppearance(activity,payunitTextView, R.style.textInput_style);
      payunitTextView.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textColor_r3));
      payunitTextView.setSingleLine();
      payunitTextView.setText(paymentUnit);

      final LinearLayout spacerTextView = new ServiceRow(activity, service.getId());
      spacerTextView.setOrientation(LinearLayout.HORIZONTAL);
      spacerTextView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      spacerTextView.setPadding(0, 0, 0, 0);

      // Holds description, duration, price, unit and filler. The checkbox sits beside it in
      // rowView, so tapping the row opens the editor while the checkbox toggles the selection.
      final LinearLayout rowLayout = new ServiceRow(activity, service.getId());
      rowLayout.setOrientation(LinearLayout.HORIZONTAL);
      rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      rowLayout.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0, activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0);
      rowLayout.setBackgroundResource(R.drawable.td_row_selector);

      rowLayout.addView(descTextView, cellLayoutParams);
      rowLayout.addView(durTextView, cellLayoutParams);
      rowLayout.addView(priceTextView, cellLayoutParams);
      rowLayout.addView(payunitTextView, cellLayoutParams);
      rowLayout.addView(fillCheckBox, fillCbLayoutParams);

      final LinearLayout rowView = new LinearLayout(activity);
      rowView.setOrientation(LinearLayout.HORIZONTAL);
      rowView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
      rowView.addView(serviceCheckBox, cbLayoutParams);
      rowView.addView(rowLayout, rowLayoutParams);

      ((LinearLayout) findViewById(R.id.text_rows_ll)).addView(rowView, rowLayoutParams);

      // Opens the editor for this row's service; an OK result triggers a rebuild.
      rowLayout.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          Intent editService = new Intent(activity, ServiceEditAct.class);
          editService.putExtra("id", service.getId());

          ServiceSelectAct.this.startActivityForResult(editService, 20392);
        }
      });
    }

    // Runs only after all rows exist, because updateSummary reads the checkboxes from the views.
    updateSummary();
  }

  /**
   * Removing first keeps the id in uncheckedServiceIds at most once. Long.valueOf makes remove
   * take the object, not an index. Checking adds an entry with the database price and default
   * duration if none exists; an existing entry keeps its edited price. Unchecking keeps the entry.
   */
  private void setServiceSelected (long serviceId, boolean select) {
    uncheckedServiceIds.remove(Long.valueOf(serviceId));
    if (!select) uncheckedServiceIds.add(serviceId);
    if (select) {
      boolean contains = false;
      for (SelectedService ss : selectedServices) {
        if (ss.getServiceId() == serviceId) {
          contains = true;
          break;
        }
      }
      if (!contains) {
        SelectedService ss = new SelectedService(serviceId, 0, -1);
        try {
          ss.setPrice(ServiceDb.getValuesById(serviceId, activity, dbHelper).getAsDouble(getString(R.string.tc_srvc_price)));
          ss.setDuration(ServiceDb.getValuesById(serviceId, activity, dbHelper).getAsInteger(getString(R.string.tc_srvc_def_dur_mins)));
        } catch (Exception e) {}
        selectedServices.add(ss);
      }
    }
    updateSummary();
  }

  /**
   * Walks each child row of text_rows_ll and looks only at its direct ServiceCheckBox children.
   * For each checked box it adds the entry's duration and appends its price, then asks
   * ServiceLineBuilder for the total.
   */
  private void updateSummary() {

    ServiceLineBuilder slb = new ServiceLineBuilder();
    String selectedServices = "";
    String totalDescription = "";

    int totalDuration = 0;

    for (int i = 0; i < ((LinearLayout) findViewById(R.id.text_rows_ll)).getChildCount(); i++) {
      if (!(((LinearLayout) findViewById(R.id.text_rows_ll)).getChildAt(i) instanceof LinearLayout)) continue;
      LinearLayout serviceRow = (LinearLayout) ((LinearLayout) findViewById(R.id.text_rows_ll)).getChildAt(i);
      for (int j = 0; j < serviceRow.getChildCount(); j++) {
        if (!(serviceRow.getChildAt(j) instanceof ServiceCheckBox)) continue;
        ServiceCheckBox serviceCheckBox = ((ServiceCheckBox) serviceRow.getChildAt(j));
        if (!serviceCheckBox.isChecked()) continue;

        long serviceId = serviceCheckBox.getServiceId();

        double price = 0;
        // Qualified with the class name because the local string selectedServices hides the static
        // list.
        for (SelectedService ss : ServiceSelectAct.selectedServices) {
          if (ss.getServiceId() == serviceId) {

            totalDuration += ss.getDuration();

            price = ss.getPrice();
            break;
          }
        }

        // entries are joined as "id:1:price"
        if (!selectedServices.isEmpty()) selectedServices += ",";
        // A checked service with no list entry is written with price 0 here. Service 7 at 12.5 and
        // service 9 at 30 give "7:1:12.5,9:1:30.0".
        selectedServices += serviceId + ":" + 1 + ":" + price;
      }
    }

    // With nothing checked, totalDescription stays empty; substring(indexOf("/")+1) then becomes
    // substring(0), so the price label is cleared. Otherwise the label shows the text after the
    // first slash.
    if (!selectedServices.isEmpty()) {

      // the line with this name holds the total
      for (ServiceLine sl : slb.buildServiceLines(activity, dbHelper, selectedServices)) {
        // If more than one line has this name, the last one's description is used.
        if (sl.getName().equals("S00R00U00N")) {
          totalDescription = sl.getDescription();
        }
      }
    }

    ((TextView)findViewById(R.id.sum_time_tv)).setText(DateFormatter.formatDurationText(activity, totalDuration));
    ((TextView)findViewById(R.id.sum_price_tv)).setText(totalDescription.substring(totalDescription.indexOf("/")+1));
  }

  /**
   * Builds the same "id:1:price" string as updateSummary from the checked boxes in row order;
   * nothing checked gives an empty string.
   */
  private String serializeSelection() {

    String selectedServices = "";

    for (int i = 0; i < ((LinearLayout) findViewById(R.id.text_rows_ll)).getChildCount(); i++) {
      if (!(((LinearLayout) findViewById(R.id.text_rows_ll)).getChildAt(i) instanceof LinearLayout)) continue;
      LinearLayout serviceRow = (LinearLayout) ((LinearLayout) findViewById(R.id.text_rows_ll)).getChildAt(i);
      for (int j = 0; j < serviceRow.getChildCount(); j++) {
        if (!(serviceRow.getChildAt(j) instanceof ServiceCheckBox)) continue;
        ServiceCheckBox serviceCheckBox = ((ServiceCheckBox) serviceRow.getChildAt(j));
        if (!serviceCheckBox.isChecked()) continue;

        long serviceId = serviceCheckBox.getServiceId();

        // With no matching entry the price is written as -1, which onCreate reads as "use the
        // database price" when the string is passed back in.
        double price = -1;
        for (SelectedService ss : ServiceSelectAct.selectedServices) {
          if (ss.getServiceId() == serviceId) {

            price = ss.getPrice();

            int duration = ss.getDuration();

            break;
          }
        }

        if (!selectedServices.isEmpty()) selectedServices += ",";
        selectedServices += serviceId + ":" + 1 + ":" + price;
      }
    }
    return selectedServices;
  }

  /**
   * Puts the serialized selection in the "svi" result extra and closes the screen.
   */
  private void submitSelection() {

    ContentValues rsv = new ContentValues();
    rsv.put(activity.getString(R.string.tc_rsv_srvcs), serializeSelection());

    Intent intent = new Intent();
    intent.putExtra("svi", serializeSelection());

    setResult(Activity.RESULT_OK, intent);
    finish();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }
  @Override
  protected void onDestroy() {
    // Closes the database helper opened in onCreate; the null check covers the case where onCreate
    // did not get that far.
    if (dbHelper != null) dbHelper.close();
    super.onDestroy();
  }
}
