// Stand-in for the terminal library's class uvterm.utils.UIUtilities: opens a serial port with jSerialComm.
package uvterm.utils;

import com.fazecast.jSerialComm.SerialPort;

public class UIUtilities {

	// Opens the named port (e.g. "COM1", "/dev/ttyS0") at the given speed, 8 data bits, one stop bit,
	// no parity, ready to write. Throws when the port does not exist or cannot be opened.
	public static SerialPort initializeSerialPort(String portName, int baud) throws Exception {
		SerialPort port = SerialPort.getCommPort(portName.trim());
		port.setComPortParameters(baud, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		port.setComPortTimeouts(SerialPort.TIMEOUT_WRITE_BLOCKING, 0, 0);
		if (!port.openPort())
			throw new Exception("Unable to open serial port " + portName);
		return port;
	}
}
