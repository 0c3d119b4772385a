/*
 * Runs one server exchange, an export or a reconnect off the event thread, depending on the type
 * chosen at construction. Socket callbacks from the comms layer are turned into published chunks,
 * and the event thread then passes them on to the parent's first SocketDataEventListener. In
 * general comms (type 0), done hands the server reply to parent.processResponse and always
 * publishes a chunk that updates the comms label. The parent must implement
 * SocketDataEventListener, because the constructor looks up its listener through that interface.
 */
package unique.ui;

import java.util.List;

import javax.swing.SwingWorker;
import javax.swing.event.EventListenerList;

import unique.controls.IUniqueContainer;
import unique.utils.Utilities;

import uvterm.comms.SocketDataEvent;
import uvterm.comms.SocketDataEventListener;

public class UniqueWorker extends SwingWorker<String, Object[]> implements SocketDataEventListener{
	private volatile IUniqueContainer parent;
	private volatile String sendCommand = null;
	private EventListenerList listenerList = new EventListenerList();
	Object listener = null;
    private long startTime = 0;
	private volatile int type = 0; //0 for general comms, 1 for JXLTable export, 2 for master excel export, 3 for reconnect
	
	public UniqueWorker(IUniqueContainer container, String commandString, int wType){
		parent = container;
		sendCommand = commandString;
		type = wType;
		
		// Registers this worker in its own list, so callers of getSocketListeners on the worker
		// receive the worker itself.
		listenerList.add(SocketDataEventListener.class, this);
		// Read once at construction; a listener the parent adds later is not picked up by this
		// worker.
		listener = getListener();
	}
	
	protected String doInBackground() throws Exception {
		String result = null;
		
		if (type == 0){
			Utilities.commsEvent(parent.getCommsLabel(), 1);
			startTime = System.currentTimeMillis();
			
			//In this method all communications with the Unique Server occur.
			//To ensure the all data sent to and from the Unique Server is
			//Synchronised we lock the UniqueComms object whilst we process
			//our messages
			
			synchronized(UniqueWorkspace.comms){
				if (sendCommand != null){
					System.out.println("sending to comms - " + sendCommand);
					// Holding the lock on the shared comms object keeps writes and reads from
					// different workers from interleaving. A null command means read a reply
					// without sending anything.
					result = UniqueWorkspace.comms.writeLength(sendCommand, this);
				} else {
					result = UniqueWorkspace.comms.readLength(this);
				}
			}
		}
		
		if (type == 1){
			if (parent instanceof UniquePanel){
				((UniquePanel)parent).JXLTableExport(sendCommand, this);
			}
		}
		
		if (type == 2){
			Utilities.GenExcelExport(parent, sendCommand, this);
		}
		
		if (type == 3){
			UniqueWorkspace space = null;
			if (parent instanceof UniquePanel){
				UniquePanel panel = (UniquePanel)parent;
				// This assumes a panel's parent component is a UniqueJDialog; a reconnect runs
				// only when that dialog's own parent is the workspace.
				UniqueJDialog dialog = (UniqueJDialog)panel.getParentComp();
				
				if (dialog.getParentComp() instanceof UniqueWorkspace){
					space = (UniqueWorkspace)dialog.getParentComp();
					space.reconnect(parent, sendCommand, this);
				}
				
			} else {
				space = (UniqueWorkspace)parent;
				space.reconnect(null, sendCommand, this);
			}
		}
		
		return result;
	}

	@Override
	protected void done() {
		if (type > 0){
			// An export's progress chunks are run before done, so its progress dialog closes here.
			if (type == 2 && parent.getProgressPanel() != null)
				parent.getProgressPanel().closeDialog();
			return;
		}
		
		try {
			String receivedData = get();
			parent.processResponse(sendCommand, receivedData);
			
		} catch (Exception exc) {
			UniqueWorkspace.updateDebug("Error getting result from Server - " + exc.getMessage());
		} finally {
			// Publishing from done queues one more chunk; process treats kind 3 as a comms-label
			// event and passes the value 2 taken from the payload.
			publish(new Object[][]{{"2", 3}});
		}
	}

	@Override
	protected void process(List<Object[]> events) {
		// Chunks are batched, and only the newest is handled. Its layout is {payload, kind} or
		// {desc, 2, value}.
		Object[] data = events.get(events.size() - 1);
		int kind = (Integer)data[1];
	
		if (kind == 3){
			Utilities.commsEvent(parent.getCommsLabel(), Integer.parseInt(String.valueOf(data[0])));
			return;
		} else if (kind == 2 && listener != null){
			((SocketDataEventListener)listener).progressOccurred(String.valueOf(data[0]), Integer.parseInt(String.valueOf(data[2])));
			return;
		}
		if (listener == null){
			return;
		}
		
		// Once getTimeDiff reports more than 500 since the start, startTime latches at -1. After
		// that, send and receive events are forwarded, but only while the parent has no progress
		// panel.
		if (startTime != -1 && Utilities.getTimeDiff(startTime) > 500){
			startTime = -1;
		}
		
		if (startTime == -1 && parent.getProgressPanel() == null){
			if (kind == 0){
				((SocketDataEventListener)listener).sendDataOccurred((SocketDataEvent)data[0]);
			} else {
				((SocketDataEventListener)listener).receiveDataOccurred((SocketDataEvent)data[0]);
			}
		}
	}
	
	@Override
	public Object[] getSocketListeners() {
		return listenerList.getListenerList();
	}
	
	/**
	 * EventListenerList stores pairs of listener class and listener, so the entry after the first
	 * matching class entry is the listener; null if none is registered.
	 */
	private Object getListener(){
		Object[] listeners = ((SocketDataEventListener)parent).getSocketListeners();
		
		for (int i=0;i<listeners.length;i++){
			if (listeners[i] == SocketDataEventListener.class){
				return listeners[i + 1];
			}
		}
		
		return null;
	}

	public void connectOccured() {
		//Not used.
	}

	public void disconnectOccured() {
		//Not used.
	}

	@Override
	public void receiveDataOccurred(SocketDataEvent event) {
		publish(new Object[][]{{event, 1}});
	}

	@Override
	public void sendDataOccurred(SocketDataEvent event) {
		publish(new Object[][]{{event, 0}});
	}

	public void writeOccured(String data) {
		//Not used.
	}

	@Override
	public void progressOccurred(String progDesc, int progValue){
		publish(new Object[][]{{progDesc, 2, progValue}});
	}
	
	public void commsEvent(int eventType) {
		//Not used.
	}
}
