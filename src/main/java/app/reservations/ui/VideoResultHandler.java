/*
 * Points the listener's shared intent at the contact data row for video and tags it with the video
 * MIME type built from resources. It limits the intent to the package named in resources, then
 * starts it for a result.
 */
package app.reservations.ui;

import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import gmin.app.reservations.hr3.free.R;

class VideoResultHandler implements Handler.Callback {
    final VideoClickListener listener;

    VideoResultHandler(VideoClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message message) {
        listener.intent.setDataAndType(Uri.parse(listener.activity.getString(R.string.phoneContactQuery_prefix) + listener.videoContactId),
                listener.activity.getString(R.string.whatsApp_mimetype_prefix)
                + listener.activity.getString(R.string.whatsApp_mimetype_suffix_video));
        listener.intent.setPackage(listener.activity.getString(R.string.whatsApp_pkg_name));
        // 21223 is the request code the activity gets back in onActivityResult.
        listener.activity.startActivityForResult(listener.intent, 21223);
        return false;
    }
}
