package be.ralbenix.gui;

import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JWindow;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

public class Splash extends JWindow {
	private JLabel progress;
	private JProgressBar progressbar;
	
	private ResourceBundle languageResource;

	public static void main(String[] args) {
		// Check for Apple menu support
		if (System.getProperty("mrj.version") != null) {
			// Set properties
			System.setProperty("com.apple.mrj.application.apple.menu.about.name", "RalbeNix");
			System.setProperty("apple.laf.useScreenMenuBar", "true");
     	
			// Load and use OsSpecific libs to fix common Apple Dock problems
			try {
				// Loaded by name through reflection so the OS X adapter class is only needed when
				// running on a Mac.
				ClassLoader.getSystemClassLoader().loadClass("be.ralbenix.helpers.osspecific.OsXAdapter").getConstructor().newInstance();
			} catch (Exception e) {
				e.printStackTrace();
				Log.getInstance().add(Log.JAVA, e);
			}
		}
		
		// create the splash screen!
		new Splash();
	}
	
	
	public Splash() {
		// Load splash image
		URL splash = this.getClass().getResource("/images/splash.png");
		ImageIcon splashIcon = new ImageIcon(splash);
		JLabel splashLabel = new JLabel(splashIcon);
		
		
		// Mouse listener to close
		MouseAdapter mouseListener = new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) { closeSplash(); }
		};
				
		
		// Load language resources
		Settings.getInstance();
		// Settings must exist before the bundle is read, since every later label and dialog text
		// comes from it.
		languageResource = Settings.getInstance().getResourceBundle();
		
		// Set language resources
		UIManager.put("OptionPane.yesButtonText", languageResource.getString("Yes"));
		UIManager.put("OptionPane.noButtonText", languageResource.getString("No"));
		UIManager.put("OptionPane.cancelButtonText", languageResource.getString("Cancel"));
		
		// Load progress label
		Log.getInstance().add(Log.RALBENIX, languageResource.getString("loadSettings"));
		progress = new JLabel(languageResource.getString("loadSettings"));
			progress.setOpaque(false);
			progress.setBorder(new EmptyBorder(0, 3, 2, 0));
			progress.setFont(new Font("Dialog", Font.PLAIN, 10));
			progress.setForeground(new Color(18, 65, 138));
		
		// Load progress bar
		JPanel progressPanel = new JPanel(new BorderLayout());
		progressbar = new JProgressBar();
		progressbar.setMinimum(0);
		progressbar.setMaximum(10);
		
		// Finish progress panel
		progressPanel.add(BorderLayout.NORTH,progress);
		progressPanel.add(BorderLayout.SOUTH,progressbar);
		progressPanel.setOpaque(false);
		
		// Get splash screen
		JPanel sPanel = (JPanel) this.getContentPane();
		
		// Put picture
		this.getLayeredPane().add(splashLabel, new Integer(Integer.MIN_VALUE));
		splashLabel.setBounds(0, 0, splashIcon.getIconWidth(), splashIcon.getIconHeight());
		sPanel.setOpaque(false);
		
		// Put progress bar
		sPanel.add(BorderLayout.SOUTH, progressPanel);
		
		// Set the display
		setSize(332, 208);
		setLocationRelativeTo(null);
		setVisible(true);
		
		// Remember the start time
		long loadTime = System.currentTimeMillis();
		
		
		// Load program
		loadProgram();
		// Added only after loading so a click cannot close the splash and show the main frame
		// before it has been built.
		splashLabel.addMouseListener(mouseListener);
		
		// We'll have at least 2 seconds the splash screen on front
		long now = System.currentTimeMillis();
		// A busy wait that keeps the splash visible for at least two seconds from the moment it
		// was first shown.
		while (( loadTime + 2000 ) > now) {
			now = System.currentTimeMillis();
		}
		
		// Close splash fast
		closeSplash();
	}
	
	
	/**
	 * May be called twice, from a click and at the end of the constructor; both calls dispose the
	 * window and show the main frame.
	 */
	private void closeSplash() {
		// Quit the splash screen
		this.dispose();
		
		// Ok show main window
		MainFrame.getInstance().setVisible(true);
		MainFrame.getInstance().setAlwaysOnTop(false);
		MainFrame.getInstance().updateInterface();
		
		// Log-file set
		Log.getInstance().setStdout();
	}
	
	
	private void loadProgram() {
		
		this.progress.setText(languageResource.getString("loadShipData"));
		// The bar runs from 0 to 10 and each step moves it by one; a failed step is reported and
		// loading goes on with the next one.
		this.progressbar.setValue(0);
		Log.getInstance().add(Log.RALBENIX, languageResource.getString("loadShipData"));
		ShipData sd = ShipData.getInstance();
		sd.setSplash(this);
		
		// Load Ship XML
		try { sd.initializeShipData("/data/ship.xml"); } catch (Exception e) { reportException(e); }
		
		// Load Stability XML
		this.progress.setText(languageResource.getString("loadStabilityData"));
		this.progressbar.setValue(1);
		Log.getInstance().add(Log.RALBENIX, languageResource.getString("loadStabilityData"));
		try { sd.initializeStabilityData("/data/hydrostatic.xml", "/data/kn.xml"); } catch (Exception e) { reportException(e); }
		
		// Load Strength XML
		this.progress.setText(languageResource.getString("loadStrengthData"));
		this.progressbar.setValue(2);
		Log.getInstance().add(Log.RALBENIX, languageResource.getString("loadStrengthData"));
		try { sd.initializeStrengthData("/data/lightship.xml", "/data/buoyancy.xml"); } catch (Exception e) { reportException(e); }
		
		// Load cargo tank list
		this.progress.setText(languageResource.getString("loadCargoTankData"));
		this.progressbar.setValue(3);
		Log.getInstance().add(Log.RALBENIX, languageResource.getString("loadCargoTankData"));
		try { sd.initializeCargoTankList("/data/cargotanks.xml"); } catch (Exception e) { reportException(e); }
		
		// Load ballast tank list
		this.progress.setText(languageResource.getString("loadBallastData"));
		this.progressbar.setValue(4);
		Log.getInstance().add(Log.RALBENIX, languageResource.getString("loadBallastData"));
		try { sd.initializeBallastTankList("/data/ballasttanks.xml"); } catch (Exception e) { reportException(e); }
		
		// Load misc list
		this.progress.setText(languageResource.getString("loadMiscTankData"));
		this.progressbar.setValue(5);
		Log.getInstance().add(Log.RALBENIX, languageResource.getString("loadMiscTankData"));
		try { sd.initializeMiscTankList("/data/misctanks.xml"); } catch (Exception e) { reportException(e); }
		
		// Load cargo list
		this.progress.setText(languageResource.getString("loadCargoList"));
		this.progressbar.setValue(6);
		Log.getInstance().add(Log.RALBENIX, languageResource.getString("loadCargoList"));
		try { sd.initializeCargoList(); } catch (Exception e) { reportException(e); }
		
		// Load cargo composition list
		this.progress.setText(languageResource.getString("loadCargoCompList"));
		this.progressbar.setValue(7);
		Log.getInstance().add(Log.RALBENIX, languageResource.getString("loadCargoCompList"));
		try { sd.initializeCargoCompList(); } catch (Exception e) { reportException(e); }
		
		// Load tank items
		this.progress.setText(languageResource.getString("loadTankCompList"));
		this.progressbar.setValue(8);
		Log.getInstance().add(Log.RALBENIX, languageResource.getString("loadTankCompList"));
		try { sd.initializeTankCompList(); } catch (Exception e) { reportException(e); }
		
		// Load GUI
		this.progress.setText(languageResource.getString("loadInterface"));
		this.progressbar.setValue(9);
		Log.getInstance().add(Log.RALBENIX, languageResource.getString("loadInterface"));
		// Building the main frame here means the later closeSplash() calls only get the instance
		// that already exists.
		try { MainFrame.getInstance(); } catch (Exception e) { reportException(e); }
		
		// Done loading program
		this.progress.setText(languageResource.getString("messageDone"));
		this.progressbar.setValue(10);
		
		// There can be no tank messages at this point
		sd.setSplash(null);
		
		// GUI should be built by now, so empty the tanks which can now
		// send other messages
		sd.getBallastList().emptyTanks(false);
	}
	
	private void reportException(Exception e) {
		// Sometimes stays behind
		if(System.getProperty("os.name").equals("Linux")) {
			this.toBack();
		}
		
		
		// Report message on screen and log window
		Log.getInstance().add(Log.JAVA, e);
		JOptionPane.showMessageDialog(this, languageResource.getString("exceptionMessage"), 
				languageResource.getString("exceptionTitle"), JOptionPane.WARNING_MESSAGE);
	}

	

}
