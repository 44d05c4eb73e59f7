/*
 * Filters a Swing file chooser to non-hidden directories and to files whose names end with any of
 * the comma-separated suffixes given at construction, which also serve as the description.
 */
package dalmenex.utilities;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class GenericFileFilter extends FileFilter {

	String extension;

	public GenericFileFilter(String extension) {
		this.extension = extension;
	}

	@Override
	public boolean accept(File file) {
		boolean answer = false;
		if (file.isDirectory()) {
			if (!file.isHidden()) {
				answer = true;
			}
		}

		// Suffixes are not trimmed, so "png, jpg" matches names ending in " jpg".
		String[] ext = extension.split(",");
		for (int i = 0; i < ext.length; i++) {
			if (file.getName().endsWith(ext[i])) {
				answer = true;
				break;
			}
		}
		return answer;
	}

	@Override
	public String getDescription() {
		return extension;
	}

}
