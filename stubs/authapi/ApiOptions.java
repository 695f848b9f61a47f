// Stand-in for the Play-services sign-in API options that app.auth.AuthServiceClient turns into
// service extras.
package authapi;

import android.os.Bundle;

public class ApiOptions {
    public Bundle toBundle() {
        return new Bundle();
    }
}
