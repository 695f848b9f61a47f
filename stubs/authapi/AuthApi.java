// Stand-in for the Play-services sign-in API handle (AuthApi.API) named by app.auth.AuthServiceClient.
package authapi;

public class AuthApi {
    public static final Object API = new Object();
}
