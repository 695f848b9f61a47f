/*
 * Wraps an IBinder as an IInterface and returns it unchanged from asBinder; the constructor is
 * protected, so instances come only from subclasses.
 */
package app.auth;

import android.os.IBinder;
import android.os.IInterface;

public class AuthServiceProxy implements IInterface {

    private final IBinder binder;
    private final String interfaceDescriptor;

    protected AuthServiceProxy(IBinder binder, String interfaceDescriptor) {
        this.binder = binder;
        this.interfaceDescriptor = interfaceDescriptor;
    }

    @Override
    public final IBinder asBinder() {
        return binder;
    }
}
