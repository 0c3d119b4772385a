// Stand-in for the terminal library's interface uvterm.comms.SocketDataEventListener: the callbacks that
// UniqueWorker, UniqueWorkspace and UniquePanel all define.
package uvterm.comms;

import java.util.EventListener;

public interface SocketDataEventListener extends EventListener {
	// The listener list (alternating class and listener entries, as EventListenerList.getListenerList).
	Object[] getSocketListeners();

	void sendDataOccurred(SocketDataEvent event);

	void receiveDataOccurred(SocketDataEvent event);

	void progressOccurred(String progDesc, int progValue);

	void connectOccured();

	void disconnectOccured();

	void writeOccured(String data);
}
