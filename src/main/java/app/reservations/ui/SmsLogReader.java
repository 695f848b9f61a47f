/*
 * Builds a text report of the SMS log file kept in the configured backup folder: a header line
 * naming the file, then the file's lines with each tab widened to six spaces.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.ContentValues;

import gmin.app.reservations.hr3.free.R;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class SmsLogReader 
{
	public static String readSmsLog(Activity parentActivity, ConfigDatabaseSetup configDatabaseSetup, DatabaseHelper dbHelper)
	{
		String ret = "";
		
		ContentValues cfgvalues = ConfigDatabaseSetup.readConfigValues(parentActivity);
		
		if(cfgvalues == null)
			return ret;
		
		String bkpfld = cfgvalues.getAsString(parentActivity.getResources().getString(R.string.app_cfg_param_bcp_path));
		
		// Without a configured backup path, empty text is returned, not a header.
		if(bkpfld==null)
			return ret;
		
		// Removing "\mnt" changes only the path shown; the file is opened with the unchanged
		// folder.
		ret = parentActivity.getResources().getString(R.string.text_File) + ":  " + bkpfld.replace("\\mnt", "") + "/" 
				+ parentActivity.getResources().getString(R.string.text_smsLogFileName) + "\n\n";
		
      	// Any read error, including a missing file, is swallowed. The result is then just the
      	// header, plus any lines read before the failure.
      	try {	
      		
          	String line;

          	FileInputStream fis=new FileInputStream(bkpfld+"/"+parentActivity.getResources().getString(R.string.text_smsLogFileName));
			BufferedReader br=new BufferedReader(new InputStreamReader(fis));
			try {

        	while((line=br.readLine())!=null)
        	{
				line = line.replace("\t", "      ");
        		ret += line + "\n";
        	}
			
			} finally {
        	br.close();
        	fis.close();
			}
        	
      	    } 
          catch(Exception eom){}

		
		return ret;
	}
}
