package unique.utils;

import java.awt.Graphics;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.UIManager;

/**
 * Loads the program's icons ("icons/..." on the class path). Callers use the result at once, so
 * a missing or unreadable icon gives a blank 16x16 image instead of null.
 */
public class UniqueIconsFactory {

	private static HashMap icons = new HashMap();

	// JOptionPane message types 0 to 3 (error, information, warning, question).
	private static String[] systemIcons = {"OptionPane.errorIcon", "OptionPane.informationIcon",
			"OptionPane.warningIcon", "OptionPane.questionIcon"};

	/**
	 * Returns the icon at path, loaded once and then kept.
	 * @param path - resource path such as "icons/logo.png"
	 * @return the icon, or a blank one if the resource is missing
	 */
	public static synchronized ImageIcon getImageIcon(String path) {
		ImageIcon icon = (ImageIcon) icons.get(path);
		if (icon != null)
			return icon;
		URL url = null;
		// A path ending in "/" names a folder (a machine with no image), not an icon.
		if (path != null && !path.endsWith("/"))
			url = UniqueIconsFactory.class.getClassLoader().getResource(path);
		if (url != null)
			icon = new ImageIcon(url);
		if (icon == null || icon.getImageLoadStatus() != MediaTracker.COMPLETE || icon.getIconWidth() <= 0)
			icon = createBlankIcon();
		icons.put(path, icon);
		return icon;
	}

	/**
	 * Returns the look and feel's option pane icon for a message type (0 error, 1 information,
	 * 2 warning, 3 question) painted into an image icon.
	 * @param type - message type
	 * @return the icon, or a blank one if the look and feel has none
	 */
	public static ImageIcon getSystemIcon(int type) {
		Icon icon = null;
		if (type >= 0 && type < systemIcons.length)
			icon = UIManager.getIcon(systemIcons[type]);
		if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0)
			return createBlankIcon();
		if (icon instanceof ImageIcon)
			return (ImageIcon) icon;
		BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics g = image.createGraphics();
		try {
			icon.paintIcon(null, g, 0, 0);
		} catch (Exception exc) {
			// Some look and feels need a component to paint their icons; the image stays blank.
		} finally {
			g.dispose();
		}
		return new ImageIcon(image);
	}

	private static ImageIcon createBlankIcon() {
		return new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
	}
}
