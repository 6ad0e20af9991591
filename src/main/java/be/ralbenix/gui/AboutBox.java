/*
 * Builds an about dialog owned by the main frame, stacking an image, the localized title and
 * version, a scrollable HTML page chosen by the system locale, a copyable author line and a
 * clickable link label into one vertical panel. The constructor packs, centers and shows the
 * dialog itself, so creating an instance is enough to display it. Clicking the link calls openURL,
 * which picks a launch mechanism from the OS name and reports any failure through the resource
 * bundle loaded at construction.
 */
package be.ralbenix.gui;

import be.ralbenix.settings.Settings;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Locale;
import java.util.ResourceBundle;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Dialog used to infrom user about the program
 */
public class AboutBox extends JDialog {
	
	/**
	 * Set in the constructor and read again in openURL for the error text, so it must exist before
	 * any click.
	 */
	private ResourceBundle languageResource;
	/**
	 * Kept as a field so the anonymous mouse listener can recolor it on hover.
	 */
	private JLabel website;

	public AboutBox() { 
		// The owner comes from the main frame singleton, which getInstance creates if it does not
		// exist yet.
		super(MainFrame.getInstance());
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel,BoxLayout.Y_AXIS));
		languageResource = Settings.getInstance().getResourceBundle();
		URL aboutImgURL = getClass().getResource("/images/about.png");
		ImageIcon aboutIcon = new ImageIcon(aboutImgURL);
		JLabel about = new JLabel(aboutIcon);
		about.setAlignmentX(CENTER_ALIGNMENT);
		JLabel title = new JLabel(languageResource.getString("programTitle"));
		title.setFont(new Font("Dialog", Font.BOLD, 16));
		title.setAlignmentX(CENTER_ALIGNMENT);
		JLabel version = new JLabel(languageResource.getString("version"));
		version.setFont(new Font("Dialog", Font.PLAIN, 10));
		version.setAlignmentX(CENTER_ALIGNMENT);
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		JScrollPane scroller = new JScrollPane(pane);
		scroller.setPreferredSize(new Dimension(285, 165));
		scroller.setAlignmentX(CENTER_ALIGNMENT);
		URL helpURL = null;
		// Locale.equals also compares the country, so only plain "en" gets the English page; en_US
		// or any other locale gets the Dutch page.
		if (Settings.getInstance().getSystemLocale().equals(Locale.ENGLISH)){
			helpURL = AboutBox.class.getResource("/help/about_en.html");
		}
		else{
			helpURL = AboutBox.class.getResource("/help/about_nl.html");
		}
		// If loading fails, the pane stays empty and the dialog still opens; the error goes to
		// stderr and to the log.
		try {
			pane.setPage(helpURL);
		}
		catch (Exception exc) {
			exc.printStackTrace();
			Log.getInstance().add(Log.JAVA, exc);
		}
		// A read-only text field is used instead of a label so the author text can be selected and
		// copied.
		CopyLabel author = new CopyLabel(languageResource.getString("author"));
		author.setFont(new Font("Dialog", Font.PLAIN, 12));
		author.setAlignmentX(CENTER_ALIGNMENT);
		website = new JLabel("http://www.shipload.example");
		website.setFont(new Font("Dialog", Font.PLAIN, 12));
		website.setAlignmentX(CENTER_ALIGNMENT);
		website.setForeground(new Color(0,120,227));
		// Hovering darkens the text from (0,120,227) to (0,69,131), and exiting restores the first
		// color.
		website.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent event){
		    	openURL("http://www.shipload.example");
		    }
			public void mouseEntered(MouseEvent event){
				website.setForeground(new Color(0,69,131));
			}
			public void mouseExited(MouseEvent event){
				website.setForeground(new Color(0,120,227));
			}
		});
		
		// The order of the add calls is the top-to-bottom order on screen, with struts giving
		// fixed gaps.
		panel.add(Box.createVerticalStrut(5));
	  panel.add(about);
		panel.add(title);
		panel.add(version);
		panel.add(Box.createVerticalStrut(7));
		panel.add(scroller);
		panel.add(Box.createVerticalStrut(5));
		panel.add(author);
		panel.add(Box.createVerticalStrut(5));
		panel.add(website);
		panel.add(Box.createVerticalStrut(5));
		
		this.setTitle(languageResource.getString("title"));
		getContentPane().add("Center",panel);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.setResizable(false);
		// The size comes from preferred sizes, including the 285x165 scroller, and passing null
		// centers the dialog on the screen rather than on its owner.
		this.pack();
		this.setLocationRelativeTo(null);
		this.setVisible(true);
	}
	
    /**
     * Try to open the url string in the internet browser.
     * @param url - a string with the url
     */
    private void openURL(String url) {
        
    	String osName = System.getProperty("os.name");
        try {
            if (osName.startsWith("Mac OS")) {
                // The Mac call is made by reflection, so the class is looked up only at run time.
                Class fileMgr = Class.forName("com.apple.eio.FileManager");
                Method openURL = fileMgr.getDeclaredMethod("openURL",
                            new Class[] {String.class});
                openURL.invoke(null, new Object[] {url});
            }
            else if (osName.startsWith("Windows"))
            	Runtime.getRuntime().exec("rundll32 url.dll,FileProtocolHandler " + url);
            else { //assume Unix or Linux
                String[] browsers = {
                    "firefox", "opera", "konqueror", "epiphany", "mozilla", "netscape", "iceweasel", "seamonkey" };
                String browser = null;
                // The loop stops at the first browser for which "which" exits with 0, so the array
                // order is the order of preference.
                for (int count = 0; count < browsers.length && browser == null; count++)
                    if (Runtime.getRuntime().exec(
                            new String[] {"which", browsers[count]}).waitFor() == 0)
                        browser = browsers[count];
                if (browser == null)
                    throw new Exception("Could not find web browser");
                else
                    Runtime.getRuntime().exec(new String[] {browser, url});
            }
        }
        catch (Exception e) {
            // Any failure, including the no-browser exception, shows the localized message, a line
            // break, then the exception's own message.
            JOptionPane.showMessageDialog(this, languageResource.getString("MsgWebsite") + ":\n" + e.getLocalizedMessage());
        }
    }
	
	/**
	 * Custom JLabel with copy/past possibility.
	 */
	private class CopyLabel extends JTextField{

		public CopyLabel(String text) {
			super(text);
			JLabel dummy = new JLabel();
			// A fresh JLabel supplies its border and background so the field looks like a plain
			// label.
			setBorder(dummy.getBorder());
	    setHorizontalAlignment(JLabel.CENTER);
	    setBackground(dummy.getBackground());
		}
		
		/**
		 * These overrides keep the field read-only and transparent whatever setters are called
		 * later.
		 */
		public boolean isEditable() {
			return false;
		}
		
		public boolean isOpaque() {
			return false;
		}
	}
			
}
