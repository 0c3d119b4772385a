// Stand-in for the terminal library's class uvterm.comms.SocketDataEvent: the progress of one send or
// receive on a CombinedSocketIO, as a percentage.
package uvterm.comms;

import java.util.EventObject;

public class SocketDataEvent extends EventObject {
	private final int perc;

	public SocketDataEvent(Object source, int perc) {
		super(source);
		this.perc = perc;
	}

	// Percent of the message sent or received so far (0-100).
	public int getPerc() {
		return perc;
	}
}
