// Stand-in for the Play-services client settings (account name and the scopes per API) that
// app.auth.AuthServiceClient reads.
package client;

import java.util.Collections;
import java.util.Set;

public class ClientSettings {
    public String getAccountName() {
        return null;
    }

    public Set<Object> getScopesFor(Object api) {
        return Collections.emptySet();
    }
}
