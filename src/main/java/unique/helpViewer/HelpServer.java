package unique.helpViewer;

import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.utils.Lm;

import java.awt.Frame;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import javax.swing.UIManager;

public class HelpServer {
	
	private static ArrayList sessions = new ArrayList();  //used to store details of clients (sessions) that have indicated a connection utilising Help Server
	private static UniqueHelpDialog helpDialog = null;  //help viewer dialog 
	private  static SocketWrapper socketWrapper = null;  //wrapper class to handle communications with client over Socket.
	private static boolean listening = true;  //boolean to control continuation of looping afer each client comms terminates
	private static FileOutputStream logFile = null;  //optional log file for debugging
	
	/**
	 * main method called at program start.  Displays handler dialog and opens a ServerSocket connection listening for 
	 * client requests.  After each transaction with a client (using read/write methods of socketWrapper), the 
	 * connection is closed, but the handler is not terminated - this allows client sessions to open and close the 
	 * handler without having to restart the application each time.  Communication with the client is through the 
	 * processClient method, which passes the communications off to the processData method.  Both these methods
	 * (processClient & processData) return string data defining the response communicated back to the client. 
	*/ 	
	public static void main(String[] args){
		
		//verify the license - ensure it is a Licensed user of JIDE
		Lm.verifyLicense("Example Company", "UV", "YOUR_JIDE_LICENSE_KEY");
		ServerSocket serverSocket = null;
		
		try{			
			
			setJIDELAF(); //install the Look&Feel (same as the rest of application) displayed by the viewer
			if (args[0].equals("true")){  //logging enabled
				logFile = new FileOutputStream(System.getProperty("user.dir")+System.getProperty("file.separator")+"HelpServer.log");			
				logFile.write("server starting...\n".getBytes());	
			}
			
			sessions.add(args[1]);  //record the session being received as part of startup - helps ensure based on logic that the Handler is invoked only if 
			                        //a valid session is participating.
			serverSocket = new ServerSocket(4545, 50, InetAddress.getByName(null));  //open the Server Socket listening on port 4545 of the local loopback interface						
		}catch(Exception exc){
			
			if (logFile != null){
				try{
					logFile.write(("Unable to start Help Server." + exc.getMessage()).getBytes());
					logFile.close();
				}catch(Exception exex){}
			}
			
			System.exit(1);
		}
	   	Socket clientSocket = null;	   	
	   	
	   	while(listening){ //will be true indefinitely until a CLOSE request is received from the client (request sent by client when all client side sessions have shudown)
	   		
	   		try{
			   	clientSocket = serverSocket.accept();  //clientSocket will hold a connection to client when a connection request is detected.			   
			   	String data = processClient(clientSocket); //processClient will handle the read/write communications with client through the socket wrapper
			   	if ("CLOSE".equals(data)){  //if 'CLOSE' received from processClient, terminate the connection					
			   		listening = false;								   				   		
			   	}	   		
	   		}catch(Exception exc){
	   			
	   			try{
	   				if (logFile != null){
	   					logFile.write(("Unable to accept Help Server Connection Request" + exc.getMessage()).getBytes());
	   				}
	   			}catch(Exception exex){}
	   			
	   			listening = false;
	   		}
	   	}
	   	
	   	try{
	   		
	   		if (logFile != null){
		   		logFile.write("Stopping Server...".getBytes());
		   		logFile.close();
	   		}
	   		
	   		if (serverSocket != null){
	   			serverSocket.close();
	   		}
	   		
	   		if (helpDialog != null){
	   			helpDialog.dispose();
	   		}
	   		
	   	}catch(Exception exc){}
	   	
	    System.exit(0); //terminate the application
	}
	
	/**
	 * Define the Look&Feel to be employed, based on platform.  Both platforms use the System L&F, with a
	 * platform-specific JIDE extension style installed on top.
	 * @throws Exception
	 */
	
	public static void setJIDELAF() throws Exception{

		if (System.getProperty("os.name").startsWith("Windows")){
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			LookAndFeelFactory.installJideExtension(LookAndFeelFactory.EXTENSION_STYLE_OFFICE2003);
		}else{
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
			LookAndFeelFactory.installJideExtension(LookAndFeelFactory.EXTENSION_STYLE_XERTO);
		}
	}
	
	/**
	 * Performs read and write operations through a client-server socket communication connection using the socketWrapper object.  
	 * Basic logic:  read request message from client, process data and output response when appropriate.  Will attempt to read data from 
	 * the client up to 21 times - each read is given 200 as its limit, with a 20ms sleep after each empty read.  
	 * @param clientSocket
	 * @return
	 */
	private static String processClient(Socket clientSocket){
		   	
		socketWrapper = new SocketWrapper(clientSocket);		
		String data = null;
		
		try{
			
			int readCount = 0;
			
           //read data from client
	        while (readCount <= 20 && data == null){
			   data = socketWrapper.read(200);
			   readCount++;     	
			   if (data == null){
				   Thread.sleep(20);
			   }
	        }
	        
		   //Process data received from client
		   String returnString = null;
		   if (data != null){
			   returnString = processData(data);
			   if (returnString != null){
				   socketWrapper.write(returnString);  //return data to the client if required
				   if (returnString.equals("CLOSEOK")){  //request from client to quit was accepted
					   data = "CLOSE";
				   }
			   }
		   }
		   
		   if (logFile != null){
			   logFile.write(("Terminating Client Socket...data = " + data).getBytes());
		   }
		   
		   socketWrapper.close();
		   return data;
		}catch(Exception exc){
			try{
			   if (logFile != null){
				   logFile.write(("Error Occured in Client Comms " + exc.getMessage()).getBytes());
			   }
			   socketWrapper.close();
			}catch(Exception exex){}
		}
		return null;
	}
	
	/**
	 * Handles processing of the client request - passes data received as input parameter in the format : uri!session.  
	 * Based on this data, the routine will build or refresh the viewer based on the parameters received.  
	 * Function will return a response indicating success/failure of the processing, together with managing the addition/removing 
	 * of a client to the client session pool.  
	 * @param data - as per above
	 * @return - response - CLOSEOK = request to close accepted / OK = accepted / NOTOK - not accepted
	 */
	
	private static String processData(String data){
		
		try{
			
			if (logFile != null){
			   logFile.write(("Processing Received Data..." + data).getBytes());
			}
		}catch(Exception ex){}
		
		String[] parms = data.split("!");  //data to be received in the format uri!session
		
		if (parms[0].startsWith("CLOSECHECK")){  //request to close connection, terminate only if client session to be closed is the last client session using the handler
			
			if (sessions.contains(parms[1])){
				sessions.remove(parms[1]);
				if (sessions.size() == 0){
					return "CLOSEOK";
				}
			}
			return "NOTOK";
		}
		
		try{
			
			if (!sessions.contains(parms[1])){  
				sessions.add(parms[1]);
			}
						
		   if (helpDialog == null){  //viewer doesn't exist, construct
			   helpDialog = new UniqueHelpDialog(parms[0]);
		   }else{  //viewer already exists - just refresh - load the URL as passed
			   if (logFile != null){
				   logFile.write("Loading URL...".getBytes());
			   }
			   helpDialog.loadURL(parms[0]);
		   }		
		   
		   helpDialog.setVisible(true);
		   
		   if (helpDialog.getExtendedState() == Frame.ICONIFIED){  //if viewer has been minimised, restore the screen
			   helpDialog.setExtendedState(Frame.NORMAL);
		   }
		   
		   helpDialog.toFront();  //bring to front
		   
		   return "OK";
		}catch(Exception exc){
			try{
				if (logFile != null){
					logFile.write(("There was an error Processing Help Request - " + exc.getMessage()).getBytes());
				}
			}catch(Exception exex){}
		}
		return "NOTOK";
	}
}
