/*
 * Sets up a ServiceClient for a bound authentication service. It supplies the interface descriptor
 * and start action that the base class uses to reach the service, the extras sent along with the
 * request, a minimum service version, and a factory that turns the returned IBinder into an
 * interface object. The options passed in are turned into a Bundle once, in the constructor, and
 * the same Bundle is returned on every getServiceExtras call.
 */
package app.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.text.TextUtils;

import client.ServiceClient;

import connection.ConnectionCallbacks;
import connection.ConnectionFailedListener;

/**
 * Client for communicating with AuthService.
 */
public final class AuthServiceClient extends ServiceClient{
    private final Bundle extras;

    public AuthServiceClient(Context context, Looper looper, client.ClientSettings clientSettings, authapi.ApiOptions apiOptions, ConnectionCallbacks connectionCallbacks, ConnectionFailedListener connectionFailedListener) {
        super(context, looper, 16, clientSettings, connectionCallbacks, connectionFailedListener);
        // A null options object gives an empty Bundle, so getServiceExtras never returns null.
        this.extras = (apiOptions == null) ? new Bundle() : apiOptions.toBundle();
    }


    @Override
    public final boolean isServiceEnabled() {
        return true;
    }

    @Override
    protected final Bundle getServiceExtras() {
        return extras;
    }

    @Override
    public final boolean requiresSignIn() {
        client.ClientSettings clientSettings = getClientSettings();
        // Sign-in is required only when an account name is set and at least one scope is requested
        // for the auth API; if either is missing the result is false.
        return !TextUtils.isEmpty(clientSettings.getAccountName())
                && !clientSettings.getScopesFor(authapi.AuthApi.API).isEmpty();
    }

    @Override
    protected final String getServiceDescriptor() {
        return "com.google.android.gms.auth.api.internal.IAuthService";
    }

    @Override
    protected final String getStartServiceAction() {
        return "com.google.android.gms.auth.service.START";
    }

    @Override
    public final int getMinApkVersion() {
        return 12451000;
    }

    @Override
    protected final IInterface createServiceInterface(IBinder service) {
        if (service == null) {
            return null;
        }
        // queryLocalInterface finds an implementation in the same process registered under this
        // descriptor; if it is already an AuthServiceStub it is reused, otherwise the binder is
        // wrapped in a new stub.
        IInterface iface = service.queryLocalInterface("com.google.android.gms.auth.api.internal.IAuthService");
        return (iface instanceof AuthServiceStub)
                ? (AuthServiceStub) iface
                : new AuthServiceStub(service);
    }
}
