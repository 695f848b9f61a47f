/*
 * Applies the theme and drops the title bar, then gives the "ifp" path, the image view and the
 * progress view to PhotoManager.loadImage.
 */
package gmin.app.reservations.hr3.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import app.reservations.ui.PhotoManager;
import app.reservations.ui.ThemeUtils;

/**
 * Shows the image file named by the "ifp" extra (a file path).
 */
public class PhotoView2Act extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(this);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.photo_view2_act);
        PhotoManager.loadImage(this, getIntent().getStringExtra("ifp"),
                (ImageView) findViewById(R.id.photo_iv), findViewById(R.id.photo_progress));
    }
}
