/*
 * Pins an activity to the screen orientation it is showing now, and can later release it back to
 * the system. lockOrientation maps the display rotation to a fixed requested orientation and takes
 * into account whether the device's natural orientation is portrait or landscape.
 * unlockOrientation clears the lock by requesting UNSPECIFIED.
 */
package app.reservations.ui;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.Surface;
import android.view.WindowManager;

public class ScreenOrientation {

    // The first branch handles devices whose natural orientation is landscape:
    // ORIENTATION_LANDSCAPE && (rotation==0 || rotation==2) or ORIENTATION_PORTRAIT && (rotation==1 || rotation==3)

    public static void lockOrientation(Activity activity) {
        // Any failure is swallowed, and the requested orientation stays as it was.
        try {
            WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            Configuration config = activity.getResources().getConfiguration();

            // getRotation gives how far the display is turned from its natural orientation, as one
            // of the four Surface constants that both switches cover.
            int rotation = windowManager.getDefaultDisplay().getRotation();

            // Example: a natural-landscape device at ROTATION_0 reports landscape, takes this
            // branch and is locked to LANDSCAPE; at ROTATION_90 it reports portrait and is locked
            // to REVERSE_PORTRAIT.
            if (config.orientation == Configuration.ORIENTATION_LANDSCAPE && (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) ||
                    config.orientation == Configuration.ORIENTATION_PORTRAIT && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)) {

                switch (rotation) {
                    case Surface.ROTATION_0:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_90:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_180:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    case Surface.ROTATION_270:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    default:
                        break;
                }
            } else {
                // Natural-portrait devices: a phone turned to ROTATION_90 reports landscape and is
                // locked to LANDSCAPE, while ROTATION_270 gives REVERSE_LANDSCAPE.
                switch (rotation) {
                    case Surface.ROTATION_0:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        break;
                    case Surface.ROTATION_90:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        break;
                    case Surface.ROTATION_180:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                        break;
                    case Surface.ROTATION_270:
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception ignored) {
        }
    }


    public static void unlockOrientation(Activity activity) {
        try {
            // UNSPECIFIED lets the system choose the orientation again, which undoes
            // lockOrientation.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        } catch (Exception ignored) {
        }
    }


}
