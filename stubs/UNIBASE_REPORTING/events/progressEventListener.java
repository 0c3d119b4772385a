// Stand-in for the reporting library's interface UNIBASE_REPORTING.events.progressEventListener: the two
// progress callbacks of a spreadsheet export (the spelling is the callers').
package UNIBASE_REPORTING.events;

import java.util.EventListener;

public interface progressEventListener extends EventListener {
	// Rows placed in the sheet so far.
	void populateDataOccurred(populateDataEvent evt);

	// Writing the file.
	void progressOccured(populateDataEvent evt);
}
