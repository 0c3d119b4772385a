package unique.settings;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.dialog.BannerPanel;

import java.awt.BorderLayout;

import javax.swing.ImageIcon;

/**
 * Base of the pages of the settings dialog. Each page has a title, a description and an icon,
 * shown in a banner at its top; a page builds its contents the first time it is shown
 * (lazyInitialize, which subclasses extend), may check them (validateSettings) and stores them
 * in the configuration (saveSettings).
 */
public abstract class HeaderPage extends AbstractDialogPage {

	private ImageIcon headerIcon = null;

	/**
	 * @param title - page title (also the entry in the page list)
	 * @param description - one line shown under the title
	 * @param icon - page icon
	 */
	public HeaderPage(String title, String description, ImageIcon icon) {
		super(title, description, icon);
		headerIcon = icon;
	}

	/**
	 * Lays the page out with a border layout and puts the banner at the top; subclasses call
	 * this first and add their contents in the centre.
	 */
	public void lazyInitialize() {
		setLayout(new BorderLayout());
		add(new BannerPanel(getTitle(), getDescription(), headerIcon), BorderLayout.PAGE_START);
	}

	/**
	 * @return true if the page's values may be saved; the default page has nothing to check
	 */
	public boolean validateSettings() {
		return true;
	}

	/**
	 * Stores the page's values in the configuration (written to file by the dialog).
	 */
	public abstract void saveSettings();
}
