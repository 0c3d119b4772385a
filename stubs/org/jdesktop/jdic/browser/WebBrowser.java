// Stand-in for JDIC's class org.jdesktop.jdic.browser.WebBrowser: a Swing component showing pages in a
// JEditorPane (HTML 3.2 and plain text, no scripts), following links, with back/forward history.
// The first page loads when the component is first shown, after initializationCompleted. Each load fires
// downloadStarted, then downloadCompleted and documentCompleted when the page is in, or downloadError.
// Listeners are called on the event thread.
package org.jdesktop.jdic.browser;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

public class WebBrowser extends JPanel {
	private final JEditorPane pane = new JEditorPane();
	private final List<WebBrowserListener> listeners = new CopyOnWriteArrayList<WebBrowserListener>();
	private final List<URL> history = new ArrayList<URL>(); // used on the event thread only
	private int current = -1;
	private volatile URL pending; // the first page, then the page shown
	private boolean initialized = false;

	public WebBrowser(URL url) {
		super(new BorderLayout());
		pending = url;
		pane.setEditable(false);
		pane.addHyperlinkListener(new HyperlinkListener() {
			public void hyperlinkUpdate(HyperlinkEvent e) {
				if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null)
					load(e.getURL(), true);
			}
		});
		pane.addPropertyChangeListener("page", new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				fire(2);
				fire(4);
			}
		});
		add(new JScrollPane(pane), BorderLayout.CENTER);
	}

	public void addWebBrowserListener(WebBrowserListener l) {
		listeners.add(l);
	}

	// Shows url; before the browser is first shown it becomes the first page.
	public void setURL(final URL url) {
		pending = url;
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (initialized)
					load(url, true);
			}
		});
	}

	public boolean isBackEnabled() {
		return current > 0;
	}

	public boolean isForwardEnabled() {
		return current < history.size() - 1;
	}

	public void back() {
		if (isBackEnabled())
			load(history.get(--current), false);
	}

	public void forward() {
		if (isForwardEnabled())
			load(history.get(++current), false);
	}

	// Loads the current page again.
	public void refresh() {
		if (current >= 0) {
			pane.getDocument().putProperty(Document.StreamDescriptionProperty, null);
			load(history.get(current), false);
		}
	}

	public void addNotify() {
		super.addNotify();
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (initialized)
					return;
				initialized = true;
				fire(0);
				if (pending != null)
					load(pending, true);
			}
		});
	}

	// On the event thread: shows url, adding it to the history when record is true.
	private void load(URL url, boolean record) {
		if (record) {
			while (history.size() > current + 1)
				history.remove(history.size() - 1);
			history.add(url);
			current = history.size() - 1;
		}
		pending = url;
		fire(1);
		try {
			// A fresh document loaded synchronously makes setPage open the new page at once, so a failure
			// throws here instead of being dropped by a background load.
			URL shown = pane.getPage();
			if (shown == null || !shown.sameFile(url)) {
				Document blank = pane.getEditorKit().createDefaultDocument();
				if (blank instanceof AbstractDocument)
					((AbstractDocument) blank).setAsynchronousLoadPriority(-1);
				pane.setDocument(blank);
			}
			pane.setPage(url);
			// setPage fires no "page" change for the page already shown.
			if (url.equals(shown)) {
				fire(2);
				fire(4);
			}
		} catch (IOException exc) {
			pane.setContentType("text/plain");
			pane.setText("Unable to load " + url + "\n" + exc);
			fire(3);
		}
	}

	// 0 initializationCompleted, 1 downloadStarted, 2 downloadCompleted, 3 downloadError, 4 documentCompleted
	private void fire(int kind) {
		WebBrowserEvent event = new WebBrowserEvent(this);
		for (WebBrowserListener l : listeners) {
			switch (kind) {
			case 0: l.initializationCompleted(event); break;
			case 1: l.downloadStarted(event); break;
			case 2: l.downloadCompleted(event); break;
			case 3: l.downloadError(event); break;
			default: l.documentCompleted(event);
			}
		}
	}
}
