// Stand-in for the reporting library's class UNIBASE_REPORTING.events.populateDataEvent: the progress of a
// spreadsheet export, as a percentage.
package UNIBASE_REPORTING.events;

import java.util.EventObject;

public class populateDataEvent extends EventObject {
	private final int perc;

	public populateDataEvent(Object source, int perc) {
		super(source);
		this.perc = perc;
	}

	public int getPerc() {
		return perc;
	}
}
