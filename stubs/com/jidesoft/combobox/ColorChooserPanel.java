package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.ItemSelectable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JPanel;

// Stand-in for JIDE's commercial class com.jidesoft.combobox.ColorChooserPanel: a palette of 40
// colour swatches and, if allowed, a "More Colors..." button that opens JColorChooser. Picking a
// colour makes it the selected colour and sends an ItemEvent.SELECTED to the item listeners.
public class ColorChooserPanel extends PopupPanel implements ItemSelectable {
	private static final int[] PALETTE = {
		0x000000, 0x993300, 0x333300, 0x003300, 0x003366, 0x000080, 0x333399, 0x333333,
		0x800000, 0xff6600, 0x808000, 0x008000, 0x008080, 0x0000ff, 0x666699, 0x808080,
		0xff0000, 0xff9900, 0x99cc00, 0x339966, 0x33cccc, 0x3366ff, 0x800080, 0x969696,
		0xff00ff, 0xffcc00, 0xffff00, 0x00ff00, 0x00ffff, 0x00ccff, 0x993366, 0xc0c0c0,
		0xff99cc, 0xffcc99, 0xffff99, 0xccffcc, 0xccffff, 0x99ccff, 0xcc99ff, 0xffffff };

	private Color _selectedColor;
	private final JPanel _swatches = new JPanel(new GridLayout(5, 8, 2, 2));

	/**
	 * @param paletteType the palette; this stand-in has the one 40-colour palette
	 * @param allowMoreColors whether to offer the "More Colors..." button
	 * @param allowDefaultColor whether to offer a default (no) colour; this stand-in offers none
	 */
	public ColorChooserPanel(int paletteType, boolean allowMoreColors, boolean allowDefaultColor) {
		setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
		for (int rgb : PALETTE) {
			final Color color = new Color(rgb);
			JButton swatch = new JButton();
			swatch.setBackground(color);
			swatch.setContentAreaFilled(false);
			swatch.setOpaque(true);
			swatch.setToolTipText("RGB " + color.getRed() + ", " + color.getGreen() + ", " + color.getBlue());
			swatch.setPreferredSize(new Dimension(18, 18));
			swatch.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					pick(color);
				}
			});
			_swatches.add(swatch);
		}
		add(_swatches, BorderLayout.CENTER);
		if (allowMoreColors) {
			JButton more = new JButton("More Colors...");
			more.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Color color = JColorChooser.showDialog(ColorChooserPanel.this, "More Colors", _selectedColor);
					if (color != null)
						pick(color);
				}
			});
			add(more, BorderLayout.SOUTH);
		}
		showSelection();
	}

	private void pick(Color color) {
		setSelectedColor(color);
		ItemEvent event = new ItemEvent(this, ItemEvent.ITEM_STATE_CHANGED, color, ItemEvent.SELECTED);
		for (ItemListener listener : listenerList.getListeners(ItemListener.class))
			listener.itemStateChanged(event);
	}

	public Color getSelectedColor() {
		return _selectedColor;
	}

	public void setSelectedColor(Color selectedColor) {
		_selectedColor = selectedColor;
		showSelection();
	}

	// the swatch of the selected colour gets a thick border
	private void showSelection() {
		for (int i = 0; i < _swatches.getComponentCount(); i++) {
			JButton swatch = (JButton) _swatches.getComponent(i);
			boolean selected = swatch.getBackground().equals(_selectedColor);
			swatch.setBorder(BorderFactory.createLineBorder(selected ? Color.BLACK : Color.GRAY, selected ? 2 : 1));
		}
	}

	public Object[] getSelectedObjects() {
		return _selectedColor == null ? null : new Object[] { _selectedColor };
	}

	public void addItemListener(ItemListener listener) {
		listenerList.add(ItemListener.class, listener);
	}

	public void removeItemListener(ItemListener listener) {
		listenerList.remove(ItemListener.class, listener);
	}
}
