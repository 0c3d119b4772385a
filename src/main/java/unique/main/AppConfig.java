package unique.main;

import java.awt.Color;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

import javax.swing.JOptionPane;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

import java.util.Base64;

import unique.utils.Machine;
import unique.utils.UUIDGenerator;
import unique.utils.Utilities;

/**
 * AppConfig class handles all read/write operations associated with the "settings.xml" configuration file maintained by the
 * application.  This is managed through calls from the application to its various methods, rather then instantiating an object
 * for each config file.
 */

public class AppConfig {

	private static Document configDoc = null;
	public static ArrayList machineProps = null;  //arraylist holding the host machine properties for those used by the app
	public static String filePath = System.getProperty("user.home") + System.getProperty("file.separator") + "Unique" + System.getProperty("file.separator");
	private static Properties properties = null;
	public static String sessionNumber = null;
	
	public static void readConfig() throws IOException, SAXException  {
			//need to define all the default settings conditions should the external xml config file not exist, have been deleted or corrupted
			//if the settings file does not exists though, all the defaults will remain.
			boolean exists = new File(filePath).exists();
			if (!exists){
				exists = new File(filePath).mkdirs();
				
				if (!exists){
					JOptionPane.showMessageDialog(null, "Unable to create application settings path","Error",JOptionPane.ERROR_MESSAGE);
				}
			}
			getDefaultSettings();
			
			exists = new File(filePath + "settings.xml").exists();  //determine if the settings.xml exists under the user.home process, else a config file will be written going forward
			if (exists){  //process the configuration file and extract the information required (machine definitions, options, etc..)
				DOMParser parser = new DOMParser();
				parser.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);  //no DTDs or external entities in the settings file
			    parser.parse(new File(filePath + "settings.xml").toURI().toString());
				configDoc = parser.getDocument();
				getAppSettings();      //module to pull the general application-related settings
				getMachines();         //module to pull out the machine definitions
			}
			sessionNumber = new UUIDGenerator(false).getUUID(); //initialise a session number for the current session - session number to be "spawned" to the renderer on launching a terminal/emulator
	}
	
	/**
	 * module to extract all general app settings from the configuration file - effectively all settings excluding machine definitions
	 */
	private static void getAppSettings(){

		try {					
					Element element = null;					
					String setting = "";
					NodeList nodes;
					
					nodes = configDoc.getElementsByTagName("WebPath");  //determine whether an alternative 'alternative' path to the webpage or upate marker details has been provided								
					 if (nodes.getLength() != 0){				   
						 element = (Element)nodes.item(0);
					     properties.setProperty("WebPath",((Text)element.getFirstChild()).getData().trim());		
					}					 
					
				     nodes = configDoc.getElementsByTagName("autoUpdate");  //Check if auto update updating to be applied on startup - default is true
					 if (nodes.getLength() != 0){                                                                                                   					   
						 element = (Element)nodes.item(0);
					     properties.setProperty("autoUpdate",((Text)element.getFirstChild()).getData().trim());				     
					 }					 
					 
					 element = (Element)configDoc.getElementsByTagName("debug").item(0);  //check if running in debug mode (default is no)
					 setting =((Text)element.getFirstChild()).getData().trim();
		   		     if (setting.equalsIgnoreCase("1")){
		   		    	 properties.setProperty("debug","1");
		   		     }
		   		     
		   		     element = (Element)configDoc.getElementsByTagName("menuSave").item(0);  //determine whether menu items for saving of print file (used by emulator to extract file to local disk in text format) are enabled or not (default is no)
					 setting = ((Text)element.getFirstChild()).getData().trim();
		   		     if (setting.equalsIgnoreCase("1")){
		   		    	 properties.setProperty("menuSave","1");		   		    	 
		   		     }
		   		     
					 element = (Element)configDoc.getElementsByTagName("imagePath").item(0);  //determine whether a general image path has been defined or the default images folder will be assumed
					 if (element != null){
						 setting = ((Text)element.getFirstChild()).getData().trim();
						 properties.setProperty("imagePath",setting);						 
					 }
					 element = (Element)configDoc.getElementsByTagName("pollDisplay").item(0);  //serial port of the pole display (None when not used)
					 if (element != null){
						 properties.setProperty("pollDisplay",((Text)element.getFirstChild()).getData().trim());
					 }

					 nodes = configDoc.getElementsByTagName("colors").item(0).getChildNodes();  //holds the colour values of various objects associated with the app
					 int count = nodes.getLength();
					 for (int i = 0; i < count; i++){
						if (nodes.item(i) instanceof Element){
							Element color = (Element)nodes.item(i);
							String colorname = ((Text)color.getFirstChild()).getData().trim();
							if (!colorname.equals("")) { properties.setProperty(color.getNodeName(),colorname); }
						}
					}

					 nodes = configDoc.getElementsByTagName("proxyServer");  //determine whether a proxy server has been defined - if none exists these strings will be blank					 
					 count = nodes.getLength();
					 if (count > 0){
						 element = (Element)nodes.item(0);
						 if (element.hasChildNodes()) { properties.setProperty("proxyServer",((Text)element.getFirstChild()).getData().trim()); }						 
						 nodes = configDoc.getElementsByTagName("proxyPort");
						 element = (Element)nodes.item(0);
						 if (element.hasChildNodes()) { properties.setProperty("proxyPort",((Text)element.getFirstChild()).getData().trim()); }
						 nodes = configDoc.getElementsByTagName("proxyUser");
						 element = (Element)nodes.item(0);
						 if (element.hasChildNodes()) { properties.setProperty("proxyUser",((Text)element.getFirstChild()).getData().trim()); }
						 nodes = configDoc.getElementsByTagName("proxyPass");
						 element = (Element)nodes.item(0);
						 if (element.hasChildNodes()) {
							 try{  //proxy password is stored Base64 encoded.  Decode to extract using a try catch loop as proxy password isn't always necessarily defined.						   
								   String pass = ((Text)element.getFirstChild()).getData().trim();
								   if (!pass.equals("")){
									   byte[] b = Base64.getMimeDecoder().decode(pass);									   
		   						       properties.setProperty("proxyPass",new String(b));	   
								   }							      
							 }catch(Exception exc){}
						 }						 
					 }
        } catch (Exception exc) {
         //Can assume no xml application settings in place - resort to defaults defined elsewhere in application 
        }			
	}
	
	/**
	 * Define the default setttings for various settings - will come into play when the 'settings.xml' file doesn't exists, or 
	 * a particular engtry is not defined in this file.
	 */
	private static void getDefaultSettings(){
		
		machineProps = new ArrayList(0);    //default setting is referenced generically (e.g. called elsewhere in the app through AppConfig.getProperty(propName, defaultValue))
		properties = new Properties();      //will only be explicitly defined here if defaults are valid across entire application
		properties.setProperty("WebPath",Unique.webPath); //set the webpath for updates (appears across all "products" as defined by Unique)
		properties.setProperty("autoUpdate","true");
		properties.setProperty("debug","0");
		properties.setProperty("menuSave","0");
		String colorRGB = Utilities.editColor.getRed() + "," + 
		                  Utilities.editColor.getGreen() + "," + 
		                  Utilities.editColor.getBlue();
		properties.setProperty("editColor",colorRGB);
		properties.setProperty("proxyServer","");
		properties.setProperty("proxyPort","");
		properties.setProperty("proxyUser","");
		properties.setProperty("proxyPass","");
 	}

	/**
	 * Allows a particular property of the application/installation to be manually added/defind (as key/value pair)
	 * @param propertyName - key
	 * @param propertyValue - value
	 */
	
	public static void setProperty(String propertyName, String propertyValue){		
		properties.setProperty(propertyName, propertyValue);
	}
	
	/**
	 * Extracts the value associated with the given key
	 * @param propertyName - key
	 * @param defaultValue - value to be returned should the key not exist
	 * @return
	 */
	
	public static String getProperty(String propertyName, String defaultValue){
		return properties.getProperty(propertyName, defaultValue);
	}
	
	/**
	 * defines a possible colour enttry defined in the configuration file.  Takes a colour defined in the XML stored RGB colour format
	 * associated with a particular entry and returns the actual colour used by java
	 * @param colorName - Name of particular colour entry, as appearing in the configuration file, epitomising its purpose (e.g. <valColor>22,77,44</valColor>)
	 * @param defColor - Java recognised colour object - function will assign this should no colour associated with the colorName key exist
	 * @return
	 */
	public static Color getColor(String colorName, Color defColor){		
		String defaultColor = defColor.getRed() + "," + defColor.getGreen() + "," + defColor.getBlue();
		String[] colorValues = properties.getProperty(colorName, defaultColor).split(",");
		return new Color(Integer.parseInt(colorValues[0]),Integer.parseInt(colorValues[1]),Integer.parseInt(colorValues[2]));
	}
	
	/**
	 * Converts color object to the XML stored RGB, maintaining the value in the colors element
	 * @param colorName - name of colour object, as defined through getColor
	 * @param newColor - java based colour object
	 */
	
	public static void setColor(String colorName, Color newColor){
		String colorRGB = newColor.getRed() + "," + 
		                  newColor.getGreen() + "," +
		                  newColor.getBlue();
		properties.setProperty(colorName, colorRGB);
	}
	
	public static void updateProxy(String pSettings){
		
		if (pSettings == null){  //proxy settings will be nulled if no proxy settings (as such the expected array will not be returned)
			properties.setProperty("proxyServer", "");
			properties.setProperty("proxyPort", "");
			properties.setProperty("proxyUser", "");
			properties.setProperty("proxyPass", "");
		}else{
			
			String[] settings = Utilities.formulateArray(pSettings, '~', 4);  //server~port~user~password
			
			if (settings[0].toLowerCase().equals("null")){
				properties.setProperty("proxyServer", "");
			} else {
				properties.setProperty("proxyServer", settings[0]);
			}			
			if (settings[1].toLowerCase().equals("null")){
				properties.setProperty("proxyPort", "");
			} else {
				properties.setProperty("proxyPort", settings[1]);
			}

			if (settings[2].toLowerCase().equals("null")){
				properties.setProperty("proxyUser", "");
			} else {
				properties.setProperty("proxyUser", settings[2]);
			}
			
			if (settings[3].toLowerCase().equals("null")){
				properties.setProperty("proxyPass", "");
			} else {
				properties.setProperty("proxyPass", settings[3]);
			}
		}
	}
	
	/**
	 * Returns proxy parameters of type String and returns them as a String Array (null if none are defined)        
	 * @return
	 */
	
	public static String[] getProxyParms(){
			
		 if (properties.getProperty("proxyServer").equals("") && properties.getProperty("proxyPort").equals("") && 
			 properties.getProperty("proxyUser").equals("") && properties.getProperty("proxyPass").equals("")){
			 return null;
		 }
		 return new String[] {properties.getProperty("proxyServer","") , properties.getProperty("proxyPort",""), properties.getProperty("proxyUser",""), properties.getProperty("proxyPass","")};
	}
		
	/**
	 * Module to pull out all the machine definitions with the configuration file.  Every entry is added to the machineProps arraylist, 
	 * which is defined at class level, accessible from class module.
	 */
	private static void getMachines() {
		
		machineProps = new ArrayList();
	    NodeList nodes = configDoc.getElementsByTagName("machine");
	    int count = nodes.getLength();
	    if (count == 0) { return; }
	    machineProps = new ArrayList(count);
	    for (int i = 0; i < count; i++) {
		     machineProps.add(new Machine((Element)nodes.item(i)));
	    }
	}


	/**
	 * Adds a machine definition to the arraylist maintained by AppConfig.  If machine to be added is the top of the list currently, it is not added again.
	 * If not, the routine "weeds out" and copies the machine entries to a temporary holding arraylist (excluding the machine being added)
	 * and moves the elements back to the original configuration arraylist, with the new machine being added as the top entry - this provides a sort of 
	 * "most-recently-used" type list.
	 * @param host - IP address of host
	 * @param port - listen port on host
	 * @param user - username
	 * @param picName - TN3270 image name
	 * @param connName - descriptive name of connection
	 * @return
	 */
	public static Machine addMachine(String host, String port, String user, String picName, String connName){
		
		Machine objMachine = null;
		if (machineProps.size() > 0){  //determine if machine isn't already at top of list
			objMachine = (Machine)machineProps.get(0);
			if (objMachine.getProperty("host",Machine.Type.APP).equalsIgnoreCase(host) && objMachine.getProperty("name",Machine.Type.APP).equalsIgnoreCase(connName)){
				 if (port != null){
					 objMachine.setProperty("port",port,Machine.Type.APP);
				     machineProps.set(0,objMachine);
				 }			     
				 return objMachine;
			}
		}		
		ArrayList newmachineProps = new ArrayList();			
		objMachine = new Machine(host,String.valueOf(port),user,picName,connName);		
		newmachineProps.add(objMachine);  //add the machine being added to the beginning of the arraylist
		for (int i=0;i< machineProps.size();i++){
		  objMachine = (Machine)machineProps.get(i);
	      if (!(objMachine.getProperty("host",Machine.Type.APP).equalsIgnoreCase(host) && objMachine.getProperty("name",Machine.Type.APP).equalsIgnoreCase(connName))) {
	        newmachineProps.add(objMachine);
	      } else {  //the stored machine goes to the top, keeping its tasks, favorites and last menu
	        if (port != null)
	          objMachine.setProperty("port",port,Machine.Type.APP);
	        newmachineProps.set(0,objMachine);
	      }
		}					
		machineProps = newmachineProps;		
		return (Machine)machineProps.get(0);
	}

	
	public static void writeConfig() {  //code to write the settings file in a structured way (<Unique><machines><machine><host><port><user><terminal>)
        try {
          OutputStream fout= new FileOutputStream(filePath + "settings.xml");                  //write to file through a buffered ISO-8859-1 stream writer
          OutputStream bout= new BufferedOutputStream(fout);
		      OutputStreamWriter out = new OutputStreamWriter(bout, "8859_1");
	        out.write("<?xml version=\"1.0\" ");
	        out.write("encoding=\"ISO-8859-1\"?>\r\n");
		      out.write("<Unique>");		
		      int count = machineProps.size();
		      if (count > 0) {out.write("\r\n<machines>\r\n");}
		      for(int i= 0; i < count; i++) {     //for each machine in the list, build the XML entry
		        Machine mach= (Machine)machineProps.get(i);
		        out.write(mach.getXML());		        
		      }
		      if (count > 0) {out.write("\r\n</machines>");}

		      //write the proxy settings to the config file if any proxy settings are defined 
		      String[] proxyParms = getProxyParms();
		      if (proxyParms != null){
		    	  out.write("\r\n<proxy>");
				  out.write("\r\n<proxyServer>" + Utilities.escapeXml(proxyParms[0]) + "</proxyServer>");
		    	  out.write("\r\n<proxyPort>" + Utilities.escapeXml(proxyParms[1]) + "</proxyPort>");
		    	  out.write("\r\n<proxyUser>" + Utilities.escapeXml(proxyParms[2]) + "</proxyUser>");
		    	  String encodedPassword = "";		    	  
		    	  if (!proxyParms[3].equals("")){  //if update proxy has been defined but no password - tag is blank.
		    		  //proxy password is stored Base64 encoded.		    	  
		    		  encodedPassword = Base64.getEncoder().encodeToString(proxyParms[3].getBytes());
		    	  }
				  out.write("\r\n<proxyPass>" + encodedPassword + "</proxyPass>");
				  out.write("\r\n</proxy>");			  
			   }

		      out.write("\r\n<colors>");			//write the info related to all the colours used by the application
		      for (Enumeration e = properties.keys(); e.hasMoreElements();) {
		    	  String key = String.valueOf(e.nextElement());
		         if (key.indexOf("Color") > -1){		        	 		        
		        	 out.write("\r\n<" + key + ">" + Utilities.escapeXml(properties.getProperty(key)) + "</" + key + ">");
		         }		        		        
		      }		      
		      out.write("\r\n</colors>");
		
		      for (Enumeration e = properties.keys(); e.hasMoreElements();) {		    	  
		    	  String key = String.valueOf(e.nextElement());
		    	  if (key.indexOf("Color") == -1 && !key.startsWith("proxy")){		    	    	  		        
		    		  out.write("\r\n<" + key + ">" + Utilities.escapeXml(properties.getProperty(key)) + "</" + key + ">");
		    	  }
		      }  //write the remaining general settings (updates, debug, etc..)		      
			  out.write("\r\n</Unique>");
		      out.flush();
		      out.close();
		}
		catch(Exception exc) {
		      System.err.println(exc.getMessage());  
			  JOptionPane.showMessageDialog(null, "Could not save configuration settings", "Error", JOptionPane.ERROR_MESSAGE);	        
		}
	}

}
