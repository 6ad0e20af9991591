/*
 * Builds the application's menu bar and routes each menu action to shared singletons: the open
 * document (Doc), the ship model (ShipData), the main window (MainFrame), settings, and the LP and
 * annealing optimisers. The file actions form one flow: new, open and quit go through
 * saveCurrent(), which can call save(), which falls back to saveAs(). Three fields hold one
 * stepwise annealing run across clicks: the run itself, its step count and a fingerprint of the
 * cargo it began with. lock() and unlock() switch items off and on as a group, and update()
 * derives the save, undo and redo states from the document.
 */
package be.ralbenix.gui;

import be.ralbenix.cargo.AddFrame;
import be.ralbenix.cargo.Cargo;
import be.ralbenix.help.HelpViewer;
import be.ralbenix.helpers.files.Doc;
import be.ralbenix.helpers.files.FileHelper;
import be.ralbenix.helpers.files.XmlFilter;
import be.ralbenix.optimization.Lp;
import be.ralbenix.optimization.Sa;
import be.ralbenix.optimization.SectionList;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;
import be.ralbenix.tank.Tank;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.NumberFormat;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.ImageIcon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.text.TextAction;

/**
 * This class represents the menu bar of the MainFrame.
 *
 */
public class MainMenu extends JMenuBar{
	
	//******************************PRIVATE ATTRIBUTES***********************************
	/** this will be true if the operating system is Mac OS */
	private static boolean isMac;
	/**
	 * Items kept as fields, unlike quit, help, log and about, so that lock(), unlock() and
	 * update() can change their enabled state after construction.
	 */
	private JMenuItem startLP;
	private JMenuItem startSA;
	private JMenuItem stepSA;
	private JMenuItem resetSA;
	private JMenuItem correctBoth;
	private JMenuItem emptyBallast;
	private JMenuItem emptyCargo;
	private JMenuItem emptyMisc;
	private JMenuItem correctTrim;
	private JMenuItem correctHeel;
	private JMenuItem settings;
	/**
	 * Kept as a field so the conventional-view toggle can hide or show the whole optimization menu
	 * at once.
	 */
	private JMenu opti;
	private JMenuItem newCondition;
	private JMenuItem load;
	private JMenuItem save;
	private JMenuItem saveAs;
	private JMenuItem undo;
	private JMenuItem redo;
	private JMenuItem cut;
	private JMenuItem copy;
	private JMenuItem paste;
	private JCheckBoxMenuItem conventional;
	/**
	 * Read once in the constructor; every label and dialog text below comes from it, so a language
	 * change shows only in a newly built menu bar.
	 */
	private ResourceBundle languageResource;
	/**
	 * Annealing run reused across stepSA clicks; null means no stepwise run exists, which is also
	 * what unlock() checks before enabling resetSA.
	 */
	private Sa stepwiseSa;
	/**
	 * Count shown in brackets in the stepSA label: 0 at start and after reset, 1 after a first
	 * step or a restart.
	 */
	private int stepNumber;
	/**
	 * Fingerprint of the cargo volumes, densities and tank max factors taken when the current
	 * stepwise run began; compared with a fresh one on each step.
	 */
	private String stepCargo;
	private RecentMenu recentMenu;
	/**
	 * Per-user preferences node for this class's package; it stores the last directory of the open
	 * dialog under the key "currentDir".
	 */
	private Preferences prefs = Preferences.userNodeForPackage(getClass());
	
	//******************************CONSTRUCTOR*****************************************
	/**
	 * Creates the menu bar.
	 * @param conventionalView true to start in the conventional view
	 */
	public MainMenu(boolean conventionalView){
		super();
		//--------------------is the operating system Mac OS---------------------------
		if(System.getProperty("mrj.version") != null){
			// The "mrj.version" property is present only on Mac OS Java runtimes, and only its
			// presence is tested. The flag is static, so it is rewritten each time a menu bar is
			// built.
			isMac = true;
		}
		else{
			isMac = false;
		}
		//--------------------------initialize the menu's------------------------------
		languageResource = Settings.getInstance().getResourceBundle();
		
		//----------------------------------file---------------------------------------
		JMenu file = new JMenu(languageResource.getString("file"));
		
		newCondition = new JMenuItem(languageResource.getString("newCon"), new ImageIcon(getClass().getResource("/images/new.png")));
		newCondition.addActionListener(new ActionListener(){
		public void actionPerformed (ActionEvent event){

			// The document is cleared only when saveCurrent() returns true: no unsaved changes,
			// changes saved, or the user declined to save. Cancel or a failed save leaves the
			// document as it is.
			if(saveCurrent()) Doc.getInstance().emptyDoc();

		}
		});
		
		load = new JMenuItem(languageResource.getString("loadCon"), new ImageIcon(getClass().getResource("/images/open.png") ));
		load.addActionListener(new ActionListener(){
		public void actionPerformed (ActionEvent event){
			
			// A null file makes openFile() show its chooser instead of loading a given file.
			openFile(null);

		}
		});

		// getRecentMenu() exposes this submenu to other classes.
		recentMenu = new RecentMenu(languageResource.getString("recentMenu"));
		
		save = new JMenuItem(languageResource.getString("saveCon"), new ImageIcon(getClass().getResource("/images/save.png") ));
		save.addActionListener(new ActionListener(){
		public void actionPerformed (ActionEvent event){
			
			save();

		}
		});
		// Starts disabled; update() enables it later from the document's state.
		save.setEnabled(false);
				
		saveAs = new JMenuItem(languageResource.getString("saveAsCon"));
		saveAs.addActionListener(new ActionListener(){
		public void actionPerformed (ActionEvent event){

			saveAs();

		}
		});
	
		settings = new JMenuItem(languageResource.getString("settings"), new ImageIcon(getClass().getResource("/images/settings.png") ));
		settings.addActionListener(new ActionListener(){
		public void actionPerformed (ActionEvent event){

			Settings.getInstance().showDialog();
		}
		});

		JMenuItem quit = new JMenuItem(languageResource.getString("quit"), new ImageIcon(getClass().getResource("/images/quit.png")));
		 quit.addActionListener(new ActionListener(){
		 public void actionPerformed (ActionEvent event){
			
		 // Quit delegates to the main window, so the save check on closing happens there, not in
		 // this menu.
		 MainFrame.getInstance().saveAndClose();
		
		 }
		 });
		 
		 file.add(newCondition);
		 file.addSeparator();
		 file.add(load);
		 file.add(recentMenu);
		 file.addSeparator();
		 file.add(save);
		 file.add(saveAs);
		 
		 // On Mac OS, settings and quit are not added to the file menu. They are still built and
		 // get accelerators and mnemonics, and lock() and unlock() still toggle settings, so these
		 // items must exist even when hidden.
		 if(!isMac){
			 file.addSeparator();
			 file.add(settings);
			 file.addSeparator();
			 file.add(quit);
		 }
		  
		//***********************************optimization****************************************	
		 opti = new JMenu(languageResource.getString("optimization"));
		 
		 startLP = new JMenuItem(languageResource.getString("startLP"));
		 startLP.addActionListener(new ActionListener(){
		 public void actionPerformed (ActionEvent event){

			 // The LP run needs at least one cargo. With an empty cargo list, only a message is
			 // shown.
			 if(ShipData.getInstance().getCargoList().size() != 0){
			 	// isNull() is checked first so that hiding the add window never goes through
			 	// getInstance() when no such window exists.
			 	if(!AddFrame.isNull()) AddFrame.getInstance().setVisible(false);
				// Ballast tanks are emptied before each run, so the solver starts from empty
				// ballast and not from the result of an earlier run.
				ShipData.getInstance().getBallastList().emptyTanks(false);
				// A new Lp is built on each click with the solver chosen in the settings.
				Lp lp = new Lp(Settings.getInstance().getSolver(), false);
				lp.start();
			 }
			 else{
				 JOptionPane.showMessageDialog(MainFrame.getInstance(), languageResource.getString("noCargo"));
			 }
			
		 }
		 });

		 startSA = new JMenuItem(languageResource.getString("startSA"));
		 startSA.addActionListener(new ActionListener(){
		 public void actionPerformed (ActionEvent event){

			 // Same guard and ballast reset as the LP item, but this runs a complete annealing
			 // pass through a new Sa object.
			 if(ShipData.getInstance().getCargoList().size() != 0){		
			 	if(!AddFrame.isNull()) AddFrame.getInstance().setVisible(false);
				ShipData.getInstance().getBallastList().emptyTanks(false);
				Sa sa = new Sa(false, false);
				sa.start();
			 }
			 else{
				 JOptionPane.showMessageDialog(MainFrame.getInstance(), languageResource.getString("noCargo"));
			 }
		
		 }
		 });	
		 
	 // Starts at 0 to match the "(0)" in the initial label.
	 stepNumber = 0;
	 stepSA = new JMenuItem(languageResource.getString("stepSA") + " (0)");
	 stepSA.addActionListener(new ActionListener(){
	 public void actionPerformed (ActionEvent event){
		 String checkString = "";
		 for(Cargo c : ShipData.getInstance().getCargoList()) checkString += String.valueOf(c.getVolume()) + String.valueOf(c.getDensity());
		 for(Tank t : ShipData.getInstance().getCargoTankList()) checkString += String.valueOf(t.getMaxfactor());
	 	
		 // First click, or first click after a reset: there is no run to continue.
		 if(stepwiseSa == null){
		 
		 	if(ShipData.getInstance().getCargoList().size() != 0){
		 		//==================== init ballast =================================
		 		ShipData.getInstance().getBallastList().emptyTanks(false);
		 		//=====================================================
		 		stepwiseSa = new Sa(false, true);
		 		// The first step of a new run: the counter goes from 0 to 1, the fingerprint is
		 		// stored, and reset becomes available. Unlike a restart, the cargo tanks are not
		 		// emptied here.
		 		stepwiseSa.step();
		 		stepNumber++;
		 		stepSA.setText(languageResource.getString("stepSA") + " (" + String.valueOf(stepNumber) + ")");
		 		stepCargo = checkString;
		 		resetSA.setEnabled(true);
		 	}
		 	else{
		 		JOptionPane.showMessageDialog(MainFrame.getInstance(), languageResource.getString("noCargo"));
		 	}
		 }else{
			 // If the cargo is unchanged since the run began, the same Sa object takes one more
			 // step, with ballast emptied again first, as before every step.
			 if(checkString.equals(stepCargo)){
				 //==================== init ballast =================================
				 ShipData.getInstance().getBallastList().emptyTanks(false);
				 //=====================================================
				 stepwiseSa.step();
				 stepNumber++;
				 stepSA.setText(languageResource.getString("stepSA") + " (" + String.valueOf(stepNumber) + ")");
			 }
			 else{
			 	 // The cargo changed since the run began. If the user answers no, nothing happens
			 	 // and stepCargo keeps the old value, so the next click asks again.
			 	 int choice = JOptionPane.showConfirmDialog(MainFrame.getInstance(), languageResource.getString("cargoChanged"), languageResource.getString("stepReset"), JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
			 	 // On yes, the run restarts: cargo and ballast tanks are emptied, and a new Sa
			 	 // takes its first step. The counter is set straight to 1 rather than incremented,
			 	 // and the new fingerprint replaces the old one.
			 	 if(choice == JOptionPane.YES_OPTION){
					//==================== init by starting condition ======================
			 		ShipData.getInstance().getCargoTankList().emptyTanks(true);
			 		ShipData.getInstance().getBallastList().emptyTanks(false);
			 		//=======================================================================
			 		stepwiseSa = new Sa(false,true);
			 		stepwiseSa.step();
			 		stepCargo = checkString;
			 		stepNumber = 1;
			 		stepSA.setText(languageResource.getString("stepSA") + " (" + String.valueOf(stepNumber) + ")");
			 	 }
			 }
		 }
	 
	 }
	 });
	 
	 resetSA = new JMenuItem(languageResource.getString("resetSA"));
	 resetSA.addActionListener(new ActionListener(){
	 public void actionPerformed (ActionEvent event){

		 // Reset needs no cargo check. It drops the run, so the next step click starts fresh, and
		 // returns the cargo and ballast tanks, the interface and the label to their starting
		 // state.
		 stepwiseSa = null;
		 resetSA.setEnabled(false);
		 ShipData.getInstance().getCargoTankList().emptyTanks(true);
		 ShipData.getInstance().getBallastList().emptyTanks(false);
		 MainFrame.getInstance().updateInterface();
		 stepNumber = 0;
		 stepSA.setText(languageResource.getString("stepSA") + " (" + String.valueOf(stepNumber) + ")");
	 	
	 }
	 });
	 // Stays disabled until a stepwise run exists.
	 resetSA.setEnabled(false);
	 
	 
	 JMenuItem writeRaport = new JMenuItem( "Write report");
	 writeRaport.addActionListener(new ActionListener(){
		 public void actionPerformed (ActionEvent event){
			 
			 //number format
			 NumberFormat nf_out = NumberFormat.getInstance();
			 nf_out.setMaximumFractionDigits(2);
			 nf_out.setMinimumFractionDigits(2);
			 
			 //tank loading ratios
			 String[] ratios = new String[10];
			 ShipData data = ShipData.getInstance();
			 for(int i = 0; i < 10; i++){
				 ratios[i] = nf_out.format(data.getCargoTankList().get(i).getVolume() / data.getCargoTankList().get(i).getMax());
			 }
			 
			 //stability okay
			 String stab = "nee";
			 if (data.getGm() >= 0.15f && data.getArea30() >= 0.055f && data.getArea40() >= 0.09f && data.getArea30to40() >= 0.03f && data.getMaxGZAngle() > 30f && data.getGZ30() >= 0.2f) stab = "ja";
			 
			 //trim and heel
			 String trim = nf_out.format(data.getTrim());
			 String heel = nf_out.format(data.getHeel());
			 
			 //total buoyancy
			 SectionList sl = new SectionList(data.getDisplacement(), data.getLcb(), data.getMctc(), data.getLcf(), data.getTrim());
			 float totalBuoy = 0.f;
			 for(int i =0; i<5; i++){
				 totalBuoy += Math.abs(data.getCargoTankList().get(2*i).getWeight() + data.getCargoTankList().get(2*i+1).getWeight() + sl.get(i).getBuoymisc());
			 }
			 nf_out.setMaximumFractionDigits(0);
	         nf_out.setMinimumFractionDigits(0);
			 String buoy = nf_out.format(totalBuoy);
			 
			 //ballast
			 
			 String ballast = nf_out.format(data.getBallastList().getTotalVolumes());
			 
			 //write to file
			 try {
				    // Create file 
				    FileWriter out = new FileWriter("/Users/user/report.txt", true);
				    out.write("& " + ratios[0] + " & " + ratios[2] + " & " + ratios[4] + " & " + ratios[6] + " & " + ratios[8] + " & " + trim + " & " + heel + " & " + stab + " & " + buoy + " & " + ballast + "\\\\ \n");
				    out.write("& " + ratios[1] + " & " + ratios[3] + " & " + ratios[5] + " & " + ratios[7] + " & " + ratios[9] + "&&&&&\\\\ \n");
				    //Close the output stream
				    out.close();
				    }
			 catch (IOException e)//Catch exception if any
				    {
				        e.printStackTrace();
				    }
		}
	 });
	
		 
	 // Items appear in the optimization menu in this order, with a separator after the LP entry.
	 opti.add(startLP);	
	 opti.addSeparator();
	 opti.add(startSA);
	 opti.add(stepSA);
	 opti.add(resetSA);
	 
	 
	 //*****************************************corrections********************************************
	 JMenu corrections = new JMenu(languageResource.getString("corrections"));
	 
	 correctTrim = new JMenuItem(languageResource.getString("correctTrim"));
	 correctTrim.addActionListener(new ActionListener(){
	 public void actionPerformed (ActionEvent event){

		 // The correction works on the shared ship data; the main window is then redrawn so that
		 // the new trim shows.
		 ShipData.getInstance().correctTrim(true);
		 MainFrame.getInstance().updateInterface();
		
	 }
	 });
	 
	 correctHeel = new JMenuItem(languageResource.getString("correctHeel"));
	 correctHeel.addActionListener(new ActionListener(){
	 public void actionPerformed (ActionEvent event){

		 // Same pattern as trim correction: change ShipData, then refresh the main window.
		 ShipData.getInstance().correctHeel(true);
		 MainFrame.getInstance().updateInterface();
		 
	 }
	 });
	 
	 correctBoth = new JMenuItem(languageResource.getString("correctBoth"));
	 correctBoth.addActionListener(new ActionListener(){
		 	public void actionPerformed (ActionEvent event){
			
		 	// Corrects trim and heel together in one call, then refreshes.
		 	ShipData.getInstance().correctBoth(true);
			MainFrame.getInstance().updateInterface();
			 
	 }
	 });
	 
	 emptyBallast = new JMenuItem(languageResource.getString("emptyBallast"));
	 emptyBallast.addActionListener(new ActionListener(){
	 public void actionPerformed (ActionEvent event){

		 // The ballast list is emptied with false, as in the optimisation handlers, while the
		 // cargo and misc lists below use true.
		 ShipData.getInstance().getBallastList().emptyTanks(false);
		 MainFrame.getInstance().updateInterface();
		
	 }
	 });
	 
	 emptyCargo = new JMenuItem(languageResource.getString("emptyCargo"));
	 emptyCargo.addActionListener(new ActionListener(){
	 public void actionPerformed (ActionEvent event){

		 // Empties every cargo tank; the interface refresh that follows shows the change.
		 ShipData.getInstance().getCargoTankList().emptyTanks(true);
		 MainFrame.getInstance().updateInterface();
		
	 }
	 });
	 
	 emptyMisc = new JMenuItem(languageResource.getString("emptyMisc"));
	 emptyMisc.addActionListener(new ActionListener(){
	 public void actionPerformed (ActionEvent event){

		 // Same as above for the misc tanks.
		 ShipData.getInstance().getMiscTankList().emptyTanks(true);
		 MainFrame.getInstance().updateInterface();
		
	 }
	 });
	 
	 corrections.add(correctTrim);
	 corrections.add(correctHeel);
	 corrections.add(correctBoth);
	 corrections.addSeparator();
	 corrections.add(emptyCargo);	 
	 corrections.add(emptyBallast);
	 corrections.add(emptyMisc);
	 
	 //*****************************************info***************************************************
	 JMenu info = new JMenu(languageResource.getString("info"));
		
	 JMenuItem help = new JMenuItem(languageResource.getString("help"), new ImageIcon(getClass().getResource("/images/help.png") ));
	 help.addActionListener(new ActionListener(){
	 public void actionPerformed (ActionEvent event){

		// The help viewer is a singleton, so repeated F1 presses show the same window.
		HelpViewer.getInstance().setVisible(true);

	 }
	 });
	 
	 JMenuItem journal = new JMenuItem(languageResource.getString("log"));
	 journal.addActionListener(new ActionListener(){
	 public void actionPerformed (ActionEvent event){

		 // The log window is also a singleton; this only makes it visible.
		 Log.getInstance().setVisible(true);

	 }
	 });
	 
	 JMenuItem about = new JMenuItem(languageResource.getString("about"));
	 about.addActionListener(new ActionListener(){
	 public void actionPerformed (ActionEvent event){

		 // A new about box is built on each click, and no reference to it is kept.
		 new AboutBox();

	 	}
	 });
	 info.add(help);
	 info.add(journal);
	 
	 // On Mac OS, the about item is not placed in the info menu.
	 if(!isMac){
		 info.addSeparator();
		 info.add(about);
	 }
	 
	 //*******************************************view***************************************************
	 JMenu view = new JMenu(languageResource.getString("view"));
		
	 conventional = new JCheckBoxMenuItem(languageResource.getString("conventional"));
	 // The initial state is set before the listener is added, so construction does not call
	 // toConventional() or toAutomatic().
	 conventional.setSelected(conventionalView);
	 // In conventional view the optimization menu is hidden, so its accelerators are not
	 // reachable.
	 if(conventionalView) opti.setVisible(false);
	 conventional.addItemListener(new ItemListener() {
	
		 public void itemStateChanged(ItemEvent ev) {
		 	// The main window switches view and redraws, and the optimization menu's visibility
		 	// follows the check box.
		 	if(conventional.isSelected()){
		 		MainFrame.getInstance().toConventional(false);
		 		MainFrame.getInstance().updateInterface();
		 		opti.setVisible(false);
		 	}else {
		 		MainFrame.getInstance().toAutomatic(false);
		 		MainFrame.getInstance().updateInterface();
		 		opti.setVisible(true);
		 	}
	 	}
	 });
	 
	 view.add(conventional);
	 
	 //*********************************************edit*************************************************	
	 JMenu edit = new JMenu(languageResource.getString("edit"));
		
	 undo = new JMenuItem(languageResource.getString("undo"), new ImageIcon(getClass().getResource("/images/undo.png") ));
	 undo.addActionListener(new ActionListener(){
	 public void actionPerformed (ActionEvent event){

		 Doc.getInstance().undo();
		 // Undo changes the document's history, so update() recomputes which of save, undo and
		 // redo can be used.
		 update();
		 
	 }
	 });
	 		
	 redo = new JMenuItem(languageResource.getString("redo"), new ImageIcon(getClass().getResource("/images/redo.png") ));
	 redo.addActionListener(new ActionListener(){
	 public void actionPerformed (ActionEvent event){

		 Doc.getInstance().redo();
		 // Same refresh after redo.
		 update();
		
	 	}
	 });
	
	 // getFocusedComponent() returns the text component that last had focus and is null if none
	 // has had focus yet. In that case cut does nothing.
	 TextAction cutAction = new TextAction("cut") {
	  	public void actionPerformed(ActionEvent ev) {
		  	if (getFocusedComponent() == null) return;
		  	getFocusedComponent().cut();
	  	}
  	};
  
  	cut = new JMenuItem(languageResource.getString("cut"), new ImageIcon(getClass().getResource("/images/cut.png")));
	// The menu item runs the text action's actionPerformed on click.
	cut.addActionListener(cutAction);
  
	TextAction copyAction = new TextAction("copy") {
	  	public void actionPerformed(ActionEvent ev) {
		  	// Copy acts on the same focused text component as cut, and also does nothing when
		  	// there is none.
		  	if (getFocusedComponent() == null) return;
		  	getFocusedComponent().copy();
	  	}
  	};
  	copy = new JMenuItem(languageResource.getString("copy"), new ImageIcon(getClass().getResource("/images/copy.png")));
	copy.addActionListener(copyAction);
  	
	TextAction pasteAction = new TextAction("copy") {
	  	public void actionPerformed(ActionEvent ev) {
	  		if (getFocusedComponent() == null) return;
			// Paste inserts the clipboard into the last focused text component.
			getFocusedComponent().paste();
	  	}
  	};
	paste = new JMenuItem(languageResource.getString("paste"), new ImageIcon(getClass().getResource("/images/paste.png")));
	paste.addActionListener(pasteAction);
	
	edit.add(undo);
	edit.add(redo);
	edit.addSeparator();
	edit.add(cut);
	edit.add(copy);
	edit.add(paste);
		 
	//*************************************JMenuBar*****************************************************
	add(file);
	add(edit);
	add(view);
	add(opti);
	add(corrections);
	add(info);
	
	//***************************************KEY-ACCELERATORS*********************************************
	newCondition.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, KeyEvent.CTRL_DOWN_MASK));
	load.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, KeyEvent.CTRL_DOWN_MASK));
	save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, KeyEvent.CTRL_DOWN_MASK));
	saveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
	quit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Q, KeyEvent.CTRL_DOWN_MASK));
	conventional.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
	undo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_DOWN_MASK));
	redo.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
	copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, KeyEvent.CTRL_DOWN_MASK));
	paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_DOWN_MASK));
	cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, KeyEvent.CTRL_DOWN_MASK));
	startLP.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_DOWN_MASK));
	startSA.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_DOWN_MASK));
	stepSA.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK | InputEvent.SHIFT_DOWN_MASK));
	resetSA.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_DOWN_MASK));
	correctTrim.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_T, KeyEvent.CTRL_DOWN_MASK));
	correctHeel.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, KeyEvent.CTRL_DOWN_MASK));
	correctBoth.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, KeyEvent.CTRL_DOWN_MASK));
	// Help is bound to F1 through the key stroke's string form, with no modifier.
	help.setAccelerator(KeyStroke.getKeyStroke("F1"));
	
	//****************************************MNEMONICS****************************************************
	if(Settings.getInstance().getLanguage() == 0){
			file.setMnemonic(KeyEvent.VK_F);
			newCondition.setMnemonic(KeyEvent.VK_N);
			load.setMnemonic(KeyEvent.VK_O);
			recentMenu.setMnemonic(KeyEvent.VK_R);
			save.setMnemonic(KeyEvent.VK_S);
			saveAs.setMnemonic(KeyEvent.VK_A);
			settings.setMnemonic(KeyEvent.VK_P);
			quit.setMnemonic(KeyEvent.VK_Q);
			view.setMnemonic(KeyEvent.VK_V);
			conventional.setMnemonic(KeyEvent.VK_C);
			edit.setMnemonic(KeyEvent.VK_E);
			undo.setMnemonic(KeyEvent.VK_U);
			redo.setMnemonic(KeyEvent.VK_R);
			cut.setMnemonic(KeyEvent.VK_T);
			copy.setMnemonic(KeyEvent.VK_C);
			paste.setMnemonic(KeyEvent.VK_P);
			opti.setMnemonic(KeyEvent.VK_O);
			startLP.setMnemonic(KeyEvent.VK_L);
			startSA.setMnemonic(KeyEvent.VK_S);
			stepSA.setMnemonic(KeyEvent.VK_A);
			resetSA.setMnemonic(KeyEvent.VK_R);
			corrections.setMnemonic(KeyEvent.VK_C);
			correctTrim.setMnemonic(KeyEvent.VK_T);
			correctHeel.setMnemonic(KeyEvent.VK_H);
			correctBoth.setMnemonic(KeyEvent.VK_O);
			emptyBallast.setMnemonic(KeyEvent.VK_B);
			emptyCargo.setMnemonic(KeyEvent.VK_T);
			emptyMisc.setMnemonic(KeyEvent.VK_M);
			info.setMnemonic(KeyEvent.VK_I);
			help.setMnemonic(KeyEvent.VK_H);
			journal.setMnemonic(KeyEvent.VK_L);
			about.setMnemonic(KeyEvent.VK_A);
		}
	 
	else{
		file.setMnemonic(KeyEvent.VK_B);
		newCondition.setMnemonic(KeyEvent.VK_N);
		load.setMnemonic(KeyEvent.VK_O);
		recentMenu.setMnemonic(KeyEvent.VK_R);
		save.setMnemonic(KeyEvent.VK_S);
		saveAs.setMnemonic(KeyEvent.VK_A);
		settings.setMnemonic(KeyEvent.VK_V);
		quit.setMnemonic(KeyEvent.VK_A);
		view.setMnemonic(KeyEvent.VK_D);
		conventional.setMnemonic(KeyEvent.VK_C);
		edit.setMnemonic(KeyEvent.VK_W);
		undo.setMnemonic(KeyEvent.VK_O);
		redo.setMnemonic(KeyEvent.VK_H);
		cut.setMnemonic(KeyEvent.VK_N);
		copy.setMnemonic(KeyEvent.VK_K);
		paste.setMnemonic(KeyEvent.VK_P);
		opti.setMnemonic(KeyEvent.VK_O);
		startLP.setMnemonic(KeyEvent.VK_L);
		startSA.setMnemonic(KeyEvent.VK_S);
		stepSA.setMnemonic(KeyEvent.VK_A);
		resetSA.setMnemonic(KeyEvent.VK_R);
		corrections.setMnemonic(KeyEvent.VK_C);
		correctTrim.setMnemonic(KeyEvent.VK_T);
		correctHeel.setMnemonic(KeyEvent.VK_H);
		correctBoth.setMnemonic(KeyEvent.VK_E);
		emptyBallast.setMnemonic(KeyEvent.VK_B);
		emptyCargo.setMnemonic(KeyEvent.VK_L);
		emptyMisc.setMnemonic(KeyEvent.VK_O);
		info.setMnemonic(KeyEvent.VK_I);
		help.setMnemonic(KeyEvent.VK_H);
		journal.setMnemonic(KeyEvent.VK_L);
		about.setMnemonic(KeyEvent.VK_O);
	}
	 
	}
	//**********************************PUBLIC METHODS*****************************************************
	/**Lock the menu.
	 */
	public void lock(){
		
		// Disables every item kept as a field, including the stepwise reset. Quit, help, log and
		// about are not fields, so they stay usable.
		startLP.setEnabled(false);
		settings.setEnabled(false);
		load.setEnabled(false);
		recentMenu.setEnabled(false);
		newCondition.setEnabled(false);
		save.setEnabled(false);
		saveAs.setEnabled(false);
		startSA.setEnabled(false);
		stepSA.setEnabled(false);
		resetSA.setEnabled(false);
		correctBoth.setEnabled(false);
		emptyBallast.setEnabled(false);
		emptyCargo.setEnabled(false);
		emptyMisc.setEnabled(false);
		correctTrim.setEnabled(false);
		correctHeel.setEnabled(false);
		conventional.setEnabled(false);
		undo.setEnabled(false);
		redo.setEnabled(false);
		cut.setEnabled(false);
		copy.setEnabled(false);
		paste.setEnabled(false);
	}
	
	/**Unlock the menu.*/
	public void unlock(){
		
		// Save, undo and redo are not re-enabled directly; update() at the end derives them from
		// the document.
		startLP.setEnabled(true);
		settings.setEnabled(true);
		newCondition.setEnabled(true);
		saveAs.setEnabled(true);
		load.setEnabled(true);
		recentMenu.setEnabled(true);
		startSA.setEnabled(true);
		stepSA.setEnabled(true);
		// Reset returns only if a stepwise run is still held.
		if(stepwiseSa != null) resetSA.setEnabled(true);
		correctBoth.setEnabled(true);
		correctTrim.setEnabled(true);
		correctHeel.setEnabled(true);
		conventional.setEnabled(true);
		emptyBallast.setEnabled(true);
		emptyCargo.setEnabled(true);
		emptyMisc.setEnabled(true);
		cut.setEnabled(true);
		copy.setEnabled(true);
		paste.setEnabled(true);
		update();
	}
		
	/** Update the menu. */
	public void update(){
		// Save is enabled when Doc.isSave() is true, and undo and redo follow the document's
		// history.
		save.setEnabled(Doc.getInstance().isSave());
		redo.setEnabled(Doc.getInstance().canRedo());
		undo.setEnabled(Doc.getInstance().canUndo());
	}
		
	/**
	 * Used by the save item and by saveCurrent(); the result tells callers whether to go on with
	 * their action.
	 */
	public boolean save(){
		boolean ok = true;
		// A file that already has a path is saved directly. Without a path the save-as dialog is
		// shown. The result is false when the user picks no file or the file could not be written.
		if(Doc.getInstance().getCurrentFile() != null)	ok = Doc.getInstance().save();
		else ok = saveAs();
		return ok;
	}
	
	public boolean saveAs(){
		boolean ok = true;
		// A null file means no file was chosen, and nothing is written in that case; a file that
		// could not be written also gives false.
		final File file = FileHelper.getValidFile(".xml", new XmlFilter());
		// The chosen file goes to Doc.saveAs(), whose result is passed back to the caller.
		if(file != null) ok = Doc.getInstance().saveAs(file);
		else ok = false;
		return ok;
	}	
	
	public void openFile(File f){
		// Opening first resolves unsaved changes; on cancel or a failed save, no chooser is shown
		// and nothing is loaded.
		if(saveCurrent()){
			if(f == null){
				JFileChooser fc = new JFileChooser();
				// The dialog opens in the last remembered directory; on the first run, it uses the
				// chooser's own default.
				fc.setCurrentDirectory(new File(prefs.get("currentDir", fc.getCurrentDirectory().getPath())));
				fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
				fc.setMultiSelectionEnabled(false);
				fc.setFileFilter(new XmlFilter());
				final int result = fc.showOpenDialog(MainFrame.getInstance());
				if(result == JFileChooser.APPROVE_OPTION){
					final File file = fc.getSelectedFile();
					// The selected file is checked against the bundled /data/file.xsd schema
					// before loading; a file that fails the check shows a warning and is not
					// loaded.
					if(FileHelper.checkFile(file, null, getClass().getResource("/data/file.xsd")))Doc.getInstance().load(file);
					else JOptionPane.showMessageDialog(MainFrame.getInstance(), Settings.getInstance().getResourceBundle().getString("invalidFile"), Settings.getInstance().getResourceBundle().getString("exceptionTitle"), JOptionPane.WARNING_MESSAGE);
				}
			// The directory is stored even when the dialog was cancelled, so the next dialog opens
			// where the user last browsed.
			prefs.put("currentDir", fc.getCurrentDirectory().getPath());
			}
			else{
				// A file passed in is loaded directly, with no chooser and no schema check.
				Doc.getInstance().load(f);
			}
		}	 
	}
	

	//**********************************PRIVATE METHODS*****************************************************
	private boolean saveCurrent(){
		boolean ok = true;
		// With no unsaved changes the result is true without asking. Answering no also gives true
		// and discards the changes; cancel, closing the prompt or a failed save gives false.
		if(Doc.getInstance().isCanged()){
			int choice = JOptionPane.showConfirmDialog(MainFrame.getInstance(), languageResource.getString("saveFile"), languageResource.getString("saveChanges"), JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
			// Yes calls save(), which opens the save-as dialog when the document has no file yet.
			if(choice == JOptionPane.YES_OPTION)	 ok = save();
			else if(choice == JOptionPane.CANCEL_OPTION || choice == JOptionPane.CLOSED_OPTION)	ok = false;
		}
		return ok;
	}
	
	//*****************************************GETTER**********************************************************
	public RecentMenu getRecentMenu(){
		// Gives other classes access to the recent-files submenu built in the constructor.
		return recentMenu;
	}
}
