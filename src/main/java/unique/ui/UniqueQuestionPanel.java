package unique.ui;

import com.jidesoft.swing.MultilineLabel;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import unique.controls.IUniqueContainer;
import unique.utils.Utilities;

/**
 * Panel for a server question: the prompt and an answer field.
 * data[2] is the prompt (char 252 = line break), data[3] the answer length and data[4] the
 * default answer. OK gives the typed text, Cancel, Escape or the window X give "X".
 */
public class UniqueQuestionPanel extends JPanel {

	private Component parent = null;
	private IUniqueContainer container = null;
	private JTextField answerField = new JTextField();
	//** User answer; "X" until OK is pressed.
	public String ans = "X";

	public UniqueQuestionPanel(IUniqueContainer comp, String[] data) {
		super();
		container = comp;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		MultilineLabel label = new MultilineLabel(data[2].replace('\u00FC', '\n'));
		try {
			// As in the message panel, the label is as wide as its first line.
			label.setColumns(label.getLineEndOffset(0) - label.getLineStartOffset(0));
		} catch (Exception e) {}
		label.setAlignmentX(LEFT_ALIGNMENT);
		add(label);

		// A length that is not a positive number leaves the field unlimited at 20 columns.
		int length = 0;
		try {
			length = Integer.parseInt(data[3].trim());
		} catch (Exception e) {}
		answerField.setColumns(length > 0 ? Math.min(length, 60) : 20);
		if (length > 0) {
			final int maxLength = length;
			((AbstractDocument) answerField.getDocument()).setDocumentFilter(new DocumentFilter() {
				public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
					replace(fb, offset, 0, text, attr);
				}

				public void replace(FilterBypass fb, int offset, int removeLength, String text, AttributeSet attrs) throws BadLocationException {
					if (text == null)
						text = "";
					int room = maxLength - (fb.getDocument().getLength() - removeLength);
					if (text.length() > room)
						text = text.substring(0, Math.max(0, room));
					fb.replace(offset, removeLength, text, attrs);
				}
			});
		}
		if (data.length > 4)
			answerField.setText(data[4]);
		answerField.selectAll();
		answerField.setAlignmentX(LEFT_ALIGNMENT);
		add(Box.createVerticalStrut(5));
		add(answerField);
		setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
	}

	/**
	 * Puts keys typed while the server was busy into the answer field, in place of the default.
	 * Nothing typed (an empty string) keeps the default.
	 */
	public void setText(String text) {
		if (text != null && !text.equals(""))
			answerField.setText(text);
	}

	/**
	 * Keeps the dialog, makes the window X cancel and puts the focus in the answer field when
	 * the dialog opens.
	 */
	public void setDialog(JDialog dialog) {
		parent = dialog;
		dialog.addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				answerField.requestFocusInWindow();
			}

			public void windowClosing(WindowEvent e) {
				sendCancel();
			}
		});
	}

	public void sendOK() {
		ans = answerField.getText();
		closeParent();
	}

	public void sendCancel() {
		ans = "X";
		closeParent();
	}

	/**
	 * Hides the dialog; the caller reads ans and disposes it.
	 */
	private void closeParent() {
		try {
			if (parent != null)
				parent.setVisible(false);
		} catch (Exception exc) {
			Utilities.showErrorDialog(container, "Unable to send Answer - " + exc.getMessage());
		}
	}
}
