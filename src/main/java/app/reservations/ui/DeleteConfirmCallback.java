/*
 * Receives the OK or Cancel choice from the delete confirmation dialog. On OK it deletes the
 * chosen file or directory tree and reports 1; on Cancel it reports 0. The report goes to the
 * listener's result callback, and the listener's dialog is then closed.
 */
package app.reservations.ui;

import android.os.Handler;
import android.os.Message;

import gmin.app.reservations.hr3.free.R;

class DeleteConfirmCallback implements Handler.Callback {

    final DeleteFileListener listener;

    DeleteConfirmCallback(DeleteFileListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean handleMessage(Message msg) {
        int btn = msg.arg1;

        if (btn == R.id.ok_btn) {
            if (!listener.file.isDirectory()) {
                listener.file.delete();
            } else {
                FileActions.deleteTree(listener.file);
            }
            FileActions.postResultAndDismiss(1, listener.dialog, listener.fileDeleteResultHandlerCallback);
        } else if (btn == R.id.cancel_btn) {
            FileActions.postResultAndDismiss(0, listener.dialog, listener.fileDeleteResultHandlerCallback);
        }
        if (listener.dialog != null) {
            listener.dialog.dismiss();
        }
        // Returning false lets the Handler also run its own handleMessage.
        return false;
    }
}
