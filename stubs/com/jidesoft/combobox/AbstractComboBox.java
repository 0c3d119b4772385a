package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicArrowButton;

// Stand-in for JIDE's commercial class com.jidesoft.combobox.AbstractComboBox: an editor component
// with a popup button at its right. Subclasses make the editor, button and popup panel; the
// constructor builds nothing, initComponent() does. The button opens the popup: showPopup() calls
// showPopupPanelAsPopup(true), which shows createPopupComponent() under the combo box when it is
// not null (a new panel on every show). Font, colours, alignment, tooltip and enabled state go to
// the editor's field, so getBackground() is the field's.
public abstract class AbstractComboBox extends JPanel {
	private EditorComponent _editor;
	private AbstractButton _button;
	private JPopupMenu _popup;
	private Object _prototypeDisplayValue;

	/**
	 * @param type the combo box type; this stand-in has the one kind, an editable drop-down
	 */
	public AbstractComboBox(int type) {
		super(new BorderLayout());
	}

	/**
	 * Builds the combo box from createEditorComponent() and createButtonComponent().
	 */
	protected void initComponent() {
		_editor = createEditorComponent();
		_button = createButtonComponent();
		// null asks for the default arrow button
		if (_button == null)
			_button = new BasicArrowButton(SwingConstants.SOUTH);
		_button.setFocusable(false);
		_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showPopup();
			}
		});
		add(_editor, BorderLayout.CENTER);
		add(_button, BorderLayout.EAST);
		Component field = _editor.getEditorComponent();
		field.setFont(getFont());
		_button.setEnabled(isEnabled());
		field.setEnabled(isEnabled());
	}

	protected abstract EditorComponent createEditorComponent();

	/**
	 * @return the popup button, or null for the default arrow button
	 */
	protected abstract AbstractButton createButtonComponent();

	/**
	 * @return the panel to show in the popup, or null to show none
	 */
	protected abstract PopupPanel createPopupComponent();

	public void showPopup() {
		showPopupPanelAsPopup(true);
	}

	protected void showPopupPanelAsPopup(boolean show) {
		if (_popup != null) {
			_popup.setVisible(false);
			_popup = null;
		}
		if (!show || !isShowing())
			return;
		PopupPanel panel = createPopupComponent();
		if (panel == null)
			return;
		_popup = new JPopupMenu();
		_popup.setLayout(new BorderLayout());
		_popup.add(panel, BorderLayout.CENTER);
		_popup.show(this, 0, getHeight());
	}

	/**
	 * @return the button made by initComponent(); never null after it
	 */
	public AbstractButton getPopupButton() {
		return _button;
	}

	/**
	 * The popup panel is made anew on every show, so it is always volatile here.
	 */
	public void setPopupVolatile(boolean popupVolatile) {
	}

	/**
	 * The editor is made wide enough for this value's text.
	 */
	public void setPrototypeDisplayValue(Object prototypeDisplayValue) {
		_prototypeDisplayValue = prototypeDisplayValue;
		revalidate();
	}

	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if (_prototypeDisplayValue != null && _editor != null && !isPreferredSizeSet()) {
			Component field = _editor.getEditorComponent();
			Insets insets = field instanceof JTextField ? ((JTextField) field).getInsets() : new Insets(0, 0, 0, 0);
			int width = field.getFontMetrics(field.getFont()).stringWidth(_prototypeDisplayValue.toString()) + insets.left + insets.right;
			Insets own = getInsets();
			size.width = width + _button.getPreferredSize().width + own.left + own.right;
		}
		return size;
	}

	public void setHorizontalAlignment(int alignment) {
		if (_editor != null && _editor.getEditorComponent() instanceof JTextField)
			((JTextField) _editor.getEditorComponent()).setHorizontalAlignment(alignment);
	}

	public void setFont(Font font) {
		super.setFont(font);
		if (_editor != null)
			_editor.getEditorComponent().setFont(font);
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		if (_editor != null)
			_editor.getEditorComponent().setBackground(color);
	}

	public Color getBackground() {
		if (_editor != null)
			return _editor.getEditorComponent().getBackground();
		return super.getBackground();
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		if (_editor != null)
			_editor.getEditorComponent().setEnabled(enabled);
		if (_button != null)
			_button.setEnabled(enabled);
	}

	public void setToolTipText(String text) {
		super.setToolTipText(text);
		if (_editor != null && _editor.getEditorComponent() instanceof JTextField)
			((JTextField) _editor.getEditorComponent()).setToolTipText(text);
	}

	public void requestFocus() {
		if (_editor != null)
			_editor.requestFocus();
		else
			super.requestFocus();
	}

	public boolean requestFocusInWindow() {
		if (_editor != null)
			return _editor.requestFocusInWindow();
		return super.requestFocusInWindow();
	}

	/**
	 * The part of the combo box that shows and edits the value.
	 */
	public abstract static class EditorComponent extends JPanel {
		protected EditorComponent() {
			super(new BorderLayout());
		}

		/**
		 * @return the component that takes the keyboard input
		 */
		public abstract Component getEditorComponent();

		public void requestFocus() {
			getEditorComponent().requestFocus();
		}

		public boolean requestFocusInWindow() {
			return getEditorComponent().requestFocusInWindow();
		}
	}

	/**
	 * An editor that is a plain text field.
	 */
	public static class DefaultTextFieldEditorComponent extends EditorComponent {
		private final JTextField _textField = new JTextField();

		/**
		 * @param comboBox the owner
		 * @param clazz the value class; the field edits it as text
		 */
		public DefaultTextFieldEditorComponent(AbstractComboBox comboBox, Class<?> clazz) {
			add(_textField, BorderLayout.CENTER);
		}

		/**
		 * @return the JTextField
		 */
		public Component getEditorComponent() {
			return _textField;
		}

		public String getText() {
			return _textField.getText();
		}

		public void setText(String text) {
			_textField.setText(text);
		}

		public void selectAll() {
			_textField.selectAll();
		}
	}
}
