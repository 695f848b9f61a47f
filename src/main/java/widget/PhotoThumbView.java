package widget;

import android.content.Context;
import android.widget.ImageView;

/**
 * A photo thumbnail that carries the id of its photo record.
 */
public class PhotoThumbView extends ImageView {
    public long recordId;

    public PhotoThumbView(Context context, long recordId) {
        super(context);
        this.recordId = recordId;
    }
}
