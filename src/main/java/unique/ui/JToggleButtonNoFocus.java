package unique.ui;

import javax.swing.Icon;

import com.jidesoft.swing.JideToggleButton;

/**
 * A toggle button that never takes the keyboard focus. The button panel uses it for the buttons
 * that open a popup (Favorites, Info).
 */
public class JToggleButtonNoFocus extends JideToggleButton {

	public JToggleButtonNoFocus(Icon icon) {
		super(icon);
		setFocusable(false);
		setRequestFocusEnabled(false);
	}
}
