/*
 * Runs after a message-button click passes the access check: it fills the listener's shared intent
 * with a text/plain chat URL for its phone number and starts it.
 */
package app.reservations.ui;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import gmin.app.reservations.hr3.free.R;

class MessageResultHandler implements Handler.Callback {
    final MessageClickListener listener;

    MessageResultHandler(MessageClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message message) {
        listener.intent.setPackage(listener.activity.getString(R.string.whatsApp_pkg_name));
        // The elapsed-realtime suffix, in milliseconds since boot, makes the prefilled text differ
        // on each send.
        String msgtxt = "&text=Unique Code - "+ SystemClock.elapsedRealtime();
        String url=listener.activity.getString(R.string.whatsApp_txMsgURL_prefix)+
                listener.phoneNumber +msgtxt;
        listener.intent.setType("text/plain");
        listener.intent.setData(Uri.parse(url));
        listener.activity.startActivity(listener.intent);
        return false;
    }
}
