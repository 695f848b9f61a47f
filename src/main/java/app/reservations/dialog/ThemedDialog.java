package app.reservations.dialog;

import android.app.Dialog;
import android.content.Context;

/** A Dialog drawn with the given style (e.g. R.style.notitle_dialog_style). */
public class ThemedDialog extends Dialog {
    public ThemedDialog(Context context, int style) {
        super(context, style);
    }
}
