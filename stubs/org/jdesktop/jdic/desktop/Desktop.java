// Stand-in for JDIC's class org.jdesktop.jdic.desktop.Desktop: hands browse, open and print on to
// java.awt.Desktop, throwing an IOException where the system does not support the action.
package org.jdesktop.jdic.desktop;

import java.io.File;
import java.io.IOException;
import java.net.URL;

public class Desktop {

	public static void browse(URL url) throws Exception {
		desktop(java.awt.Desktop.Action.BROWSE).browse(url.toURI());
	}

	public static void open(File file) throws IOException {
		desktop(java.awt.Desktop.Action.OPEN).open(file);
	}

	public static void print(File file) throws IOException {
		desktop(java.awt.Desktop.Action.PRINT).print(file);
	}

	private static java.awt.Desktop desktop(java.awt.Desktop.Action action) throws IOException {
		if (!java.awt.Desktop.isDesktopSupported() || !java.awt.Desktop.getDesktop().isSupported(action))
			throw new IOException("The desktop action " + action + " is not supported on this system");
		return java.awt.Desktop.getDesktop();
	}
}
