// Stand-in for JDIC's class org.jdesktop.jdic.browser.WebBrowserEvent: the event a WebBrowser hands to its
// listeners; the source is the browser.
package org.jdesktop.jdic.browser;

import java.util.EventObject;

public class WebBrowserEvent extends EventObject {

	public WebBrowserEvent(WebBrowser source) {
		super(source);
	}
}
