// Stand-in for the terminal library's interface uvterm.interfaces.IUVTermContainer: what a Terminal calls
// back on the window that holds it (the methods UniquePanel provides).
package uvterm.interfaces;

import uvterm.ui.Terminal;
import uvterm.utils.ProgressEvent;

public interface IUVTermContainer {
	// The host ended the session (updateDisplay true) or the link was lost (false).
	void closeSession(Terminal source, boolean updateDisplay);

	void openSession(Terminal source);

	void updateStatus(Terminal source, String value);

	void updateTab(Terminal source, String value);

	void updateTitle(Terminal source, String value);

	void closeProgressDialog();

	void openProgressDialog(String title, boolean showBar, int progressLimit);

	void updateProgress(ProgressEvent arg);

	void showHelp(String url);

	void showImageViewer(String[] files) throws Exception;

	void updateDebug(String debugString, int debugType);

	void reloadLayout();
}
