package unique.settings;

import com.fazecast.jSerialComm.SerialPort;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.util.Vector;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;

import unique.main.AppConfig;
import unique.utils.UniqueIconsFactory;

/**
 * Encapsulating class for the settings of the poll display COM port
 */
public class PollDisplaySettings extends HeaderPage {
	
    // ******************************* Variable Declarations *****************	
	// used to manage the COM Port Button Management
	private Vector serialPorts = new Vector();

    // ************************************** Code ***************************
    /**
     * Constructor for the Class
     * Creates the new Header Page using required properties
     */
    public PollDisplaySettings() {
	    super("Poll Display Settings","Please identify the COM Port that the Display is Connected To", UniqueIconsFactory.getImageIcon("icons/poll.png"));
    }

    /**
     * Builds the contents of the page
     */
	@Override
	public void lazyInitialize() {
		super.lazyInitialize();

		// ************** Add the various Panels ******************
		
		// create the Porting Radio Buttons
		JPanel comPanel = createCOMPanel();

		// Create and add the main panel
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS ));
		panel.add(comPanel);
		panel.add(Box.createVerticalStrut(200));
		panel.setBackground(Color.white);
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(new JScrollPane(panel), BorderLayout.CENTER );
		this.add(mainPanel, BorderLayout.CENTER);
	}
	
	
	/** 
	 * Creates the Com Port Panel
	 * @return main panel for page
	 */
	private JPanel createCOMPanel() {
		// setup variables
		String serialPort;
		// "None" is both the default and the text of the first button, so a saved "None" selects
		// that button again on reload.
		String polePort = AppConfig.getProperty("pollDisplay","None");
		
		// create the initial None radiobutton
		JRadioButton noneButton = new JRadioButton("None", polePort.equals("None"));
		noneButton.setIcon(UniqueIconsFactory.getImageIcon("icons/none.png"));
		noneButton.setSelectedIcon(UniqueIconsFactory.getImageIcon("icons/ok.png"));
		serialPorts.add(noneButton);
		
		// get the list of serial ports
		// if an error occurs during Port Listing, just ignore
		SerialPort[] commPorts = null;
		try {
			// If listing fails, commPorts stays null and only the None button is offered.
			commPorts = SerialPort.getCommPorts();
		} catch (Exception e) {
			System.out.println("Error in getting the serial ports"); 
			commPorts = null;
			e.printStackTrace();
		}

		// build radio buttons for each of the serial ports
		// also decide if the button should be on or off
		if (commPorts != null && commPorts.length > 0) {
			for (int i = 0; i < commPorts.length; i++) {
				serialPort = commPorts[i].getSystemPortName();
				// A port is preselected when its system name equals the stored value exactly. If
				// the stored port is no longer listed, no button starts selected.
				JRadioButton button = new JRadioButton(serialPort, polePort.equals(serialPort));
				button.setIcon(UniqueIconsFactory.getImageIcon("icons/comport.jpg"));
				button.setSelectedIcon(UniqueIconsFactory.getImageIcon("icons/ok.png"));
				serialPorts.add(button);
			}
		}

		// build the radio button Group
		// make sure the group and 
		// buttons retain the parent Panel colour
	    ButtonGroup comGroup = new ButtonGroup();
		JPanel returnPanel = new JPanel();
		// There is one grid row per button, and there is always at least one because the None
		// button is always added.
		returnPanel.setLayout(new GridLayout( serialPorts.size(), 1));
        for (int i = 0; i < serialPorts.size(); i++) {
        	JRadioButton button = (JRadioButton) serialPorts.get(i);
        	// The group keeps at most one port selected across None and all listed ports.
        	comGroup.add(button);
			button.setBackground(Color.white);
			returnPanel.add(button);
		}
		
		return returnPanel;
	}

	
	/** 
	 * Saves the modified settings
	 */
	@Override
	public void saveSettings() {
		// loop thru the ports & save the selected one
        for (int i=0; i < serialPorts.size(); i++) {
        	JRadioButton button = (JRadioButton) serialPorts.get(i);
        	// Only the first selected button is saved. If none is selected, the key is left
        	// unchanged, and an unbuilt page writes nothing.
        	if (button.isSelected()) {
        		AppConfig.setProperty("pollDisplay", button.getText());
        		break;
        	}
        }
	}
}
