package unique.utils;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import unique.main.AppConfig;

/**
 * Static helpers shared by the client's panels: mark raising, icon scaling, the update proxy
 * and image conversion.
 */
public class SharedUtils {

	/**
	 * Raises every system delimiter in the string one level, as the BASIC RAISE function does:
	 * FE becomes FF, FD becomes FE, and so on down to F8, which becomes F9. FF stays as it is.
	 * @param data - string to raise
	 * @return the raised string
	 */
	public static String raise(String data) throws Exception {
		if (data == null)
			return null;
		char[] chars = data.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (chars[i] >= Utilities.SB && chars[i] < Utilities.RM)
				chars[i]++;
		}
		return new String(chars);
	}

	/**
	 * Returns a copy of the icon scaled by ratio in both directions, at least 1x1 pixel. A null
	 * icon, or one that has no size (not loaded), is returned as it is.
	 * @param icon - icon to scale
	 * @param ratio - scale factor, 0.8 for 80%
	 * @return the scaled icon
	 */
	public static ImageIcon createScaledImage(ImageIcon icon, double ratio) {
		if (icon == null || icon.getIconWidth() <= 0 || icon.getIconHeight() <= 0)
			return icon;
		int width = Math.max(1, (int) Math.round(icon.getIconWidth() * ratio));
		int height = Math.max(1, (int) Math.round(icon.getIconHeight() * ratio));
		return new ImageIcon(icon.getImage().getScaledInstance(width, height, Image.SCALE_SMOOTH));
	}

	/**
	 * Returns the proxy for web transfers as {server, port, user, password} ("" = not set), or
	 * null when no proxy is configured.
	 * @return the proxy parameters
	 */
	public static String[] getProxySettings() throws Exception {
		return AppConfig.getProxyParms();
	}

	/**
	 * Converts an image file to another format (e.g. "png"). The result is written to the
	 * working directory, because callers load it by its bare file name, and is removed when the
	 * program exits.
	 * @param source - image file to convert
	 * @param format - ImageIO format name of the result
	 * @return the converted file, or null if the source is not a readable image
	 */
	public static File convertImageFile(File source, String format) throws Exception {
		BufferedImage image = ImageIO.read(source);
		if (image == null)
			return null;
		File result = File.createTempFile("image", "." + format, new File(System.getProperty("user.dir")));
		result.deleteOnExit();
		if (!ImageIO.write(image, format, result)) {
			result.delete();
			return null;
		}
		return result;
	}
}
