/*
 * Drives the calendar report from the main menu to the HTML viewer. The main activity's menu popup
 * starts the report dialog for a result. The dialog is built from that intent, its description box
 * is unticked and it is confirmed. The test then reads today's appointment titles straight from
 * the reservation table and checks both the HTML file the dialog wrote and the page handed to the
 * viewer. It relies on the seeded database holding at least one appointment in the OK state dated
 * today.
 */
package gmin.app.reservations.hr3.free.rpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import gmin.app.reservations.hr3.free.ActHtmlViewer;
import gmin.app.reservations.hr3.free.CsAppMl21Activity;
import gmin.app.reservations.hr3.free.R;

/** J41: the main menu's "save to file" writes the calendar report and opens it in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class SelRsvItems4rptDlgTest {

    @Test
    public void calendarReportHoldsTheDaysAppointmentsAndOpensInTheViewer() throws Exception {
        CsAppMl21Activity main = Robolectric.buildActivity(CsAppMl21Activity.class).setup().visible().get();
        // Idling the main looper for a simulated second lets start-up work posted by the main
        // activity run before its menu button is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        main.findViewById(R.id.menu_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.app_opt_save2file).performClick();
        // Runs the click work queued on the main looper, so the dialog start is recorded before it
        // is read back.
        shadowOf(Looper.getMainLooper()).idle();
        IntentForResult req = shadowOf(main).getNextStartedActivityForResult();
        // The dialog must have been started for a result with this fixed request code.
        assertEquals(17482, req.requestCode);

        // The dialog is built from the exact intent the menu fired, so any extras the main
        // activity put in reach it unchanged.
        SelRsvItems4rptDlg dlg = Robolectric.buildActivity(SelRsvItems4rptDlg.class, req.intent).setup().get();
        ((CheckBox) dlg.findViewById(R.id.rpt_cb_desc)).setChecked(false);
        // Confirming with the description box cleared should produce a report with no description
        // header column, which is asserted further down.
        dlg.findViewById(R.id.dlg_ok_btn).performClick();

        Calendar today = Calendar.getInstance();
        List<String> titles = new ArrayList<>();
        // Year, month and day are passed as strings straight from Calendar; Calendar.MONTH is
        // zero-based, so March is passed as 2.
        Cursor c = new DatabaseHelper2(main).getReadableDatabase().query(main.getString(R.string.db_tbl_reservation),
                new String[]{main.getString(R.string.tc_rsv_title)},
                main.getString(R.string.tc_rsv_year) + "=? AND " + main.getString(R.string.tc_rsv_month) + "=? AND "
                        + main.getString(R.string.tc_rsv_day) + "=? AND " + main.getString(R.string.tc_rsv_state) + "=?",
                new String[]{"" + today.get(Calendar.YEAR), "" + today.get(Calendar.MONTH), "" + today.get(Calendar.DAY_OF_MONTH),
                        "" + main.getResources().getInteger(R.integer.APPOINTMENT_STATE_OK)}, null, null, null);
        while (c.moveToNext()) titles.add(c.getString(0));
        c.close();
        // An empty list would let the title loop pass without checking anything and make the
        // viewer check throw on get(0), so at least one title is required.
        assertFalse(titles.isEmpty());

        String bcp = ConfigDatabaseSetup.lookupConfigValue(main, main.getString(R.string.app_cfg_param_bcp_path));
        // The name is the backup path, then /HTML/Rpt_, then the date as four-digit year,
        // two-digit month and two-digit day; the 7th of March gives the year followed by
        // 0307.html.
        File report = new File(bcp + "/HTML/Rpt_" + String.format(Locale.getDefault(), "%tY%tm%td", today, today, today) + ".html");
        String html = new String(Files.readAllBytes(report.toPath()), "UTF-8");
        // Each title must appear as a whole table cell; passing the title as the message makes a
        // failure name the missing one.
        for (String title : titles) assertTrue(title, html.contains("<td>" + title + "</td>"));
        assertFalse(html.contains("<th>" + main.getString(R.string.text_Description) + "</th>"));

        // getNextStartedActivity reads intents recorded on the dialog, so the viewer start has to
        // come from the dialog, not from the main activity.
        Intent open = shadowOf(dlg).getNextStartedActivity();
        assertEquals(ActHtmlViewer.class.getName(), open.getComponent().getClassName());
        ActHtmlViewer viewer = Robolectric.buildActivity(ActHtmlViewer.class, open).setup().get();
        WebView web = viewer.findViewById(R.id.html_viewer_wv);
        // Only the first title is checked on the page given to the WebView through
        // loadDataWithBaseURL.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains(titles.get(0)));
    }
}
