// Stand-in for the Play-services client base class that app.auth.AuthServiceClient extends
// (a bound connection to a Google Play services service); only the members it uses.
package client;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import connection.ConnectionCallbacks;
import connection.ConnectionFailedListener;

public abstract class ServiceClient {
    private final ClientSettings clientSettings;

    protected ServiceClient(Context context, Looper looper, int serviceId, ClientSettings clientSettings,
                            ConnectionCallbacks connectionCallbacks, ConnectionFailedListener connectionFailedListener) {
        this.clientSettings = clientSettings;
    }

    public abstract boolean isServiceEnabled();

    protected abstract Bundle getServiceExtras();

    public abstract boolean requiresSignIn();

    protected abstract String getServiceDescriptor();

    protected abstract String getStartServiceAction();

    public abstract int getMinApkVersion();

    protected abstract IInterface createServiceInterface(IBinder service);

    public final ClientSettings getClientSettings() {
        return clientSettings;
    }
}
