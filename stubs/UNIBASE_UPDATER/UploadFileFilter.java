// Stand-in for the updater library's class UNIBASE_UPDATER.UploadFileFilter: a file chooser filter that
// accepts folders and files with one of the given extensions (case ignored), by way of
// FileNameExtensionFilter.
package UNIBASE_UPDATER;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

public class UploadFileFilter extends FileFilter {
	private final FileNameExtensionFilter filter;

	// extensions without the dot, e.g. {"csv", "xls"}
	public UploadFileFilter(String[] extensions, String description) {
		filter = new FileNameExtensionFilter(description, extensions);
	}

	public boolean accept(File f) {
		return filter.accept(f);
	}

	public String getDescription() {
		return filter.getDescription();
	}
}
