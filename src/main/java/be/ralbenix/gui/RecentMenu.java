package be.ralbenix.gui;

import be.ralbenix.settings.Settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.prefs.Preferences;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

/**
 * The last two menu components are always the separator and the erase item; the recent file items
 * come before them at index 0 and up.
 */
public class RecentMenu extends JMenu {
	// Preferences
	private Preferences prefs = Preferences.userNodeForPackage(getClass());
	
	// Other
	private JMenuItem erase;
	
	
	
	/**
	 * Constructor
	 * @param name
	 */
	public RecentMenu(String name) {
		super(name);
		
		// Add erase button
		this.addSeparator();
		this.erase = new JMenuItem(Settings.getInstance().getResourceBundle().getString("eraseAll"));
		this.erase.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				eraseAll();
			}
		});
		this.add(erase);
		
		
		// Build menu
		loadList();
	}
	
	
	
	/**
	 * Load the menu items from the preferences.
	 */
	private void loadList() {
		// Get list
		String list = prefs.get("fileList", "");
		
		if(!list.equals("")) {
			// Split
			String[] entries = list.split(";");
			
			// Fill menu (from beneath)
			for(int i=entries.length - 1; i>-1; i--) {
				// Inserting at the top in reverse order brings back the saved order, since each
				// insert goes to index 0.
				insertItem(entries[i]);
			}
		}
	}
	

	/**
	 * Save a list of recent opened files to the preferences.
	 */
	private void saveList() {
		String list = "";
		
		// Stops two short of the item count so the separator and erase item are skipped; every
		// path gets a trailing ';', which split() later drops.
		for(int i=0; i<this.getItemCount()-2; i++) {
			list = list + ((FileItem) this.getMenuComponent(i)).getFilePath() + ";";
		}
		
		prefs.put("fileList", list);
	}
	
	

	/**
	 * Open the menu item the RecentFiles menu.
	 * @param item
	 */
	private void openItem(FileItem item) {
		File file = new File(item.getFilePath());
		
		// Remove item
		this.remove(item);
		
		// Open file
		if(file.exists()) {
			MainFrame.getInstance().openFile(file);
		} else {
			saveList();
			JOptionPane.showMessageDialog(MainFrame.getInstance(), Settings.getInstance().getResourceBundle().getString("fileNotFound"));
		}
	}
	
	
	
	/**
	 * Insert a file item into the RecentFiles menu.
	 * @param filePath
	 */
	public void insertItem(String filePath) {
		removeSame(filePath);
		
		// Seven components means five files plus the separator and erase item; index 4 is the
		// oldest file, so at most five are kept.
		if(this.getItemCount() == 7) this.remove(4);
		this.add(new FileItem(filePath), 0);
		
		saveList();
	}
	
	
	
	/**
	 * Erase the entire menu.
	 */
	private void eraseAll() {
		this.removeAll();
		this.addSeparator();
		this.add(erase);
		
		// Save (empty) list
		prefs.put("fileList", "");
	}
	
	
	
	/**
	 * Remove file items that point to the given path.
	 * @param filePath
	 */
	private void removeSame(String filePath) {
		for(int i=0; i<this.getItemCount()-2; i++) {
			if(((FileItem) this.getMenuComponent(i)).getFilePath().equals(filePath)) {
				// Removing shifts the later items down, so an item right after a match is not
				// checked in this pass.
				this.remove(i);
			}
		}
	}
	
	
	
	/**
	 * A file item is a item in the Recent Files menu for a file that was opened before.
	 */
	private class FileItem extends JMenuItem {
		private String filePath;
		private FileItem instance;
		
		// Constants and generation method for file-name
		private final int MAX_ITEM_LEN = 50;
		private final String FILE_SEPARATOR_STR = System.getProperty("file.separator");
		private String getItemname(String filePath) {
			char FILE_SEPARATOR = FILE_SEPARATOR_STR.charAt(0);
			String item = filePath;
			int i, j, len = item.length();
			
			// Short paths are ok
			if (len <= MAX_ITEM_LEN) return item;
			
			// At most one separator, so return
			if (filePath.indexOf(FILE_SEPARATOR_STR) == filePath.lastIndexOf(FILE_SEPARATOR_STR)) {
				return filePath;
			}
			
			// Find the leftmost separator within the last part of the path
			j = 0;
			// Scans the last 44 characters (50 minus 6) and keeps the leftmost separator found
			// there, so the shown tail starts at a whole path part.
			for (i=len-1; i>=len-(MAX_ITEM_LEN-6); i--) {
				if (item.charAt(i) == FILE_SEPARATOR)  j=i;
			}
			if (j>0) {
				// Keeps the first three characters, for example a drive prefix, then "..", then
				// the tail from the chosen separator.
				item = item.substring(0,3) + ".." + item.substring(j,len);
			} else {
				// With no separator in the tail, the last 44 characters are shown behind a "../.."
				// marker.
				item = item.substring(0,3) + ".." + FILE_SEPARATOR_STR + ".." + item.substring(len-(MAX_ITEM_LEN-6),len);
			}
			
			return item;
		}
		
		
		/**
		 * Constructor
		 * @param filePath
		 */
		public FileItem(String filePath) {
			this.filePath = filePath;
			// Held so the anonymous listener can pass this item to openItem().
			this.instance = this;
			
			this.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent arg0) {
					openItem(instance);
				}
			});
			
			this.setText(getItemname(filePath));
		}
		
		
		/**
		 * Get the file name/path of the item
		 */
		public String getFilePath() {
				return this.filePath;
		}
	
	}

}
