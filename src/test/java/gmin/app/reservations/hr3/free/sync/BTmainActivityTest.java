/*
 * Exercises the sync screen's connect button using Robolectric's Bluetooth shadows. With the
 * adapter off, the first tap asks Android to switch Bluetooth on; once it is on, a second tap asks
 * for discoverable mode and the controller's link service listens on a server socket. A shadow
 * peer then connects to that socket, the test polls until the controller reports a connection,
 * taps the mirror request and reads what the peer received. Finally it checks that the peer's
 * address was saved in the configuration.
 */
package gmin.app.reservations.hr3.free.sync;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.DataInputStream;

import app.reservations.ui.ConfigDatabaseSetup;
import gmin.app.reservations.hr3.free.R;

/** J42: connect on the sync screen asks for Bluetooth, then starts the Bluetooth link; the mirror request goes out on it. */
@RunWith(RobolectricTestRunner.class)
public class BTmainActivityTest {

    @Test
    public void connectSwitchesBluetoothOnThenStartsTheLinkAndRequestMirrorSendsTheCommand() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Creates the config database in English first, so the address lookup at the end reads
        // from a database that exists.
        new ConfigDatabaseSetup(app).createDatabaseIfMissing("en");
        // The permissions are granted and location is switched on before the activity is built, so
        // neither can turn the connect taps aside.
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_CONTACTS, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(true);
        // Starting with Bluetooth off is what makes the first tap fire the enable request rather
        // than connect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);

        BTmainActivity activity = Robolectric.buildActivity(BTmainActivity.class).setup().get();
        activity.findViewById(R.id.connect_btn).performClick();   // with Bluetooth off, Android is asked to switch it on
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);   // the user allows it
        activity.findViewById(R.id.connect_btn).performClick();

        // With the adapter now on, the second tap's first started activity is the discoverable
        // request.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE, shadowOf(activity).getNextStartedActivity().getAction());
        BluetoothSyncController.LinkService link = activity.syncController.getService();
        // a peer connects to the listening sync service
        BluetoothSocket peer = shadowOf(link.serverSocket).deviceConnected(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        // The connection is accepted off the test thread, so this polls up to 100 times at 20 ms,
        // about two seconds, before asserting.
        for (int i = 0; i < 100 && !activity.syncController.isConnected(); i++)
            Thread.sleep(20);
        assertTrue(activity.syncController.isConnected());

        activity.findViewById(R.id.req_mirror_btn).performClick();
        // Runs the work the click queued on the main looper, so the request is written to the
        // socket before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // Exactly nine bytes are expected; readFully waits for all nine and throws EOFException if
        // the stream ends first.
        byte[] sent = new byte[9];
        new DataInputStream(shadowOf(peer).getOutputStreamSink()).readFully(sent);
        // Compared byte for byte; 214 needs the cast because a Java byte only holds -128 to 127.
        assertArrayEquals(new byte[]{2, 0, 0, 0, 0, 4, (byte) 214, 21, 106}, sent);
        assertEquals("00:11:22:33:44:55", ConfigDatabaseSetup.lookupConfigValue(app, app.getString(R.string.app_cfg_param_dev1)));
    }
}
