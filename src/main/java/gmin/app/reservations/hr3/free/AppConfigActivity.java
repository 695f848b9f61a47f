/*
 * Builds the settings screen from the config table. onCreate loads every config value into cfg,
 * wires each row's listener, then paints the current values and the backup file list. Each picker
 * callback ends in save, which writes the value to the database, mirrors it into cfg and repaints
 * every row through showValues, so cfg has to stay in step with the stored config. Hour and
 * ringtone choices return through onActivityResult. Restore reloads cfg from the database and
 * rebuilds the day check boxes, because the restored values may differ from what cfg held.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.io.File;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import app.reservations.ui.AdConsentManager;
import app.reservations.ui.BackupManager;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.ConfirmDialog;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.FileActions;
import app.reservations.ui.NameEditDialog;
import app.reservations.ui.OptionListDialogs;
import app.reservations.ui.ReminderCalculator;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.VolumeDialogController;
import gmin.app.reservations.hr3.free.sync.BTmainActivity;

/**
 * The settings screen, started by the main menu's settings item. Each row shows one config value
 * and changes it through the app's own pickers; every change is stored at once with
 * ConfigDatabaseSetup.saveConfigValue. It also starts the theme switch, the message templates,
 * backup and restore, and the Bluetooth sync screen.
 */
public class AppConfigActivity extends Activity {
    /**
     * Request codes for startActivityForResult. onActivityResult tells the two hour pickers apart
     * by these codes and handles the tone result; it does nothing for TEMPLATE_REQ results.
     */
    static final int FROM_HOUR_REQ = 18601;
    static final int TO_HOUR_REQ = 18602;
    static final int TONE_REQ = 18603;
    static final int TEMPLATE_REQ = 18604;

    /**
     * Kept for the anonymous listeners, where this would refer to the listener itself.
     */
    Activity activity = this;
    /**
     * Created in onCreate and closed in onDestroy. Backup, restore and the volume dialog all use
     * it.
     */
    DatabaseHelper2 dbHelper;
    /**
     * In-memory copy of the config table that every displayed value is read from. save, the volume
     * callback and the tone result each update it alongside the database.
     */
    ContentValues cfg;

    /** Option-dialog button ids and the values they store. */
    static final int[][] SLOT_IDS = {{R.id.btn_calTs_5, 5}, {R.id.btn_calTs_10, 10}, {R.id.btn_calTs_15, 15},
            {R.id.btn_calTs_20, 20}, {R.id.btn_calTs_30, 30}, {R.id.btn_calTs_60, 60}};
    /**
     * Week choices are stored as day counts; the two-week button, for example, stores 14.
     * showValues formats that stored day count, with a default of 7.
     */
    static final int[][] WEEK_IDS = {{R.id.btn_weeks_1, 7}, {R.id.btn_weeks_2, 14}, {R.id.btn_weeks_3, 21}, {R.id.btn_weeks_4, 28}};
    /**
     * 0 stands for the automatic duration. For that reason the duration callback accepts mins >= 0
     * and rejects only the -1 that valueOfId returns for an unknown id.
     */
    static final int[][] DUR_IDS = {{R.id.btn_rsvDur_auto_ll, 0}, {R.id.btn_rsvDur_5min, 5}, {R.id.btn_rsvDur_10min, 10},
            {R.id.btn_rsvDur_15min, 15}, {R.id.btn_rsvDur_30min, 30}, {R.id.btn_rsvDur_45min, 45}, {R.id.btn_rsvDur_1h, 60},
            {R.id.btn_rsvDur_1h5, 90}, {R.id.btn_rsvDur_2h, 120}, {R.id.btn_rsvDur_2h5, 150}, {R.id.btn_rsvDur_3h, 180},
            {R.id.btn_rsvDur_3h5, 210}, {R.id.btn_rsvDur_4h, 240}, {R.id.btn_rsvDur_4h5, 270}, {R.id.btn_rsvDur_5h, 300},
            {R.id.btn_rsvDur_6h, 360}, {R.id.btn_rsvDur_7h, 420}, {R.id.btn_rsvDur_8h, 480}, {R.id.btn_rsvDur_10h, 600},
            {R.id.btn_rsvDur_12h, 720}};
    /**
     * KEEP_IDS, KEEP_VALUES and KEEP_LABELS are parallel arrays: one index gives the button, the
     * word that is stored and its label. All three must change together.
     */
    static final int[] KEEP_IDS = {R.id.btn_delAfter_day, R.id.btn_delAfter_week, R.id.btn_delAfter_month,
            R.id.btn_delAfter_year, R.id.btn_delAfter_always};
    static final String[] KEEP_VALUES = {"DAY", "WEEK", "MONTH", "YEAR", "ALWAYS"};
    static final int[] KEEP_LABELS = {R.string.appt_keep_day, R.string.appt_keep_week, R.string.appt_keep_month,
            R.string.appt_keep_year, R.string.appt_keep_always};
    /**
     * Box index 0..6 corresponds to the stored day numbers 1..7, with Monday first.
     */
    static final int[] DAY_CBS = {R.id.cfg_day1_cb, R.id.cfg_day2_cb, R.id.cfg_day3_cb, R.id.cfg_day4_cb,
            R.id.cfg_day5_cb, R.id.cfg_day6_cb, R.id.cfg_day7_cb};
    /**
     * The index of each button is the template type passed as "md".
     */
    static final int[] TEMPLATE_BTNS = {R.id.cfg_tpl0_btn, R.id.cfg_tpl1_btn, R.id.cfg_tpl2_btn, R.id.cfg_tpl3_btn,
            R.id.cfg_tpl4_btn, R.id.cfg_tpl5_btn};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated views use it.
        ThemeUtils.applyTheme(this);
        setContentView(R.layout.app_config_act);
        setTitle(R.string.cfg_title);
        // The helper must exist before any listener can fire, since backup, restore and the volume
        // dialog use it.
        dbHelper = new DatabaseHelper2(this);
        // cfg must be loaded before the init methods, because bindCheckBox and initCalendarRows
        // read it to set the first check states.
        cfg = ConfigDatabaseSetup.readConfigValues(this);

        initCalendarRows();
        initAppointmentRows();
        initSmsRows();
        initOtherRows();
        showValues();
        // Runs again after each backup and after each file-menu callback, which keeps the list in
        // step with the folder.
        loadBackupFiles();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dbHelper != null)
            dbHelper.close();
    }

    /**
     * A missing config name reads as "", so callers never get null here.
     */
    String value(int nameRes) {
        String v = cfg.getAsString(getString(nameRes));
        return v == null ? "" : v;
    }

    /**
     * For example, a stored " 30 " gives 30 after trimming, while "" or "abc" gives def.
     */
    int intValue(int nameRes, int def) {
        try {
            return Integer.parseInt(value(nameRes).trim());
        } catch (Exception e) {
            return def;
        }
    }

    /**
     * Writes to the config table first, then to cfg, then repaints every row. Changing one without
     * the others would leave the screen showing stale values.
     */
    void save(int nameRes, String val) {
        ConfigDatabaseSetup.saveConfigValue(this, getString(nameRes), val);
        cfg.put(getString(nameRes), val);
        showValues();
    }

    /**
     * Linear search of an {id, value} table. -1 means the id is not in the table, which the
     * callers treat as no choice.
     */
    static int valueOfId(int[][] table, int id) {
        for (int[] row : table)
            if (row[0] == id) return row[1];
        return -1;
    }

    /**
     * Every id passed here must name a Button in the layout, or the cast throws.
     */
    void setText(int id, String text) {
        ((Button) findViewById(id)).setText(text);
    }

    /** Puts the stored values on the buttons and check boxes. */
    void showValues() {
        // A missing or unparsable value shows its default: 15 minutes for the slot size and 7 for
        // the view days.
        setText(R.id.cfg_slot_btn, getString(R.string.cfg_minutes, intValue(R.string.app_cfg_param_time_slot_size, 15)));
        setText(R.id.cfg_from_hour_btn, value(R.string.app_cfg_param_show_from_hour));
        setText(R.id.cfg_to_hour_btn, value(R.string.app_cfg_param_show_to_hour));
        setText(R.id.cfg_view_days_btn, getString(R.string.cfg_weeks, intValue(R.string.app_cfg_param_view_days, 7)));
        int label = intValue(R.string.app_cfg_param_use_as_label, 0);
        // Title and name each map to their own text, and any other stored value shows the group
        // label. This matches the label picker, which stores 0 when neither title nor name was
        // pressed.
        setText(R.id.cfg_label_btn, getString(label == getResources().getInteger(R.integer.OPT_LABEL_USE_TITLE) ? R.string.appt_label_title
                : label == getResources().getInteger(R.integer.OPT_LABEL_USE_NAME) ? R.string.appt_label_name : R.string.appt_label_group));
        int keep = Arrays.asList(KEEP_VALUES).indexOf(value(R.string.app_cfg_param_keep_days));
        // A stored keep value that is not in KEEP_VALUES is shown exactly as stored.
        setText(R.id.cfg_keep_days_btn, keep < 0 ? value(R.string.app_cfg_param_keep_days) : getString(KEEP_LABELS[keep]));

        int dur = intValue(R.string.appCfg_defaultRsvDur, 0);
        // A duration of 0 minutes, which is also what a missing value gives, shows as automatic.
        setText(R.id.cfg_def_dur_btn, dur == 0 ? getString(R.string.cfg_auto) : getString(R.string.cfg_minutes, dur));
        // A missing reminder default reads as -1, which getLabel shows as no reminder. A mode
        // outside -1 and 1..10 shows an empty button.
        setText(R.id.cfg_def_rmd_btn, ReminderCalculator.getLabel(this, intValue(R.string.appCfg_defaultRsvRmd, -1)));
        setText(R.id.cfg_def_sms_rmd_btn, ReminderCalculator.getLabel(this, intValue(R.string.appCfg_defaultRsvSmsRmd, -1)));
        setText(R.id.cfg_pay_unit_btn, value(R.string.appCfg_paymentUnits));

        setText(R.id.cfg_sms_sign_btn, value(R.string.app_cfg_param_sms_sign));
        String tone = value(R.string.appCfg_rmdToneName);
        // An empty tone name stands for the default tone.
        setText(R.id.cfg_tone_btn, tone.isEmpty() ? getString(R.string.cfg_tone_default) : tone);
        setText(R.id.cfg_volume_btn, value(R.string.appCfg_rmdVolume));
        ThemeUtils.setThemeButtonText(this, (Button) findViewById(R.id.cfg_theme_btn));
    }

    /** A check box that stores "on"/"off" under a config name whenever it is changed. */
    void bindCheckBox(int cbId, final int nameRes, final String on, final String off) {
        CheckBox cb = (CheckBox) findViewById(cbId);
        // The box is checked only on an exact match with on after trimming. Any other stored
        // value, empty included, starts unchecked.
        cb.setChecked(value(nameRes).trim().equals(on));
        // The listener is attached after setChecked, so painting the first state saves nothing.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                save(nameRes, isChecked ? on : off);
            }
        });
    }

    void initCalendarRows() {
        // Shown days: 1 = Monday ... 7 = Sunday, stored as a comma list.
        String shown = "," + value(R.string.app_cfg_param_show_days).replace(" ", "") + ",";
        Calendar cal = Calendar.getInstance();
        for (int i = 0; i < 7; i++) {
            // Maps box i to a Calendar weekday. i=0 gives (1%7)+1=2, which is MONDAY, and i=6
            // gives (7%7)+1=1, which is SUNDAY, so the labels follow the Monday-first numbering.
            cal.set(Calendar.DAY_OF_WEEK, (i + 1) % 7 + 1);
            CheckBox cb = (CheckBox) findViewById(DAY_CBS[i]);
            // %ta formats cal as the default locale's short weekday name.
            cb.setText(String.format(Locale.getDefault(), "%ta", cal));
            // Restore calls this method again. Without removing the old listener first, setChecked
            // would fire it and save a day list built from boxes that have not been updated yet.
            cb.setOnCheckedChangeListener(null);
            // shown has a comma on each side, so ",3," matches only a whole entry and never 13 or
            // 31.
            cb.setChecked(shown.contains("," + (i + 1) + ","));
            cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Rebuilds the whole list from all seven boxes on every change. For example,
                    // Monday, Tuesday and Saturday checked gives "1,2,6", and unchecking every box
                    // stores "".
                    String days = "";
                    for (int d = 0; d < 7; d++)
                        if (((CheckBox) findViewById(DAY_CBS[d])).isChecked())
                            days += (days.isEmpty() ? "" : ",") + (d + 1);
                    save(R.string.app_cfg_param_show_days, days);
                }
            });
        }

        findViewById(R.id.cfg_slot_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionListDialogs.showOptionDialog(activity, v, getString(R.string.cfg_slot_size), OptionListDialogs.calTimeslotMode,
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message m) {
                                // An id that is not in SLOT_IDS gives -1 and saves nothing. The
                                // callback still returns true.
                                int mins = valueOfId(SLOT_IDS, m.arg1);
                                if (mins > 0) save(R.string.app_cfg_param_time_slot_size, "" + mins);
                                return true;
                            }
                        });
            }
        });
        View.OnClickListener hourListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One listener serves both hour buttons; the pressed view's id picks both the
                // config name and the request code.
                boolean from = v.getId() == R.id.cfg_from_hour_btn;
                String cur = value(from ? R.string.app_cfg_param_show_from_hour : R.string.app_cfg_param_show_to_hour);
                Intent intent = new Intent(activity, TimePickerDlgAct.class);
                try {
                    // Only the hour part of a stored "H:MM" value is passed on. An empty or
                    // unparsable value leaves "h" out of the intent.
                    intent.putExtra("h", Integer.parseInt(cur.split(":")[0].trim()));
                } catch (Exception e) {
                }
                intent.putExtra("m", 0);
                intent.putExtra("mg", 60);
                intent.putExtra("dh", 0);
                intent.putExtra("uh", 23);
                intent.putExtra("svi", v.getId());
                intent.putExtra("tt", getString(R.string.cfg_shown_hours));
                // The picked time comes back in onActivityResult, which stores it as "H:MM".
                startActivityForResult(intent, from ? FROM_HOUR_REQ : TO_HOUR_REQ);
            }
        };
        findViewById(R.id.cfg_from_hour_btn).setOnClickListener(hourListener);
        findViewById(R.id.cfg_to_hour_btn).setOnClickListener(hourListener);

        findViewById(R.id.cfg_view_days_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionListDialogs.showOptionDialog(activity, v, getString(R.string.cfg_view_days), OptionListDialogs.numOfWeeksMode,
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message m) {
                                // The day count from WEEK_IDS is stored only for a known button.
                                int days = valueOfId(WEEK_IDS, m.arg1);
                                if (days > 0) save(R.string.app_cfg_param_view_days, "" + days);
                                return true;
                            }
                        });
            }
        });
        findViewById(R.id.cfg_label_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionListDialogs.showOptionDialog(activity, v, getString(R.string.cfg_label), OptionListDialogs.rsvBtnTextMode,
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message m) {
                                // Any value other than title and name means the group name.
                                int opt = 0;
                                if (m.arg1 == R.id.btn_lbl_title)
                                    opt = getResources().getInteger(R.integer.OPT_LABEL_USE_TITLE);
                                else if (m.arg1 == R.id.btn_lbl_name)
                                    opt = getResources().getInteger(R.integer.OPT_LABEL_USE_NAME);
                                save(R.string.app_cfg_param_use_as_label, "" + opt);
                                return true;
                            }
                        });
            }
        });
        findViewById(R.id.cfg_keep_days_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionListDialogs.showOptionDialog(activity, v, getString(R.string.cfg_keep_days), OptionListDialogs.deleteAfterMode,
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message m) {
                                // Compares the pressed id with KEEP_IDS and stores the word at the
                                // same index. No match stores nothing.
                                for (int i = 0; i < KEEP_IDS.length; i++)
                                    if (KEEP_IDS[i] == m.arg1)
                                        save(R.string.app_cfg_param_keep_days, KEEP_VALUES[i]);
                                return true;
                            }
                        });
            }
        });
    }

    void initAppointmentRows() {
        findViewById(R.id.cfg_def_dur_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OptionListDialogs.showOptionDialog(activity, v, getString(R.string.cfg_def_duration), OptionListDialogs.rsvDurMode,
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message m) {
                                // mins >= 0 accepts the automatic option (0) and rejects only ids
                                // that are not in DUR_IDS.
                                int mins = valueOfId(DUR_IDS, m.arg1);
                                if (mins >= 0) save(R.string.appCfg_defaultRsvDur, "" + mins);
                                return true;
                            }
                        });
            }
        });
        findViewById(R.id.cfg_def_rmd_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showSelectDialog has already turned the button id into a mode through its own id
                // table, so arg1 here is the mode. The one-hour button, for example, gives 4, and
                // the no-reminder button gives -1, which is stored as "-1".
                ReminderCalculator.showSelectDialog(activity, v, getString(R.string.text_Remind), R.layout.sel_rmd_dlg,
                        new int[]{R.id.btn_normd, R.id.rmd_5m, R.id.rmd_15m, R.id.rmd_30m, R.id.rmd_1h, R.id.rmd_2h,
                                R.id.rmd_4h, R.id.rmd_1d8, R.id.rmd_1d11, R.id.rmd_1d16, R.id.rmd_1d19},
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message m) {
                                save(R.string.appCfg_defaultRsvRmd, "" + m.arg1);
                                return true;
                            }
                        });
            }
        });
        findViewById(R.id.cfg_def_sms_rmd_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same mode mapping as the reminder row above, and stores the result
                // under the SMS reminder default.
                ReminderCalculator.showSelectDialog(activity, v, getString(R.string.text_SmsRemind), R.layout.sel_sms_rmd_dlg,
                        new int[]{R.id.btn_normd, R.id.rmd_15m, R.id.rmd_30m, R.id.rmd_1h, R.id.rmd_2h,
                                R.id.rmd_4h, R.id.rmd_1d8, R.id.rmd_1d11, R.id.rmd_1d16, R.id.rmd_1d19},
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message m) {
                                save(R.string.appCfg_defaultRsvSmsRmd, "" + m.arg1);
                                return true;
                            }
                        });
            }
        });
        findViewById(R.id.cfg_pay_unit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens with the stored text, and its callback delivers the new text in
                // obj. That text is stored as it comes.
                NameEditDialog.showNameEditDialog(activity, v, getString(R.string.cfg_pay_unit), value(R.string.appCfg_paymentUnits),
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message m) {
                                save(R.string.appCfg_paymentUnits, (String) m.obj);
                                return true;
                            }
                        });
            }
        });
    }

    void initSmsRows() {
        // The on/off pairs differ between options: Y/N for the GSM option and 1/0 for the
        // automatic SMS options. A new check box needs the pair its config already uses.
        bindCheckBox(R.id.cfg_use_gsm_cb, R.string.app_cfg_param_useGsm, "Y", "N");
        bindCheckBox(R.id.cfg_auto_sms_created_cb, R.string.appCfg_autoSmsOnRsvCreated, "1", "0");
        bindCheckBox(R.id.cfg_auto_sms_cancelled_cb, R.string.appCfg_autoSmsOnRsvCancelled, "1", "0");
        bindCheckBox(R.id.cfg_auto_sms_employee_cb, R.string.appCfg_autoSms2EmployeeOnRsvAction, "1", "0");
        findViewById(R.id.cfg_sms_sign_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NameEditDialog.showNameEditDialog(activity, v, getString(R.string.cfg_sms_sign), value(R.string.app_cfg_param_sms_sign),
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message m) {
                                save(R.string.app_cfg_param_sms_sign, (String) m.obj);
                                return true;
                            }
                        });
            }
        });
        // Template types 0..5 as EditMessageTemplatesAct reads "md".
        for (int i = 0; i < TEMPLATE_BTNS.length; i++) {
            // Copied to a final local so each listener keeps its own index.
            final int type = i;
            findViewById(TEMPLATE_BTNS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(activity, EditMessageTemplatesAct.class);
                    intent.putExtra("md", type);
                    startActivityForResult(intent, TEMPLATE_REQ);
                }
            });
        }
    }

    void initOtherRows() {
        findViewById(R.id.cfg_tone_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                // Offers alarm and notification sounds in one list, with the default entry shown.
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALARM | RingtoneManager.TYPE_NOTIFICATION);
                intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
                String cur = value(R.string.appCfg_rmdToneUriStr);
                // The current choice is selected in the picker only when a URI is stored.
                if (!cur.isEmpty())
                    intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(cur));
                try {
                    // If no activity can handle the picker intent, startActivityForResult throws.
                    // The exception is swallowed, so the press has no effect.
                    startActivityForResult(intent, TONE_REQ);
                } catch (Exception e) {
                }
            }
        });
        findViewById(R.id.cfg_volume_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the stored volume (default 5), the helper and the config name it
                // writes under.
                VolumeDialogController.showVolumeDialog(activity, v, dbHelper, intValue(R.string.appCfg_rmdVolume, 5),
                        getString(R.string.appCfg_rmdVolume), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message m) {
                                // The dialog has stored the value already.
                                cfg.put(getString(R.string.appCfg_rmdVolume), "" + m.arg1);
                                showValues();
                                return true;
                            }
                        });
            }
        });
        findViewById(R.id.cfg_theme_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ThemeUtils.switchTheme(activity);
            }
        });

        findViewById(R.id.cfg_backup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backup folder is created when it is missing, before the backup is written
                // into it.
                String dir = value(R.string.app_cfg_param_bcp_path);
                new File(dir).mkdirs();
                // A null path means the backup failed. In either case the list is rebuilt
                // afterwards, so a new file shows up.
                String path = BackupManager.createBackup(dir, activity, dbHelper);
                ThemeUtils.showMessageDialog(activity, getString(path != null ? R.string.cfg_backup_done : R.string.text_failed));
                loadBackupFiles();
            }
        });
        findViewById(R.id.cfg_backup_pass_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The backup password is kept in the package's shared preferences, not in the
                // config table, so save and cfg are bypassed. commit writes it synchronously.
                NameEditDialog.showNameEditDialog(activity, v, getString(R.string.text_NewPasswordC),
                        getSharedPreferences(getPackageName(), 0).getString(getString(R.string.appBackupPass_shPrefName), ""),
                        new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message m) {
                                getSharedPreferences(getPackageName(), 0).edit()
                                        .putString(getString(R.string.appBackupPass_shPrefName), (String) m.obj).commit();
                                return true;
                            }
                        });
            }
        });

        // One manager reads the consent for the first state and writes it on each change.
        final AdConsentManager consent = new AdConsentManager();
        CheckBox euCb = (CheckBox) findViewById(R.id.cfg_eu_consent_cb);
        euCb.setChecked(consent.getEuConsent(this));
        euCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                consent.setEuConsent(activity, isChecked);
            }
        });
        findViewById(R.id.cfg_bt_sync_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, BTmainActivity.class));
            }
        });
    }

    /** Lists the backup files of the backup folder: the name opens the file menu, Restore restores it. */
    void loadBackupFiles() {
        LinearLayout list = (LinearLayout) findViewById(R.id.cfg_backup_files_ll);
        // Clears the old rows first, because this method runs again after backups and file-menu
        // actions.
        list.removeAllViews();
        // listFiles returns null when the folder is missing or is not a directory, and then the
        // list stays empty.
        File[] files = new File(value(R.string.app_cfg_param_bcp_path)).listFiles();
        if (files == null) return;
        // Sorted by path, which within one folder means by file name.
        Arrays.sort(files);
        for (final File f : files) {
            if (!f.getName().endsWith(getString(R.string.text_bcp_zipFileSuffix))) continue;
            LinearLayout row = new LinearLayout(this);
            row.setOrientation(LinearLayout.HORIZONTAL);
            Button name = new Button(this);
            name.setText(f.getName());
            name.setAllCaps(false);
            name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Whatever the file menu reports back, the list is rebuilt from the folder.
                    FileActions.showFileMenu(activity, f, new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message m) {
                            loadBackupFiles();
                            return true;
                        }
                    });
                }
            });
            // Zero width with weight 1 gives the name button all the width the restore button
            // leaves free.
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            Button restore = new Button(this);
            restore.setText(R.string.cfg_restore);
            restore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog.showConfirmDialog(v, getString(R.string.cfg_restore), getString(R.string.cfg_restore_confirm),
                            new Handler.Callback() {
                                @Override
                                public boolean handleMessage(Message m) {
                                    // Any result other than OK closes without restoring.
                                    if (m.arg1 != R.id.ok_btn) return true;
                                    boolean ok = BackupManager.restoreBackup(false, BackupManager.modeDecrypt, f.getPath(), activity, dbHelper);
                                    // Whether the restore worked or not, cfg is reloaded from the
                                    // database and the day boxes and texts are rebuilt, so the
                                    // screen shows what is stored now.
                                    cfg = ConfigDatabaseSetup.readConfigValues(activity);
                                    initCalendarRows();
                                    showValues();
                                    ThemeUtils.showMessageDialog(activity, getString(ok ? R.string.cfg_restore_done : R.string.text_failed));
                                    return true;
                                }
                            }, false);
                }
            });
            row.addView(restore, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            list.addView(row);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, or a result without data, changes nothing.
        if (resultCode != RESULT_OK || data == null) return;
        if (requestCode == FROM_HOUR_REQ || requestCode == TO_HOUR_REQ) {
            // For example, h=9 and m=5 give "9:05". A negative minute is clamped to 0, and
            // Locale.US keeps the digits ASCII.
            String time = String.format(Locale.US, "%d:%02d", data.getIntExtra("h", 0), Math.max(0, data.getIntExtra("m", 0)));
            save(requestCode == FROM_HOUR_REQ ? R.string.app_cfg_param_show_from_hour : R.string.app_cfg_param_show_to_hour, time);
        } else if (requestCode == TONE_REQ) {
            // RingtoneManager returns a null URI here when the silent entry is picked.
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            String title = "";
            try {
                // If the lookup throws, the title falls back to the URI's last path segment, or
                // stays "" when uri is null.
                title = RingtoneManager.getRingtone(this, uri).getTitle(this);
            } catch (Exception e) {
                if (uri != null) title = "" + uri.getLastPathSegment();
            }
            // The name is stored without save so the screen repaints only once, after save writes
            // the URI. A null uri stores "" as the URI, and an empty name is shown as the default
            // tone.
            ConfigDatabaseSetup.saveConfigValue(this, getString(R.string.appCfg_rmdToneName), title);
            cfg.put(getString(R.string.appCfg_rmdToneName), title);
            save(R.string.appCfg_rmdToneUriStr, uri == null ? "" : uri.toString());
        }
    }
}
