package unique.ui;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jidesoft.dialog.BannerPanel;
import com.jidesoft.dialog.ButtonPanel;
import com.jidesoft.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import unique.controls.IUniqueConnectionContainer;
import unique.main.AppConfig;
import unique.main.Unique;
import unique.utils.Machine;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

import uvterm.comms.CombinedSocketIO;

/**
 * The login dialog. It offers the saved connections (most recent first) and fields for the
 * connection name, host, port, user and password. Login connects UniqueWorkspace.comms to the
 * host and port and sends the login (Utilities.sendLogin, which follows a hand-off to a
 * sub-port). A refused or unanswered login is shown and may be tried again. On success the
 * connection is saved as the most recent machine, the workspace's user and machine are set, and
 * the server's reply, split on VM, is left in serverCommand for the workspace to run.
 * The constructor returns once the user is logged in; Cancel ends the program, as nothing else
 * would bring the login back.
 */
public class UniqueLogin extends JDialog implements IUniqueConnectionContainer {

	//** The server's login reply split on VM, or null if not logged in.
	public String[] serverCommand = null;

	private UniqueWorkspace workspace = null;
	private JComboBox machineBox = new JComboBox();
	private JTextField nameField = new JTextField(20);
	private JTextField hostField = new JTextField(20);
	private JTextField portField = new JTextField(6);
	private JTextField userField = new JTextField(15);
	private JPasswordField passField = new JPasswordField(15);
	private MultilineLabel statusLabel = new MultilineLabel("");
	private JButton okButton = new JButton("Login");
	private JButton cancelButton = new JButton("Cancel");
	// Image name of the chosen saved connection, kept when it is saved again.
	private String image = "";
	private volatile boolean working = false;

	public UniqueLogin(UniqueWorkspace owner) throws Exception {
		super(owner, Unique.productName + " - Login", true);
		workspace = owner;
		buildDialog();
		fillMachines();
		pack();
		setResizable(false);
		setLocationRelativeTo(owner);
		// Blocks until the login succeeded (the dialog is then hidden) or the program ended.
		setVisible(true);
	}

	private void buildDialog() {
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowOpened(WindowEvent e) {
				focusFirstEmpty();
			}

			public void windowClosing(WindowEvent e) {
				cancel();
			}
		});

		JPanel fields = new JPanel(new FormLayout("right:p, 4dlu, p, 4dlu, right:p, 4dlu, p:grow",
				"p, 6dlu, p, 3dlu, p, 3dlu, p, 3dlu, p, 6dlu, p"));
		CellConstraints cc = new CellConstraints();
		fields.add(new JLabel("Connection:"), cc.xy(1, 1));
		fields.add(machineBox, cc.xyw(3, 1, 5));
		fields.add(new JLabel("Name:"), cc.xy(1, 3));
		fields.add(nameField, cc.xyw(3, 3, 5));
		fields.add(new JLabel("Host:"), cc.xy(1, 5));
		fields.add(hostField, cc.xy(3, 5));
		fields.add(new JLabel("Port:"), cc.xy(5, 5));
		fields.add(portField, cc.xy(7, 5));
		fields.add(new JLabel("User:"), cc.xy(1, 7));
		fields.add(userField, cc.xyw(3, 7, 5));
		fields.add(new JLabel("Password:"), cc.xy(1, 9));
		fields.add(passField, cc.xyw(3, 9, 5));
		// Three lines of room, so progress and error texts do not resize the dialog.
		statusLabel.setColumns(30);
		statusLabel.setRows(3);
		fields.add(statusLabel, cc.xyw(1, 11, 7));
		fields.setBorder(BorderFactory.createEmptyBorder(10, 10, 0, 10));

		machineBox.setRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected,
					boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				if (value instanceof Machine) {
					Machine machine = (Machine) value;
					setText(machine.getProperty("name", Machine.Type.APP) + " (" + machine.getProperty("host", Machine.Type.APP)
							+ ":" + machine.getProperty("port", Machine.Type.APP) + ")");
					setIcon(machine.getImage());
				}
				return this;
			}
		});
		machineBox.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				showMachine((Machine) machineBox.getSelectedItem());
			}
		});

		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				login();
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});
		ButtonPanel buttons = new ButtonPanel();
		buttons.addButton(okButton);
		buttons.addButton(cancelButton);
		buttons.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		getRootPane().setDefaultButton(okButton);
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "cancel");
		getRootPane().getActionMap().put("cancel", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				cancel();
			}
		});

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new BannerPanel("Login", "Please choose a connection and enter your user and password",
				UniqueIconsFactory.getImageIcon("icons/Login.png")), BorderLayout.PAGE_START);
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.PAGE_END);
	}

	/**
	 * Lists the saved connections, most recent first, and shows the most recent one.
	 */
	private void fillMachines() {
		ArrayList machines = AppConfig.machineProps;
		if (machines != null) {
			for (int i = 0; i < machines.size(); i++)
				machineBox.addItem(machines.get(i));
		}
		machineBox.setEnabled(machineBox.getItemCount() > 0);
		if (machineBox.getItemCount() > 0)
			machineBox.setSelectedIndex(0);
	}

	private void showMachine(Machine machine) {
		if (machine == null)
			return;
		nameField.setText(machine.getProperty("name", Machine.Type.APP));
		hostField.setText(machine.getProperty("host", Machine.Type.APP));
		portField.setText(machine.getProperty("port", Machine.Type.APP));
		userField.setText(machine.getProperty("user", Machine.Type.APP));
		passField.setText("");
		image = machine.getProperty("image", Machine.Type.APP);
		focusFirstEmpty();
	}

	private void focusFirstEmpty() {
		JTextField[] order = {hostField, portField, userField, passField};
		for (int i = 0; i < order.length; i++) {
			if (order[i].getText().trim().equals("")) {
				order[i].requestFocusInWindow();
				return;
			}
		}
		passField.requestFocusInWindow();
	}

	/**
	 * Checks the fields, then connects and logs in on a separate thread, so the dialog keeps
	 * painting the progress while the connection waits.
	 */
	private void login() {
		if (working)
			return;
		final String host = hostField.getText().trim();
		final String port = portField.getText().trim();
		final String user = userField.getText().trim();
		final String password = new String(passField.getPassword());
		String name = nameField.getText().trim();
		if (host.equals("") || user.equals("")) {
			showError("Please enter the host and the user.");
			return;
		}
		try {
			if (Integer.parseInt(port) <= 0)
				throw new NumberFormatException();
		} catch (NumberFormatException exc) {
			showError("The port must be a positive number.");
			return;
		}
		if (name.equals(""))
			name = host;
		final String connName = name;
		setWorking(true);
		Thread t = new Thread(new Runnable() {
			public void run() {
				final String[] result = connect(host, Integer.parseInt(port), user, password);
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						finishLogin(result, host, port, user, connName);
					}
				});
			}
		}, "Login");
		t.setDaemon(true);
		t.start();
	}

	/**
	 * Connects and sends the login. Runs off the event thread.
	 * @return {null, reply} on success or {error text, null} on failure
	 */
	private String[] connect(String host, int port, String user, String password) {
		String error = null;
		String reply = null;
		try {
			updateProgress("Connecting to\n" + host + ":" + port + "...");
			UniqueWorkspace.comms = new CombinedSocketIO(host, port);
			UniqueWorkspace.comms.connect(null);
		} catch (Exception exc) {
			error = "Unable to connect to " + host + ":" + port + " - " + exc.getMessage();
		}
		if (error == null) {
			try {
				reply = Utilities.sendLogin(user, password, this);
			} catch (Exception exc) {
				reply = null;
			}
			if (reply == null)
				error = "Unable to Login - Communications Error";
			else if (reply.equals("reconnect"))
				error = "Unable to Login - the Server did not answer in time";
			else {
				// A refusal is "Err VM VM text".
				String[] fields = Utilities.formulateArray(reply, '\u00fd', 3);
				if (fields[0].equals("Err"))
					error = fields[2].equals("") ? "Login refused" : fields[2];
			}
		}
		if (error != null) {
			disconnect();
			return new String[] {error, null};
		}
		return new String[] {null, reply};
	}

	private void disconnect() {
		try {
			if (UniqueWorkspace.comms != null)
				UniqueWorkspace.comms.disconnect(null);
		} catch (Exception exc) {
		}
		UniqueWorkspace.comms = null;
	}

	/**
	 * Back on the event thread: either shows the error and lets the user try again, or records
	 * the login and closes the dialog.
	 */
	private void finishLogin(String[] result, String host, String port, String user, String connName) {
		if (result[0] != null) {
			setWorking(false);
			showError(result[0]);
			passField.selectAll();
			passField.requestFocusInWindow();
			return;
		}
		try {
			Machine machine = AppConfig.addMachine(host, port, user, image, connName);
			// A machine already at the top of the list only has its port updated.
			if (!user.equals(machine.getProperty("user", Machine.Type.APP)))
				machine.setProperty("user", user, Machine.Type.APP);
			UniqueWorkspace.currentMachine = machine;
			UniqueWorkspace.user = user;
			AppConfig.writeConfig();
			// The login was sent with a 5 second timeout; later replies may take longer.
			UniqueWorkspace.comms.setTimeOut(0);
			serverCommand = Utilities.formulateArray(result[1], '\u00fd', 1);
			setVisible(false);
		} catch (Exception exc) {
			disconnect();
			UniqueWorkspace.currentMachine = null;
			UniqueWorkspace.user = null;
			setWorking(false);
			showError("Unable to Login - " + exc.getMessage());
		}
	}

	private void setWorking(boolean flag) {
		working = flag;
		machineBox.setEnabled(!flag && machineBox.getItemCount() > 0);
		nameField.setEnabled(!flag);
		hostField.setEnabled(!flag);
		portField.setEnabled(!flag);
		userField.setEnabled(!flag);
		passField.setEnabled(!flag);
		okButton.setEnabled(!flag);
		cancelButton.setEnabled(!flag);
		if (flag) {
			statusLabel.setForeground(Color.black);
			statusLabel.setText("");
		}
	}

	private void showError(String text) {
		Toolkit.getDefaultToolkit().beep();
		statusLabel.setForeground(Color.red);
		statusLabel.setText(text);
	}

	/**
	 * Ends the program; ignored while a login is under way.
	 */
	private void cancel() {
		if (working)
			return;
		try {
			workspace.mainDockingPanel.getDockingManager().saveLayoutDataAs("Unique");
		} catch (Exception exc) {
		}
		System.exit(0);
	}

	/**
	 * Shows the login progress (may be called from any thread).
	 */
	public void updateProgress(final String text) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				if (working) {
					statusLabel.setForeground(Color.black);
					statusLabel.setText(text);
				}
			}
		});
	}

	// The login talks to the server only through sendLogin; these have nothing to do.
	public void communicate(String sendData) throws Exception {
	}

	public void processResponse(String sendData, String receivedData) {
	}
}
