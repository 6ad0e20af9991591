package be.ralbenix.helpers.files;

import be.ralbenix.settings.Settings;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * File chooser filter that shows folders and text files (the log).
 */
public class TxtFilter extends FileFilter {

	/**
	 * Accept folders, so the user can move between them, and files ending in .txt in any case.
	 * @param f - the file to check
	 * @return true if the file is shown in the chooser
	 */
	public boolean accept(File f) {
		// Lower-cased first, so "LOG.TXT" is shown too.
		return f.isDirectory() || f.getName().toLowerCase().endsWith(".txt");
	}

	/**
	 * @return the text shown in the file type box of the chooser
	 */
	public String getDescription() {
		// Looked up on each call, so the text follows the bundle Settings holds at that time.
		return Settings.getInstance().getResourceBundle().getString("txtFiles");
	}
}
