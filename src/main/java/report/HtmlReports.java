/*
 * Builds HTML report files from the reservation database and hands them to the app's HTML viewer
 * activity. Each public export method creates an HTML folder under a base path and opens a
 * FileWriter on one file there. It writes the raw header resource, appends tables built from
 * SQLite queries and DAO lookups, then writes the footer and closing tags before flushing and
 * closing. The private helpers all append to that same open writer, so they must run after the
 * header and before the closing tags. The calendar report places absolutely positioned divs
 * through writeTimeColumn and writeEmployeeDayColumn, which share a 33-pixel row height, a
 * 68-pixel grid top and a 136-pixel column step, and read box colors from the static colorPalette.
 * When the file cannot be opened, showSaveResultDialog tells the user and nothing else is written.
 */
package report;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import gmin.app.reservations.hr3.free.ActHtmlViewer;
import gmin.app.reservations.hr3.free.DayViewBuilder;
import gmin.app.reservations.hr3.free.R;
import gmin.app.reservations.hr3.free.SearchReservationActivity;
import gmin.app.reservations.hr3.free.tdl.ToDoTasksActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;


import storage.ActivityResultReader;

import app.reservations.ui.AbsenceRepository;
import app.reservations.ui.AvailabilityDao;
import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.ContactDao;
import app.reservations.ui.CustomerGroupDao;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.DateFormatter;
import app.reservations.ui.EmployeeRecord;
import app.reservations.ui.EmployeeTable;
import app.reservations.ui.GroupDao;
import app.reservations.ui.ReservationDb;
import app.reservations.ui.ThemeUtils;
import app.reservations.ui.TodoTaskDao;
import app.reservations.ui.UserDao;

import widgets.DayAppointment;

import app.todolist.ui.TodoListAdapter;

/**
 * Writes the HTML reports into the backup folder and opens them in the HTML viewer.
 */
public class HtmlReports {

    // box colors of the customer groups; entries 1..15 are replaced by the app's group colors
    static final String[] colorPalette = new String[]{ "#ffffff", "#aaccaa", "#aabbfe", "#dd9988", "#cccc88", "#99cec3" , "#c692de",  "#db91de",
            "#c2d587",    "#77b6c6",    "#d1b777",     "#b7cafa",    "#a7daea",    "#b1ceb7",   "#fba7da",      "#e7b1a1"           };

    /**
     * Rewrites shared static state on every call, so concurrent report builds see the same values
     * and repeated calls rewrite identical strings. The array has 16 entries, so i runs from 1 to
     * 15 and every iteration hits one of the cases below; cId never stays -1.
     */
    private static void initColorPalette(Context context){
        for (int i=1; i<colorPalette.length; i++) {
            int cId = -1;
            switch (i){
                case  1: cId = R.color.cu_group1_hColor; break;
                case  2: cId = R.color.cu_group2_hColor; break;
                case  3: cId = R.color.cu_group3_hColor; break;
                case  4: cId = R.color.cu_group4_hColor; break;
                case  5: cId = R.color.cu_group5_hColor; break;
                case  6: cId = R.color.cu_group6_hColor; break;
                case  7: cId = R.color.cu_group7_hColor; break;
                case  8: cId = R.color.cu_group8_hColor; break;
                case  9: cId = R.color.cu_group9_hColor; break;
                case 10: cId = R.color.cu_group10_hColor; break;
                case 11: cId = R.color.cu_group11_hColor; break;
                case 12: cId = R.color.cu_group12_hColor; break;
                case 13: cId = R.color.cu_group13_hColor; break;
                case 14: cId = R.color.cu_group14_hColor; break;
                case 15: cId = R.color.cu_group15_hColor; break;
            }
            // ContextCompat.getColor returns a packed ARGB int. For an opaque color such as
            // 0xFF336699 it is negative as an int, and %x prints it as the unsigned eight-digit
            // text "ff336699".
            int color = ContextCompat.getColor(context, cId);
            // %x drops leading zeros, so the length check below is what decides whether an alpha
            // byte is present; eight digits become six after substring(2).
            colorPalette[i] = String.format("%x", color);
            // drop the alpha byte
            if (colorPalette[i].length()>6)
                colorPalette[i] = colorPalette[i].substring(2, colorPalette[i].length() );
            // The leading '#' lets the value go straight into the CSS border colors written by
            // writeEmployeeDayColumn, for example "#336699".
            colorPalette[i] = "#" + colorPalette[i] ;
        }

    }

    /**
     * Writes the total days row for a three-column table and then closes that table itself,
     * followed by vertical spacing. exportAbsenceReport calls it once per employee so each
     * employee's table is closed before the next header begins. Any write error is swallowed,
     * leaving the table open.
     */
    private static void writeSumRow(Activity context, FileWriter writer, int numDays){
        try {
            writer.append("<tr><td id=\"cgrpnm\"><b>"+ context.getString(R.string.text_SumC) +"</b></td><td><b>"+ numDays +"</b></td><td></td></tr></table><p><br><br></p>");
        }catch (Exception e){}
    }

    /**
     * Appends the price sum row: a bold label cell, empty padding cells, then a cell holding a
     * nested two-cell table with the price label and the total. numColumns tells how many cells to
     * span. Below 2 it returns without writing anything, so no sum row appears.
     */
    private static void writePriceRow(Context context, FileWriter writer,double price,int numColumns){
        // "#.##" prints at most two decimals and no trailing zeros: 12.0 prints as "12" and 7.256
        // as "7.26".
        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        int cnt=2;
        if (numColumns<cnt) return;
        // Only the first token of the configured payment-units text is kept, split on spaces or
        // commas. For example, "EUR, USD" gives " EUR" with the leading space used as a separator
        // after the number.
        String currency = " " + ConfigDatabaseSetup.lookupConfigValue(context, context.getString(R.string.appCfg_paymentUnits)).split("[\\ ,]")[0].trim();
        String strPriceTab = "<td id=\"cdt1\"><table class=\"bwrdo\"><tr><td id=\"c1\"><i>" + context.getString(R.string.text_PriceC) +
                "</i></td><td id=\"rgt\">&nbsp;<b>"+ decimalFormat.format(price) + "</b> " + currency + "</td></tr></table></td>";
        try {
            writer.append("<tr>");
            writer.append( "<td id=\"cdt1\"><i><b>"+ context.getString(R.string.text_SumC) +"</b></i></td>");
            // cnt starts at 2 to count the label and price cells, so numColumns-3 empty cells are
            // written. With 5, the loop runs for cnt 2 and 3 and writes two blanks; with 4, one
            // blank; with 3 or 2, none.
            while (cnt<(numColumns-1)) {
                writer.append("<td></td>");
                cnt++;
            }
            writer.append("<td>"+ strPriceTab +"</td>");

            writer.append("</tr>");
        }catch (IOException e){}

    }

    /**
     * Appends one table of reservations with preference-controlled columns and an optional price
     * sum row. employee_id, startDate_ts and endDate_ts each use -1 to mean no filter. A scrollPos
     * other than -1 wraps the table in an absolutely positioned div whose top is that many pixels,
     * which is how the calendar report places it under its grid.
     */
    private static void writeReservationsSection(Activity context, DatabaseHelper2 dbHelper,ConfigDatabaseSetup configDbSetup, long employee_id,
                                                 long startDate_ts,long endDate_ts,FileWriter writer,int scrollPos){

        // Each column switch defaults to true, so with no saved choices the date plus all six
        // optional columns are written. The same keys are read again for every data row and for
        // the sum row, which keeps header, data cells and sum cells in the same column order.
        SharedPreferences prefsTmp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        double totPrice = 0;

        // The opening div is written before the table so the matching "</div>" at the end closes
        // around the whole table.
        if (scrollPos!=-1){
            try {
                writer.append("<div  style=\" position: absolute; top: " + scrollPos + "px; left: 20px; text-align: center; color: #000;\">");
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            writer.append("<table class=\"bbrdo\"><tr><th>"+ context.getString(R.string.text_appoitment_date) +"</th>");
            if ( prefsTmp.getBoolean( context.getString(R.string.appShPref_htmlRsv_dur), true) )
                writer.append("<th>"+ context.getString(R.string.text_reserv_duration) +"</th>");
            if ( prefsTmp.getBoolean( context.getString(R.string.appShPref_htmlRsv_employee), true) )
                writer.append("<th>"+ context.getString(R.string.text_EmployeeC) +"</th>");
            if ( prefsTmp.getBoolean( context.getString(R.string.appShPref_htmlRsv_title), true) )
                writer.append("<th>"+ context.getString(R.string.text_Title )+"</th>");
            if ( prefsTmp.getBoolean( context.getString(R.string.appShPref_htmlRsv_participants), true) )
                writer.append("<th>"+ context.getString(R.string.text_Participants ) +"</th>");
            if ( prefsTmp.getBoolean( context.getString(R.string.appShPref_htmlRsv_srvcs), true) )
                writer.append("<th>"+ context.getString(R.string.text_ServicesC) +"</th>");
            if ( prefsTmp.getBoolean( context.getString(R.string.appShPref_htmlRsv_desc), true) )
                writer.append("<th>"+ context.getString(R.string.text_Description )+"</th>");
            writer.append("</tr>");
        } catch (IOException e) { }

        Calendar cal = Calendar.getInstance();
        // Rounds the start down to 00:00:00 of its day, so reservations earlier on the start day
        // still pass the range test in the loop.
        if (startDate_ts!=-1 ) {
            cal.setTimeInMillis(startDate_ts);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MINUTE,0);
            cal.set(Calendar.HOUR_OF_DAY,0);
            startDate_ts = cal.getTimeInMillis();
        }

        // Moves the end to 23:59 of its day, so any end timestamp on a day includes reservations
        // starting up to 23:59 that day. For example, an end of 10:15 still admits a 20:00
        // appointment on the same day.
        if (endDate_ts!=-1) {
            cal.setTimeInMillis(endDate_ts);
            cal.set(Calendar.SECOND,0);
            cal.set(Calendar.MINUTE,59);
            cal.set(Calendar.HOUR_OF_DAY,23);
            endDate_ts = cal.getTimeInMillis();
        }

        String selectReservation = context.getString(R.string.db_tbl_reservation);

        String[] whatReservation = new String[]{
                context.getString(R.string.tc_rsv_emp_id), context.getString(R.string.tc_rsv_year), context.getString(R.string.tc_rsv_month),
                context.getString(R.string.tc_rsv_day),    context.getString(R.string.tc_rsv_hour),      context.getString(R.string.tc_rsv_minute),   context.getString(R.string.tc_rsv_duration),
                context.getString(R.string.tc_rsv_title),  context.getString(R.string.tc_rsv_note),      context.getString(R.string.tc_rsv_progress_note),  context.getString(R.string.tc_rsv_grp_id),
                context.getString(R.string.tc_rsv_persons_list ), context.getString(R.string.tc_rsv_srvcs)
        };
        // Only rows whose state differs from the cached-appointment state are read. The integer
        // resource is bound as a string argument to the single placeholder.
        String whereReservation = context.getString(R.string.tc_rsv_state)+" <> ? ";
        String[] whereReservationTerms = new String[]{""+context.getResources().getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)};
        // Sorting by year, month, day, hour and minute makes rows come out in chronological order,
        // so the table is written without sorting in Java.
        String orderReservation = context.getString(R.string.tc_rsv_year)+","
                + context.getString(R.string.tc_rsv_month)+","
                + context.getString(R.string.tc_rsv_day)+","
                + context.getString(R.string.tc_rsv_hour)+","
                + context.getString(R.string.tc_rsv_minute);

        // The query does not filter by employee or date; every non-cached reservation is read, and
        // the loop applies those filters. The cost therefore follows the size of the whole table,
        // not of the report.
        Cursor search_results = dbHelper.getReadableDatabase().query(selectReservation, whatReservation, whereReservation,
                whereReservationTerms, null, null, orderReservation, null);
        ContentValues result_row= new ContentValues();
        /////////////// RESERVATIONS
        if (search_results!=null && search_results.moveToFirst()) {
            do {
                // Month is stored zero-based like Calendar.MONTH (the SQL in the other reports
                // adds 1 to it), so it can be passed to cal.set unchanged.
                int year = search_results.getInt(search_results.getColumnIndex(context.getString(R.string.tc_rsv_year)));
                int month = search_results.getInt(search_results.getColumnIndex(context.getString(R.string.tc_rsv_month)));
                int day = search_results.getInt(search_results.getColumnIndex(context.getString(R.string.tc_rsv_day)));
                int hour = search_results.getInt(search_results.getColumnIndex(context.getString(R.string.tc_rsv_hour)));
                int minute = search_results.getInt(search_results.getColumnIndex(context.getString(R.string.tc_rsv_minute)));

                int duration = search_results.getInt(search_results.getColumnIndex(context.getString(R.string.tc_rsv_duration)));
                long employee_id_search_res = search_results.getLong(search_results.getColumnIndex(context.getString(R.string.tc_rsv_emp_id)));
                long grp_id_search_res = search_results.getLong(search_results.getColumnIndex(context.getString(R.string.tc_rsv_grp_id)));

                // Reservations whose customer group cannot be loaded, or whose group availability
                // flag is 0, are left out. A continue inside this do-while jumps to the
                // moveToNext() condition, so the cursor still advances.
                ContentValues group_row_tmp1 = CustomerGroupDao.loadGroup(grp_id_search_res, context, dbHelper);
                if (group_row_tmp1 == null ||
                        group_row_tmp1.getAsInteger(context.getString(R.string.tc_cugrp_available)) == 0) {
                    continue;
                }
                // -1 means every employee. Otherwise only rows of the requested employee are kept.
                if (employee_id == -1 || employee_id == employee_id_search_res) {
                    cal.set(year, month, day, hour, minute);
                    // && binds tighter than ||, so this reads as (start set and before start) or
                    // (end set and after end). Either bound is skipped when it is -1.
                    if (startDate_ts != -1 && cal.getTimeInMillis() < startDate_ts ||
                            endDate_ts != -1 && cal.getTimeInMillis() > endDate_ts) {
                        continue;
                    }
                    // Formats day of month, abbreviated month name and four-digit year in the
                    // device locale. The extra arguments beyond the conversions are ignored by the
                    // formatter.
                    String full_appointment_date = String.format(Locale.getDefault(), "%te %tb %tY", cal, cal, cal);
                    // Builds a two-letter weekday such as "Mo" from the locale's short name. The
                    // first letter is upper-cased and the second lower-cased, and the length check
                    // below guards locales whose short name is a single character.
                    String week_day = String.format(Locale.getDefault(), "%ta", cal, cal).substring(0, 1).toUpperCase();
                    if (String.format(Locale.getDefault(), "%ta", cal, cal).length() > 1)
                        week_day += String.format(Locale.getDefault(), "%ta", cal, cal).substring(1, 2).toLowerCase();
                    String clock_time = DateFormatter.formatClock(context, hour, minute);
                    // formatDuration may put a newline between hours and minutes; the duration
                    // cell is written as is, so that newline stays whitespace in the HTML.
                    String str_duration = formatDuration(context, duration);
                    String strParticip = "";
                    // Participant ids are parsed from the stored list and looked up one by one.
                    // Unknown ids are skipped, and names are joined with ",<br>" so each appears
                    // on its own line.
                    ArrayList<Long> plist = ReservationDb.parseIds( search_results.getString( search_results.getColumnIndex( context.getString( R.string.tc_rsv_persons_list ))) );
                    ContentValues part_row;
                    for ( Long part_id : plist ) {
                        part_row = ContactDao.getUserSummary( part_id , context, dbHelper);
                        if ( part_row == null )
                            continue;
                        if ( strParticip.length()>0 ){ strParticip += ",<br>"; }
                        // Surname and a space are added only when the surname is non-empty, so a
                        // contact with only a first name shows no leading space.
                        if ( part_row.getAsString( context.getString( R.string.tc_user_surname )).length()>0 )
                            strParticip += (htmlText(part_row.get( context.getString( R.string.tc_user_surname ))) + " ");
                        strParticip += htmlText(part_row.get( context.getString( R.string.tc_user_name )));
                    }

                    String services = "";
                    // The services summary supplies display text under "txt" and a numeric total
                    // under "tot". Each kept reservation adds its total to totPrice for the sum
                    // row.
                    ContentValues services_row = ReservationDb.buildSummary(search_results.getString(search_results.getColumnIndex(context.getString(R.string.tc_rsv_srvcs))), context, dbHelper);
                    if (services_row != null) {
                        services = services_row.getAsString("txt");
                        totPrice += services_row.getAsDouble("tot");
                    }
                    String note_str = search_results.getString(search_results.getColumnIndex(context.getString(R.string.tc_rsv_note)));
                    String prog_note_str = search_results.getString(search_results.getColumnIndex(context.getString(R.string.tc_rsv_progress_note)));
                    // The progress note is appended after a line of seven dashes only when it
                    // exists and is non-empty, so plain notes show no separator.
                    if (prog_note_str != null && !prog_note_str.isEmpty()) {
                        note_str += ("\n" + "-------" + "\n");
                        note_str += prog_note_str;
                    }

                    // Cells follow the header's order and use the same preference keys, so a
                    // hidden column is missing both in the header and in every row.
                    try {
                        writer.append("<tr>");
                        writer.append("<td><b>" + week_day + "</b>&nbsp;&nbsp;&nbsp;" + full_appointment_date + "&nbsp;&nbsp;&nbsp;<b>" + clock_time + "</b></td>");
                        if (prefsTmp.getBoolean(context.getString(R.string.appShPref_htmlRsv_dur), true))
                            writer.append("<td>" + str_duration + "</td>");
                        if (prefsTmp.getBoolean(context.getString(R.string.appShPref_htmlRsv_employee), true))
                            writer.append("<td>" + htmlText(EmployeeTable.getDisplayName(employee_id_search_res, context, dbHelper)) + "</td>");
                        if (prefsTmp.getBoolean(context.getString(R.string.appShPref_htmlRsv_title), true))
                            writer.append("<td>" + htmlText(search_results.getString(search_results.getColumnIndex(context.getString(R.string.tc_rsv_title)))) + "</td>");
                        if (prefsTmp.getBoolean(context.getString(R.string.appShPref_htmlRsv_participants), true))
                            writer.append("<td>" + strParticip + "</td>");
                        if (prefsTmp.getBoolean(context.getString(R.string.appShPref_htmlRsv_srvcs), true))
                            writer.append("<td>" + htmlText(services).replace("\n", "<br>") + "</td>");
                        if (prefsTmp.getBoolean(context.getString(R.string.appShPref_htmlRsv_desc), true))
                            writer.append("<td>" + htmlText(note_str).replace("\n", "<br>") + "</td>");
                        writer.append("</tr>");
                    } catch (IOException e) {
                    }
                }
            }while(search_results.moveToNext());
            // Closes the cursor after the last row. The check after this block closes a cursor
            // that returned no rows, since this branch is then never entered.
            search_results.close();

            // The sum row is only written when the payment preference is on, which is its default.
            if ( prefsTmp.getBoolean( context.getString(R.string.appShPref_htmlDlg_inc_payments), true) ) {
                DecimalFormat decimalFormat = new DecimalFormat("#.##");
                String currency = " " + ConfigDatabaseSetup.lookupConfigValue(context, context.getString(R.string.appCfg_paymentUnits)).split("[\\ ,]")[0].trim();
                String strPriceTab = "<td id=\"cdt1\"><table class=\"bwrdo\"><tr><td id=\"c1\"><i>" + context.getString(R.string.text_PriceC) +
                        "</i></td><td id=\"rgt\">&nbsp;<b>" + decimalFormat.format(totPrice) + "</b> " + currency + "</td></tr></table></td>";
                try {
                    writer.append("<tr>");
                    writer.append("<td id=\"cdt1\"><i><b>" + context.getString(R.string.text_SumC) + "</b></i></td>");
                    // With the services column hidden, the price cell follows the label directly.
                    // Otherwise one blank cell is written for each shown column before services,
                    // so the price lines up under Services. With all columns on, that gives the
                    // label, four blanks, the price cell and one blank for description.
                    if (!(prefsTmp.getBoolean(context.getString(R.string.appShPref_htmlRsv_srvcs), true)))
                        writer.append(strPriceTab);
                    else {
                        if (prefsTmp.getBoolean(context.getString(R.string.appShPref_htmlRsv_dur), true))
                            writer.append("<td></td>");
                        if (prefsTmp.getBoolean(context.getString(R.string.appShPref_htmlRsv_employee), true))
                            writer.append("<td></td>");
                        if (prefsTmp.getBoolean(context.getString(R.string.appShPref_htmlRsv_title), true))
                            writer.append("<td></td>");
                        if (prefsTmp.getBoolean(context.getString(R.string.appShPref_htmlRsv_participants), true))
                            writer.append("<td></td>");
                        if (prefsTmp.getBoolean(context.getString(R.string.appShPref_htmlRsv_srvcs), true))
                            writer.append(strPriceTab);
                        if (prefsTmp.getBoolean(context.getString(R.string.appShPref_htmlRsv_desc), true))
                            writer.append("<td></td>");
                    }
                    writer.append("</tr>");
                } catch (IOException e) {
                }
            }

        }
        if (search_results!=null && !search_results.isClosed()) search_results.close();

        // Closes the table and, when positioned, the wrapping div opened at the top of this
        // method.
        try {writer.append("</table>");
            if (scrollPos!=-1) writer.append("</div>");
        }catch (IOException e){}
    }

    /**
     * Appends the footer label: the app name in single quotes followed by the footer suffix
     * string. It sets no position, so in the flowing reports it lands after the last table.
     */
    public static void writeFooter(FileWriter writer,Context context){
        try {
            writer.append("<div class=\"lbl\" style=\" left: 20px; text-align: center; color: #000;\">'" + context.getString(R.string.app_name) +
                    "' " + context.getResources().getString(R.string.text_fotterLogoSuffix) + "</div>");
        }catch (IOException e){}
    }

    /**
     * HTML-escapes any stored value through its toString(), so characters such as '<' and '&' in
     * user text show literally. Null input returns null; string concatenation then prints "null",
     * while a chained replace() needs a non-null result.
     */
    private static String htmlText(Object value){
        return value == null ? null : TextUtils.htmlEncode(value.toString());
    }

    /**
     * Turns minutes into localized text. For example, 90 gives "1 <hours>\n30 <minutes>", 60 gives
     * "1 <hours>", 45 gives "45 <minutes>", and 0 or a negative value gives an empty string.
     */
    private static String formatDuration(Context context,int dur){
        String txt="";
        if (dur>=60) txt += ""+dur/60 +" "+ context.getString(R.string.text_unit_hours);
        int mins = dur % 60;
        if (mins>0){
            // When mins is positive, dur cannot be exactly 60, so this test matches every duration
            // that also printed an hours part.
            if (dur>60) txt += "\n";
            txt += "" + mins +" "+ context.getString(R.string.text_unit_minutes);
        }
        return txt;
    }

    /**
     * Writes a report of one customer group's non-cached reservations between two calendar days,
     * both ends included, to full_path/HTML/filename. The report has a header table with group
     * name, description and range, a six-column reservation table and a price sum row. It then
     * opens the file in ActHtmlViewer.
     */
    public static void exportGroupReport(Activity context,DatabaseHelper2 dbHelper,long group_id,Calendar start_date, Calendar end_date, String full_path,String filename){
        StringBuilder strBuilderTmp;
        Resources res = context.getResources();

        FileWriter writer=null;
        try {
            // mkdirs() is not checked. If the folder cannot be created, the FileWriter constructor
            // throws, the exception is swallowed and writer stays null.
            File root = new File( full_path + "/HTML");
            if (!root.exists()) {
                root.mkdirs();
            }
            File htmlFile = new File(root, filename );
            writer = new FileWriter(htmlFile);
        }catch (Exception e){}

        // Any failure to create the file shows the not-saved dialog and ends the export before
        // anything else is written.
        if ( writer == null ) {
            showSaveResultDialog(context, false, "");
            return;
        }

        try {writer.append(readRawResource(context, R.raw.rpt_hdr1));}catch (IOException e){}
        // The group row supplies the name and note shown in the header table.
        ContentValues group_row = GroupDao.getGroupValues( context, group_id);
        try {
            strBuilderTmp = new StringBuilder(   "<table class=\"bbrdo\">" );
                          strBuilderTmp.append(  "<tr><td id=\"c1\"><i>");
                          strBuilderTmp.append(  context.getResources().getString(R.string.text_Group));
                          strBuilderTmp.append(  ":</i></td><td><b>");
                          strBuilderTmp.append(  htmlText(group_row.get( res.getString(R.string.tc_cugrp_name))));
                          strBuilderTmp.append(  "</b></td></tr>" );
                          strBuilderTmp.append(  "<tr><td id=\"c1\"><i>");
                          strBuilderTmp.append(  context.getResources().getString(R.string.text_Description ));
                          strBuilderTmp.append(  ":</i></td><td>");
                          strBuilderTmp.append(  htmlText(group_row.get( res.getString(R.string.tc_cugrp_note) )).replace("\n", "<br>"));
                          strBuilderTmp.append(  "</td></tr>" );
                          strBuilderTmp.append(  "<tr><td id=\"c1\"><i>" );
                          strBuilderTmp.append(  context.getResources().getString(R.string.text_report));
                          strBuilderTmp.append(  ":</i></td><td id=\"nowrp\"><b>");
                          // %tB prints the full month name, unlike the short %tb used in the
                          // reservations section.
                          strBuilderTmp.append(  String.format(Locale.getDefault(),"%te %tB %tY",start_date, start_date,start_date));
                          strBuilderTmp.append(  "&nbsp; .... &nbsp;");
                          strBuilderTmp.append(  String.format(Locale.getDefault(),"%te %tB %tY",end_date, end_date,end_date));
                          strBuilderTmp.append(  "</b></td></tr>" );
                          strBuilderTmp.append( "</table>" );
                          strBuilderTmp.append(  "<p>");
            writer.append(strBuilderTmp.toString());
        }catch (IOException e){}

        String selectReservation = res.getString(R.string.db_tbl_reservation);

        String[] whatReservation = new String[]{
                "_id",res.getString(R.string.tc_rsv_emp_id),res.getString(R.string.tc_rsv_year), res.getString(R.string.tc_rsv_month),
                res.getString(R.string.tc_rsv_day), res.getString(R.string.tc_rsv_hour), res.getString(R.string.tc_rsv_minute), res.getString(R.string.tc_rsv_duration),
                res.getString(R.string.tc_rsv_grp_id),res.getString(R.string.tc_rsv_state),
                res.getString(R.string.tc_rsv_title), res.getString(R.string.tc_rsv_note), res.getString(R.string.tc_rsv_progress_note),
                res.getString(R.string.tc_rsv_persons_list), res.getString(R.string.tc_rsv_srvcs)
        };
        // Each side of BETWEEN is a 'YYYY MM DD' string. It is built from year, month+1 (both
        // stored and Calendar months are zero-based) and day, each zero-padded by
        // substr('0'||n,-2). For example, month 2 and day 5 give '03' and '05'. Fixed-width
        // strings sort like dates, so the comparison is inclusive by whole day. The '-0 day'
        // modifier leaves the date unchanged. The start and end parts are ints taken from the
        // Calendars and put into the SQL text.
        String whereReservation = res.getString(R.string.tc_rsv_grp_id)+" = ?" + "AND " +
                res.getString(R.string.tc_rsv_state)+" <> ? " + " AND ( strftime('%Y %m %d', " +
                res.getString(R.string.tc_rsv_year) + "||'-'||substr('0' || ("+ res.getString(R.string.tc_rsv_month)+"+1), -2) ||'-'||substr('0' || (" + res.getString(R.string.tc_rsv_day) + "), -2),  '-0 day' )" +
                " BETWEEN strftime('%Y %m %d', " + start_date.get(Calendar.YEAR) + "||'-'||substr('0' || (" + start_date.get(Calendar.MONTH) +"+1), -2) ||'-'||substr('0' || ("+start_date.get(Calendar.DATE)+"), -2),  '-0 day' )" +
                " AND strftime('%Y %m %d', " + end_date.get(Calendar.YEAR) + "||'-'||substr('0' || (" + end_date.get(Calendar.MONTH) +"+1), -2) ||'-'||substr('0' || ("+end_date.get(Calendar.DATE)+"), -2),  '-0 day' )" +
                " )";

        // Arguments bind in placeholder order: the group id first, then the cached state that rows
        // must not have.
        String[] whereReservationTerms = new String[]{""+group_id,""+res.getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)};

        String orderReservation = res.getString(R.string.tc_rsv_year)+","
                + res.getString(R.string.tc_rsv_month)+","
                + res.getString(R.string.tc_rsv_day)+","
                + res.getString(R.string.tc_rsv_hour)+","
                + res.getString(R.string.tc_rsv_minute);

        // One Calendar is reused for every row. Only its date fields are set, since only the date
        // is printed.
        Calendar appoint_date = Calendar.getInstance();

        Cursor search_results = dbHelper.getReadableDatabase().query(selectReservation,whatReservation,whereReservation,whereReservationTerms,
                null,null,orderReservation,null);

        // The header has six columns in the order the rows write them: date, employee,
        // participants, title, services and description.
        try {writer.append( "<table class=\"bbrdo\"><tr><th>"+ context.getResources().getString(R.string.text_appoitment_date) +"</th><th>"+ context.getResources().getString(R.string.text_Employee) +
                            "</th><th>"+ context.getResources().getString(R.string.text_Participants) +"</th><th>"+ context.getResources().getString(R.string.text_Title)+
                            "</th><th>"+ context.getResources().getString(R.string.text_ServicesC )+"</th><th>"+ context.getResources().getString(R.string.text_Description)+"</th></tr>");}catch (IOException e){}
        /////////////// RESERVATIONS
        double totPrice=0;
        if (search_results!=null && search_results.moveToFirst()) {
            do {
                int year = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_year)));
                int month = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_month)));
                int day = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_day)));
                int hour = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_hour)));
                int minute = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_minute)));
                int duration = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_duration)));
                long emp_id = search_results.getLong(search_results.getColumnIndex(res.getString(R.string.tc_rsv_emp_id)));
                appoint_date.set( year,month,day);
                String full_appointment_date = String.format(Locale.getDefault(), "%te %tB %tY", appoint_date, appoint_date, appoint_date);
                // The first cell holds the clock time, a line break and the bold duration, so a
                // row's date column shows both start and length.
                String clock_time = DateFormatter.formatClock(context,hour,minute) + "<br>" +"    <b>" + formatDuration( context,duration) + "</b>";
                String str_emp = EmployeeTable.getDisplayName(emp_id, context, dbHelper);
                String strPersst = "";
                // Participants are rendered as in writeReservationsSection: unknown ids are
                // skipped, names are escaped, entries are joined with ",<br>" and the surname
                // comes first when present.
                ArrayList<Long> plist = ReservationDb.parseIds( search_results.getString( search_results.getColumnIndex( res.getString( R.string.tc_rsv_persons_list ))) );
                ContentValues part_row;
                for ( Long part_id : plist ) {
                    part_row = ContactDao.getUserSummary( part_id , context, dbHelper);
                    if ( part_row == null )
                        continue;
                    if ( strPersst.length()>0 ){ strPersst += ",<br>"; }
                    if ( part_row.getAsString( res.getString( R.string.tc_user_surname )).length()>0 )
                        strPersst += (htmlText(part_row.get( res.getString( R.string.tc_user_surname ))) + " ");
                    strPersst += htmlText(part_row.get( res.getString( R.string.tc_user_name )));
                }
                String str_service="";
                ContentValues price_row = ReservationDb.buildSummary(search_results.getString(search_results.getColumnIndex(res.getString(R.string.tc_rsv_srvcs))), context, dbHelper);
                // Keys are checked before use, so a summary without "txt" leaves the services cell
                // empty and one without "tot" adds nothing to the total.
                if (price_row!=null){
                    if (price_row.containsKey("txt"))
                        str_service = price_row.getAsString("txt");
                    if (price_row.containsKey("tot"))
                        totPrice += price_row.getAsDouble("tot");
                }

                // Note and progress note are always both printed, separated by "-----", even when
                // one of them is empty.
                try {
                    writer.append(  "<tr><td id=\"cdt1\">"+
                                    full_appointment_date + " " + clock_time + "</td><td>" + htmlText(str_emp) + "</td><td>" + strPersst + "</td><td>"+
                                    htmlText(search_results.getString(search_results.getColumnIndex(res.getString(R.string.tc_rsv_title)))) +  "</td><td>" +
                                                    htmlText(str_service).replace("\n", "<br>") + "</td><td>" +
                                                    htmlText(search_results.getString(search_results.getColumnIndex(res.getString(R.string.tc_rsv_note))))
                                                        .replace("\n", "<br>")+ "<br>" + "-----" + "<br>" +
                                                    htmlText(search_results.getString(search_results.getColumnIndex(res.getString(R.string.tc_rsv_progress_note))))
                                                        .replace("\n", "<br>") + "</td>" +
                                                    "</tr>");
                }catch (IOException e){}

            }while(search_results.moveToNext());
            search_results.close();
        } else if (search_results!=null) {
            search_results.close();
        }

        // With 5, writePriceRow writes the label, two blank cells and then the price cell.
        writePriceRow(context,writer,totPrice,5);

        // The table must be closed before the footer and closing tags. The flush then writes
        // everything, and close releases the file before the viewer opens it.
        try {
            writer.append("</table>");
            HtmlReports.writeFooter(writer,context);

            writer.append("</body></html>");
            writer.flush();
            writer.close();
        }catch (IOException e){}

        // The viewer Uri is built from the configured backup path plus "HTML" and filename. It
        // therefore names the written file when full_path is that same configured path.
        String full_path_with_bcp_extra1 = ConfigDatabaseSetup.lookupConfigValue(context, context.getResources().getString(R.string.app_cfg_param_bcp_path) );
        ActivityResultReader er = new ActivityResultReader();
        Uri fileUri = er.getFileUri( context, full_path_with_bcp_extra1 +  File.separator + "HTML" , filename );
        // The viewer receives the file Uri as a string under "fp" and the theme index under "thx".
        // REORDER_TO_FRONT brings an existing viewer in the task forward instead of stacking
        // another one.
        Intent intent = new Intent(context, ActHtmlViewer.class);
        intent.putExtra( "fp", fileUri.toString() );

        int thx = ThemeUtils.getThemeIndex(context);

        intent.putExtra( "thx", thx );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        context.startActivity(intent);

    }

    /**
     * Writes reservations in a date range in one of two modes. MODE_TEXT keeps rows whose title
     * and/or note contain searchTxt. MODE_PERSON keeps rows whose participant list contains
     * prsnId. Any other srchType applies neither filter and lists every non-cached reservation in
     * the range. Like the other reports, it writes to full_path/HTML/filename and opens the
     * viewer.
     */
    public static void exportSearchReport(Activity context,DatabaseHelper2 dbHelper,long prsnId,
                                          Calendar start_date, Calendar end_date, String full_path,String filename,
                                          String searchTxt,int srchType){

        String escapedTxt = searchTxt;
        // In text mode a null or empty search returns before any file is created, and no dialog is
        // shown. For example, "50%_a'b" becomes "50\%\_a''b" for the LIKE literal.
        if ( srchType == SearchReservationActivity.MODE_TEXT ){
            if ( searchTxt == null || searchTxt.isEmpty() )
                return;
            // LIKE wildcards are escaped with '\', quotes are doubled for the SQL literal
            escapedTxt = searchTxt.replace( "%", "\\%" ).replace( "_", "\\_" ).replace( "'", "''" );
        }
        Resources res = context.getResources();

        FileWriter writer=null;
        try {
            File root = new File( full_path + "/HTML");
            if (!root.exists()) {
                root.mkdirs();
            }
            File htmlFile = new File(root, filename );
            writer = new FileWriter(htmlFile);
        }catch (Exception e){}

        if ( writer == null ) {
            showSaveResultDialog(context, false, "");
            return;
        }

        try {writer.append(readRawResource(context, R.raw.rpt_hdr1));}catch (IOException e){}
        ContentValues prsn_row = null;
        try {
            // In person mode a contact that cannot be loaded, or that has no values, closes the
            // writer and returns. The file keeps only the header, and no viewer or dialog appears.
            if ( srchType == SearchReservationActivity.MODE_PERSON ) {
                prsn_row = UserDao.getUserValues( context, prsnId );
                if ( prsn_row == null || prsn_row.size()==0 ) { writer.close(); return; }

                writer.append("<table class=\"bbrdo\">" +
                        "<tr><td id=\"c1\"><i>" + context.getResources().getString(R.string.text_personName) +
                        ":</i></td><td><b>" + htmlText(prsn_row.get(res.getString(R.string.tc_user_surname))) + " " + htmlText(prsn_row.get(res.getString(R.string.tc_user_name))) +
                        "</b></td></tr>" +
                        "<tr><td id=\"c1\"><i>" + context.getResources().getString(R.string.text_tel_no) +
                        ":</i></td><td>" + htmlText(prsn_row.get(res.getString(R.string.tc_user_tel_no))) + "</td></tr>" +
                        "<tr><td id=\"c1\"><i>" + context.getResources().getString(R.string.text_email) +
                        ":</i></td><td>" + htmlText(prsn_row.get(res.getString(R.string.tc_user_email))) + "</td></tr>" +
                        "<tr><td id=\"c1\"><i>" + context.getResources().getString(R.string.text_address) +
                        ":</i></td><td>" + htmlText(prsn_row.get(res.getString(R.string.tc_user_address))) + "</td></tr>" +
                        "<tr><td id=\"c1\"><i>" + context.getResources().getString(R.string.text_Description) +
                        ":</i></td><td>" + htmlText(prsn_row.get(res.getString(R.string.tc_user_note))).replace("\n", "<br>") + "</td></tr>" +
                        "<tr><td id=\"c1\"><i>" + context.getResources().getString(R.string.text_report) +
                        ":</i></td><td id=\"nowrp\"><b>" + String.format(Locale.getDefault(), "%te %tB %tY", start_date, start_date, start_date) +
                        "&nbsp; .... &nbsp;" + String.format(Locale.getDefault(), "%te %tB %tY", end_date, end_date, end_date) +
                        "</b></td></tr>" +
                        "</table>" +
                        "<p>");
            } else {
                // Outside person mode, the header shows the escaped search text between ellipses,
                // followed by the date range.
                writer.append("<table class=\"bbrdo\">" +
                        "<tr><td id=\"c1\"><i>" + context.getResources().getString(R.string.text_Description) +
                        ":</i></td><td>... " + htmlText(searchTxt) + " ... </td></tr>" +
                        "<tr><td id=\"c1\"><i>" + context.getResources().getString(R.string.text_report) +
                        ":</i></td><td id=\"nowrp\"><b>" + String.format(Locale.getDefault(), "%te %tB %tY", start_date, start_date, start_date) +
                        "&nbsp; .... &nbsp;" + String.format(Locale.getDefault(), "%te %tB %tY", end_date, end_date, end_date) +
                        "</b></td></tr>" +
                        "</table>" +
                        "<p>");
            }
        } catch (IOException e){}

        String selectReservation = res.getString(R.string.db_tbl_reservation);

        String[] whatReservation = new String[]{
                "_id",res.getString(R.string.tc_rsv_emp_id),res.getString(R.string.tc_rsv_year), res.getString(R.string.tc_rsv_month),
                res.getString(R.string.tc_rsv_day), res.getString(R.string.tc_rsv_hour), res.getString(R.string.tc_rsv_minute), res.getString(R.string.tc_rsv_duration),
                res.getString(R.string.tc_rsv_grp_id),res.getString(R.string.tc_rsv_state),
                res.getString(R.string.tc_rsv_title), res.getString(R.string.tc_rsv_note), res.getString(R.string.tc_rsv_progress_note),
                res.getString(R.string.tc_rsv_persons_list), res.getString(R.string.tc_rsv_srvcs)
        };
        // Same day-granular BETWEEN as the group report, without a group condition. Only the state
        // is bound here.
        String whereReservation = res.getString(R.string.tc_rsv_state) + " <> ? " + " AND ( strftime('%Y %m %d', " +
                res.getString(R.string.tc_rsv_year) + "||'-'||substr('0' || ("+ res.getString(R.string.tc_rsv_month)+"+1), -2) ||'-'||substr('0' || (" + res.getString(R.string.tc_rsv_day) + "), -2),  '-0 day' )" +
                " BETWEEN strftime('%Y %m %d', " + start_date.get(Calendar.YEAR) + "||'-'||substr('0' || (" + start_date.get(Calendar.MONTH) +"+1), -2) ||'-'||substr('0' || ("+start_date.get(Calendar.DATE)+"), -2),  '-0 day' )" +
                " AND strftime('%Y %m %d', " + end_date.get(Calendar.YEAR) + "||'-'||substr('0' || (" + end_date.get(Calendar.MONTH) +"+1), -2) ||'-'||substr('0' || ("+end_date.get(Calendar.DATE)+"), -2),  '-0 day' )" +
                " )";
        if ( srchType == SearchReservationActivity.MODE_TEXT ) {
            SharedPreferences prefsTmp = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            boolean searchInTitle = prefsTmp.getBoolean(context.getString(R.string.appShPref_searchInTitle), true);
            boolean searchInDescription = prefsTmp.getBoolean(context.getString(R.string.appShPref_searchInDescr), true);
            boolean searchInProgress = prefsTmp.getBoolean(context.getString(R.string.appShPref_searchInProgress), true);
            boolean searchInTasks = prefsTmp.getBoolean(context.getString(R.string.appShPref_searchIncludeTasks), true);
            // With neither box ticked both columns are searched, as the list screen does.
            if (!searchInTitle && !searchInDescription) searchInTitle = searchInDescription = true;
            // With both columns chosen, title and note are joined with || before LIKE. The text
            // can therefore match across the join: a title ending "ab" and a note starting "c"
            // match "abc".
            whereReservation += " AND ";
            boolean needsSeparator = false;
            if (searchInTitle) {
                whereReservation += context.getString(R.string.tc_rsv_title);
                needsSeparator = true;
            }
            if (searchInDescription) {
                if (needsSeparator) whereReservation += "||";
                whereReservation += context.getString(R.string.tc_rsv_note);
            }
            // The text is placed into the SQL string, not bound, which is why quotes were doubled
            // earlier. ESCAPE '\' makes "\%" and "\_" match a literal percent sign and underscore.
            whereReservation += (" LIKE '%" + escapedTxt + "%' ESCAPE '\\'");
        }

        // Only one argument is bound, matching the single state placeholder. The LIKE text and the
        // dates are already part of the SQL string.
        String[] whereReservationTerms = new String[]{""+res.getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)};

        String orderReservation = res.getString(R.string.tc_rsv_year)+","
                + res.getString(R.string.tc_rsv_month)+","
                + res.getString(R.string.tc_rsv_day)+","
                + res.getString(R.string.tc_rsv_hour)+","
                + res.getString(R.string.tc_rsv_minute);

        Calendar appoint_date = Calendar.getInstance();

        Cursor search_results = dbHelper.getReadableDatabase().query(selectReservation,whatReservation,whereReservation,whereReservationTerms,
                null,null,orderReservation,null);

        // Column order differs from the group report: date, employee, title, services,
        // participants, description. The row builder below follows this order.
        try {writer.append( "<table class=\"bbrdo\"><tr><th>"+ context.getResources().getString(R.string.text_appoitment_date) +"</th><th>"+ context.getResources().getString(R.string.text_Employee) +
                "</th><th>"+ context.getResources().getString(R.string.text_Title)+"</th><th>"+ context.getResources().getString(R.string.text_ServicesC )+
                "</th><th>"+ context.getResources().getString(R.string.text_Participants) +"</th><th>"+ context.getResources().getString(R.string.text_Description)+"</th></tr>");
        }catch (IOException e){}
        /////////////// RESERVATIONS
        double totPrice = 0;
        if (search_results!=null && search_results.moveToFirst()) {
            do {
                // The participant list is parsed first, so person mode can skip a row before any
                // further lookups. The continue jumps to moveToNext() in the do-while condition.
                ArrayList<Long> plist = ReservationDb.parseIds( search_results.getString( search_results.getColumnIndex( context.getString( R.string.tc_rsv_persons_list ))) );
                // contains() boxes prsnId to a Long and compares by value, so ids from the parsed
                // list match.
                if (srchType == SearchReservationActivity.MODE_PERSON
                        && !plist.contains(prsnId) )
                    continue;
                int year = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_year)));
                int month = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_month)));
                int day = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_day)));
                int hour = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_hour)));
                int minute = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_minute)));
                int duration = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_duration)));
                long emp_id = search_results.getLong(search_results.getColumnIndex(res.getString(R.string.tc_rsv_emp_id)));
                appoint_date.set( year,month,day);
                String full_appointment_date = String.format(Locale.getDefault(), "%te %tB %tY", appoint_date, appoint_date, appoint_date);
                String clock_time = DateFormatter.formatClock(context,hour,minute) + "<br>" +"    <b>" + formatDuration( context,duration) + "</b>";
                String str_emp = EmployeeTable.getDisplayName(emp_id, context, dbHelper);
                String str_service="";
                ContentValues price_row = ReservationDb.buildSummary(search_results.getString(search_results.getColumnIndex(res.getString(R.string.tc_rsv_srvcs))), context, dbHelper);
                if (price_row!=null && price_row.containsKey("txt"))
                            str_service = price_row.getAsString("txt");
                if (price_row!=null && price_row.containsKey("tot"))
                    totPrice += price_row.getAsDouble("tot");
                String allPersons = "";
                // Participant names come from ContactDao.formatUserName with format 2, each
                // escaped and separated by "<br>", with no skipping of unknown ids here.
                for (int i=0;i<plist.size();i++) {
                    if (!allPersons.isEmpty())
                        allPersons += "<br>";
                    allPersons += htmlText(ContactDao.formatUserName(context, dbHelper, plist.get(i), 2));
                }

                try {
                    writer.append(  "<tr><td id=\"cdt1\">"+ full_appointment_date + " " + clock_time + "</td><td>" + htmlText(str_emp) + "</td><td>"+
                            htmlText(search_results.getString(search_results.getColumnIndex(res.getString(R.string.tc_rsv_title)))) +
                            "</td><td>" + htmlText(str_service).replace("\n", "<br>") + "</td><td>" + allPersons + "</td><td>" +
                            htmlText(search_results.getString(search_results.getColumnIndex(res.getString(R.string.tc_rsv_note)))).replace("\n", "<br>")+ "<br>" + "-----" + "<br>"  +
                            htmlText(search_results.getString(search_results.getColumnIndex(res.getString(R.string.tc_rsv_progress_note)))).replace("\n", "<br>") + "</td>" +
                            "</tr>");
                }catch (IOException e){}

            }while(search_results.moveToNext());
            search_results.close();
        }

        // With 4, writePriceRow writes the label, one blank cell and the price cell.
        writePriceRow(context,writer,totPrice,4);

        try {
            writer.append("</table>");
            HtmlReports.writeFooter(writer,context);

            writer.append("</body></html>");
            writer.flush();
            writer.close();
        }catch (IOException e){}

        String full_path_with_bcp_extra1 = ConfigDatabaseSetup.lookupConfigValue(context, context.getResources().getString(R.string.app_cfg_param_bcp_path) );
        ActivityResultReader er = new ActivityResultReader();
        Uri fileUri = er.getFileUri( context, full_path_with_bcp_extra1 +  File.separator + "HTML" , filename );
        Intent intent = new Intent(context, ActHtmlViewer.class);
        intent.putExtra( "fp", fileUri.toString() );

        int thx = ThemeUtils.getThemeIndex(context);

        intent.putExtra( "thx", thx );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        context.startActivity(intent);

    }

    /**
     * Writes an absence report with one block per listed employee. Each block has a header with
     * the name and range, a table of absences with their date range, day count and description,
     * and a days total. The file goes into the HTML folder under the configured backup path, or
     * under the external storage root when that path is blank, and then opens in the viewer.
     */
    public static void exportAbsenceReport(Activity context,DatabaseHelper2 dbHelper,ArrayList<Long> employees,
                                          long startDate_ts, long endDate_ts) {

        Resources res = context.getResources();
        Calendar start_date = Calendar.getInstance();
        start_date.setTimeInMillis(startDate_ts);
        Calendar end_date = Calendar.getInstance();
        end_date.setTimeInMillis(endDate_ts);


        String full_path = ConfigDatabaseSetup.lookupConfigValue(context, context.getResources().getString(R.string.app_cfg_param_bcp_path) );
        // A blank configured path falls back to the external storage root. The viewer Uri below
        // still uses the configured path.
        if ( full_path.trim().equals("") )
            full_path = Environment.getExternalStorageDirectory().getAbsolutePath() ;

        // The name joins the localized absence label with spaces changed to underscores, the start
        // and end dates as yyyyMMdd, and ".html". For example, a label "A B" gives
        // "A_B-<start>-<end>.html".
        String filename= context.getString(R.string.text_employee_absence).replace(" ", "_") + "-" +
                String.format(Locale.getDefault(), "%tY%tm%td", start_date, start_date, start_date) + "-" +
                String.format(Locale.getDefault(), "%tY%tm%td", end_date, end_date, end_date) + ".html";

        FileWriter writer=null;
        try {
            File root = new File( full_path + "/HTML");
            if (!root.exists()) {
                root.mkdirs();
            }
            File htmlFile = new File(root, filename );
            writer = new FileWriter(htmlFile);
        }catch (Exception e){}

        if ( writer == null ) {
            showSaveResultDialog(context, false, "");
            return;
        }

        StringBuilder strBuilderTmp;
        try {writer.append(readRawResource(context, R.raw.rpt_hdr1));}catch (IOException e){}

        ContentValues employee_row;
        Calendar from_date = Calendar.getInstance();

        for (Long empl_id: employees) {
            employee_row = EmployeeTable.loadEmployee( empl_id, context, dbHelper);
            // An employee that cannot be loaded stops the whole report. The writer is closed
            // without footer or closing tags, earlier employees' blocks stay in the file, and no
            // viewer opens.
            if ( employee_row == null || employee_row.size()==0 ){ try { writer.close(); } catch (IOException e) {} return; }

            // The display name prefers the employee label. Otherwise it is surname and name, with
            // the space only when the surname is non-empty.
            String displayedName = employee_row.getAsString( context.getString( R.string.tc_emp_label ));
            if ( displayedName == null || displayedName.isEmpty() ) {
                displayedName = employee_row.getAsString( context.getString( R.string.tc_emp_surname ));
                if (!employee_row.getAsString( context.getString( R.string.tc_emp_name )).isEmpty() ) {
                    if (!displayedName.isEmpty()) displayedName += " ";
                    displayedName += employee_row.getAsString( context.getString( R.string.tc_emp_name ));
                }
            }

            try {
                strBuilderTmp = new StringBuilder("<table class=\"bbrdo\">");
                strBuilderTmp.append("<tr><td id=\"c1\"><i>");
                strBuilderTmp.append(context.getResources().getString(R.string.text_Employee));
                strBuilderTmp.append(":</i></td><td><b>");
                strBuilderTmp.append(htmlText(displayedName));
                strBuilderTmp.append("</b></td></tr>");
                strBuilderTmp.append("<tr><td id=\"c1\"><i>");
                strBuilderTmp.append(context.getResources().getString(R.string.text_report));
                strBuilderTmp.append(":</i></td><td id=\"nowrp\"><b>");
                strBuilderTmp.append(String.format(Locale.getDefault(), "%te %tb %tY", start_date, start_date, start_date));
                strBuilderTmp.append("&nbsp; .... &nbsp;");
                strBuilderTmp.append(String.format(Locale.getDefault(), "%te %tb %tY", end_date, end_date, end_date));
                strBuilderTmp.append("</b></td></tr>");
                strBuilderTmp.append("</table>");
                strBuilderTmp.append("<p>");
                writer.append(strBuilderTmp.toString());
            } catch (IOException e) {

            }
            try {
                writer.append("<table class=\"bbrdo\"><tr><th>" +
                        context.getResources().getString(R.string.text_appoitment_date) + "</th><th>" +
                        context.getResources().getString(R.string.text_DaysC) + "</th><th>" +
                        context.getResources().getString(R.string.text_Description) + "</th></tr>");
            } catch (IOException e) {

            }
            int totDays = 0;
            String dateRange ;
            int numDays;
            // Absences come from AbsenceRepository for this employee and the full millisecond
            // range of the report.
            ArrayList<ContentValues> absences = AbsenceRepository.findAbsences( empl_id, start_date.getTimeInMillis(), end_date.getTimeInMillis(), context, dbHelper);
            for (ContentValues absenceRec: absences ) {
                // from_date is reused three times in order: set to the start to format it, to the
                // end to format it, and back to the start for counting. The reset before the loop
                // is needed because the count steps forward from the start.
                from_date.setTimeInMillis( absenceRec.getAsLong( context.getString( R.string.tc_absence_from_ts ) ) );
                dateRange = DateFormatter.formatDayMonthYear( context,from_date );
                from_date.setTimeInMillis(absenceRec.getAsLong(context.getString(R.string.tc_absence_to_ts)));
                dateRange += (" ... " + DateFormatter.formatDayMonthYear( context,from_date ));
                from_date.setTimeInMillis(absenceRec.getAsLong(context.getString(R.string.tc_absence_from_ts)));
                numDays = 0;
                // count the days of the absence, at most 1000
                while (from_date.getTimeInMillis() < absenceRec.getAsLong(context.getString(R.string.tc_absence_to_ts)) && numDays < 1000) {
                    // Each step adds one calendar day until the start reaches or passes the end.
                    // From 00:00 on one day to 00:00 two days later counts 2, to 00:01 two days
                    // later counts 3, and equal timestamps count 0.
                    numDays++;
                    from_date.add(Calendar.DAY_OF_MONTH, 1);
                }
                totDays += numDays;
                String description = htmlText(absenceRec.getAsString( context.getString( R.string.tc_absence_descr ) ));
                // An empty description becomes five non-breaking spaces so the cell keeps its
                // height. They are added after escaping, so they stay entities.
                if ( description == null || description.isEmpty() ){
                    description = "";
                    for (int i=0;i<5;i++) description += "&nbsp;";
                }

                try {
                    writer.append(
                            "<tr><td id=\"cgrpnm\" style=\"width:16em;\">" + dateRange + "</td><td style=\"width:3em;\">" + numDays + "</td>" +
                                    "<td>" + description.replace("\n", "<br>") + "</td></tr>");
                } catch (Exception e) {}
            }
            // writeSumRow also closes this employee's table, so the next employee's header starts
            // outside it.
            writeSumRow(context,writer,totDays);
        }
        try {
            writer.append("</table>");
                HtmlReports.writeFooter(writer,context);

            writer.append("</body></html>");
            writer.flush();
            writer.close();
        }catch (IOException e){}

        String full_path_with_bcp_extra1 = ConfigDatabaseSetup.lookupConfigValue(context, context.getResources().getString(R.string.app_cfg_param_bcp_path) );
        ActivityResultReader er = new ActivityResultReader();
        Uri fileUri = er.getFileUri( context, full_path_with_bcp_extra1 +  File.separator + "HTML" , filename );
        Intent intent = new Intent(context, ActHtmlViewer.class);
        intent.putExtra( "fp", fileUri.toString() );

        int thx = ThemeUtils.getThemeIndex(context);

        intent.putExtra( "thx", thx );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        context.startActivity(intent);

    }

    /**
     * Writes one employee's non-cached reservations between two calendar days. The header shows
     * display name, phone, email, note and range, followed by a five-column reservation table, a
     * price sum row and the footer, and then the viewer opens.
     */
    public static void exportEmployeeReport(Activity context,DatabaseHelper2 dbHelper,long employee_id,
                                          Calendar start_date, Calendar end_date, String full_path,String filename){

        Resources res = context.getResources();

        FileWriter writer=null;
        try {
            File root = new File( full_path + "/HTML");
            if (!root.exists()) {
                root.mkdirs();
            }
            File htmlFile = new File(root, filename );
            writer = new FileWriter(htmlFile);
        }catch (Exception e){}

        if ( writer == null ) {
            showSaveResultDialog(context, false, "");
            return;
        }

        try {writer.append(readRawResource(context, R.raw.rpt_hdr1));}catch (IOException e){}

        ContentValues employee_row = EmployeeTable.loadEmployee( employee_id, context, dbHelper);
        // A missing employee closes the writer and returns with only the header written, and no
        // viewer or dialog appears.
        if ( employee_row ==null ){ try { writer.close(); } catch (IOException e) {} return; }
        String displayedName = EmployeeTable.getDisplayName( employee_id, context, dbHelper);

        try {
            writer.append("<table class=\"bbrdo\">" +
                            "<tr><td id=\"c1\"><i>" + context.getResources().getString(R.string.text_Employee) +
                                    ":</i></td><td><b>" + htmlText(displayedName) + "</b></td></tr>" +
                            "<tr><td id=\"c1\"><i>" + context.getResources().getString(R.string.text_tel_no) +
                                    ":</i></td><td>" + htmlText(employee_row.get(res.getString(R.string.tc_emp_tel_no))) + "</td></tr>" +
                            "<tr><td id=\"c1\"><i>" + context.getResources().getString(R.string.text_email) +
                                    ":</i></td><td>" + htmlText(employee_row.get(res.getString(R.string.tc_emp_email))) + "</td></tr>" +
                            "<tr><td id=\"c1\"><i>" + context.getResources().getString(R.string.text_Description) +
                                    ":</i></td><td>" + htmlText(employee_row.get(res.getString(R.string.tc_emp_note))).replace("\n", "<br>") + "</td></tr>" +
                            "<tr><td id=\"c1\"><i>" + context.getResources().getString(R.string.text_report) +
                                    ":</i></td><td id=\"nowrp\"><b>" + String.format(Locale.getDefault(), "%te %tB %tY", start_date, start_date, start_date) +
                                    "&nbsp; .... &nbsp;" + String.format(Locale.getDefault(), "%te %tB %tY", end_date, end_date, end_date) +
                                    "</b></td></tr>" +
                            "</table>" +
                            "<p>");
        } catch (IOException e){}

        String selectReservation = res.getString(R.string.db_tbl_reservation);

        String[] whatReservation = new String[]{
                "_id",res.getString(R.string.tc_rsv_emp_id),res.getString(R.string.tc_rsv_year), res.getString(R.string.tc_rsv_month),
                res.getString(R.string.tc_rsv_day), res.getString(R.string.tc_rsv_hour), res.getString(R.string.tc_rsv_minute), res.getString(R.string.tc_rsv_duration),
                res.getString(R.string.tc_rsv_grp_id),res.getString(R.string.tc_rsv_state),
                res.getString(R.string.tc_rsv_title), res.getString(R.string.tc_rsv_note), res.getString(R.string.tc_rsv_progress_note),
                res.getString(R.string.tc_rsv_persons_list), res.getString(R.string.tc_rsv_srvcs)
        };
        // Same day-granular BETWEEN as the group report, limited to this employee through the
        // first bound argument.
        String whereReservation = res.getString(R.string.tc_rsv_emp_id) + " = ?" + "AND " +
                res.getString(R.string.tc_rsv_state) + " <> ? " + " AND ( strftime('%Y %m %d', " +
                res.getString(R.string.tc_rsv_year) + "||'-'||substr('0' || ("+ res.getString(R.string.tc_rsv_month)+"+1), -2) ||'-'||substr('0' || (" + res.getString(R.string.tc_rsv_day) + "), -2),  '-0 day' )" +
                " BETWEEN strftime('%Y %m %d', " + start_date.get(Calendar.YEAR) + "||'-'||substr('0' || (" + start_date.get(Calendar.MONTH) +"+1), -2) ||'-'||substr('0' || ("+start_date.get(Calendar.DATE)+"), -2),  '-0 day' )" +
                " AND strftime('%Y %m %d', " + end_date.get(Calendar.YEAR) + "||'-'||substr('0' || (" + end_date.get(Calendar.MONTH) +"+1), -2) ||'-'||substr('0' || ("+end_date.get(Calendar.DATE)+"), -2),  '-0 day' )" +
                " )";

        // Arguments bind in placeholder order: the employee id first, then the excluded cached
        // state.
        String[] whereReservationTerms = new String[]{""+employee_id,""+res.getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)};

        String orderReservation = res.getString(R.string.tc_rsv_year)+","
                + res.getString(R.string.tc_rsv_month)+","
                + res.getString(R.string.tc_rsv_day)+","
                + res.getString(R.string.tc_rsv_hour)+","
                + res.getString(R.string.tc_rsv_minute);

        Calendar appoint_date = Calendar.getInstance();

        Cursor search_results = dbHelper.getReadableDatabase().query(selectReservation,whatReservation,whereReservation,whereReservationTerms,
                null,null,orderReservation,null);

        // Five columns: date, title, participants, services and description. There is no employee
        // column, since every row belongs to the same employee.
        try {writer.append( "<table class=\"bbrdo\"><tr><th>"+ context.getResources().getString(R.string.text_appoitment_date) +"</th><th>"+ context.getResources().getString(R.string.text_Title)+
                "</th><th>"+ context.getResources().getString(R.string.text_Participants) + "</th><th>"+ context.getResources().getString(R.string.text_ServicesC )+
                "</th><th>"+ context.getResources().getString(R.string.text_Description)+"</th></tr>");}catch (IOException e){}
        /////////////// RESERVATIONS
        double totPrice=0;
        if (search_results!=null && search_results.moveToFirst()) {
            do {
                int year = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_year)));
                int month = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_month)));
                int day = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_day)));
                int hour = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_hour)));
                int minute = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_minute)));
                int duration = search_results.getInt(search_results.getColumnIndex(res.getString(R.string.tc_rsv_duration)));
                long emp_id = search_results.getLong(search_results.getColumnIndex(res.getString(R.string.tc_rsv_emp_id)));
                // The shared Calendar gets only the row's date, because the header cell prints
                // day, full month name and year.
                appoint_date.set( year,month,day);
                String full_appointment_date = String.format(Locale.getDefault(), "%te %tB %tY", appoint_date, appoint_date, appoint_date);
                String clock_time = DateFormatter.formatClock(context,hour,minute) + "<br>" +"    <b>" + formatDuration( context,duration) + "</b>";
                String strPersst = "";
                ArrayList<Long> plist = ReservationDb.parseIds( search_results.getString( search_results.getColumnIndex( res.getString( R.string.tc_rsv_persons_list ))) );
                ContentValues pers_row;
                for ( Long pers_id : plist ) {
                    pers_row = ContactDao.getUserSummary( pers_id , context, dbHelper);
                    if ( pers_row == null )
                        continue;
                    if ( strPersst.length()>0 ){ strPersst += ",<br>"; }
                    if ( pers_row.getAsString( res.getString( R.string.tc_user_surname )).length()>0 )
                        strPersst += (htmlText(pers_row.get( res.getString( R.string.tc_user_surname ))) + " ");
                    strPersst += htmlText(pers_row.get( res.getString( R.string.tc_user_name )));
                }

                String str_service="";
                // The same "txt" and "tot" handling as the group report; a reservation without a
                // summary adds nothing to totPrice.
                ContentValues price_row = ReservationDb.buildSummary(search_results.getString(search_results.getColumnIndex(res.getString(R.string.tc_rsv_srvcs))), context, dbHelper);
                if (price_row!=null){
                    if (price_row.containsKey("txt"))
                        str_service = price_row.getAsString("txt");
                    if (price_row.containsKey("tot"))
                        totPrice += price_row.getAsDouble("tot");
                }

                try {
                    writer.append(  "<tr><td id=\"cdt1\">"+
                                    full_appointment_date + " " + clock_time + "</td><td>" +
                                    htmlText(search_results.getString(search_results.getColumnIndex(res.getString(R.string.tc_rsv_title)))) +  "</td><td>" + strPersst + "</td><td>"+
                                    htmlText(str_service).replace("\n", "<br>") + "</td><td>" +
                                    htmlText(search_results.getString(search_results.getColumnIndex(res.getString(R.string.tc_rsv_note))))
                                            .replace("\n", "<br>")+ "<br>" + "-----" + "<br>" +
                                    htmlText(search_results.getString(search_results.getColumnIndex(res.getString(R.string.tc_rsv_progress_note))))
                                            .replace("\n", "<br>") + "</td>" +
                                    "</tr>");
                }catch (IOException e){}

            }while(search_results.moveToNext());
            search_results.close();
        }

        // With 4, writePriceRow writes the label, one blank cell and the price cell.
        writePriceRow(context,writer,totPrice,4);

        try {
            writer.append("</table>");
            HtmlReports.writeFooter(writer,context);

            writer.append("</body></html>");
            writer.flush();
            writer.close();
        }catch (IOException e){}

        String full_path_with_bcp_extra1 = ConfigDatabaseSetup.lookupConfigValue(context, context.getResources().getString(R.string.app_cfg_param_bcp_path) );
        ActivityResultReader er = new ActivityResultReader();
        Uri fileUri = er.getFileUri( context, full_path_with_bcp_extra1 +  File.separator + "HTML" , filename );
        Intent intent = new Intent(context, ActHtmlViewer.class);
        intent.putExtra( "fp", fileUri.toString() );
        int thx = ThemeUtils.getThemeIndex(context);
        intent.putExtra( "thx", thx );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        context.startActivity(intent);

    }

    public static synchronized String exportBackupReport(Activity context,DatabaseHelper2 dbHelper,long employeeId,boolean b_open_file) {

        ConfigDatabaseSetup configDbSetup=new ConfigDatabaseSetup(context);
        ContentValues cnfg = ConfigDatabaseSetup.readConfigValues(context);

        Resources res = context.getResources();
        Calendar start_date = Calendar.getInstance();

        SharedPreferences pref = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        // The default start is today at 00:00, and endDate stays -1, meaning no upper bound.
        Calendar date_tmp = Calendar.getInstance();
        date_tmp.setTimeInMillis( System.currentTimeMillis() );
        date_tmp.set(Calendar.SECOND, 0);
        date_tmp.set(Calendar.MINUTE, 0);
        date_tmp.set(Calendar.HOUR_OF_DAY, 0);
        long startDate = date_tmp.getTimeInMillis();
        long afterDate = pref.getLong( context.getString( R.string.appShPref_htmlDlg_from), 0 );

        long endDate = -1;
        // Only the interactive path reads the dialog's saved from/to preferences, and 0 means
        // unset. With b_open_file false, the range is always today onward with no end.
        if ( b_open_file ) {
            if (afterDate > 0) {
                startDate = afterDate;
                date_tmp.setTimeInMillis( afterDate );
            }
            endDate = pref.getLong( context.getString( R.string.appShPref_htmlDlg_to), 0 );
            if (endDate <= 0)
                endDate = -1;
        }

        // strRange is "<start> ... " and gets the end date only when one was chosen.
        String strRange = DateFormatter.formatDayMonthYear( context,date_tmp ) + " ... ";
        // The filename strips ".html" from the resource name, adds "_yyyyMMdd" for the start and,
        // when an end exists, "-yyyyMMdd", then adds ".html" again. A rerun for the same range
        // overwrites the earlier file.
        String filename = res.getString(R.string.backup_file_name).replace(".html","") + "_" +
                String.format( Locale.getDefault(), "%tY%tm%td", date_tmp, date_tmp, date_tmp );
        if (endDate>0) {
            date_tmp.setTimeInMillis(endDate);
            strRange += DateFormatter.formatDayMonthYear( context,date_tmp );
            filename += ( "-" + String.format( Locale.getDefault(), "%tY%tm%td", date_tmp, date_tmp, date_tmp ));
        }
        filename += ".html";

        String full_path = cnfg.getAsString( context.getResources().getString(R.string.app_cfg_param_bcp_path));
        // A blank configured path falls back to the external storage root.
        if (full_path.trim().equals ("") )
            full_path = Environment.getExternalStorageDirectory().getAbsolutePath();

        FileWriter writer=null;
        try {
            File root = new File( full_path + "/HTML");
            if (!root.exists()) {
                root.mkdirs();
            }
            File htmlFile = new File(root, filename );
            writer = new FileWriter(htmlFile);
        }catch (Exception e){}

        if ( writer == null ) {
            showSaveResultDialog(context, false, "");
            // Callers receive the localized failed text instead of a path.
            return res.getString(R.string.text_failed);
        }
            Cursor cursorTmp1;
            try {writer.append(readRawResource(context, R.raw.rpt_hdr1));}catch (IOException e){}
            try {
                String temp = ("<table class=\"bbrdo\">" +
                        "<tr><td id=\"c1\"><i>" + context.getResources().getString(R.string.text_report) +
                        "</i></td><td><b>" + strRange +
                        "</b></td></tr>" +
                        "</table>" +
                        "<p>");
                writer.append(temp);
            } catch (IOException e){}

            //// g r o u p s /////////////////////////////////////////////////
            boolean printSection = true;
            // Each section is written unless its dialog preference is false. The preferences are
            // consulted only when b_open_file is true, so the non-interactive backup always
            // contains every section.
            if (b_open_file)
                printSection = pref.getBoolean( context.getString(R.string.appShPref_htmlDlg_inc_groups), true);
            if (printSection || !b_open_file) {
                try {
                    writer.append("<table class=\"bbrdo\"><tr><th>" +
                            context.getResources().getString(R.string.text_Group) + "</th><th>" +
                            context.getResources().getString(R.string.text_Description) + "</th></tr>");
                } catch (IOException e) {

                }

                String grpTab = res.getString(R.string.db_tbl_cugrp);
                String[] grp_cols = new String[]{
                        res.getString(R.string.tc_cugrp_name),
                        res.getString(R.string.tc_cugrp_note)
                };
                // All group rows are read with no ordering, so they appear in table order.
                cursorTmp1 = dbHelper.getReadableDatabase().query(grpTab, grp_cols, null, null, null, null, null, null);
                if (cursorTmp1 != null && cursorTmp1.moveToFirst()) {
                    Long entryId = 0L;
                    do {
                        try {
                            // The whole row string is built before append runs, so an exception
                            // while reading a column drops that row entirely rather than leaving a
                            // partial row.
                            writer.append("<tr><td id=\"cgrpnm\">" +
                                    htmlText(cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_cugrp_name)))) + "</td>" +
                                    "<td>" +
                                    htmlText(cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_cugrp_note))))
                                            .replace("\n", "<br>") + "</td>" +
                                    "</tr>");

                        } catch (Exception e) {
                        }
                    } while (cursorTmp1.moveToNext());
                    cursorTmp1.close();
                }

                try {
                    writer.append("</table>");
                } catch (IOException e) {
                }
            }

            //// s e r v i c e s /////////////////////////////////////////////////
            printSection = true;
            if (b_open_file)
                printSection = pref.getBoolean( context.getString(R.string.appShPref_htmlDlg_inc_srvcs), true);
            if (printSection || !b_open_file) {
                try {
                    writer.append("<table class=\"bbrdo\"><tr><th>" +
                            context.getResources().getString(R.string.text_Service) + "</th><th>" +
                            context.getResources().getString(R.string.text_reserv_duration).replace(":", "") + "</th><th>" +
                            context.getResources().getString(R.string.text_PriceC).replace(":", "") + "</th><th>" +
                            context.getResources().getString(R.string.text_Description) + "</th></tr>");
                } catch (IOException e) {

                }

                String pricelist_table = res.getString(R.string.db_tbl_service);

                String[] pricelist_cols = new String[]{
                        res.getString(R.string.tc_srvc_name),
                        res.getString(R.string.tc_srvc_def_dur_mins),
                        res.getString(R.string.tc_srvc_price),
                        res.getString(R.string.tc_srvc_note)
                };
                cursorTmp1 = dbHelper.getReadableDatabase().query(pricelist_table, pricelist_cols, null, null, null, null, null, null);

                // Here the currency comes from the configDbSetup instance and is trimmed before
                // splitting, so a leading space in the config value does not give an empty first
                // token.
                String currency = " " + configDbSetup.getConfigValue(res.getString(R.string.appCfg_paymentUnits)).trim().split("[,\\ ]")[0];
                if (cursorTmp1 != null && cursorTmp1.moveToFirst()) {
                    Long entryId = 0L;
                    do {
                        try {
                            // The price column prints the stored price text unformatted, followed
                            // by the currency word; the duration column uses the default minutes
                            // of the service.
                            writer.append("<tr><td id=\"cgrpnm\">" +
                                    htmlText(cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_srvc_name)))) + "</td>" +
                                    "<td>"+ formatDuration(context, cursorTmp1.getInt(cursorTmp1.getColumnIndex(res.getString(R.string.tc_srvc_def_dur_mins)))) +"</td>"+
                                    ("<td>" + htmlText(cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_srvc_price)))) + currency + "</td>") +
                                    ("<td>" + htmlText(cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_srvc_note))))
                                            .replace("\n", "<br>") + "</td>") +
                                    "</tr>");
                        } catch (Exception e) {
                        }
                    } while (cursorTmp1.moveToNext());
                    cursorTmp1.close();
                }

                try {
                    writer.append("</table>");
                } catch (IOException e) {
                }
            }
            //// e m p l o y e e s //////////////////////////////////////////////////
            printSection =  true;
            if ( b_open_file )
                printSection = pref.getBoolean(context.getString(R.string.appShPref_htmlDlg_inc_employees), true);
            if (printSection || !b_open_file) {
                try {
                    writer.append("<table class=\"bbrdo\"><tr><th>" +
                            res.getString(R.string.text_EmployeeC) + "</th><th>" +
                            res.getString(R.string.text_LabelC) + "</th><th>" +
                            res.getString(R.string.text_tel_no) + "<br>" +
                            res.getString(R.string.text_email) + "</th><th>" +
                            res.getString(R.string.text_Description) +
                            "</th></tr>");
                } catch (IOException e) {

                }
                String employee_table = res.getString(R.string.tbl_employee);
                String[] employee_cols = new String[]{
                        res.getString(R.string.tc_emp_surname),
                        res.getString(R.string.tc_emp_name),
                        res.getString(R.string.tc_emp_label),
                        res.getString(R.string.tc_emp_tel_no),
                        res.getString(R.string.tc_emp_email),
                        res.getString(R.string.tc_emp_note)
                };
                cursorTmp1 = dbHelper.getReadableDatabase().query(employee_table, employee_cols, null, null, null, null, null, null);
                if (cursorTmp1 != null && cursorTmp1.moveToFirst()) {
                    Long entryId = 0L;
                    do {
                        try {
                            // The name cell is surname then name, with a space only when the
                            // surname is non-empty. A null surname throws, and the catch below
                            // skips the row.
                            String temp_str = cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_emp_surname)));
                            if (!temp_str.isEmpty()) temp_str += " ";
                            temp_str += cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_emp_name)));
                            writer.append("<tr><td id=\"cgrpnm\">" + htmlText(temp_str) + "</td>" +
                                    ("<td>" + htmlText(cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_emp_label))))  + "</td>") +
                                    ("<td>" + htmlText(cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_emp_tel_no))))
                                            + "<br>" + htmlText(cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_emp_email)))) + "</td>") +
                                    ("<td>" + htmlText(cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_emp_note))))
                                            .replace("\n", "<br>") + "</td>") +
                                    "</tr>");
                        } catch (Exception e) {
                        }
                    } while (cursorTmp1.moveToNext());
                    cursorTmp1.close();
                }

                try {
                    writer.append("</table>");
                } catch (IOException e) {
                }
            }
            //// c l i e n t s /////////////////////////////////////////////////
            printSection =  true;
            if ( b_open_file )
                printSection = pref.getBoolean(context.getString(R.string.appShPref_htmlDlg_inc_customers), true);
            if ( printSection || !b_open_file ) {
                try {
                    writer.append("<table class=\"bbrdo\"><tr><th>" +
                            res.getString(R.string.text_CustomerC) + "</th><th>" +
                            res.getString(R.string.text_Group) + "</th><th>" +
                            res.getString(R.string.text_tel_no) + "<br>" +
                            res.getString(R.string.text_email) + "</th><th>" +
                            res.getString(R.string.text_address) + "</th><th>" +
                            res.getString(R.string.text_Description) +
                            "</th></tr>");
                } catch (IOException e) {

                }

                String user_table = res.getString(R.string.db_tbl_user);

                String[] user_cols = new String[]{
                        res.getString(R.string.tc_user_surname),
                        res.getString(R.string.tc_user_name),
                        res.getString(R.string.tc_user_tel_no),
                        res.getString(R.string.tc_user_email),
                        res.getString(R.string.tc_user_address),
                        res.getString(R.string.tc_user_note),
                        res.getString(R.string.tc_user_group_id)
                };
                cursorTmp1 = dbHelper.getReadableDatabase().query(user_table, user_cols, null, null, null, null, null, null);

                if (cursorTmp1 != null && cursorTmp1.moveToFirst()) {
                    Long entryId = 0L;
                    do {
                        try {
                                // Customers whose group cannot be loaded are skipped. The
                                // continue, though inside try, still reaches the do-while's
                                // moveToNext() condition.
                                ContentValues userGroup = CustomerGroupDao.loadGroup(cursorTmp1.getLong(cursorTmp1.getColumnIndex(res.getString(R.string.tc_user_group_id))), context, dbHelper);
                                if ( userGroup == null )
                                    continue;
                                String group_name = userGroup.getAsString( res.getString( R.string.tc_cugrp_name ));
                                String temp_str = cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_user_surname)));
                                if (!temp_str.isEmpty()) temp_str += " ";
                                temp_str += cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_user_name)));
                                writer.append("<tr><td id=\"cgrpnm\">" + htmlText(temp_str) + "</td>" +
                                                ("<td>" + htmlText(group_name) + "</td>") +
                                            ("<td>" + htmlText(cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_user_tel_no))))
                                                    + "<br>" + htmlText(cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_user_email)))) + "</td>") +
                                        ("<td>" + htmlText(cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_user_address))))
                                            .replace("\n", "<br>") + "</td>") +
                                                ("<td>" + htmlText(cursorTmp1.getString(cursorTmp1.getColumnIndex(res.getString(R.string.tc_user_note))))
                                                        .replace("\n", "<br>") + "</td>") +
                                    "</tr>");
                        } catch (Exception e) {
                        }
                    } while (cursorTmp1.moveToNext());
                    cursorTmp1.close();
                }

                try {
                    writer.append("</table>");
                } catch (IOException e) {
                }

            }
            //// r e s e r v a t i o n s /////////////////////////////////////////////////
            writeReservationsSection( context,dbHelper,configDbSetup, employeeId,startDate,endDate, writer ,-1);

            // The reservations section has already been appended and closed, so only the footer
            // and the document end remain.
            try {
                HtmlReports.writeFooter(writer,context);
                writer.append("</body></html>");
                writer.flush();
                writer.close();
            } catch (IOException e) {

            }

        String full_path_with_bcp_extra1 = ConfigDatabaseSetup.lookupConfigValue(context, context.getResources().getString(R.string.app_cfg_param_bcp_path));
        ActivityResultReader er = new ActivityResultReader();
        Uri fileUri = er.getFileUri(context, full_path_with_bcp_extra1 + File.separator + "HTML", filename);
        // The viewer is started only for the interactive call, and without REORDER_TO_FRONT,
        // unlike the other reports.
        if (b_open_file) {
            Intent intent = new Intent(context, ActHtmlViewer.class);
            intent.putExtra("fp", fileUri.toString());
            int thx = ThemeUtils.getThemeIndex(context);
            intent.putExtra("thx", thx);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

        // The returned path is relative to the backup folder, not absolute.
        return  "/HTML" + "/" + filename;

    }

    /**
     * Draws a calendar grid of up to ten days: a time column at the left, then per day one column
     * block per shown employee and a day header band. Below the grid come a footer and the
     * reservations table. from_date is advanced one day per block, so the caller's Calendar ends
     * up changed. The method returns the absolute file path, or the not-saved text on failure.
     */
    public static synchronized String exportCalendarReport(Activity activity, DatabaseHelper2 dbHelper, ConfigDatabaseSetup configDbSetup,
                                                     long employeeId, Calendar from_date, Calendar to_date, boolean openFile) {

        // Both bounds are captured before the loop mutates from_date, so the reservations table
        // below still uses the original range.
        long startDate = from_date.getTimeInMillis();
        long endDate =to_date.getTimeInMillis();

        ContentValues cVals = ConfigDatabaseSetup.readConfigValues( activity );
        String full_path = cVals.getAsString(activity.getResources().getString(R.string.app_cfg_param_bcp_path));
        if ( full_path.trim().equals("") )
            full_path = Environment.getExternalStorageDirectory().getAbsolutePath();

        // The name is "Rpt_" plus the start date as yyyyMMdd plus, for a single employee, "_" and
        // the display name with spaces as underscores. For example, "A B" gives
        // "Rpt_<date>_A_B.html". An empty or null name adds nothing.
        String filename_part = "Rpt_" + String.format(Locale.getDefault(), "%tY%tm%td", from_date, from_date, from_date);
        String filename = "";
        if ( employeeId != -1 ) {
            filename = EmployeeTable.getDisplayName(employeeId, activity, dbHelper);
            if (filename != null) {
                if (!filename.isEmpty())
                    filename = "_" + filename.replace(" ", "_");
                filename_part += filename;
            }

        }
        filename = filename_part + ".html";

        FileWriter writer=null;
        try {
            File root = new File( full_path + "/HTML");
            if (!root.exists()) {
                root.mkdirs();
            }

            File htmlFile = new File(root, filename );
            writer = new FileWriter(htmlFile);

        }catch (Exception e){}

        if ( writer == null ){
            showSaveResultDialog( activity, false,"");
            return activity.getResources().getString(R.string.text_file_not_saved );
        }

        ArrayList<EmployeeRecord> employees;

        try {
            // The tc1 raw resource is written before the usual report header.
            writer.append( readRawResource( activity, R.raw.tc1));
            writer.append(readRawResource( activity, R.raw.rpt_hdr1));
        } catch (IOException e){}

        // The time column is laid out for the first day only, and its returned slot count sets the
        // height of every employee column and the footer position.
        int a_day_min_tslot_idx = HtmlReports.writeTimeColumn( from_date.get(Calendar.YEAR), from_date.get(Calendar.MONTH), from_date.get(Calendar.DAY_OF_MONTH), activity, dbHelper, configDbSetup, writer ) ;
        // Day columns start 81 pixels from the left edge, to the right of the time labels drawn by
        // writeTimeColumn.
        int left= 81;

        int cnt2=0;
        // one block of columns per day, at most 10 days
        while (from_date.getTimeInMillis()+1000 < to_date.getTimeInMillis()) {
            int columnStartLeft = left;

            // Each call returns the left edge for the next column. A day block is therefore as
            // wide as its employees' columns, and all employees are re-read for every day.
            if (employeeId!=-1)
                left = HtmlReports.writeEmployeeDayColumn(employeeId, a_day_min_tslot_idx, left, from_date.get(Calendar.YEAR), from_date.get(Calendar.MONTH), from_date.get(Calendar.DAY_OF_MONTH), true, activity, dbHelper, configDbSetup, writer);
            else {
                employees = EmployeeTable.listSummaries( activity, dbHelper);
                for (EmployeeRecord empl : employees) {
                    left = HtmlReports.writeEmployeeDayColumn(empl.getId(), a_day_min_tslot_idx, left, from_date.get(Calendar.YEAR), from_date.get(Calendar.MONTH), from_date.get(Calendar.DAY_OF_MONTH), true, activity, dbHelper, configDbSetup, writer);
                }
            }

            // columnWidth is the pixel width this day's columns took and sizes the header band
            // over them.
            int columnWidth = (left-columnStartLeft);
            String markerColor = "#ececec";
            String headerStyle = "color: #555555; font-weight:normal;";
            // DAY_OF_WEEK 1 is Calendar.SUNDAY; Sundays get a pink band and bold dark-red text.
            if (from_date.get(Calendar.DAY_OF_WEEK)==1) {
                markerColor = "#ffdddd";
                headerStyle = "color: #aa0000; font-weight:bold;";
            }
            try {
                // The band is an empty div drawn with thick borders: 16 px top and bottom give 32
                // px height, and left plus right give columnWidth-8 px width. A label div is then
                // placed on top of it.
                writer.append("<div class=\"\" style=\"position: absolute; border-top: " + 16 + "px solid " + markerColor + "; border-bottom: " + 16 + "px solid " + markerColor + "; border-left: " + (columnWidth/2-4) + "px solid " + markerColor + "; border-right: " + (columnWidth/2-4) + "px solid " + markerColor + "; top: " + 0 +  "px; left: " + columnStartLeft + "px;\"></div>");
                writer.append("<div class=\"lbl\" style=\"position: absolute; top: " + 0 + "px; left: " + columnStartLeft + "px; width: " + (columnWidth-4) + "px; height: " + 33 + "px; padding-top: " + 4 + "px;  text-align: center; " + headerStyle + " \">" + String.format(Locale.getDefault(), "%ta %te %tb", from_date, from_date, from_date) + "</div>");
            }catch (Exception e){}

            // The loop runs while the next start is more than one second before to_date. From
            // 00:00 on one day to 00:00 three days later, it draws three day blocks.
            from_date.add( Calendar.DATE, +1 );
            cnt2++;
            if (cnt2>9)
                break;
        }

        try {

            // The footer sits two rows below the grid. With 20 slots, ypos = 22*33 = 726 pixels.
            int ypos = (a_day_min_tslot_idx+2)*33;
            writer.append("<div class=\"lbl\" style=\" position: absolute; top: " + ypos + "px; left: 20px; text-align: center; color: #000;\">'" + activity.getString(R.string.app_name) + "' " + activity.getResources().getString(R.string.text_fotterLogoSuffix)+"</div>");

            // The reservations table starts four rows below the last slot. With 20 slots its div
            // top is 24*33 = 792 pixels, under the footer.
            a_day_min_tslot_idx += 4;
            writeReservationsSection( activity, dbHelper, configDbSetup, employeeId, startDate, endDate ,writer, a_day_min_tslot_idx * 33) ;

            writer.append("</body></html>");
            writer.flush();
            writer.close();
        } catch (IOException e){
        }

        String full_path_with_bcp_extra1 = ConfigDatabaseSetup.lookupConfigValue(activity, activity.getResources().getString(R.string.app_cfg_param_bcp_path) );
        ActivityResultReader er = new ActivityResultReader();
        Uri fileUri = er.getFileUri( activity, full_path_with_bcp_extra1 + File.separator + "HTML" , filename );
        if ( openFile ) {
            Intent intent = new Intent(activity, ActHtmlViewer.class);
            intent.putExtra( "thx", ThemeUtils.getThemeIndex( activity ) );
            intent.putExtra( "fp", fileUri.toString() );
            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
            intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
            activity.startActivity( intent );
        }

        return full_path + "/HTML" + "/" + filename;
    }

    /**
     * Writes the open to-do tasks due no later than dueBefore_ts into a fixed-name file, each with
     * its days-from-today, time, employee, title, description and progress, then opens the viewer.
     * filterOption 2 keeps only tasks without a reservation and hides the employee column, 1 keeps
     * only reservation-linked tasks, and other values keep both. Done tasks are always left out.
     */
    public static void exportTasksReport(int filterOption,int dueDateIndex,int entry_id,long dueBefore_ts,
                                            Activity context, DatabaseHelper2 dbHelper){
        Resources res = context.getResources();
        ConfigDatabaseSetup configDbSetup = new ConfigDatabaseSetup(context);
        ContentValues cVals = ConfigDatabaseSetup.readConfigValues(context);
        String full_path = cVals.getAsString(res.getString(R.string.app_cfg_param_bcp_path));
        if (full_path.trim().equals(""))
            full_path = Environment.getExternalStorageDirectory().getAbsolutePath();

        FileWriter writer=null;
        File htmlFile=null;
        try {
            File root = new File( full_path + "/HTML");
            if (!root.exists()) {
                root.mkdirs();
            }
            // The filename comes from a string resource, so each run overwrites the previous tasks
            // report.
            htmlFile = new File(root, context.getString( R.string.tasksHtml_fileName ) );
            writer = new FileWriter(htmlFile);

        }catch (Exception e){}

        if ( writer == null ) {
            showSaveResultDialog(context, false, "");
            return;
        }

        StringBuilder strBuilderTmp;
        try {writer.append(readRawResource(context, R.raw.rpt_hdr1));}catch (IOException e){}

        Calendar today_date = Calendar.getInstance();

        try {
            writer.append(  "<table class=\"bbrdo\">" +
                            "<tr><td id=\"c1\"><i>" + context.getResources().getString(R.string.text_report) + "</i></td>"+
                            "<td><b>" + String.format(Locale.getDefault(), "%te %tB %tY", today_date, today_date, today_date) + "</b></td>"+
                            "</tr>"+
                            "<tr><td>"+ context.getResources().getString(R.string.text_Tasks) +"</td>" +
                            "<td>"+ ToDoTasksActivity.buildFilterLabel( filterOption,dueDateIndex,entry_id,context )  +"</table>"+
                            "<p>");
        } catch (IOException e){}

        try {
            strBuilderTmp = new StringBuilder( "<table class=\"bbrdo\"><tr><th>"+ context.getResources().getString(R.string.text_Due ) +"</th>" );
            // The header omits the employee column exactly when each row does below, keeping
            // columns aligned.
            if ( filterOption != 2 )
                strBuilderTmp.append( "<th>" +context.getResources().getString(R.string.text_Employee )+"</th>");
            strBuilderTmp.append(   "<th>"+ context.getResources().getString(R.string.text_Title)+"</th><th>"+ context.getResources().getString(R.string.text_Description)+"</th>"+
                            "<th>"+ context.getResources().getString(R.string.text_Progress)+"</th>"+ "</tr>");
            writer.append(strBuilderTmp.toString());
        }catch (IOException e){}

        ArrayList<EmployeeRecord> tasks = TodoTaskDao.getAllTasks( context, dbHelper );
        // A null task list closes the writer after the headers and returns, with no footer or
        // viewer.
        if ( tasks == null ) {
            try { writer.close(); } catch (IOException e) {}
            return;
        }

        int numDays;
        Calendar cal = Calendar.getInstance();
        Calendar cal1 = Calendar.getInstance();
        Calendar cal2 = Calendar.getInstance();

        // end of yesterday and end of today
        cal2.add( Calendar.DATE,-1 );
        // Together these set ts_0 to yesterday 23:59:59 and ts_1 to today 23:59:59; the range ts_0
        // to ts_1 is what counts as day 0.
        cal2.set(Calendar.HOUR_OF_DAY,23);
        cal2.set(Calendar.MINUTE,59);
        cal2.set(Calendar.SECOND,59);
        long ts_0 = cal2.getTimeInMillis();
        cal2.add( Calendar.DATE,+1 );
        long ts_1 = cal2.getTimeInMillis();
        ContentValues reservation_row=null;
        String strReservEmployee;
        String str_note;
        String str_progress_note;
        HashMap<Long, String> groupsMap = CustomerGroupDao.mapNamesById( context, dbHelper);
        for ( EmployeeRecord entry : tasks ) {
            // Skipped: tasks due after dueBefore_ts, linked tasks under option 2, unlinked tasks
            // under option 1, and finished tasks (done flag 1).
            if ( entry.getValues().getAsLong( context.getString( R.string.tc_todotask_due_ts )) > dueBefore_ts
                    || ( filterOption == 2 && entry.getValues().getAsLong( context.getString( R.string.tc_todotask_rsv_id )) != -1 )
                    || ( filterOption == 1 && entry.getValues().getAsLong( context.getString( R.string.tc_todotask_rsv_id )) == -1 )
                    || entry.getValues().getAsInteger( context.getString(R.string.tc_todotask_done)) == 1
            )
                continue;

            // A reservation-linked task without a subitem takes its time from the reservation.
            // Every other task uses its own due timestamp.
            if (entry.getValues().getAsLong(context.getString(R.string.tc_todotask_rsv_id)) != -1 &&
                    entry.getValues().getAsLong( context.getString( R.string.tc_todotask_subitem_id )) == -1 )
                 cal1.setTimeInMillis( ToDoTasksActivity.getReservationMillis(entry.getValues().getAsLong(context.getString(R.string.tc_todotask_rsv_id)), context, dbHelper) );
            else
                cal1.setTimeInMillis( entry.getValues().getAsLong(context.getString(R.string.tc_todotask_due_ts)) );

            // The clock text is taken before the counting loops change cal1 by whole days; the
            // hour and minute would stay the same, but the order keeps the read next to the source
            // value.
            String clockString = DateFormatter.formatClock( context, cal1.get(Calendar.HOUR_OF_DAY), cal1.get(Calendar.MINUTE) );

            // days from today: positive in the future, negative in the past
            numDays = 0;
            // Stepping back one day at a time until cal1 is no later than ts_1 counts future days.
            // A task at 10:00 tomorrow gives +1, and one at 10:00 yesterday steps forward once and
            // gives -1. Tasks beyond 5370 days either way are skipped rather than shown with a
            // capped count.
            if (cal1.getTimeInMillis() > ts_1) {
                while ( cal1.getTimeInMillis() > ts_1 ) {
                    cal1.add( Calendar.DATE, -1 );
                    numDays++;
                    if ( numDays > 5370 )
                        break;
                }
                if ( numDays > 5370 )
                    continue;
            } else if (cal1.getTimeInMillis() < ts_0) {
                while (cal1.getTimeInMillis() < ts_0) {
                    cal1.add(Calendar.DATE, +1);
                    numDays--;
                    if (numDays < -5370)
                        break;
                }
                if ( numDays < -5370 )
                   continue;
            }

            // Builds text such as "+3&nbsp;&nbsp;<days>", "&nbsp;0&nbsp;&nbsp;<days>" or
            // "-2&nbsp;&nbsp;<days>". Negative counts carry their own minus sign, and only exactly
            // 1 uses the singular unit.
            String strWhen = "";
            if (numDays == 0) strWhen += ( ""+"&nbsp;");
            else if (numDays > 0) strWhen += ""+ "+";
            strWhen += (numDays+"&nbsp;&nbsp;");
            strWhen += ( ""+ context.getString( (numDays==1 ) ? R.string.text_unit_day : R.string.text_unit_days ));

            String strRes ;
            if (entry.getValues().getAsLong(context.getString(R.string.tc_todotask_rsv_id)) != -1) {
                // A linked task whose reservation cannot be loaded is dropped from the report.
                reservation_row = ReservationDb.getValuesById( entry.getValues().getAsLong(context.getString(R.string.tc_todotask_rsv_id)), context, dbHelper);
                if ( reservation_row == null )
                    continue;
                // The label combines the group name from the preloaded map, which gives null for
                // an unknown group id, with the reservation title and participant list.
                strRes = TodoListAdapter.buildRowLabel( context, dbHelper, groupsMap.get(reservation_row.getAsLong(context.getString(R.string.tc_rsv_grp_id))),
                        reservation_row.getAsString(context.getString(R.string.tc_rsv_title)), reservation_row.getAsString(context.getString(R.string.tc_rsv_persons_list)) );
            }else {
                strRes = entry.getValues().getAsString( context.getString( R.string.tc_todotask_title ));
            }
            // reservation_row was loaded just above under the same condition, so here it belongs
            // to this task.
            if (entry.getValues().getAsLong(context.getString(R.string.tc_todotask_rsv_id)) != -1) {
                strReservEmployee = EmployeeTable.getDisplayName( reservation_row.getAsLong( context.getString(R.string.tc_rsv_emp_id )), context, dbHelper);
                str_note = reservation_row.getAsString( context.getString(R.string.tc_rsv_note ));
                str_progress_note = reservation_row.getAsString( context.getString(R.string.tc_rsv_progress_note ));
            }else {
                // Standalone tasks have no employee and use their own description and progress
                // text.
                strReservEmployee = "";
                str_note = entry.getValues().getAsString( context.getString( R.string.tc_todotask_desc ));
                str_progress_note = entry.getValues().getAsString( context.getString( R.string.tc_todotask_progress ));
            }

            try {
                      // The whole row is built before the single append, so an exception in any
                      // cell, such as a null note reaching replace(), drops only this row.
                      String rowItem = "<tr><td id=\"cgrpnm\">" + strWhen + "&nbsp;&nbsp;&nbsp;" + clockString + "</td>";
                      if ( filterOption != 2 )
                          rowItem += ("<td>" +htmlText(strReservEmployee) +"</td>");
                      rowItem += (  "<td>"+ htmlText(strRes) + "</td>" +
                                    "<td>"+ htmlText(str_note).replace("\n", "<br>") + "</td>"+
                                    "<td>"+ htmlText(str_progress_note).replace("\n", "<br>") + "</td>"+
                                    "</tr>");
                      writer.append( rowItem );
              }catch (Exception e){
              }
        }

        try {
              writer.append("</table>");
                HtmlReports.writeFooter(writer,context);

              writer.append("</body></html>");
              writer.flush();
              writer.close();
        }catch (IOException e){  }

        // The Uri is built from the same fixed name used when the file was created.
        String filename = htmlFile.getName();
        String full_path_with_bcp_extra1 = ConfigDatabaseSetup.lookupConfigValue(context, context.getResources().getString(R.string.app_cfg_param_bcp_path) );
        ActivityResultReader er = new ActivityResultReader();
        Uri fileUri = er.getFileUri( context, full_path_with_bcp_extra1 +  File.separator + "HTML" , filename );
        Intent intent = new Intent(context, ActHtmlViewer.class);
        intent.putExtra( "fp", fileUri.toString() );

        int thx = ThemeUtils.getThemeIndex(context);

        intent.putExtra( "thx", thx );
        intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        intent.addFlags( Intent.FLAG_ACTIVITY_REORDER_TO_FRONT );
        context.startActivity(intent);

    }

    /**
     * Reads the slot size and the shown from/to hours, given as "H:MM", from the config, and
     * widens the hours to that day's availability. It draws a rule and a right-aligned clock label
     * per slot, 33 px apart starting at 68 px, and returns the number of slots drawn. A value
     * without ':' or with non-digits throws out of this method.
     */
    public static int writeTimeColumn(int year, int month, int day, Activity context,DatabaseHelper2 dbHelper, ConfigDatabaseSetup databaseSetup,
                                      FileWriter writer){

        ContentValues cnfg = ConfigDatabaseSetup.readConfigValues(context);
        int timeslot_mins = Integer.parseInt(cnfg.getAsString(context.getResources().getString(R.string.app_cfg_param_time_slot_size)));
        String time_h = cnfg.getAsString(context.getResources().getString(R.string.app_cfg_param_show_from_hour));
        String time_h_to = cnfg.getAsString(context.getResources().getString(R.string.app_cfg_param_show_to_hour));
        int show_from_hour= Integer.parseInt(time_h.split(":")[0].trim());
        int show_from_min= Integer.parseInt(time_h.split(":")[1].trim());

        int show_to_hour= Integer.parseInt(time_h_to.split(":")[0].trim());
        int show_to_min= Integer.parseInt(time_h_to.split(":")[1].trim());

        // widen the shown hours to the available hours of the day
        int[] availableHours = AvailabilityDao.getHourRange( context, dbHelper, year,  month, day, 7);
        // -1 means no availability value. The range is only ever widened, never narrowed.
        if ( availableHours[0] != -1 && availableHours[0] < show_from_hour )
            show_from_hour = availableHours[0];
        if ( availableHours[1] != -1 && availableHours[1] > show_to_hour )
            show_to_hour = availableHours[1];

        Calendar cal = Calendar.getInstance();
        int lft1;
        int cy_scrolledPxls = 68;
        String str;
        int cnt=0;
        do{
            cal.set (Calendar.HOUR_OF_DAY, show_from_hour);
            cal.set (Calendar.MINUTE, 0);
            // Slots per hour are 60/timeslot_mins rounded up: 15 gives 4, 20 gives 3, and 25 gives
            // 3 (at 0, 25 and 50).
            for (int mins = 0; mins < 60; mins += timeslot_mins) {
                // Hours at 24 or beyond, reachable through availability, are labeled modulo 24, so
                // 25 shows as 1.
                if ( (show_from_hour) >= 24 ) str = DateFormatter.formatClock(context, (show_from_hour) % 24, mins);
                else str = DateFormatter.formatClock(context, (show_from_hour), mins);
                lft1 = 3;
                // Right-aligns labels by moving them 9 px per character shorter than 8. For
                // example, "9:00" has length 4 and starts at 3 + 4*9 = 39 px.
                if (str.length()<8)
                    lft1 = 3 + (8 - str.length())*9;
                try { writer.append("<div class=\"hr\" style=\"position: absolute; top: " + cy_scrolledPxls + "px; left: 1px; \"></div>");
                    writer.append("<div class=\"lbl\" style=\"position: absolute; top: "+ (cy_scrolledPxls+4) +"px; left: "+lft1+"px;\">"+ str +"</div>");

                }catch (IOException e){

                }
                cy_scrolledPxls += 33;
                cnt++;
                // The last hour gets only its first slot. From 8 to 10 with 30-minute slots, that
                // gives 8:00, 8:30, 9:00, 9:30 and 10:00, so the count is 5. A start hour after
                // the end hour still draws that one whole hour.
                if (show_from_hour==show_to_hour)
                    break;
            }
            show_from_hour++;
        }while(show_from_hour<=show_to_hour );
        return cnt;
    }

    /**
     * Draws one employee's appointments for one day as colored boxes whose top follows the time
     * grid, plus a vertical track line and a name band at 35 px. Overlapping entries go into
     * side-by-side columns 136 px apart. The returned value is the left edge for the next
     * employee's column.
     */
    public static int writeEmployeeDayColumn(long employeeId,int maxSlots, int left,int year, int month, int day,
                                             boolean showlabel, Activity context, DatabaseHelper2 dbHelper,
                                             ConfigDatabaseSetup databaseSetup,FileWriter writer) {
        final int showAtHeight = 35;
        final int pxls1 = 33;

        // The palette is refreshed from color resources before any box is drawn, so box colors
        // match the app's group colors.
        initColorPalette( context );
        Calendar cal = Calendar.getInstance();
        cal.set( Calendar.YEAR,    year);
        cal.set( Calendar.MONTH,   month);
        cal.set( Calendar.DAY_OF_MONTH,  day);
        // Only the date fields are passed on to the loader below; the hour set here does not
        // affect which appointments are returned.
        cal.set( Calendar.HOUR_OF_DAY, 1);

        ArrayList<DayAppointment> day_appointments = DayViewBuilder.loadDayAppointments( context, dbHelper,
                                                                            databaseSetup, employeeId, maxSlots, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0);
        int numResources = 1;

        int resourceHeight_pxl;
        int resourceWidth_pxl;
        int boxBorder_pxl;
        int left1, top1;
        int maxLeft;
        if ( day_appointments!=null ) {
            maxLeft = left;
            int fittingColumnLeft;
            for (DayAppointment entryContent : day_appointments ) {

                // 68 px is the grid top and 33 px the slot height, matching writeTimeColumn. Slot
                // 3 starts at 68 + 99 = 167 px.
                top1 = 68 + entryContent.getStartSlot() * 33;
                // Each overlap column shifts the box 136 px right. maxLeft tracks the rightmost
                // box so the track line and the return value clear it.
                left1 = left + entryContent.getColumn() * 136;

                if ( maxLeft < left1 )
                    maxLeft = left1;
                if ( numResources < entryContent.getColumn()+1 )
                    numResources = entryContent.getColumn()+1;

                // The box is an empty div whose borders form a colored rectangle: left and right
                // of 66 px give 132 px width, top and bottom of h/2-2 each give about h-4 px
                // height. Two slots give 66 px, borders of 31, and a 62 px box.
                resourceHeight_pxl = entryContent.getSlotCount() * 33;
                resourceWidth_pxl = 132;
                boxBorder_pxl = resourceHeight_pxl/2-2;
                try {
                    ///////////// B O X //////////////////////////////////////////////////////////////////////
                    writer.append("<div class=\"gc3\" style=\"position: absolute; border-top: " + boxBorder_pxl + "px solid " + colorPalette[entryContent.getColorIndex()] + "; border-bottom: " + boxBorder_pxl + "px solid " + colorPalette[entryContent.getColorIndex()] + "; border-left: " + (resourceWidth_pxl/2) + "px solid " + colorPalette[entryContent.getColorIndex()] + "; border-right: " + (resourceWidth_pxl/2) + "px solid " + colorPalette[entryContent.getColorIndex()] + "; top: " + (top1+2) + "px; left: " + left1 + "px;\"></div>");

                    // padding-top roughly centers the white label: 4 px in a one-slot box,
                    // otherwise boxBorder-13 for labels under 16 characters and boxBorder-17 for
                    // longer ones. Two slots with a short label give 31-13 = 18 px.
                    fittingColumnLeft = 4;
                    if (entryContent.getSlotCount() > 1) {
                        if (entryContent.getLabel().length() < 16)
                            fittingColumnLeft =  (boxBorder_pxl-8-5);
                        else
                            fittingColumnLeft =  (boxBorder_pxl-17);
                    }
                    ///////////// L a b e l //////////////////////////////////////////////////////////////////
                    if ( showlabel ) {
                        writer.append("<div class=\"lbl\" style=\"position: absolute; top: " + (top1 + 2) + "px; left: " + left1 + "px; width: " + resourceWidth_pxl + "px; height: " + (boxBorder_pxl * 2) + "px; padding-top: " + fittingColumnLeft + "px;  color: #ffffff; text-align: center;\">" + htmlText(entryContent.getLabel()) + "</div>");
                    }
                }catch(IOException e){
                }
            }
        } else {
            // With no appointment list the column keeps its start, clamped to at least 0, and
            // still gets a track line and name band.
            maxLeft = left;
            if (maxLeft<=0) maxLeft=0;
        }
        ///////////// T R A C K //////////////////////////////////////////////////////////////////////
        try {  writer.append("<div style=\"position: absolute; top: 68px; left: " + (maxLeft+136) + "px; border-top: " + (pxls1 * maxSlots) + "px solid #dadada; border-left: 1px solid #dadada; \"></div>");
        } catch (IOException e){}

        ///////////// T I T L E //////////////////////////////////////////////////////////////////////
        int columnWidth = (numResources*136);
        try {
            // The name band spans every overlap column: with two columns, 272 px and borders of
            // 134 px each side.
            writer.append("<div class=\"\" style=\"position: absolute; border-top: " + 16 + "px solid #ececff; border-bottom: " + 16 + "px solid #ececff; border-left: " + (columnWidth/2-2) + "px solid #ececff; border-right: " + (columnWidth/2-2) + "px solid #ececff; top: " + showAtHeight + "px; left: " + left + "px;\"></div>");
            writer.append("<div class=\"lbl\" style=\"position: absolute; top: " + showAtHeight + "px; left: "+ left + "px; width: " + (columnWidth-2) + "px; height: " + 33 + "px; padding-top: " + 4 + "px;  text-align: center; color: #000; font-weight:normal; \">"+ htmlText(EmployeeTable.getDisplayName( employeeId, context, dbHelper )) +"</div>");
        }catch (IOException e){}

        // The next column starts 4 px after this one's 136 px. With left 81 and one column the
        // result is 221; with a second overlap column at 217 it is 357.
        return (maxLeft+136+4);
    }

    /**
     * Reads a raw resource as UTF-8 line by line and ends every line, including the last, with
     * '\n'. It returns null on an IOException, and Writer.append then writes "null".
     */
    private static String readRawResource(Context context, int idRes) {
        StringBuilder strBuilderTmp = new StringBuilder();
        try {
            InputStream in = context.getResources().openRawResource(idRes);
            InputStreamReader inputStreamReader = new InputStreamReader(in, "UTF-8");
            BufferedReader reader = new BufferedReader(inputStreamReader);
            String str;
            while ((str = reader.readLine()) != null) {
                strBuilderTmp.append(str);
                strBuilderTmp.append('\n');
            }
            reader.close();

        }catch (IOException e){
            return null;
        }

        return strBuilderTmp.toString();

    }

    /**
     * Shows a one-button report dialog, saved or not saved, unless the activity is null or
     * finishing. For a saved file, the path is shown with every "/mnt" removed. Both listeners
     * only cancel the dialog. Exceptions from show(), such as a window that is already gone, are
     * swallowed so callers never fail here.
     */
    public static synchronized  void showSaveResultDialog(Activity context,boolean saved,String fullname) {

        if ( context == null || context.isFinishing() ) {
            return;
        }

        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        DialogInterface.OnClickListener okBtnListener;
        if ( saved ) {
            alertDialog.setTitle( context.getResources().getString(R.string.text_report) );
            // fullname must be non-null when saved is true, since replace() is called on it; the
            // failure calls pass "" and take the other branch.
            alertDialog.setMessage( context.getResources().getString(R.string.text_file_saved) + ":\n" + (fullname.replace("/mnt","") ));
            okBtnListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }else {
            alertDialog.setTitle(context.getResources().getString(R.string.text_report) );
            alertDialog.setMessage( context.getResources().getString(R.string.text_file_not_saved));
            okBtnListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            };
        }
        alertDialog.setButton("OK", okBtnListener);
        try{
            alertDialog.show();
        }catch (Exception e){}

    }

}
