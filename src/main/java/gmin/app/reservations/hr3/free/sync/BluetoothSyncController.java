/*
 * Bluetooth link for sync. The constructor fetches the adapter and creates a LinkService, and
 * start() runs two threads: one accepts an incoming RFCOMM connection and one dials the bonded
 * devices, with the remembered one first. The first socket to reach connected() becomes the link
 * and any later one is closed. A reader thread then watches the link until it ends and clears
 * socket and running, so start() can listen again. These fields are shared across the threads
 * under the LinkService monitor, and socket is volatile for the lock-free reads.
 */
package gmin.app.reservations.hr3.free.sync;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.UUID;

import app.reservations.ui.ConfigDatabaseSetup;
import app.reservations.ui.DatabaseHelper2;
import app.reservations.ui.ThemeUtils;
import gmin.app.reservations.hr3.free.R;

/**
 * The Bluetooth link of the sync screen. Made with Bluetooth off, it asks Android to switch it on.
 * start() makes this device discoverable, listens for a peer on the sync RFCOMM service and
 * meanwhile tries the remembered peer (config dev1), then the paired devices. One connection at a
 * time; send() writes a command packet to it.
 */
public class BluetoothSyncController {
    static final UUID SYNC_UUID = UUID.fromString("5b1c3a52-7d0e-4f8a-9c41-2e6f0b8d9a17");

    public BluetoothAdapter adapter;
    private final Activity activity;
    private final ConfigDatabaseSetup config;
    private LinkService service;

    public BluetoothSyncController(Activity activity, DatabaseHelper2 db, ConfigDatabaseSetup config) {
        this.activity = activity;
        this.config = config;
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter, service stays null, which isConnected and stop allow for.
        if (adapter != null) {
            service = new LinkService();
            if (!adapter.isEnabled()) {
                // asks Android to switch Bluetooth on; the next connect tap starts the link
                try {
                    activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
                } catch (Exception e) {
                }
            }
        }
    }

    /** Null when there is no Bluetooth adapter. */
    public LinkService getService() {
        return service;
    }

    public void start(Activity activity) {
        // Discoverability is requested only when the device is not already discoverable; a failed
        // request still lets listening start.
        if (adapter.getScanMode() != BluetoothAdapter.SCAN_MODE_CONNECTABLE_DISCOVERABLE) {
            try {
                activity.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE));
            } catch (Exception e) {
            }
        }
        service.start();
    }

    /** Closes the link; with restart it listens again right away. */
    public void stop(Activity activity, boolean restart) {
        if (service == null) {
            return;
        }
        service.stop();
        // stop() leaves running false, so this start() is not skipped by its own guard and listens
        // anew.
        if (restart) {
            service.start();
        }
    }

    public boolean isConnected() {
        return service != null && service.socket != null;
    }

    public void onNotConnected() {
        ThemeUtils.showMessageDialog(activity, activity.getString(R.string.bt_not_connected));
    }

    public void send(byte[] packet) {
        service.write(packet);
    }

    class LinkService {
        BluetoothServerSocket serverSocket;
        volatile BluetoothSocket socket;
        private boolean running;

        synchronized void start() {
            // A second start while listening or connected does nothing; running is reset by stop()
            // or when the link ends.
            if (running) {
                return;
            }
            try {
                serverSocket = adapter.listenUsingRfcommWithServiceRecord("hr3sync", SYNC_UUID);
            } catch (IOException | SecurityException e) {
                // running stays false when the listening socket cannot be opened, so a later
                // start() tries again.
                return;
            }
            running = true;
            final BluetoothServerSocket listening = serverSocket;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        connected(listening.accept());
                    } catch (IOException e) {
                    }
                }
            }).start();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    connectToPeers();
                }
            }).start();
        }

        private void connectToPeers() {
            ArrayList<BluetoothDevice> peers = new ArrayList<>();
            try {
                String remembered = config.getConfigValue(activity.getString(R.string.app_cfg_param_dev1));
                for (BluetoothDevice d : adapter.getBondedDevices()) {
                    // Putting the remembered address at index 0 makes it the first device dialed;
                    // the rest keep the order of the bonded set.
                    if (d.getAddress().equals(remembered)) {
                        peers.add(0, d);
                    } else {
                        peers.add(d);
                    }
                }
            } catch (Exception e) {
                return;
            }
            for (BluetoothDevice d : peers) {
                // Dialing stops once either thread has a link or stop() has run.
                if (socket != null || !running) {
                    return;
                }
                try {
                    BluetoothSocket s = d.createRfcommSocketToServiceRecord(SYNC_UUID);
                    // An active discovery scan slows RFCOMM connects, so it is cancelled before
                    // each attempt.
                    adapter.cancelDiscovery();
                    s.connect();
                    connected(s);
                    return;
                } catch (IOException | SecurityException e) {
                }
            }
        }

        private void connected(final BluetoothSocket s) {
            synchronized (this) {
                // The check and the assignment below share one lock, so when an accepted socket
                // and a dialed socket arrive together only one becomes the link.
                if (socket != null || !running) {
                    close(s);
                    return;
                }
                try {
                    // Closing the server socket makes the pending accept() throw, which ends that
                    // thread.
                    serverSocket.close();
                } catch (IOException e) {
                }
                // remembered as the peer to try first next time
                try {
                    config.setConfigValue(activity.getString(R.string.app_cfg_param_dev1), s.getRemoteDevice().getAddress());
                } catch (Exception e) {
                }
                socket = s;
            }
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // reads until the peer or stop() closes the link
                    byte[] buffer = new byte[1024];
                    try {
                        InputStream in = s.getInputStream();
                        // The loop only waits for the end of the stream or an error, either of
                        // which marks the link as closed.
                        while (in.read(buffer) >= 0) {
                        }
                    } catch (IOException e) {
                    }
                    close(s);
                    synchronized (LinkService.this) {
                        // Only the current link resets the state, so a reader left over from an
                        // older socket cannot clear a newer link.
                        if (socket == s) {
                            socket = null;
                            running = false;
                        }
                    }
                }
            }).start();
        }

        void write(byte[] packet) {
            // The volatile field is read once, so a concurrent stop() that nulls it cannot break a
            // write in progress. Nothing is sent while not connected, and write errors are
            // dropped.
            BluetoothSocket s = socket;
            if (s == null) {
                return;
            }
            try {
                s.getOutputStream().write(packet);
                s.getOutputStream().flush();
            } catch (IOException e) {
            }
        }

        synchronized void stop() {
            // Clearing running first makes the dialing thread and connected() reject any socket
            // that arrives afterwards.
            running = false;
            if (serverSocket != null) {
                try {
                    serverSocket.close();
                } catch (IOException e) {
                }
            }
            if (socket != null) {
                close(socket);
                socket = null;
            }
        }

        private void close(BluetoothSocket s) {
            try {
                s.close();
            } catch (IOException e) {
            }
        }
    }
}
