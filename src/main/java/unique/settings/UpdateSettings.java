package unique.settings;

import info.clearthought.layout.TableLayout;
import info.clearthought.layout.TableLayoutConstraints;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import unique.main.AppConfig;
import unique.main.Unique;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

/**
 * Encapsulating class for the web-update and proxy settings
 */
public class UpdateSettings extends HeaderPage  {
	
    // ******************************* Variable Declarations *****************	
	// check on the parameters
	private String[] proxyParms = AppConfig.getProxyParms();
	
	// used to manage the Default Proxy setting
	private ButtonGroup typeGroup;
	private JTextField addressField;
	private JTextField portField;
	private JTextField userField;
	private JPasswordField passField;
	private JTextField serverField;
	private JCheckBox updatesField;
    private JRadioButton defaultRadio;
    private JRadioButton manualRadio;
   
    
    // ************************************** Code ***************************
    /**
     * Constructor for the Class
     * Creates the new Header Page using required properties
     */
    public UpdateSettings() {
	    super("Web-Update Settings","Please provide Web-Update Information", UniqueIconsFactory.getImageIcon("icons/proxy.png"));
    }

    /**
     * Builds the contents of the page
     */
	@Override
	public void lazyInitialize() {
		// createButtonGroup must run before createProxyPanel, because the proxy panel selects one
		// of the radios it creates.
		super.lazyInitialize();

		// ************** Add the various Panels ******************
		
		// create the main Panel to use
		// add the button at the top
		JPanel buttonPanel = createButtonGroup();

		// create/item to manage a proxy address & port
		JPanel proxyPanel = createProxyPanel();
		
		// create the panel to define the update server location
		JPanel serverPanel = createServerPanel();

		// Create and add the main panel
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS ));
		panel.add(buttonPanel);
		panel.add(proxyPanel);
		panel.add(serverPanel);
		panel.add(Box.createVerticalStrut(70));
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(new JScrollPane(panel), BorderLayout.CENTER );
		this.add(mainPanel, BorderLayout.CENTER);
	}
	
	
	/** 
	 * Creates the Proxy Panel
	 * @return main panel for page
	 */
	private JPanel createProxyPanel() {
	    // create the text settings
	    addressField = new JTextField();
	    addressField.setColumns(30);
		portField = new JTextField();
		portField.setColumns(5);
		userField = new JTextField();
		passField = new JPasswordField();
    	
    	// create the main panel
		// add the affected items
	    JPanel capturePanel = new JPanel();
	    double[] cellCols = new double[5];
	    double[] cellRows = new double[3];
	    // All 5 columns and 3 rows size to their contents.
	    Arrays.fill(cellCols,TableLayout.PREFERRED);
	    Arrays.fill(cellRows,TableLayout.PREFERRED);
	    double[][] size = {cellCols,cellRows};
	    TableLayout layout = new TableLayout(size);
	    layout.setVGap(1);
	    layout.setHGap(5);
	    capturePanel.setLayout(layout);
	    capturePanel.setBorder(BorderFactory.createTitledBorder("Manual Proxy Settings"));
	    
	    //add items in the specified positions
	    capturePanel.add(new JLabel("Address:"), new TableLayoutConstraints(0, 0, 0, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		// Constraints are (col1, row1, col2, row2). The address spans columns 1–2, while user name
		// and password span columns 1–4.
		capturePanel.add(addressField, new TableLayoutConstraints(1, 0, 2, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		capturePanel.add(new JLabel("Port:"), new TableLayoutConstraints(3, 0, 3, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		capturePanel.add(portField, new TableLayoutConstraints(4, 0, 4, 0, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		capturePanel.add(new JLabel("User Name:"), new TableLayoutConstraints(0, 1, 0, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		capturePanel.add(userField, new TableLayoutConstraints(1, 1, 4, 1, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		capturePanel.add(new JLabel("Password:"), new TableLayoutConstraints(0, 2, 0, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
		capturePanel.add(passField, new TableLayoutConstraints(1, 2, 4, 2, TableLayoutConstraints.FULL, TableLayoutConstraints.FULL));
	    
	    // set the settings from the config
		if (proxyParms != null && !proxyParms[0].equals("")) {
			manualRadio.setSelected(true);
			addressField.setText(proxyParms[0]);
			portField.setText(proxyParms[1]);
			userField.setText(proxyParms[2]);
			passField.setText(proxyParms[3]);
		}
		else {
			// In default mode, address and port are disabled, but user and password stay editable
			// and keep their stored values.
			defaultRadio.setSelected(true);
			addressField.setEnabled(false);
			portField.setEnabled(false);
			userField.setEnabled(true);
			passField.setEnabled(true);
			if (proxyParms != null) {
				userField.setText(proxyParms[2]);
				passField.setText(proxyParms[3]);
			}
		}
		
		return capturePanel;
	}

	
	/** 
	 * This creates the button group at the top of the 
	 * proxy panel & makes sure the appropriate options 
	 * are either greyed out or (de)activated
	 * @return main panel for page
	 */
	private JPanel createButtonGroup() {
	    // create the radio buttons and group them
	    typeGroup = new ButtonGroup();
	    defaultRadio = new JRadioButton("Use Default Browser Settings");
	    manualRadio = new JRadioButton("Manual Proxy Configuration");
		typeGroup.add(defaultRadio);
		typeGroup.add(manualRadio);
		
		JPanel returnPanel = new JPanel(new GridLayout(2,1));
		returnPanel.add(defaultRadio);
		returnPanel.add(manualRadio);
		
		// add a listener to the button
		// pick and choose which fields become disabled
		defaultRadio.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {

		    	// if the user chooses the default setting, 
		    	// disable the manual items & reset the values
		    	addressField.setEnabled(false);
		    	addressField.setText("");
		    	portField.setEnabled(false);
		    	portField.setText("");
		    	userField.setEnabled(true);
		    	passField.setEnabled(true);
		    }
		});

		// add a listener to the button
		// pick and choose which fields become enabled
		manualRadio.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
		    	addressField.setEnabled(true);
		    	portField.setEnabled(true);
		    	userField.setEnabled(true);
		    	passField.setEnabled(true);
	        }
	    });

		return returnPanel;
	}
    

	/** 
	 * This creates the panel holding the update server
	 * location and the auto update toggle
	 * @return server panel for page
	 */
	private JPanel createServerPanel() {
	    // create the server fields
	    serverField = new JTextField();
	    serverField.setColumns(40);
	    updatesField = new JCheckBox("Auto Update");
	    updatesField.setToolTipText("click here to Enable/Disable Auto Update Checks");
		
		JButton defaultButton = new JButton();
		defaultButton.setText("Default");

		// add a listener to the button
		// resets the server location to the default
		defaultButton.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
		    	serverField.setText(Unique.webPath);
	        }
	    });

		// create the main panel
		JPanel returnPanel = new JPanel();
		returnPanel.setBorder(BorderFactory.createTitledBorder("Server Update Settings"));
		returnPanel.setLayout(new GridLayout(4,1));
		returnPanel.add(new JLabel("Update Server Location:"));
		returnPanel.add(updatesField);
		returnPanel.add(serverField);
		returnPanel.add(defaultButton);

		// set the values for the panel
		// set them from the main config
	    boolean autoUpdate = Boolean.parseBoolean(AppConfig.getProperty("autoUpdate", "true"));
		// The server location uses the "WebPath" key and falls back to Unique.webPath when unset.
		serverField.setText(AppConfig.getProperty("WebPath", Unique.webPath));
		updatesField.setSelected(autoUpdate);
		
		return returnPanel;
	}

	
	/**
	 * Make sure all data is captured correctly
	 */
    @Override
    public boolean validateSettings() {
    	boolean allowUpdate = false;
    	
    	// make sure the panel properties have been set
        if (manualRadio == null) {
        	// manualRadio is set only when lazyInitialize builds the page, so a page never opened
        	// passes validation unchecked.
        	return true;
        }
        
    	// make sure values are entered for manual mode
    	String errorMsg = "";
    	if (manualRadio.isSelected()) {
        	if (addressField.getText().equals("")) {
            	errorMsg += "Proxy Adddress\r\n";
            }
            if (portField.getText().equals("")) {
            	errorMsg += "Proxy Port\r\n";
            }
            // A password without a user name is flagged, but a user name without a password is
            // accepted.
            if (!String.valueOf(passField.getPassword()).equals("") && userField.getText().equals("")) {
            	errorMsg += "Proxy User\r\n";
            }
        }
    	
        // make sure a server location has been completed
        if (serverField.getText().equals("")) {
        	// The server location is checked in both proxy modes.
        	errorMsg += "Server Update Location must be completed\r\n";
        }
    
        // Notify the user if there are any issues that must be resolved
		if (!errorMsg.equals("")) {
			// All missing items are reported together in one dialog, one per line.
			errorMsg = "Please complete the following before saving:\r\n" + errorMsg;
			Utilities.showErrorDialog(null, errorMsg);
		}
		else {
			allowUpdate = true;
		}
	
    	return allowUpdate;
    }

    /** 
	 * Saves the modified settings
	 */
	@Override
	public void saveSettings() {

		// make sure the page has been initialized
		if (manualRadio == null) {
			// Without the page built there are no fields to read, so stored values are left
			// untouched.
			return;
		}
		
    	// Store the Proxy Parms
		AppConfig.setProperty("WebPath", serverField.getText());
		String proxyString = null;
		// Once the page is built, one of the two radios is always selected, so one of these
		// branches sets proxyString.
		if (defaultRadio.isSelected()) {
			String userName = userField.getText();
			String userPassword = String.valueOf(passField.getPassword());
			// With no user name, both user and password become the literal "null", so any typed
			// password is dropped. With user "u" and password "p", the string is "null~null~u~p~".
			if (userName.equals("")) {
				userName = "null";
				userPassword = "null";
			}
		    proxyString = "null~null~" + userName + "~" + userPassword + "~";
		}
		if (manualRadio.isSelected()) {
		    // Manual mode joins all four fields with "~", in the same order that proxyParms is
		    // read back. For example: "host~8080~u~p".
		    proxyString = addressField.getText() + "~" + portField.getText() + "~" + userField.getText() + "~" + String.valueOf(passField.getPassword());
		}
		
		AppConfig.setProperty("autoUpdate", String.valueOf(updatesField.isSelected()));
		AppConfig.updateProxy(proxyString);
	}

}
