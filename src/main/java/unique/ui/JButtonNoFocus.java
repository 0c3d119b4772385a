package unique.ui;

import javax.swing.Icon;

import com.jidesoft.swing.JideButton;

/**
 * A button that never takes the keyboard focus, so clicking it leaves the focus where the user
 * was working (the desktop or a screen).
 */
public class JButtonNoFocus extends JideButton {

	public JButtonNoFocus(Icon icon) {
		super(icon);
		setFocusable(false);
		setRequestFocusEnabled(false);
	}
}
