/*
 * A Bluetooth sync screen that sets up its stores, a partial wake lock and two buttons in
 * onCreate. A connect tap first checks location services on API 29 and later, then permissions,
 * then builds the BluetoothSyncController on demand and starts it once the adapter is on. A mirror
 * tap sends a nine-byte command over a live connection. onStop stops the controller, releases the
 * wake lock and closes the database helper, and onStart reopens the helper and drops the
 * controller so the next tap rebuilds it. After location is turned on in system settings, the
 * activity restarts itself with an "rsc" extra, and onStart of the new instance then taps connect.
 */
package gmin.app.reservations.hr3.free.sync;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import androidx.core.location.LocationManagerCompat;

import gmin.app.reservations.hr3.free.R;

import java.util.Calendar;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.PermissionHelper;
import app.reservations.ui.ScreenOrientation;
import app.reservations.ui.ThemeUtils;

import x5.PacketWriter;

public class BTmainActivity extends Activity {

    /**
     * Lets the anonymous listeners and runnables below reach this Activity.
     */
    final Activity activity = this;

    /**
     * Null until a connect tap builds it; reset to null when its service is missing or when
     * onStart reopens the database helper.
     */
    BluetoothSyncController syncController;// = null;

    /**
     * Matches the return from location settings in onActivityResult.
     */
    final int locationRequestCode = 18932;

    private boolean hasBluetoothPermission(){
        // Below API 23, permissions are granted at install time.
        if(Build.VERSION.SDK_INT < 23){
            return true;
        }
        // requestPermissions returns true when it had to ask for permission, so this is true only if
        // nothing was requested. A grant comes back through onRequestPermissionsResult, which taps
        // connect again.
        return false==PermissionHelper.requestPermissions(this.activity, new Handler(), 4);
    }

    /**
     * Returns true only when it has shown the location hint, which tells the click handler to
     * stop; on API 28 and lower, or with location on, it returns false.
     */
    private boolean ensureLocationEnabled(){
        if(Build.VERSION.SDK_INT >= 29) { // API version
            if (!LocationManagerCompat.isLocationEnabled((LocationManager)getSystemService(LOCATION_SERVICE))) {
                ThemeUtils.showHintDialog(activity, null, getString(R.string.text_BtSyncLocationHint), new Handler.Callback(){
                    @Override
                    public boolean handleMessage(Message msg){
                        // An arg1 of 1 from the hint dialog opens the system location settings.
                        if(1 == msg.arg1)
                            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), locationRequestCode);
                        return false;
                    }
                });
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == locationRequestCode) {
            // If location is still off, the screen ends with RESULT_CANCELED.
            if (!LocationManagerCompat.isLocationEnabled((LocationManager)getSystemService(LOCATION_SERVICE))) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            } else {
                // restart this activity so that it connects right away
                new Handler().postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                // The "rsc" extra is what makes onStart of the new instance tap
                                // connect; the 400 ms delay runs this after the settings screen
                                // has returned.
                                Intent main = new Intent(activity, activity.getClass());
                                main.putExtra("rsc", 1);
                                activity.setResult(Activity.RESULT_OK);
                                activity.finish();
                                activity.startActivity( main );
                                activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                            }
                        }, 400);
            }
        }
    }

    private void connectBluetooth(){
        // Shows the error and clears the controller, so the next connect tap builds a new one.
        if(null==syncController || null==syncController.getService()){
            ThemeUtils.showMessageDialog(this.activity, getString(R.string.text_BluetoothInitFailedEx));
            syncController = null;
            return;
        }
        syncController.start(activity);
    }

    /**
     * Both stores are handed to every BluetoothSyncController built by the connect handler.
     */
    ConfigDatabaseSetup syncStore = null;
    DatabaseHelper2 dbHelper = null;
    private PowerManager.WakeLock wakeLock = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sync_activity);
        ScreenOrientation.lockOrientation(this.activity);

        syncStore = new ConfigDatabaseSetup(getApplicationContext());
        dbHelper = new DatabaseHelper2(getApplicationContext());

        // Without WAKE_LOCK on API 23 and later, onCreate ends here, before any wake lock is taken
        // or any button listener is set.
        if(Build.VERSION.SDK_INT >= 23 && PackageManager.PERMISSION_GRANTED != checkSelfPermission(Manifest.permission.WAKE_LOCK)) {
            return;
        }
        // attempt to keep CPU busy!
        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the screen is off during a sync.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "hr3:lt:WL7A43k93aBT");
        if( null != wakeLock ){
            try {
                wakeLock.acquire();
            } catch (Exception ex) {
            }
        }

        // On a fresh instance the controller is still null, so the button starts with the
        // enable-Bluetooth label.
        if(null == syncController || null == syncController.adapter) { // BT not initialized?
            ((Button)findViewById(R.id.connect_btn)).setText(getString(R.string.text_enableBluetooth));
        }


        findViewById(R.id.connect_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(true==ensureLocationEnabled())
                    return;
                if(hasBluetoothPermission()){
                    if(null == syncController || null == syncController.adapter) {// BT not initialized?
                        syncController =  new BluetoothSyncController(activity, dbHelper, syncStore);
                    }
                    // With the adapter switched off, the controller has asked to switch it on; the next tap connects.
                    if(syncController.adapter.isEnabled()) { // start BT now
                        connectBluetooth();
                    }
                }
            }
        });
        findViewById(R.id.req_mirror_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until a connect tap has built a controller.
                if (null == syncController)
                    return;
                if(false==syncController.isConnected())
                {
                    syncController.onNotConnected();
                    return;
                }
                // True means a permission request has started; the command is not sent on this
                // tap.
                if(true == PermissionHelper.requestPermissions(activity,
                        new Handler(), 1))
                    return;

                Calendar startDate = Calendar.getInstance();

                // Sized for the one type byte plus the eight bytes of a Java long.
                byte[] command = new byte[9];
                PacketWriter.writeByte((byte)2, command);
                PacketWriter.writeLong(81139050L, command);

                syncController.send(command);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Returns when there is no controller, no service, or the adapter is off.
        if(null == syncController || null == syncController.getService() || !syncController.adapter.isEnabled())
            return;

        // ready now:
        if(syncController.adapter.getScanMode()==BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE){
            ((Button) findViewById(R.id.connect_btn)).setText(getString(R.string.text_connect));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        // A nonzero result means a needed permission was refused; zero replays the connect tap.
        if(0!=PermissionHelper.onPermissionResult(this, new Handler(), requestCode, permissions, grantResults)) {
            ThemeUtils.showMessageDialog(activity, getString(R.string.text_PermissionRequired));
        }
        else{
            // proceed
            findViewById(R.id.connect_btn).callOnClick();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The helper is closed in onStop; open a new one and let the controller be rebuilt with it.
        if(null==dbHelper){
            dbHelper = new DatabaseHelper2(getApplicationContext());
            syncController = null;
        }
        // Takes back the wake lock that onStop released.
        if(null!=wakeLock && !wakeLock.isHeld())try {
            wakeLock.acquire();
        } catch (Exception ex) {}
        // The default of -1 skips this; because the intent keeps its extra, every onStart of a
        // restarted instance taps connect again.
        if(getIntent().getIntExtra("rsc", -1)>-1){
            findViewById(R.id.connect_btn).callOnClick();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the Bluetooth session whenever the screen leaves view.
        if(null!=syncController)
            syncController.stop(this, false);
        // Exceptions from release are ignored, so onStop still closes the database helper.
        if(null!=wakeLock)try {
            wakeLock.release();
        } catch (Exception ex) {}
        if(null!=dbHelper){
            dbHelper.close();
            // Nulling the helper tells onStart to open a new one.
            dbHelper = null;
        }


        // Releases the orientation lock set in onCreate.
        ScreenOrientation.unlockOrientation(this.activity);
    }
}
