/*
 * Abstract result exposing three separately typed parts; subclasses decide how each is supplied.
 */
package app.state;

import com.google.android.gms.internal.ads.ia3;
import com.google.android.gms.internal.ads.ws1;
import com.google.android.gms.internal.ads.yv2;

public abstract class BuiltState {
    public abstract ws1 getFirstPart();

    public abstract yv2 getSecondPart();

    public abstract ia3 getThirdPart();
}
