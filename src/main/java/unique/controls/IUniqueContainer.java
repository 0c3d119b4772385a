/*
 * Declares what a window that exchanges data with the server must offer: its comms status label, a
 * replaceable progress panel, sending raw data or named commands, showing messages, uploading a
 * file, running server commands, loading a screen and registering socket data listeners.
 * Implementations hold all behaviour; the interface fixes no order of calls.
 */
package unique.controls;

import com.jidesoft.status.LabelStatusBarItem;

import java.awt.Component;
import java.io.File;
import java.util.List;

import unique.ui.UniqueProgressPanel;

import uvterm.comms.SocketDataEventListener;

/**
 * A window that talks to the server: the workspace or a screen panel.
 */
public interface IUniqueContainer {

	public LabelStatusBarItem getCommsLabel();

	public UniqueProgressPanel getProgressPanel();

	public void setProgressPanel(UniqueProgressPanel panel);

	public Component getParentComp();

	public void communicate(String sendData) throws Exception;

	public void sendCommand(String message, String data) throws Exception;

	public void showMessage(String[] data, int type) throws Exception;

	public void showStatusMessage(String[] data, int type) throws Exception;

	public void showErrorMessage(IUniqueContainer parent, String[] data) throws Exception;

	public void uploadFile(File file, String[] data) throws Exception;

	public void interpretCommand(String[] data) throws Exception;

	public void processResponse(String sendData, String receivedData);

	/**
	 * postData is a raw List, so its element type is set only by callers and implementers.
	 */
	public void screenLoad(String[] data, List postData) throws Exception;

	public void addSocketDataEventListener(SocketDataEventListener listener);

	public void removeSocketDataEventListener(SocketDataEventListener listener);

}
