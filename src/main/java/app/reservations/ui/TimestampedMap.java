/*
 * A HashMap that also carries a timestamp, starting at -1, and a label.
 */
package app.reservations.ui;

import java.util.HashMap;

public class TimestampedMap<K, V> extends HashMap<K, V> {
	long timestamp = -1;
	String label = null;

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
