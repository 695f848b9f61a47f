/*
 * Builds and shows the action popup for one contact. Its button rows are shown or hidden according
 * to a GSM config value, device capabilities, the contact's flag bits and whether WhatsApp is
 * installed. Buttons in the visible rows dismiss the popup and report the click to the caller's
 * Handler.Callback as a message that carries the view id and the contact id. The search button
 * instead opens the reservation search screen directly.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import gmin.app.reservations.hr3.free.R;
import gmin.app.reservations.hr3.free.SearchReservationActivity;

import app.reservations.dialog.PopupDialog;

public class ItemPopupHelper {

    /**
     * The Handler is tied to the calling thread's looper, so the callback runs on that thread once
     * the queued message is handled; arg1 holds the clicked view id and obj the contact id.
     */
    public static boolean sendClickMessage(final View v, Handler.Callback callback, long clId) {
        Handler ht = new Handler(callback);
        Message m = new Message();
        m.arg1 = v.getId();
        m.obj = new Long(clId);

        ht.sendMessage(m);
        return true;
    }

    /**
     * Only direct Button children of the row get listeners, and if the id does not resolve to a
     * LinearLayout nothing is bound.
     */
    private static void bindItemButtons(final View inflate, final PopupWindow popupWindow, final Handler.Callback callback, int llId, final long clId) {
        if (!(inflate.findViewById(llId) instanceof LinearLayout)) return;
        for (int b = 0; b < ((LinearLayout) inflate.findViewById(llId)).getChildCount(); b++) {
            if (!(((LinearLayout) inflate.findViewById(llId)).getChildAt(b) instanceof Button))
                continue;
            final Button btn = ((Button) (((LinearLayout) inflate.findViewById(llId)).getChildAt(b)));
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                    sendClickMessage(v, callback, clId);
                }
            });
        }

    }

    public static void showItemPopup(final Activity ctx, DatabaseHelper2 databaseHelper, String phone, final String subject, final long cid, boolean enabledWhatsApp, Handler.Callback callback, TextView caller) {
        final PopupDialog pd = new PopupDialog();
        pd.create(ctx, R.layout.cu_list_item_dialog);
        final View inflate = pd.getContentView();
        final PopupWindow popupWindow = pd.getPopupWindow();
        pd.setTitle(caller.getText().toString());

        inflate.findViewById(R.id.delete_btn_ll).setVisibility(View.VISIBLE);

        // The GSM setting counts as on only when its trimmed value is exactly Y.
        boolean isGsmEnabled = ConfigDatabaseSetup.lookupConfigValue(ctx, ctx.getString(R.string.app_cfg_param_useGsm)).trim().equals("Y");
        //show/hide GSM (call, sms) buttons
        if (!isGsmEnabled || !LicenseChecker.hasCallCapability(ctx))
            inflate.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
        if (!isGsmEnabled || !LicenseChecker.hasSmsCapability(ctx))
            inflate.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);


        //get contact flags (bit 1: sms/call/whatsapp, bit 2: email)
        int contactFlags = ContactDao.getContactFlags(cid, ctx, databaseHelper);

        {//hide unsuitable buttons
            inflate.findViewById(R.id.gpsloc_btn_ll).setVisibility(View.GONE);

            int[] llIds = new int[]{
                    R.id.timeline_btn_ll,
                    R.id.edit_btn_ll,
                    R.id.email_btn_ll,
                    R.id.sms_btn_ll,
                    R.id.call_btn_ll,

                    R.id.whatsapp_ll,

                    R.id.delete_btn_ll,
            };

            for (int llId : llIds) {
                // Flags 2 shows email and hides sms, call and WhatsApp. Flags 1 hides email and
                // keeps sms and call only when enabledWhatsApp is true. Rows already hidden by the
                // GSM check are never made visible here; they only get bound.
                if (llId == R.id.email_btn_ll && (contactFlags & 2)==0
                        || (llId == R.id.sms_btn_ll || llId == R.id.call_btn_ll)  &&  (!enabledWhatsApp || (contactFlags & 1)==0)
                        || llId == R.id.whatsapp_ll && (!WhatsAppHelper.isWhatsAppInstalled(ctx) || (contactFlags & 1)==0)
                ) {
                    inflate.findViewById(llId).setVisibility(View.GONE);
                } else {
                    // Only the WhatsApp row is forced visible, and the other kept rows stay as
                    // they were.
                    if(llId==R.id.whatsapp_ll)
                        inflate.findViewById(llId).setVisibility(View.VISIBLE);
                    bindItemButtons(inflate, popupWindow, callback, llId, cid);
                }
            }

        }
        (inflate.findViewById(R.id.search_btn_ll)).setVisibility(View.VISIBLE);

        (inflate.findViewById(R.id.search_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent ni = new Intent(ctx, SearchReservationActivity.class);
                // The contact id goes to the search screen under the extra key cid, without
                // passing through the callback.
                ni.putExtra("cid", cid);
                ctx.startActivity(ni);
            }
        });


        // The popup is anchored to the tapped text view and styled with the current theme index.
        pd.show(ctx, caller, ThemeUtils.getThemeIndex(ctx));


    }
}
