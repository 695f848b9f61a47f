// Stand-in for the Play-services connection-failed listener passed to app.auth.AuthServiceClient.
package connection;

public interface ConnectionFailedListener {
}
