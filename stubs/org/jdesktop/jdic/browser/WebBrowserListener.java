// Stand-in for JDIC's interface org.jdesktop.jdic.browser.WebBrowserListener: the callbacks of a
// WebBrowser, all run on the event thread. Only the events this browser fires are declared (JDIC's
// downloadProgress, titleChange, statusTextChange and windowClose are not).
package org.jdesktop.jdic.browser;

import java.util.EventListener;

public interface WebBrowserListener extends EventListener {
	// Once, when the browser is first shown.
	void initializationCompleted(WebBrowserEvent event);

	void downloadStarted(WebBrowserEvent event);

	void downloadCompleted(WebBrowserEvent event);

	void downloadError(WebBrowserEvent event);

	void documentCompleted(WebBrowserEvent event);
}
