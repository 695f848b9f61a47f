/*
 * Returns the activity's default display size as a two-element {width, height} array in pixels.
 */
package app.reservations.ui;

import android.app.Activity;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

public class DisplayUtils {
    public static int[] getScreenSize(Activity activity) {
        Point p = new Point();
        WindowManager wm = activity.getWindowManager();
        int apiVersion = Build.VERSION.SDK_INT;
        Display display = wm.getDefaultDisplay();
        // Below API 13 the size comes from Display.getWidth/getHeight; newer versions use
        // Display.getSize.
        if(apiVersion<13){
            return new int[]{display.getWidth(),display.getHeight()};
        }else {
            display.getSize(p);
            return new int[]{p.x, p.y};
        }
    }
}
