// Stand-in for the terminal library's class uvterm.utils.ProgressEvent: a progress text and percentage
// that a terminal hands to its IUVTermContainer.
package uvterm.utils;

import java.util.EventObject;

public class ProgressEvent extends EventObject {
	private final String text;
	private final int perc;

	public ProgressEvent(Object source, String text, int perc) {
		super(source);
		this.text = text;
		this.perc = perc;
	}

	public String getText() {
		return text;
	}

	public int getPerc() {
		return perc;
	}
}
