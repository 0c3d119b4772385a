package unique.ui;

import java.awt.AWTEvent;
import java.awt.EventQueue;
import java.awt.Robot;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseWheelEvent;
import java.util.ArrayList;

import unique.utils.LockObject;
import unique.utils.Utilities;

/**
 * this class extends the current event queue to allow special functions only
 * applicable to the Unique EventQueue.
 * Input events for a panel that is waiting on the server are suppressed;
 * key presses among them are buffered so they can be read (and disposed of)
 * by the querying methods.
*/
public class UniqueEventQueue extends EventQueue {
	
	/**
	 * Holds only KEY_PRESSED events, oldest first.
	 */
	private volatile ArrayList notDispatchedEvents = new ArrayList();
	private volatile Robot robot;
	
	/**
	 * Creates the event queue and its robot.
	 */
	public UniqueEventQueue() {
		try {
			robot = new Robot();
		}catch (Exception e) {}
	}
	
	/**
	 * this drains the buffered keyboard events into a String of the typed
	 * characters. Enter appends "close" and stops, Escape returns "Xclose".
	 * Events after the stopping key stay in the buffer.
	 * @return String - the typed characters, or null if the buffer was empty.
	 */
	public synchronized String checkQuestion() {
		String returnString = null;
		UniqueWorkspace.updateDebug("Processing the buffer for question of "+notDispatchedEvents.size()+" events");
		if (notDispatchedEvents.size() > 0)
			returnString = "";
		while (notDispatchedEvents.size()>0) {
			KeyEvent e = (KeyEvent)notDispatchedEvents.get(0);
			notDispatchedEvents.remove(0);
			if (e.getKeyCode() == KeyEvent.VK_ENTER) {
				// Enter ends reading and keeps the typed text; for example, keys a, b, Enter give
				// "abclose".
				returnString += "close";
				break;
			}
			else if (e.getKeyCode() == KeyEvent.VK_ESCAPE) {
				// Escape throws away the text typed so far.
				returnString = "Xclose";
				break;
			}
			else if (e.getKeyChar() != KeyEvent.CHAR_UNDEFINED) {
				returnString += e.getKeyChar();
			}
		}
		return returnString;
	}
	
	/**
	 * this checks if any keyboard events that are yet to be dispatched have 
	 * been buffered, if so it will strip out an event from the list and return 
	 * true.
	 * @return boolean - true if keys were pressed false if none pressed.
	 */
	public synchronized boolean checkMessage() {
		UniqueWorkspace.updateDebug("Processing the buffer for message of "+notDispatchedEvents.size()+" events");
		if (notDispatchedEvents.size()>0) {
			// Removes only the oldest event, so each call consumes one key press.
			notDispatchedEvents.remove(0);
			return true;
		}
		else
			return false;
	}
	
	/**
	 * This allows to completely clear the current buffer of key events.
	 */
	public synchronized void clearQueue() {
		UniqueWorkspace.updateDebug("trashing the buffer of "+notDispatchedEvents.size()+" events");
		notDispatchedEvents.clear();
	}
	
	/**
	 * Suppresses input events for panels waiting on the server or with buffered
	 * keys, and dispatches all other events normally.
	 */
	public void dispatchEvent(AWTEvent event) {
		boolean sendEvent = true;
		LockObject lockObject = null;
		synchronized (this) {
			lockObject = findLockObject(event.getSource());
			// While any key is buffered, events for panels with a lock object are still filtered,
			// even after awaitingServer drops to 0.
			if (lockObject != null 
					&& (lockObject.awaitingServer > 0 || notDispatchedEvents.size() > 0)) {
				sendEvent = checkEvent(event);
			}
		}
		if (!sendEvent) {
			return;
		}		
		//Invokes the original event for normal handling.
		if (event != null) super.dispatchEvent(event);
	}
	
	/**
	 * checks for the lock object belonging to the source of the event passed. If it cant find one instead returns null.
	 * @param source the source of the event to be checked.
	 * @return LockObject containing the lock object.
	 */
	private synchronized LockObject findLockObject(Object source) {
		LockObject returnObject = null;
		UniquePanel panel = Utilities.findPanel(source);
		// Sources outside any UniquePanel have no lock object, so their events are always
		// dispatched.
		if (panel != null) returnObject = panel.lockObject;
		return returnObject;
	}
	
	/**
	 * checks the event passed to the method so as to tell if the event is of a type that should
	 * be suppressed; key presses are buffered.
	 * @param AWTEvent event to be checked.
	 * @return false if the event should not be dispatched.
	 */
	private synchronized boolean checkEvent(AWTEvent event) {
		boolean result = true;
		// InputEvent covers all mouse and key events. Non-input events such as paint and focus
		// still get through.
		if (event instanceof MouseWheelEvent
				|| event instanceof ActionEvent
				|| event instanceof ItemEvent
				|| event instanceof InputEvent 
				|| event instanceof KeyEvent
				) {
			result = false;
		}
		// Only presses are buffered, so each key counts once; its typed and released events are
		// simply dropped.
		if (event instanceof KeyEvent && event.getID() == KeyEvent.KEY_PRESSED) {
			// key pressed we should buffer this.
			notDispatchedEvents.add(event);
			UniqueWorkspace.updateDebug("Keyboard Event being buffered "+event);
		}
		return result;
	}

	/**
	 * @return list containing the remaining events in the buffer.
	 */
	public ArrayList getKeyboardBuffer() {
		// This is the live list, not a copy, so changes made by callers change the buffer itself.
		return notDispatchedEvents;
	}
}
