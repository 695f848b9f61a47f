// Stand-in for the Play-services connection callbacks passed to app.auth.AuthServiceClient.
package connection;

public interface ConnectionCallbacks {
}
