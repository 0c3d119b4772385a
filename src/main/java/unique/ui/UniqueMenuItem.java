package unique.ui;

/**
 * The user object of one node in the menu tree: its description, its type ("m" for a sub-menu)
 * and the action command sent when it is run.
 */
public class UniqueMenuItem {

	private String description = null;
	private String type = null;
	private String actionCommand = null;

	public UniqueMenuItem(String description, String type, String actionCommand) {
		this.description = description;
		this.type = type;
		this.actionCommand = actionCommand;
	}

	public String getActionCommand() {
		return actionCommand;
	}

	/**
	 * @return true for a sub-menu (type "m" or "M")
	 */
	public boolean isMenu() {
		return "m".equalsIgnoreCase(type);
	}

	/**
	 * The description is what the tree shows and searches.
	 */
	public String toString() {
		return description;
	}
}
