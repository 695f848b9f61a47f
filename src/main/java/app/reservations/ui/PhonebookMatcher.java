/*
 * Mirrors a customer's name, phone, e-mail and address into the Contacts provider as one raw
 * contact with data rows. Creating and updating both build a batch of ContentProviderOperations
 * and fill in the data rows through addDataRows, so the same fields are written either way.
 * findMatchId looks up name rows first and then checks the phone through hasPhone. Errors are
 * swallowed: create and find return -1, while update and remove simply do nothing.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

import java.util.ArrayList;

/**
 * Keeps a customer's entry in the phone book (Contacts provider). A phone book id is the id of the
 * entry's raw contact; -1 means none.
 */
public class PhonebookMatcher {

    /** Adds an entry with the given fields and returns its id, or -1 when it could not be added. */
    public static int createPhonebookEntry(Activity activity, String surname, String name, String tel, String email, String address) {
        // The raw contact insert must be the first operation, because addDataRows with id -1
        // back-references operation index 0.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // A null account type and account name create a raw contact that belongs to no account.
        ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
                .withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
                .withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null)
                .build());
        addDataRows(ops, -1, surname, name, tel, email, address);
        try {
            // Results come back in operation order, so res[0] holds the new raw contact's URI. Its
            // long id is narrowed to int.
            ContentProviderResult[] res = activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
            return (int) ContentUris.parseId(res[0].uri);
        } catch (Exception e) {
            // Any failure, including a batch that is refused, is reported as -1 rather than
            // thrown.
            return -1;
        }
    }

    /** Replaces the name, phone, e-mail and address of the entry with the given fields. */
    public static void updateInPhonebook(Activity activity, int phonebookId, String surname, String name, String tel, String email, String address) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        // All existing name, phone, e-mail and postal rows of the contact are deleted before fresh
        // ones are inserted. A field passed empty therefore ends up removed, while data of other
        // kinds stays.
        ops.add(ContentProviderOperation.newDelete(ContactsContract.Data.CONTENT_URI)
                .withSelection(ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " IN (?,?,?,?)",
                        new String[]{"" + phonebookId, StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE,
                                Email.CONTENT_ITEM_TYPE, StructuredPostal.CONTENT_ITEM_TYPE})
                .build());
        // The real id is passed, so the new rows attach directly to the existing raw contact.
        addDataRows(ops, phonebookId, surname, name, tel, email, address);
        try {
            activity.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
        }
    }

    /** Deletes the entry. */
    public static void removeFromPhonebook(Activity activity, int phonebookId) {
        try {
            activity.getContentResolver().delete(
                    ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, phonebookId), null, null);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the id of an entry with this surname and name and, when tel is not empty, this phone
     * number; -1 when there is none.
     */
    public static int findMatchId(String surname, String name, String tel, Activity activity) {
        int found = -1;
        Cursor c = null;
        try {
            // The "" + prefix turns a null surname or name into the literal text "null" in the
            // search.
            c = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                    new String[]{ContactsContract.Data.RAW_CONTACT_ID},
                    ContactsContract.Data.MIMETYPE + " = ? AND " + StructuredName.FAMILY_NAME + " = ? AND " + StructuredName.GIVEN_NAME + " = ?",
                    new String[]{StructuredName.CONTENT_ITEM_TYPE, "" + surname, "" + name}, null);
            // The loop stops at the first accepted candidate, so with several matches the earliest
            // returned one wins.
            while (found == -1 && c != null && c.moveToNext()) {
                int rawId = c.getInt(0);
                // With no phone number given, any name match is accepted. Otherwise the number
                // must equal the stored text exactly, so "+48 123" does not match "48123".
                if (tel == null || tel.trim().isEmpty() || hasPhone(activity, rawId, tel.trim())) found = rawId;
            }
        } catch (Exception e) {
        } finally {
            // Closing the cursor in finally also covers the case where the query threw.
            if (c != null) c.close();
        }
        return found;
    }

    private static boolean hasPhone(Activity activity, int rawId, String tel) {
        Cursor c = activity.getContentResolver().query(ContactsContract.Data.CONTENT_URI,
                new String[]{ContactsContract.Data._ID},
                ContactsContract.Data.RAW_CONTACT_ID + " = ? AND " + ContactsContract.Data.MIMETYPE + " = ? AND " + Phone.NUMBER + " = ?",
                new String[]{"" + rawId, Phone.CONTENT_ITEM_TYPE, tel}, null);
        // A null cursor counts as no match.
        boolean has = c != null && c.getCount() > 0;
        if (c != null) c.close();
        return has;
    }

    // rawId -1: the rows belong to the raw contact inserted first in ops
    private static void addDataRows(ArrayList<ContentProviderOperation> ops, int rawId, String surname, String name, String tel, String email, String address) {
        // The name row is always added, even when surname and name are empty. The other kinds are
        // added only when they have a value.
        ops.add(dataRow(rawId, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.FAMILY_NAME, surname)
                .withValue(StructuredName.GIVEN_NAME, name)
                .build());
        if (tel != null && !tel.isEmpty())
            ops.add(dataRow(rawId, Phone.CONTENT_ITEM_TYPE)
                    .withValue(Phone.NUMBER, tel).withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
        if (email != null && !email.isEmpty())
            ops.add(dataRow(rawId, Email.CONTENT_ITEM_TYPE)
                    .withValue(Email.ADDRESS, email).withValue(Email.TYPE, Email.TYPE_HOME).build());
        if (address != null && !address.isEmpty())
            ops.add(dataRow(rawId, StructuredPostal.CONTENT_ITEM_TYPE)
                    .withValue(StructuredPostal.FORMATTED_ADDRESS, address).build());
    }

    private static ContentProviderOperation.Builder dataRow(int rawId, String mimeType) {
        ContentProviderOperation.Builder b = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
        // Back-reference index 0 fills RAW_CONTACT_ID with the id produced by the batch's first
        // operation.
        if (rawId == -1) b.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0);
        else b.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawId);
        return b.withValue(ContactsContract.Data.MIMETYPE, mimeType);
    }
}
