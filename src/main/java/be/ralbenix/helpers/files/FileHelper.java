package be.ralbenix.helpers.files;

import be.ralbenix.gui.MainFrame;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;
import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.SchemaFactory;

/**
 * Static helpers for the files the program reads and writes.
 */
public class FileHelper {

	/**
	 * Check an XML document against a W3C XML schema. Nothing is thrown: every problem
	 * (missing schema or document, parse, validation or read error) gives false.
	 * @param file - the document to check, or null to check in
	 * @param in - the document to check when file is null; it is closed here
	 * @param schema - the schema
	 * @return true if the document is well formed and valid against the schema
	 */
	public static boolean checkFile(File file, InputStream in, URL schema) {
		try {
			// A file takes precedence; in is then not read but is still closed below.
			StreamSource source = (file != null) ? new StreamSource(file) : new StreamSource(in);
			SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(schema).newValidator().validate(source);
			return true;
		} catch (Exception e) {
			return false;
		} finally {
			// Closed on success and on failure alike, so the caller must not use the stream again.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Let the user choose a file to save to, in a save dialog on the main window.
	 * @param ext - the extension with its dot, e.g. ".xml", added when the chosen name lacks it
	 * @param filter - the filter of the dialog
	 * @return the chosen file, or null when the user cancelled
	 */
	public static File getValidFile(String ext, FileFilter filter) {
		JFileChooser fc = new JFileChooser();
		fc.setFileFilter(filter);
		if (fc.showSaveDialog(MainFrame.getInstance()) != JFileChooser.APPROVE_OPTION) return null;
		File file = fc.getSelectedFile();
		// The check ignores case: with ".xml", "plan.XML" is kept, "plan" becomes "plan.xml" and
		// "plan.txt" becomes "plan.txt.xml".
		if (!file.getName().toLowerCase().endsWith(ext.toLowerCase())) file = new File(file.getPath() + ext);
		return file;
	}
}
