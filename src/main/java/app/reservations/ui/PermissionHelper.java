/*
 * Asks Android for runtime permissions in fixed groups and interprets the answers.
 * requestPermissions picks a group by type number, checks each entry, and asks the system for the
 * whole group when any checked entry is missing. The system reports back with the request code
 * chosen there. onPermissionResult accepts both codes and returns 0 when all were granted, or 1
 * with a message dialog when any was refused.
 */
package app.reservations.ui;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import gmin.app.reservations.hr3.free.R;

public class PermissionHelper
{
    /**
     * These two codes let onPermissionResult ignore results from other requests the activity
     * makes. Only the contacts-and-call group uses the second code.
     */
    static final int REQUEST_GENERALUID = 3892;
    static final int REQUEST_CONTACTSUID = 3893;

    /**
     * Group 0, which is also used for any unknown type number.
     */
    static final String[] generalPermissions={Manifest.permission.READ_EXTERNAL_STORAGE,
                                               Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                               Manifest.permission.INTERNET,
                                               Manifest.permission.ACCESS_NETWORK_STATE,
                                               Manifest.permission.ACCESS_WIFI_STATE,
                                               Manifest.permission.VIBRATE,
                                               Manifest.permission.BLUETOOTH,
                                               Manifest.permission.BLUETOOTH_ADMIN,
                                               Manifest.permission.RECEIVE_BOOT_COMPLETED,
                                               Manifest.permission.WAKE_LOCK};

    static final String[] contactsPermissions={Manifest.permission.READ_CONTACTS,
                                                Manifest.permission.WRITE_CONTACTS};

    static final String[] contactsCallPermissions={Manifest.permission.READ_CONTACTS,
                                                   Manifest.permission.CALL_PHONE};

    static final String[] locationPermissions={Manifest.permission.ACCESS_COARSE_LOCATION,
                                                Manifest.permission.ACCESS_FINE_LOCATION};

    static final String[] contactsLocationPermissions={Manifest.permission.READ_CONTACTS,
                                                        Manifest.permission.WRITE_CONTACTS,
                                                        Manifest.permission.ACCESS_FINE_LOCATION,
                                                        Manifest.permission.ACCESS_COARSE_LOCATION};

    static final String[] cameraPermissions={Manifest.permission.CAMERA};


    public static int onPermissionResult(Activity parentActivity, Handler dbStatusMsgHandler, int requestCode, String[] permissions,int[] grantResults)
    {
        int ret = 0;

        if(requestCode == REQUEST_GENERALUID || requestCode == REQUEST_CONTACTSUID)
        {
            // grantResults is indexed in step with permissions. If the request was interrupted,
            // both arrays can be empty and the result stays 0.
            for(int i = 0; i< permissions.length; i++)
            {
                if(grantResults[i]!= PackageManager.PERMISSION_GRANTED)
                    ret = 1;
            }

            if(ret==1)
            {
                try
                {
                    // Failures while showing the dialog are swallowed, so the result is still
                    // returned.
                    ThemeUtils.showMessageDialog(parentActivity, parentActivity.getString(R.string.text_PermissionRequired));
                }
                catch(Exception e){}
            }
        }

        return ret;
    }

    public static boolean requestPermissions(Activity parentActivity, Handler dbStatusMsgHandler, int permissionsType)
    {
        int i;
        String[] permissions=null;
        boolean ret=false, showRat=false;

        // Types 0 to 4 and any unknown value keep the general code; only type 5 switches to the
        // contacts code.
        int code = REQUEST_GENERALUID;

        if(permissionsType==0)
            permissions=generalPermissions;
        else
        if(permissionsType==1)
        {
            permissions=contactsPermissions;
        }
        else
        if(permissionsType==2)
        {
            permissions=locationPermissions;
        }
        else
        if(permissionsType==3)
            permissions=cameraPermissions;
        else
        if(permissionsType==4)
            permissions=contactsLocationPermissions;
        else
        if(permissionsType==5)
        {
            permissions=contactsCallPermissions;
            code = REQUEST_CONTACTSUID;
        }
        else
            permissions=generalPermissions;

        for(i=0;i<permissions.length;i++)
        {
            // storage permissions are not requested above Android 8.1
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 &&
                    (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)))
                continue;

            // ret becomes true when any checked permission is missing. showRat can only be set in
            // that same case, so it does not change whether the request is made.
            if (ContextCompat.checkSelfPermission(parentActivity, permissions[i]) != PackageManager.PERMISSION_GRANTED)
            {
                if(ActivityCompat.shouldShowRequestPermissionRationale(parentActivity, permissions[i]))
                    showRat=true;
                ret=true;
            }
        }

        if(showRat==true || ret==true)
            ActivityCompat.requestPermissions(parentActivity, permissions, code);

        // true means a request was started and its outcome arrives later, asynchronously, in the
        // activity's permission result callback. false means nothing checked was missing.
        return ret;
    }
}
