/*
 * Exports the app's tables into one encrypted text file and restores them from it. createBackup
 * writes a Base64 header line and then the lines that each table's export method returns, through
 * an AES stream keyed from the stored backup password, and afterwards deletes the other backups in
 * the folder. restoreBackup decrypts with the same key and runs every delete and insert in one
 * database transaction. It passes each parsed record to the import method that its record type
 * selects. The static writeFailed flag is set by the write helpers and read by createBackup after
 * the stream is closed.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import app.prefs.ReminderScheduler;

import gmin.app.reservations.hr3.free.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes and restores AES encrypted backup files of the app data.
 */
public class BackupManager {
    /**
     * Mode values for restoreBackup: only modeDecrypt deletes and imports data, while any other
     * mode just reads and parses the records.
     */
    public static int modeEncrypt = 1;
    public static int modeDecrypt = 2;
    private static int restoreMode = BackupManager.modeEncrypt;
    /**
     * Set by any write or close exception and reset at the start of each createBackup, so writing
     * carries on and the outcome is judged once at the end.
     */
    private static boolean writeFailed = false;

    /**
     * The same fixed 16-byte IV is used for encryption and decryption, so the file does not need
     * to carry it.
     */
    private static final byte[] aesIv = new byte[]{0x5E, (byte) 0x81, 0x53, (byte) 0xDB, (byte) 0x95, 0x54, 0x60, 0x4E,
            (byte) 0xFC, (byte) 0xE8, 0x70, 0x2C, 0x39, 0x27, (byte) 0xDB, 0x51};

    /**
     * This first line is a Base64 marker; restoreBackup reads it and discards it without checking.
     */
    private static void writeHeader(CipherOutputStream cos2) {
        try {
            cos2.write((BackupManager.base64Encode("hr3lb") + "\n").getBytes());
        } catch (Exception e) {
            writeFailed = true;
        }
    }

    /**
     * Writes one newline-terminated line per non-null string; a null list adds nothing, and a
     * failed write sets writeFailed while the remaining lines are still attempted.
     */
    private static void writeLines(CipherOutputStream cos2, ArrayList<String> lst) {
        if (lst == null) return;
        for (String s : lst) {
            try {
                if (s != null)
                    cos2.write((s + "\n").getBytes());
            } catch (Exception e) {
                writeFailed = true;
            }
        }
    }

    // clears the existing data before the restored records are inserted
    static private void runSyncTasks(Activity ctx, DatabaseHelper2 databaseHelper, boolean incrementalMode) {
        // These deletes run inside restoreBackup's transaction, so they are undone if the restore
        // does not complete.
        TodoTaskDao.deleteAll(ctx, databaseHelper);
        ReservationDb.deleteAll(ctx, databaseHelper);
        PhotoDao.deleteAll(ctx, databaseHelper);
        ContactDao.deleteAllUsers(ctx, databaseHelper);
        CustomerGroupDao.deleteGroups(ctx, databaseHelper);
        AbsenceRepository.deleteAll(ctx, databaseHelper);
        DayStatusQuery.deleteAll(ctx, databaseHelper);
        EmployeeTable.deleteAll(ctx, databaseHelper);
        ServiceDb.deleteAll(ctx, databaseHelper);

        HistoryTable2.deleteAll(ctx, databaseHelper);
        HistoryServiceTable.clearAll(ctx, databaseHelper);
        HistoryTable.clearHistory(ctx, databaseHelper);
        TimelineDao.clearTimeline(ctx, databaseHelper);

    }

    /**
     * Returns the full path of the new backup, or null when the cipher or file cannot be opened or
     * any write fails; in that case the partial file is deleted.
     */
    public static String createBackup(String appDir, Activity ctx, DatabaseHelper2 databaseHelper) {
        ctx.getResources();
        File tf = null;
        String outFName = null;
        Calendar cal = Calendar.getInstance();
        // The name is bcp- followed by year, month, day, a dash, hour and minute, then the suffix,
        // so a second backup within the same minute gets the same name and replaces the first.
        String fileName = "bcp-" + String.format(Locale.getDefault(), "%tY%tm%td-%tH%tM", cal, cal, cal, cal, cal)
                + ctx.getString(R.string.text_bcp_zipFileSuffix);
        outFName = appDir + "/" + fileName;
        tf = new File(outFName);
        if (tf.exists()) tf.delete();
        FileOutputStream fos2;
        CipherOutputStream cos2 = null;
        Cipher cf = null;
        try {
            cf = createCipher(ctx, Cipher.ENCRYPT_MODE);
            fos2 = new FileOutputStream(outFName, false);

            cos2 = new CipherOutputStream(fos2, cf);
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }

        // Cleared here because the static flag may still be set from an earlier failed backup.
        writeFailed = false;
        writeHeader(cos2);

        writeLines(cos2, ConfigRepository.buildConfigList(ctx, databaseHelper));
        writeLines(cos2, ServiceDb.getAllAsStrings(ctx, databaseHelper));
        writeLines(cos2, CustomerGroupDao.buildGroupStrings(ctx, databaseHelper));
        writeLines(cos2, EmployeeTable.serializeAll(ctx, databaseHelper));
        writeLines(cos2, ContactDao.exportUsers(ctx, databaseHelper));
        writeLines( cos2, ReservationDb.serializeAll(ctx, databaseHelper));

        writeLines(cos2, PhotoDao.exportAll(ctx, databaseHelper));
        writeLines(cos2, TodoTaskDao.exportAll(ctx, databaseHelper));
        writeLines(cos2, DayStatusQuery.exportAll(ctx, databaseHelper));
        writeLines(cos2, AbsenceRepository.exportAll(ctx, databaseHelper));

        writeLines(cos2, HistoryTable2.exportAsStrings(ctx, databaseHelper));
        writeLines(cos2, TimelineDao.getTimelineTexts(ctx, databaseHelper));
        writeLines(cos2, HistoryServiceTable.listAll(ctx, databaseHelper));
        writeLines(cos2, HistoryTable.loadHistoryEntries(ctx, databaseHelper));

        try {
            cos2.flush();
            // Closing completes the cipher stream and the file, and a failure here also discards
            // the file.
            cos2.close();
        } catch (Exception e1) {
            writeFailed = true;
        }
        if (writeFailed) {
            tf.delete();
            return null;
        }


        //delete older backup files
        try {
            // Keeps only the new file by deleting every other entry ending in the backup suffix;
            // errors, including a null listing, are ignored because the backup has already
            // succeeded.
            File dir = new File(appDir);
            String[] files = dir.list();
            for (String s : files) {
                if (s.endsWith(ctx.getString(R.string.text_bcp_zipFileSuffix)) && !s.endsWith(fileName)) {
                    (new File(appDir + "/" + s)).delete();
                }
            }
        } catch (Exception e) {
        }

        return outFName;
    }


    /**
     * The key is the fixed string's 32 bytes with the stored password's UTF-8 bytes copied over
     * its start. For example, a 5-byte password replaces the first 5 bytes and keeps the other 27,
     * and a longer password is cut to 32 bytes. Failures are printed, and the returned cipher may
     * be null or uninitialised.
     */
    private static Cipher createCipher(Context c, int mode) {
        final String saltPass = "BACKUP_KEY_PLACEHOLDER_32_BYTES!";
        Cipher cipher = null;

        byte[] keyStart = saltPass.getBytes();
        SecretKeySpec keySpec = null;
        IvParameterSpec ivSpec = null;
        try {
            SharedPreferences sh_Pref = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);
            String pass = sh_Pref.getString(c.getString(R.string.appBackupPass_shPrefName), "");
            if (!pass.isEmpty()) {
                byte[] key;
                key = pass.getBytes("UTF-8");
                System.arraycopy(key, 0, keyStart, 0, (key.length < keyStart.length ? key.length : keyStart.length));
            }
            keySpec = new SecretKeySpec(keyStart, "AES");
            ivSpec = new IvParameterSpec(aesIv);

            // CFB8 without padding keeps the ciphertext the same length as the plaintext, and a
            // wrong key gives wrong bytes rather than an error at this point.
            cipher = Cipher.getInstance("AES/CFB8/NoPadding");
            cipher.init(mode, keySpec, ivSpec);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cipher;
    }

    /**
     * Picks the import method by comparing the type with string resources and ignores a type that
     * matches none of them; the config import gets only the fields, and the last four imports get
     * no incremental flag.
     */
    private static void dispatchTask(Activity ctx, DatabaseHelper2 databaseHelper, String lineType, long trec_key, String fields[], boolean incrementalMode) {
        if (lineType.equals(ctx.getResources().getString(R.string.a0f))) {
            ConfigRepository.importConfig(ctx, databaseHelper, fields);
        } else if (lineType.equals(ctx.getResources().getString(R.string.a2f))) {
            CustomerGroupDao.importGroup(ctx, databaseHelper, trec_key, fields, incrementalMode);
        } else if (lineType.equals(ctx.getResources().getString(R.string.a3f))) {
            ContactDao.importUser(ctx, databaseHelper, trec_key, fields, incrementalMode);
        } else if (lineType.equals(ctx.getResources().getString(R.string.a15f))) {
            ReservationDb.restoreFromStrings(ctx, databaseHelper, trec_key, fields, incrementalMode);
        } else if (lineType.equals(ctx.getResources().getString(R.string.a16f))) {
            PhotoDao.importFromStrings(ctx, databaseHelper, trec_key, fields, incrementalMode);
        } else if (lineType.equals(ctx.getResources().getString(R.string.a17f))) {
            TodoTaskDao.importFromStrings(ctx, databaseHelper, trec_key, fields, incrementalMode);
        } else if (lineType.equals(ctx.getResources().getString(R.string.a18f))) {
            EmployeeTable.importEmployee(ctx, databaseHelper, trec_key, fields, incrementalMode);
        } else if (lineType.equals(ctx.getResources().getString(R.string.a19f))) {
            DayStatusQuery.importFromStrings(ctx, databaseHelper, trec_key, fields, incrementalMode);
        } else if (lineType.equals(ctx.getResources().getString(R.string.a20f))) {
            AbsenceRepository.importFromStrings(ctx, databaseHelper, trec_key, fields, incrementalMode);
        } else if (lineType.equals(ctx.getResources().getString(R.string.a21f))) {
            ServiceDb.insertFromStrings(ctx, databaseHelper, trec_key, fields, incrementalMode);
        } else if (lineType.equals(ctx.getResources().getString(R.string.a40f))) {
            HistoryTable2.importFromStrings(ctx, databaseHelper, trec_key, fields);
        } else if (lineType.equals(ctx.getResources().getString(R.string.a42f))) {
            TimelineDao.importTimelineEntry(ctx, databaseHelper, trec_key, fields);
        } else if (lineType.equals(ctx.getResources().getString(R.string.a44f))) {
            HistoryServiceTable.insertFromStrings(ctx, databaseHelper, trec_key, fields);
        } else if (lineType.equals(ctx.getResources().getString(R.string.a45f))) {
            HistoryTable.insertHistoryStrings(ctx, databaseHelper, trec_key, fields);
        }

    }


    /**
     * Returns true only when every line parsed without error and the cipher stream was opened;
     * otherwise the transaction is never marked successful and all its changes roll back.
     */
    public static boolean restoreBackup(boolean lastImportIncrementalMode, int mode, String inFName, Activity ctx, DatabaseHelper2 databaseHelper) {
        File tf;
        try {
            tf = new File(inFName);
            // An unreadable file returns false before any transaction starts.
            if (!tf.canRead()) return false;
        } catch (Exception e) {
        }
        FileInputStream fis = null;
        CipherInputStream cis = null;
        Cipher cf = null;
        try {
            // The transaction opens before the deletes so that clearing and reimporting commit or
            // roll back together.
            databaseHelper.getWritableDatabase().beginTransaction();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        boolean someTasksFailed = false;
        boolean allTasksFlag = false;
        try {
            cf = createCipher(ctx, Cipher.DECRYPT_MODE);
            fis = new FileInputStream(inFName);
            cis = new CipherInputStream(fis, cf);
            BufferedReader br;
            String line = null;
            br = new BufferedReader(new InputStreamReader(cis));
            if (mode == BackupManager.modeDecrypt)
                runSyncTasks(ctx, databaseHelper, lastImportIncrementalMode);
            // Reads past the header line.
            line = br.readLine();
            String lineType = null;
            long trecKey = -1;
            String fields[];
            while ((line = br.readLine()) != null) {
                // A line starting with <t> sets a new record type, and lines without it keep the
                // previous type.
                if (line.startsWith("<t>")) {
                    lineType = line.substring(line.indexOf("<t>")+3, line.indexOf("</t>"));
                    boolean isValid = false;
                    // Only a0f to a49f are accepted: a15f matches at i=15, while a50f matches
                    // nothing and stops the restore.
                    for (int i = 0; i < 50; i++) {
                        if (lineType.equals("a" + i + "f")) {
                            isValid = true;
                            break;
                        }
                    }

                    if (!isValid) {
                        allTasksFlag = true;//an unknown record type stops the restore
                        break;
                    }
                }

                Long ltatmp;
                // The key runs from just after <dr= to one character before <f0>. For
                // <t>a3f</t><dr=42><f0>x</f0> it is 42, and the line is then cut to <f0>x</f0>.
                String recKeyStr = line.substring(line.indexOf("<dr=")+4, line.indexOf("<f0>")-1);
                line = line.substring(line.indexOf("<f0>"), line.length());

                trecKey = -1;
                ltatmp = null;
                try {
                    ltatmp = Long.parseLong(recKeyStr);
                } catch (Exception e) {
                }
                // A key that is not a number stops the restore, the same as an unknown type.
                if (ltatmp != null) {
                    trecKey = ltatmp;
                } else {
                    allTasksFlag = true;
                    break;
                }

                // Splits only on closing tags, so each field keeps its opening tag:
                // <f0>x</f0><f1>y</f1> gives <f0>x and <f1>y, and trailing empty strings are
                // dropped.
                Pattern p = Pattern.compile("</t>|</f[0-9]+>|</dr>");

                fields = p.split(line);

                for (String s : fields) if (s.equals("{?br}")) s = "\n";
                // Records are imported only in modeDecrypt and only after a record type has been
                // seen.
                if (mode == BackupManager.modeDecrypt && lineType != null && !lineType.equals("")) {
                    dispatchTask(ctx, databaseHelper, lineType, trecKey, p.split(line), lastImportIncrementalMode);
                }
            }
            // Only a complete run is committed; endTransaction in the finally block rolls back
            // anything left unmarked.
            if (!allTasksFlag) databaseHelper.getWritableDatabase().setTransactionSuccessful();
        } catch (Exception e1) {
            e1.printStackTrace();
            someTasksFailed = true;
        } finally {
            databaseHelper.getWritableDatabase().endTransaction();
        }

        try {
            // Reminders are rebuilt after every attempt, including failed ones, from whatever data
            // the database now holds.
            ReminderScheduler rs=new ReminderScheduler();
            rs.rebuildReminders(ctx, databaseHelper);
        } catch (Exception e) {
            e.printStackTrace();
        }


        try {
            if (cis != null) cis.close();
            if (fis != null) fis.close();
        } catch (Exception e) {
        }
        // cis is still null when the cipher or the file could not be opened, so that case also
        // returns false.
        return !(someTasksFailed || allTasksFlag || cis == null);
    }


    /**
     * Uses the platform default charset both for the input bytes and for the decoded string,
     * matching base64Encode.
     */
    public static String base64Decode(String s) {
        byte[] decodedValue = null;
        String decodedStr = null;
        decodedValue = Base64.decode(s.getBytes(), Base64.NO_WRAP);
        decodedStr = new String(decodedValue);
        return decodedStr;
    }

    public static String base64Encode(String s) {
        String s2 = null;
        s2 = Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
        return s2;
    }
}
