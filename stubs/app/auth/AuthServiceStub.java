// Stand-in for the Play-services binder proxy of the sign-in service
// ("com.google.android.gms.auth.api.internal.IAuthService") that app.auth.AuthServiceClient creates.
package app.auth;

import android.os.IBinder;

public class AuthServiceStub extends AuthServiceProxy {
    public AuthServiceStub(IBinder binder) {
        super(binder, "com.google.android.gms.auth.api.internal.IAuthService");
    }
}
