// Stand-in for the updater library's class UNIBASE_UPDATER.Forms.UniAboutDialog: a modal Swing dialog
// naming the product and its version.
package UNIBASE_UPDATER.Forms;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class UniAboutDialog extends JDialog {

	public UniAboutDialog(Frame owner, String productName, String version) {
		super(owner, "About " + productName, true);
		JLabel name = new JLabel(productName, JLabel.CENTER);
		name.setFont(name.getFont().deriveFont(Font.BOLD, 18f));
		JPanel text = new JPanel(new GridLayout(0, 1, 0, 4));
		text.setBorder(BorderFactory.createEmptyBorder(16, 24, 8, 24));
		text.add(name);
		text.add(new JLabel("Version " + version, JLabel.CENTER));
		text.add(new JLabel("Java " + System.getProperty("java.version"), JLabel.CENTER));
		JButton ok = new JButton("OK");
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel();
		buttons.add(ok);
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(ok);
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		setResizable(false);
		pack();
		setLocationRelativeTo(owner);
	}
}
