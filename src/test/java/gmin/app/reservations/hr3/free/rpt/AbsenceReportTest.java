/*
 * Goes from creating an employee and recording an absence to the HTML absence report, and checks
 * the written file and the viewer that is started. The employee is saved through EditEmployeeAct,
 * and an absence from March 10 to March 12, 2031 is inserted through AbsenceRepository. The
 * absence grid then opens the report dialog. The test picks the period and the employee there, and
 * clicking OK writes the report under the configured path and starts the viewer.
 */
package gmin.app.reservations.hr3.free.rpt;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import app.reservations.ui.AbsenceRepository;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.EmployeeTable;
import gmin.app.reservations.hr3.free.EditEmployeeAct;
import gmin.app.reservations.hr3.free.EmployeeAbsencesAct;
import gmin.app.reservations.hr3.free.AbsencesTest;
import gmin.app.reservations.hr3.free.R;

@RunWith(RobolectricTestRunner.class)
public class AbsenceReportTest {

    @Test
    public void reportOfThePickedPeriodListsTheAbsence() throws Exception {   // J25
        Context ctx = RuntimeEnvironment.getApplication();
        new ConfigDatabaseSetup(ctx).createDatabaseIfMissing("en");
        // AsyncTasks run at once on the calling thread, so the work the screens start is done
        // before each call returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        DatabaseHelper2 db = new DatabaseHelper2(ctx);
        EditEmployeeAct emp = Robolectric.buildActivity(EditEmployeeAct.class,
                new Intent(ctx, EditEmployeeAct.class).putExtra("e", -1L)).setup().get();
        ((EditText) emp.findViewById(R.id.first_name)).setText("Kos");
        ((EditText) emp.findViewById(R.id.name)).setText("Ivo");
        emp.findViewById(R.id.ok_btn).performClick();
        // The first entry of listSummaries is taken as the employee just saved.
        long empId = EmployeeTable.listSummaries(ctx, db).get(0).getId();
        Calendar from = Calendar.getInstance();
        // From 00:01 on March 10 to 23:59 on March 12, 2031; the milliseconds keep the value from
        // getInstance.
        from.set(2031, Calendar.MARCH, 10, 0, 1, 0);
        Calendar to = (Calendar) from.clone();
        to.set(2031, Calendar.MARCH, 12, 23, 59, 0);
        ContentValues abs = new ContentValues();
        abs.put(ctx.getString(R.string.tc_absence_employee_id), empId);
        abs.put(ctx.getString(R.string.tc_absence_from_ts), from.getTimeInMillis());
        abs.put(ctx.getString(R.string.tc_absence_to_ts), to.getTimeInMillis());
        abs.put(ctx.getString(R.string.tc_absence_descr), "Holiday");
        AbsenceRepository.insertAbsence(abs, ctx, db);

        EmployeeAbsencesAct grid = Robolectric.buildActivity(EmployeeAbsencesAct.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        grid.findViewById(R.id.htm_btn).performClick();
        SelEmpl4absrptDlg dlg = Robolectric.buildActivity(SelEmpl4absrptDlg.class,
                shadowOf(grid).getNextStartedActivityForResult().intent).setup().get();
        // The period runs from day 1 to day 31 of March 2031, which gives the dates 20310301 and
        // 20310331 in the file name.
        Calendar start = (Calendar) from.clone();
        start.set(Calendar.DAY_OF_MONTH, 1);
        Calendar end = (Calendar) from.clone();
        end.set(Calendar.DAY_OF_MONTH, 31);
        AbsencesTest.pickDate(dlg, R.id.html_from_btn, start);   // the period the DatePicker hands back is taken
        AbsencesTest.pickDate(dlg, R.id.html_to_btn, end);

        // The first employee row in the dialog list holds its checkbox at child 1.
        RelativeLayout row = (RelativeLayout) ((LinearLayout) dlg.findViewById(R.id.html_items_dialog1)).getChildAt(0);
        ((CheckBox) row.getChildAt(1)).setChecked(true);
        dlg.findViewById(R.id.dlg_ok_btn).performClick();
        // Runs the main-thread work posted by OK before the file is read.
        shadowOf(Looper.getMainLooper()).idle();

        // The report lies in an HTML folder under the backup path read from the configuration
        // table.
        String bcp = ConfigDatabaseSetup.lookupConfigValue(ctx, ctx.getString(R.string.app_cfg_param_bcp_path));
        File report = new File(bcp + "/HTML/Employee_absence-20310301-20310331.html");
        // Reading the file throws if the report was not written, which fails the test.
        String html = new String(Files.readAllBytes(report.toPath()), "UTF-8");
        assertTrue(html.contains("Kos Ivo"));
        assertTrue(html.contains("Holiday"));
        // The dialog must also have started an activity whose class name ends with ActHtmlViewer.
        Intent viewer = shadowOf(dlg).getNextStartedActivity();
        assertTrue(viewer.getComponent().getClassName().endsWith("ActHtmlViewer"));
    }
}
