package unique.settings;

import com.jidesoft.dialog.AbstractDialogPage;
import com.jidesoft.pane.CollapsiblePane;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.MultilineLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import unique.main.AppConfig;
import unique.main.Unique;
import unique.utils.UniqueIconsFactory;
import unique.utils.Utilities;

public class GeneralSettings extends HeaderPage {
	
    // used for general color management
	private Color editColor = Utilities.editColor;
   
    // used for managing the toggle settings
    private ArrayList toggles = new ArrayList();
    /**
     * toggleDescs and toggleVars are read by the same index and must keep the same length and
     * order; toggleVars entries are the config keys.
     */
    private String[] toggleDescs = new String[]{"Debug", "Menu Save"};
    private String[] toggleVars = new String[]{"debug", "menuSave"};
    
    // used for managing the Image Location
    private String imagePath;

    /**
     * Constructor for the Class
     * Creates the new Header Page using required properties
     */
    public GeneralSettings() {
	    super("General Settings","Please provide General Setting Information", UniqueIconsFactory.getImageIcon("icons/config868.png"));
    }

	@Override
	public void lazyInitialize() {
		super.lazyInitialize();
		
		// create the collapsibles
		CollapsiblePane colorPane = createColorPane();
		CollapsiblePane togglePane = createTogglePane();
		CollapsiblePane imagePane = createImagePane();
		
		// create the panel and add the collapsibles to it
		JPanel panel = new JPanel();
		// The panes stack top to bottom in the order added, and the 200-pixel strut pads the
		// bottom so they do not stretch to fill the scroll view.
		panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
		panel.add(colorPane);
		panel.add(togglePane);
		panel.add(imagePane);
		panel.add(Box.createVerticalStrut(200));
		panel.setBackground(Color.white);
		
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(new JScrollPane(panel), BorderLayout.CENTER);
		this.add(mainPanel, BorderLayout.CENTER);
	}
	
	
	private CollapsiblePane createColorPane() {
		// create the main Panel to use
		JPanel colorPanel = new JPanel();
		colorPanel.setLayout(new GridLayout(1, 2));
		colorPanel.setBackground(Color.white);

		// create/format the color button
		JideButton colorButton = new JideButton("Edit Color");
		colorButton.setBackground(editColor);
		colorButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {
				try {
					// show the color panel
					// then change the color of the button
					Color selectedColor = Utilities.showColorPanel(null, editColor, false);
					if (selectedColor != null) {
						// The new color lives only in this page until saveSettings writes it to
						// the config and to Utilities.editColor.
						editColor = selectedColor;
						JideButton button = (JideButton) e.getSource();
						button.setBackground(editColor);
					}
				} catch (Exception ex) {
					// TODO: Screen message to user
				}
			}

		});

		colorButton.setToolTipText("Click here to change the edit Highlight Color");
		colorButton.setBorder(BorderFactory.createLineBorder(Color.black));
		colorButton.setOpaque(true);
		colorPanel.add(colorButton);
		colorPanel.add(Box.createHorizontalStrut(100));

		// create the Collapsible
		// make sure it is expanded
		CollapsiblePane returnPane = Utilities.createCollapsiblePane("Colors");
		try {
    		// setCollapsed declares a checked exception; if it is thrown, the pane keeps its
    		// default state. Colors opens expanded, and the other panes open collapsed.
    		returnPane.setCollapsed(false);
	    } catch (Exception e) {}
	    
	    // add it up
		returnPane.getContentPane().setLayout(new BorderLayout(4, 4));
		returnPane.getContentPane().add(new MultilineLabel("Change the various colors used in " + Unique.productName), BorderLayout.BEFORE_FIRST_LINE);
		returnPane.getContentPane().add(colorPanel, BorderLayout.CENTER);
		return returnPane;
	}
	
	
	private CollapsiblePane createTogglePane() {
		// create the main Panel to use
		JPanel togglePanel = new JPanel(new GridLayout(toggleDescs.length, 1));
		
		// loop thru the toggles and add them to the Panel
		for (int i = 0; i < toggleDescs.length; i++) {
			// A toggle counts as on only when stored as "1"; a missing key (default "0") or any
			// other value shows unchecked.
			String value = AppConfig.getProperty(toggleVars[i], "0");
			JCheckBox toggleBox = new JCheckBox(toggleDescs[i], value.equals("1"));
			// The component name carries the config key, so saveSettings can write each box back
			// without the index arrays.
			toggleBox.setName(toggleVars[i]);
			toggleBox.setBackground(Color.white);
		    toggles.add(toggleBox);
		    togglePanel.add(toggleBox);
		 }
		 
		// create the Collapsible
		// make sure it is collapsed
		CollapsiblePane returnPane = Utilities.createCollapsiblePane("Toggles");
		try {
    		returnPane.setCollapsed(true);
	    } catch (Exception e) {}

		returnPane.getContentPane().setLayout(new BorderLayout());
		returnPane.getContentPane().add(new MultilineLabel("Set/Unset various Toggles in " + Unique.productName), BorderLayout.BEFORE_FIRST_LINE);
		returnPane.getContentPane().add(togglePanel, BorderLayout.CENTER);
		return returnPane;
	}

	private CollapsiblePane createImagePane() {
	    // create the main panel
		JPanel imagePanel = new JPanel();
		imagePanel.setLayout(new BorderLayout());
		imagePanel.setBackground(Color.WHITE);

		// create the text field
		final JTextField textField = new JTextField(9);
		// The field is disabled, so the path changes only through the Browse button.
		textField.setEnabled(false);
		textField.setBackground(Color.WHITE);
		imagePath = AppConfig.getProperty("imagePath", "");
		
		// if we already have a directory, set the field
		if (!imagePath.equals("")) {
		    textField.setText(imagePath);
		}
		
		// create a "Browse" button
		JButton browseButton = new JButton("Browse...");
		browseButton.setToolTipText("click here to Browse for a Image Path Location");
		// The parent page is captured when the pane is built, and the file chooser is anchored to
		// it.
		final AbstractDialogPage container = getParentPage();
		browseButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				try {
				    // show a file select panel
				    // set the new image path
				    File selectedPath = Utilities.showFileSelectPanel(container, null, "Please specify the Image Path");
					if (selectedPath != null) {
						textField.setText(selectedPath.getPath());
						// The chosen path is kept in imagePath, which is what saveSettings stores;
						// the text field is only for display.
						imagePath = selectedPath.getPath();
					}
				} catch (Exception ex) {
					// TODO: Screen message to user
				}
			}
		});

		imagePanel.add(textField, BorderLayout.CENTER);
		imagePanel.add(browseButton, BorderLayout.EAST);

		// create the Collapsible
		// make sure it is collapsed
		CollapsiblePane returnPane = Utilities.createCollapsiblePane("Image Path");
		try {
    		returnPane.setCollapsed(true);
	    } catch (Exception e) {}
		returnPane.getContentPane().setLayout(new BorderLayout());
		returnPane.getContentPane().add(new MultilineLabel("Provide an Image Path for " + Unique.productName), BorderLayout.BEFORE_FIRST_LINE);
		returnPane.getContentPane().add(imagePanel, BorderLayout.CENTER);
		return returnPane;
	}
	
	
	@Override
	public void saveSettings() {
		// store the edit color and the Image Path
		AppConfig.setColor("editColor", editColor);
		// An empty path is never written, so an earlier stored path is kept rather than cleared.
		if (!imagePath.equals("")) {
		    AppConfig.setProperty("imagePath", imagePath);
	    }
		
		// make sure all color references are updated
		Utilities.editColor = editColor;
		
		// store the toggles in the config
        for (int i = 0; i < toggles.size(); i++) {
        	JCheckBox checkBox = (JCheckBox) toggles.get(i);
			AppConfig.setProperty(checkBox.getName(), checkBox.isSelected() ? "1" : "0");
        }
	}
}
