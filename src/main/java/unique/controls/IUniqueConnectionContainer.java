package unique.controls;

/**
 * Owner of a server connection while it is being opened (login and sub-port hand-off).
 */
public interface IUniqueConnectionContainer {

	// status text of the connection steps (may contain '\n')
	public void updateProgress(String text);

	public void communicate(String sendData) throws Exception;

	public void processResponse(String sendData, String receivedData);

}
