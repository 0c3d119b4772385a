// Stand-in for the updater library's class UNIBASE_UPDATER.Forms.NetworkPanel: a Swing panel listing this
// machine's host name and the addresses of its active interfaces (InetAddress, NetworkInterface).
package UNIBASE_UPDATER.Forms;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

import javax.swing.JLabel;
import javax.swing.JPanel;

import utils.NetParms;

public class NetworkPanel extends JPanel {
	private int row = 0;

	public NetworkPanel() {
		super(new GridBagLayout());
		try {
			String[] info = NetParms.getNetworkInfo();
			addRow("Host Name:", info[1]);
			addRow("IP Address:", info[0]);
			addRow("MAC Address:", info[2]);
			for (NetworkInterface net : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (!net.isUp())
					continue;
				StringBuilder addresses = new StringBuilder();
				for (InetAddress address : Collections.list(net.getInetAddresses())) {
					if (addresses.length() > 0)
						addresses.append(", ");
					addresses.append(address.getHostAddress());
				}
				String mac = NetParms.macString(net.getHardwareAddress());
				if (mac != null)
					addresses.append(" (").append(mac).append(')');
				addRow(net.getDisplayName() + ":", addresses.toString());
			}
		} catch (Exception exc) {
			addRow("Error:", "Unable to read the network settings - " + exc.getMessage());
		}
	}

	private void addRow(String name, String value) {
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = row++;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(2, 4, 2, 8);
		add(new JLabel(name), c);
		c.gridx = 1;
		add(new JLabel(value == null ? "Unknown" : value), c);
	}
}
