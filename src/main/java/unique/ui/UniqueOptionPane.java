package unique.ui;

import com.jidesoft.dialog.JideOptionPane;

import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import unique.controls.IUniqueContainer;
import unique.main.Unique;
import unique.utils.Utilities;

/**
 * A modal message, error or question box placed next to a field of a screen (below it, or above
 * it when there is no room), instead of in the middle of the window. It holds the same option
 * pane as the centred boxes. The caller shows it, reads the panel's answer and disposes it.
 */
public class UniqueOptionPane extends JDialog {

	/**
	 * @param parent - the panel the box belongs to
	 * @param panel - the message or question panel
	 * @param messageType - JideOptionPane ERROR_MESSAGE, QUESTION_MESSAGE or INFORMATION_MESSAGE
	 * @param buttons - the box's buttons, their actions already attached
	 * @param positionComp - the field the box is placed at
	 */
	public UniqueOptionPane(IUniqueContainer parent, JComponent panel, int messageType, JButton[] buttons,
			Component positionComp) throws Exception {
		super(SwingUtilities.getWindowAncestor(positionComp), Unique.productName, ModalityType.APPLICATION_MODAL);
		JideOptionPane optionPane = new JideOptionPane(panel, messageType, JideOptionPane.YES_NO_OPTION, null, buttons);
		if (messageType == JideOptionPane.QUESTION_MESSAGE)
			optionPane.setTitle("Question");
		else if (messageType == JideOptionPane.ERROR_MESSAGE)
			optionPane.setTitle("Error");
		else
			optionPane.setTitle("Message");
		setContentPane(optionPane);
		setResizable(false);
		pack();

		// A field that is not on screen yet, or a box that fits neither below nor above the field,
		// is centred on the screen's window instead.
		Rectangle bounds = null;
		try {
			if (positionComp.isShowing())
				bounds = Utilities.getPosition(new Rectangle(getSize()), positionComp, parent);
		} catch (Exception exc) {
			bounds = null;
		}
		if (bounds != null)
			setLocation(bounds.x, bounds.y);
		else
			setLocationRelativeTo(getOwner());
	}
}
