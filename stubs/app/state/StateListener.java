// Stand-in for the ad SDK's internal listener type that app.state.StateBuilder takes.
package app.state;

public interface StateListener {
}
