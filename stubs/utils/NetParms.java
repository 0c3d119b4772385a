// Stand-in for the updater library's class utils.NetParms: this machine's network details, read from
// InetAddress and NetworkInterface.
package utils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class NetParms {

	// [0] IPv4 address of the first active, non-loopback interface (null when there is none, so the login
	// falls back to the connection's own address), [1] host name, [2] that interface's MAC address
	// (hex pairs joined by '-', null if unknown), [3] that interface's display name.
	public static String[] getNetworkInfo() throws Exception {
		String[] info = new String[4];
		info[1] = InetAddress.getLocalHost().getHostName();
		Enumeration<NetworkInterface> nets = NetworkInterface.getNetworkInterfaces();
		while (nets != null && nets.hasMoreElements()) {
			NetworkInterface net = nets.nextElement();
			if (!net.isUp() || net.isLoopback())
				continue;
			Enumeration<InetAddress> addresses = net.getInetAddresses();
			while (addresses.hasMoreElements()) {
				InetAddress address = addresses.nextElement();
				if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
					info[0] = address.getHostAddress();
					info[2] = macString(net.getHardwareAddress());
					info[3] = net.getDisplayName();
					return info;
				}
			}
		}
		return info;
	}

	// Hex pairs joined by '-', or null for none.
	public static String macString(byte[] mac) {
		if (mac == null || mac.length == 0)
			return null;
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < mac.length; i++) {
			if (i > 0)
				result.append('-');
			result.append(String.format("%02X", mac[i] & 0xff));
		}
		return result.toString();
	}
}
