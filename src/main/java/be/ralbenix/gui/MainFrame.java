package be.ralbenix.gui;

import be.ralbenix.cargo.CargoPanel;
import be.ralbenix.compatibility.CargoCompPanel;
import be.ralbenix.compatibility.TankCompPanel;
import be.ralbenix.generalinfo.InfoPanel;
import be.ralbenix.helpers.files.Doc;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.IntactStability;
import be.ralbenix.ship.ShipData;
import be.ralbenix.ship.StabilityGraph;
import be.ralbenix.ship.StrengthSummary;
import be.ralbenix.tank.TankPanel;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;

/**
 * This class represents the main frame on which the entire program is shown.
 *
 */
public class MainFrame extends JFrame {

	// Data containers
	private JTabbedPane tabbedPane;
		/**
		 * In conventional mode the compatibility panels are never created and stay null, so code
		 * using them must check the mode.
		 */
		private TankPanel ballastTanks;
		private TankPanel cargoTanks;
    private InfoPanel infoPanel;
    private TankPanel miscTanks;
    private CargoPanel cargoPanel;
    private CargoCompPanel cargoCompPanel;
    private TankCompPanel tankCompPanel;
    private StabilityGraph stabilityGraph;
    private IntactStability intactStability;
    private StrengthSummary strengthSummary;
    
	
	// Preferences
	private Preferences prefs = Preferences.userNodeForPackage(getClass());
	/**
	 * Layout values loaded from user preferences in loadPrefs and written back in closeProgram.
	 */
	private int mainsplit,
							compatibilitysplit,
							inputsplit,
              outputsplit,
    					stabilitysplit,
    					mainheight,
    					mainwidth,
    					mainx,
    					mainy,
    					extendedstate;
	
	private JPanel  cards;
	private JSplitPane splitPane, 
	              		 inputpane, 
	              		 outputpane, 
	              		 stabilitypane,
	              		 compatibilitypane;
		private JPanel inputContainer,
		 							 compatibilityContainer,
              		 outputContainer,
              		 stabilityContainer;
	
	/**
	 * Card names used by showPanel to switch between the main split view and the progress view.
	 */
	public final static String MAINPANEL = "Main Window";
	public final static String PROGRESSPANEL = "Progress";
	
	// Singleton instance
	private static MainFrame uniqueInstance;
	
	// Bundle for langauage support
	private ResourceBundle languageResource = Settings.getInstance().getResourceBundle();
	
	// Menu bar
	private MainMenu mainMenu;	
  
  // View mode, either conventional or automatic
  private boolean conventional;  


	/** Get/create the one instance of this class
	 * 
	 * @return the single instance of this class
	 */
	public static MainFrame getInstance() {
		
		if(uniqueInstance == null) {
			
			uniqueInstance = new MainFrame();
		}
		
		return uniqueInstance;
	}	
	
	/**
	 * Creates the main JFrame which is the container of the program.
	 */
	private MainFrame(){

		Toolkit.getDefaultToolkit().getScreenSize();
		// Preferences must be loaded first because the mode and split sizes are read by the tab
		// creation just below.
		loadPrefs();

		tabbedPane = new JTabbedPane();  
		// Check if system is in automatic or convential mode
    if (conventional)
  		this.toConventional(true);
  	else
  		this.toAutomatic(true);
    	
    infoPanel = InfoPanel.getInstance();  

    splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT,infoPanel,tabbedPane);
    splitPane.setOneTouchExpandable(true);
    splitPane.setDividerLocation(mainsplit);
    // When the divider has no previous location, it is forced to 270 pixels, the same value as the
    // default main split.
    splitPane.addPropertyChangeListener("dividerLocation",  new PropertyChangeListener() {
      public void propertyChange(PropertyChangeEvent evt) {
        if (splitPane.getLastDividerLocation() == -1)
            splitPane.setDividerLocation(270);
      }
    });
    
		// Create a panel containing a card layout to toggle
		// between the progress panel and the main window panel
		cards = new JPanel(new CardLayout());
		cards.add(splitPane, MAINPANEL);
		// ProgressPanel is a singleton, so this card shares its instance with every other user of
		// it.
		cards.add(ProgressPanel.getInstance(), PROGRESSPANEL);		
		this.getContentPane().add("Center",cards);
		
    // add the application logo
		this.setIconImage(new ImageIcon(getClass().getResource("/images/icon.png")).getImage());

		// Create the menu
		mainMenu = new MainMenu(conventional);
		this.setJMenuBar(mainMenu);

		// Size and location come from the saved preferences; the extended state applied
		// afterwards, maximised by default, can override them.
		this.setSize(mainwidth, mainheight); 
		this.setLocation(mainx, mainy);
		this.setExtendedState(extendedstate);
		
		// set the window focus
		this.setAlwaysOnTop(true);
		this.setTitle(languageResource.getString("programTitle") + " - " + languageResource.getString("untitled"));
		// Closing is handled by the window listener so unsaved changes can be offered for saving
		// first.
		this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		
		// Add a window listener
		this.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e){
				saveAndClose();
			}
		});
	    this.addComponentListener(new ComponentAdapter() {
	    	public void componentResized(ComponentEvent e) {
	      	// On every resize the output split is reset to half the height and the stability graph
	      	// keeps all but 200 pixels, overriding the divider positions saved in preferences.
	      	outputpane.setDividerLocation(outputpane.getSize().height/2);
	      	stabilitypane.setDividerLocation(stabilitypane.getSize().height-200);
	      	// Only the automatic view has the input and compatibility tabs
	      	if(!conventional){
	        	inputpane.setDividerLocation(inputpane.getSize().height/2);
	        	// This uses the input pane height for the compatibility divider; both panes sit in
	        	// the same tabbed pane.
	        	compatibilitypane.setDividerLocation(inputpane.getSize().height/2);
	        } 
	    	}
	    });
	}
	
	/**
	 * Load the preferences from the user system.
	 */
	private void loadPrefs(){
    mainsplit = prefs.getInt("mainsplit", 270);
    // Until a divider is stored, -1 lets a split pane share its height (see setResizeWeight).
    compatibilitysplit = prefs.getInt("compatibilitysplit", -1);
    inputsplit = prefs.getInt("inputsplit", -1);
    outputsplit = prefs.getInt("outputsplit", -1);
    stabilitysplit = prefs.getInt("stabilitysplit", 600);
    mainheight = prefs.getInt("mainheight", 800);
    mainwidth = prefs.getInt("mainwidth", 1200);
    mainx = prefs.getInt("mainx", 0);
    mainy = prefs.getInt("mainy", 0);
    conventional = prefs.getBoolean("conventional", false);
    extendedstate = prefs.getInt("extendedstate", JFrame.MAXIMIZED_BOTH);    
	}
	
	/**
	 * Method to be called when the user wants to close the progran. This function
	 * will automatically show the save dialog and/or close the program after a save has
	 * been done.
	 */
	public void saveAndClose (){
		
		// Cancel, or a failed save, leaves the program running.
		if (Doc.getInstance().isCanged()){
			int sel = JOptionPane.showConfirmDialog(this, languageResource.getString("saveFile"), 
					languageResource.getString("saveChanges"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			// User selected to save the file
			if (sel == JOptionPane.YES_OPTION) {
				if (mainMenu.save())
					closeProgram();
			}
			else if (sel == JOptionPane.NO_OPTION) {
				closeProgram();
			}
		}
		else {
			closeProgram();
		}
	}
	
	/**
	 * To be called at the end of a program. This method stores the
	 * interface variables to the data container prior to exiting system.
	 */
	private void closeProgram(){
    prefs.putInt("mainsplit",splitPane.getDividerLocation());
      // The input and compatibility dividers are saved only in automatic mode, where their panes
      // are on screen.
      if (!conventional) {
        prefs.putInt("inputsplit", inputpane.getDividerLocation());
        prefs.putInt("compatibilitysplit", compatibilitypane.getDividerLocation());
      }
    prefs.putInt("outputsplit", outputpane.getDividerLocation());
    prefs.putInt("stabilitysplit", stabilitypane.getDividerLocation());
    prefs.putInt("mainheight",this.getSize().height);
    prefs.putInt("mainwidth",this.getSize().width);
    prefs.putInt("mainx",this.getLocation().x);
    prefs.putInt("mainy",this.getLocation().y);
    prefs.putInt("extendedstate",this.getExtendedState());
    prefs.putBoolean("conventional",conventional);
    // Exits the JVM directly; nothing runs after the preferences are written.
    System.exit(0);
	}
	
	
  private void createConvTabs(){

    ShipData shipData = ShipData.getInstance();
  	// Input pane
  	miscTanks = new TankPanel(languageResource.getString("miscCompartments"), true, false, false, shipData.getMiscTankList());
  	cargoPanel = new CargoPanel();
  	// In conventional mode this split pane is not added to any tab; only miscTanks is shown, so
  	// the inputsplit divider has no visible effect here.
  	inputpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,cargoPanel,miscTanks);
  	inputpane.setDividerLocation(inputsplit);
  	tabbedPane.addTab(languageResource.getString("miscCompartments"),
  			              new ImageIcon(getClass().getResource("/images/table.png")),miscTanks,
  			              languageResource.getString("miscCompartmentsTooltip"));

    // Output pane
  	ballastTanks = new TankPanel(languageResource.getString("ballastTanks"), true, false, true, shipData.getBallastList());
    cargoTanks = new TankPanel(languageResource.getString("cargoTanks"), true, true, false, shipData.getCargoTankList());
    outputpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,cargoTanks,ballastTanks);
    outputpane.setResizeWeight(0.5);
    outputContainer = new JPanel(new BorderLayout());
    outputContainer.add("Center",outputpane);
    outputpane.setDividerLocation(outputsplit);
    tabbedPane.addTab(languageResource.getString("weightDist"),
    		              new ImageIcon(getClass().getResource("/images/table.png")),
    		              outputContainer,languageResource.getString("weightDistTooltip"));
	}
  
  private void createAutTabs() {
  	ShipData shipData = ShipData.getInstance();
  	// Input pane
  	miscTanks = new TankPanel(languageResource.getString("miscCompartments"), true, false, false, shipData.getMiscTankList());
  	cargoPanel = new CargoPanel();
  	inputpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,cargoPanel,miscTanks);
  	inputpane.setResizeWeight(0.5);
  	inputpane.setDividerLocation(inputsplit);
  	inputContainer = new JPanel(new BorderLayout());
  	inputContainer.add("Center",inputpane);
  	tabbedPane.addTab(languageResource.getString("input"),
  			              new ImageIcon(getClass().getResource("/images/loadlist.gif")),
  			              inputContainer,languageResource.getString("miscCompartmentsTooltip"));

  	// Compatibility pane
  	cargoCompPanel = new CargoCompPanel();
  	tankCompPanel = new TankCompPanel();
  	compatibilitypane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,cargoCompPanel,tankCompPanel); 
  	compatibilitypane.setResizeWeight(0.5);
  	compatibilitypane.setDividerLocation(compatibilitysplit);
  	compatibilityContainer = new JPanel(new BorderLayout());
  	compatibilityContainer.add("Center",compatibilitypane);
  	tabbedPane.addTab(languageResource.getString("compatibility"),
  			              new ImageIcon(getClass().getResource("/images/danger.png")),compatibilityContainer,
  			              languageResource.getString("miscCompatibilityTooltip"));

  	// Output pane
  	ballastTanks = new TankPanel(languageResource.getString("ballastTanks"), false, false, true, shipData.getBallastList());
  	cargoTanks = new TankPanel(languageResource.getString("cargoTanks"), false, true, false, shipData.getCargoTankList());  	
  	outputpane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,cargoTanks,ballastTanks);
  	outputpane.setResizeWeight(0.5);
  	outputContainer = new JPanel(new BorderLayout());
  	outputContainer.add("Center",outputpane);
  	outputpane.setDividerLocation(outputsplit);
  	tabbedPane.addTab(languageResource.getString("weightDist"),
  			              new ImageIcon(getClass().getResource("/images/table.png")),
  			              outputContainer,languageResource.getString("weightDistTooltip"));
  }
  
  private void createTabs() {
  	// Create the stability pane
  	stabilityGraph = new StabilityGraph();
    intactStability = new IntactStability();
    JPanel graphContainer = new JPanel(new BorderLayout());
    graphContainer.setBorder(new CompoundBorder(
    		         new TitledBorder(
    		         new EtchedBorder(),
    		         "GZ curve"), 
    		         new EmptyBorder(5,5,0,5)));
    graphContainer.add("Center", stabilityGraph);
    stabilitypane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, graphContainer, intactStability);
    stabilitypane.setDividerLocation(stabilitysplit);
    stabilityContainer = new JPanel(new BorderLayout());
    stabilityContainer.add("Center", stabilitypane);
    // The stability and strength tabs follow the mode-specific tabs, so their indexes depend on
    // the mode: 2 and 3 in conventional mode, 3 and 4 in automatic mode.
    tabbedPane.addTab(languageResource.getString("stability"),
		              new ImageIcon(getClass().getResource("/images/stab.png")),
		              stabilityContainer, languageResource.getString("stabilityTootip"));

    // Strength pane
    strengthSummary = new StrengthSummary();
    tabbedPane.addTab(languageResource.getString("strength"),
        		      new ImageIcon(getClass().getResource("/images/chart.png")),
                      strengthSummary,languageResource.getString("strengthTootip"));
  }
  
  /**
   * Method called to update the interface and all it's content.
   * Usually done when the ship data from the backend has changed.
   */
  public void updateInterface() {

    // Update all the variables
    if (!conventional) {
    	cargoCompPanel.update();
    	tankCompPanel.update();
    	cargoPanel.update();
    }
  	ballastTanks.update();
    cargoTanks.update();
    miscTanks.update();
    infoPanel.update();
    intactStability.update();
    strengthSummary.update();
    stabilityGraph.repaint();
    // Update the doc Class
    Doc.getInstance().update();
    // Update the mainMenu
    mainMenu.update();
  }

  /**
   * Display the panel given with the string name.
   * @param panelName - the name of the panel to be showed
   */
	public void showPanel (String panelName){
		((CardLayout)cards.getLayout()).show(cards, panelName);
	}
	
  /**
   * Lock the interface and show the progress panel.
   */
	public void lock (){
		mainMenu.lock();
		this.showPanel(MainFrame.PROGRESSPANEL);
	}
	
  /**
   * Unlock the interface and show the main window panel.
   */
	public void unlock (){
		mainMenu.unlock();
		this.showPanel(MainFrame.MAINPANEL);
		// The progress counter stops only after the main card is shown again.
		ProgressPanel.getInstance().stopCounter();
	}

	/**
	 * Change the selected table to the given index of the automatic input tabs.
	 * @param tab - tab number to be displayed
	 */
	public void setTabbedPane(int tab) {
		tabbedPane.setSelectedIndex(tab);
	}

  //Activate the conventional mode in the interface

	/**
	 * Method called to change the view to the conventional mode
	 * @param initial if this method is only called at the initialisation
	 */
  public void toConventional(boolean initial) {
    conventional = true;
    // Automatic mode has one extra tab, Input, at index 0. An automatic index above 1 is shifted
    // down by one, for example stability 3 becomes 2; indexes 0 and 1 are kept.
    int currentTab = tabbedPane.getSelectedIndex();
    // Change the tab number for automatic since there is no conventinal "Input Tab"
    if (currentTab > 1)
      currentTab--;
    // Removing all tabs rebuilds every panel from scratch, so state held only in the old panels is
    // lost.
    tabbedPane.removeAll();
    this.createConvTabs();
    this.createTabs();
    tabbedPane.revalidate();   
    ShipData.getInstance().setConventional(true);
    if (!initial) {
        this.setTabbedPane(currentTab);
    }
  }

  // Activate the automatic mode in the interface
  /**
   * Method called to change the view to the automatic mode
   * @param initial if this method is only called at the initialisation
   */
	public void toAutomatic(boolean initial) {
    conventional = false;
    // A conventional index above 0 shifts up by one, for example weight distribution 1 becomes 2,
    // so the same kind of tab stays selected.
    int currentTab = tabbedPane.getSelectedIndex();
    // Change the tab number for automatic since there is no conventinal "Input Tab"
    if (currentTab > 0)
      currentTab++;
    tabbedPane.removeAll();
    this.createAutTabs();
    this.createTabs();
    tabbedPane.revalidate();
    ShipData.getInstance().setConventional(false);
    if (!initial)
    	this.setTabbedPane(currentTab);
	}
  
	/**
	 * Return the the current mode of operation (conventional or automatic)
	 * @returns the current mode of operation
	 */
	public boolean getConventional() {
		return conventional;
	}
	
	/**
	 * Set the path and file name of the current active file
	 * @param openFile	- the active file
	 */
	public void setFileName(File openFile) {
		if (openFile != null) {
			this.setTitle(Settings.getInstance().getResourceBundle().getString("programTitle") + " - " + openFile.getName());
			// Each opened file is also added to the recent-files menu.
			mainMenu.getRecentMenu().insertItem(openFile.getAbsolutePath());
		}
		else {
			this.setTitle(
					Settings.getInstance().getResourceBundle().getString("programTitle") + " - " +
					Settings.getInstance().getResourceBundle().getString("untitled"));
		}
	}
	
	public void updateMenu(){
		mainMenu.update();
	}
	
	/**
	 * Try to open the given file.
	 * @param file
	 */
	public void openFile (File file) {
		mainMenu.openFile(file);
	}
}
