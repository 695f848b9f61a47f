/*
 * Chainable setters for config and listener, then build returns a BuiltState.
 */
package app.state;

import com.google.android.gms.internal.ads.e71;

public interface StateBuilder {
    StateBuilder withConfig(e71 listener);

    StateBuilder withListener(StateListener listener);

    BuiltState build();
}
