/*
 * Drives condition files and history through the menus: saving and opening, rejected files, undo
 * and redo, the changed flag and the save prompt, recent files and saving the log. A toolkit-wide
 * listener answers each file chooser as it opens with the file in chosen and counts the choosers,
 * and Program.answer supplies the reply to each prompt. Conditions are compared through state(),
 * which turns everything a condition file holds into one string. Before each test the recent file
 * list and the current folder are read from the preferences, and after each test they are
 * restored, after an eraseAll click.
 */
package be.ralbenix.helpers.files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ralbenix.Program;
import be.ralbenix.cargo.Cargo;
import be.ralbenix.cargo.CargoModel;
import be.ralbenix.compatibility.CargoCompModel;
import be.ralbenix.compatibility.TankCompModel;
import be.ralbenix.gui.Log;
import be.ralbenix.gui.MainFrame;
import be.ralbenix.gui.MainMenu;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;
import be.ralbenix.tank.Tank;
import be.ralbenix.tank.TankList;

import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Condition files and history through the menus: save, open, recent files, the save prompt,
 * undo/redo and saving the log.
 */
class DocTest {

	/** The file the file choosers get, and how many were shown. */
	private File chosen;
	/**
	 * Tests assert this count to tell whether Save asked for a file.
	 */
	private int choosers;
	/**
	 * Only the WINDOW_OPENED event of a JDialog that holds a JFileChooser is answered; the chooser
	 * gets chosen as its selected file and is approved at once.
	 */
	private final AWTEventListener answerChooser = e -> {
		JFileChooser fc = e.getID() != WindowEvent.WINDOW_OPENED || !(e.getSource() instanceof JDialog) ? null
				: Program.find((JDialog) e.getSource(), JFileChooser.class, c -> true);
		if (fc != null) {
			choosers++;
			fc.setSelectedFile(chosen);
			fc.approveSelection();
		}
	};
	/**
	 * This is the preferences node whose fileList and currentDir keys the menus change; both are
	 * saved here and put back after each test.
	 */
	private final Preferences prefs = Preferences.userNodeForPackage(MainFrame.class);
	private String fileList, currentDir;
	@TempDir
	Path dir;

	@BeforeEach
	void start() {
		Program.start();
		fileList = prefs.get("fileList", "");
		currentDir = prefs.get("currentDir", null);
		// Registered on the toolkit so that choosers opened from any window are caught; the mask
		// limits it to window events.
		Toolkit.getDefaultToolkit().addAWTEventListener(answerChooser, java.awt.AWTEvent.WINDOW_EVENT_MASK);
	}

	@AfterEach
	void restore() {
		Toolkit.getDefaultToolkit().removeAWTEventListener(answerChooser);
		click("eraseAll");
		// An empty saved list splits into a single empty piece, which the isEmpty check skips.
		String[] files = fileList.split(";");
		// The files are inserted from the last entry of the saved list to the first.
		for (int i = files.length - 1; i >= 0; i--)
			if (!files[i].isEmpty()) ((MainMenu) MainFrame.getInstance().getJMenuBar()).getRecentMenu().insertItem(files[i]);
		// Preferences.put does not take a null value, so a folder that was never saved is removed
		// instead.
		if (currentDir == null) prefs.remove("currentDir");
		else prefs.put("currentDir", currentDir);
	}

	@Test
	void saveThenOpenGivesBackTheCondition() {
		edt(DocTest::fill);
		String condition = state();
		// The chosen name has no extension, but the file written is cond.xml.
		chosen = dir.resolve("cond").toFile();
		click("saveAsCon");
		File file = dir.resolve("cond.xml").toFile();
		assertEquals(title(file.getName()), MainFrame.getInstance().getTitle());
		click("newCon");
		assertEquals(title(text("untitled")), MainFrame.getInstance().getTitle());
		// A new condition must differ from the filled one, or the load below would prove nothing.
		assertNotEquals(condition, state());
		chosen = file;
		click("loadCon");
		// Loading gives back the saved condition, its file name in the title and an unchanged
		// flag.
		assertEquals(condition, state());
		assertEquals(title(file.getName()), MainFrame.getInstance().getTitle());
		assertFalse(Doc.getInstance().isCanged());
		assertEquals(List.of(), Program.clear());
	}

	@Test
	void anInvalidOrOtherShipFileIsRefusedAndNothingChanges() throws Exception {
		edt(DocTest::fill);
		File good = dir.resolve("good.xml").toFile();
		chosen = good;
		click("saveAsCon");
		String condition = state(), title = MainFrame.getInstance().getTitle();
		String xml = Files.readString(good.toPath());
		// The three files are: only an empty cargo list; the first cargo tank's id replaced by X;
		// and a compatibility row of three digits for two cargos, where cargo A's row with B
		// marked is 01.
		String[] bad = { "<condition><cargolist/></condition>",
				xml.replace("id=\"" + ShipData.getInstance().getCargoTankList().get(0).getTankid() + "\"", "id=\"X\""),
				xml.replace("cargocomp=\"01\"", "cargocomp=\"011\"") };
		for (int i = 0; i < bad.length; i++) {
			File file = dir.resolve("bad" + i + ".xml").toFile();
			Files.writeString(file.toPath(), bad[i]);
			chosen = file;
			click("loadCon");
			// as a recent file is opened: without the chooser's schema check
			edt(() -> MainFrame.getInstance().openFile(file));
			assertEquals(List.of(text("invalidFile"), text("invalidFile")), Program.clear());
			assertEquals(condition, state());
			assertEquals(title, MainFrame.getInstance().getTitle());
			// After a refused file, the current file is still good.xml.
			assertEquals(good, Doc.getInstance().getCurrentFile());
		}
	}

	@Test
	void undoAndRedoStepThroughTheChanges() {
		ShipData d = ShipData.getInstance();
		AbstractButton undo = Program.menuItem("undo"), redo = Program.menuItem("redo");
		// The table is looked up once and checked after each undo to see that the screen follows
		// the data.
		JTable compTable = Program.find(MainFrame.getInstance().getContentPane(), JTable.class, c -> c.getModel() instanceof CargoCompModel);
		assertFalse(undo.isEnabled());
		// The list starts with the state before any change, and each step appends the state after
		// it.
		List<String> states = new ArrayList<>(List.of(state()));
		edt(() -> addCargo("A", 500f, 0.88f));
		states.add(state());
		edt(() -> addCargo("B", 300f, 0.79f));
		states.add(state());
		// A new model over the shared lists is enough to mark cargo A against cargo B.
		edt(() -> new CargoCompModel(d.getCargoCompList(), d.getCargoList()).setValueAt(true, 0, 2));
		states.add(state());
		// This sets column 5 of cargo B's row.
		edt(() -> new CargoModel(d.getCargoList()).setValueAt(0.8f, 1, 5));
		states.add(state());
		click("correctTrim");
		states.add(state());
		// a refresh that changes nothing is no step
		edt(MainFrame.getInstance()::updateInterface);
		// With six states recorded, the loop undoes five steps, from index 4 down to 0.
		for (int i = states.size() - 2; i >= 0; i--) {
			assertTrue(undo.isEnabled());
			click("undo");
			assertEquals(states.get(i), state());
			// the screen is redrawn: the compatibility table has a column per cargo again
			assertEquals(d.getCargoList().size() + 1, compTable.getColumnCount());
		}
		// Undo is disabled once the first recorded state is back.
		assertFalse(undo.isEnabled());
		for (int i = 1; i < states.size(); i++) {
			assertTrue(redo.isEnabled());
			click("redo");
			assertEquals(states.get(i), state());
		}
		assertFalse(redo.isEnabled());
		// a new change after an undo drops the steps that could be redone
		click("undo");
		edt(() -> addCargo("C", 10f, 1f));
		// Undo stays enabled for the new change while redo is gone.
		assertFalse(redo.isEnabled());
		assertTrue(undo.isEnabled());
	}

	@Test
	void theChangedStateFollowsEditsSavesAndLoads() throws Exception {
		AbstractButton save = Program.menuItem("saveCon");
		assertFalse(Doc.getInstance().isCanged());
		// A fresh condition is not changed, and Save is disabled.
		assertFalse(save.isEnabled());
		edt(() -> addCargo("A", 500f, 0.88f));
		assertTrue(Doc.getInstance().isCanged());
		assertTrue(save.isEnabled());
		click("undo");
		// Undoing back to the saved point clears the changed flag again.
		assertFalse(Doc.getInstance().isCanged());
		click("redo");
		// with no file yet, Save asks as Save As does
		chosen = dir.resolve("c.xml").toFile();
		click("saveCon");
		// With no file yet, one chooser was shown.
		assertEquals(1, choosers);
		assertFalse(Doc.getInstance().isCanged());
		assertFalse(save.isEnabled());
		edt(() -> addCargo("B", 300f, 0.79f));
		assertTrue(save.isEnabled());
		// with a file, Save writes to it without asking
		click("saveCon");
		// The count is still 1, so the second save wrote without asking.
		assertEquals(1, choosers);
		assertFalse(save.isEnabled());
		// addCargo names each cargo "Cargo " plus its id, so this finds cargo B in the written
		// file.
		assertTrue(Files.readString(chosen.toPath()).contains("Cargo B"));
		String saved = state();
		edt(() -> addCargo("C", 10f, 1f));
		Program.answer = JOptionPane.NO_OPTION;
		// The prompt is answered No, so cargo C is dropped unsaved and the chooser opens c.xml.
		click("loadCon");
		assertEquals(List.of(text("saveFile")), Program.clear());
		assertEquals(saved, state());
		assertFalse(Doc.getInstance().isCanged());
	}

	@Test
	void aChangedConditionIsOfferedForSavingFirst() {
		String ask = text("saveFile");
		edt(() -> addCargo("A", 500f, 0.88f));
		String changed = state();
		// Cancel must leave the condition as it is.
		Program.answer = JOptionPane.CANCEL_OPTION;
		click("newCon");
		// the window's close box, cancelled: the program goes on
		edt(() -> MainFrame.getInstance().dispatchEvent(new WindowEvent(MainFrame.getInstance(), WindowEvent.WINDOW_CLOSING)));
		// the prompt closed with its close box is no answer either
		Program.answer = JOptionPane.CLOSED_OPTION;
		click("newCon");
		// The three prompts are New cancelled, the close box cancelled, and New closed with the
		// prompt's close box.
		assertEquals(List.of(ask, ask, ask), Program.clear());
		assertEquals(changed, state());
		// Yes, but the file cannot be written: the condition stays
		Program.answer = JOptionPane.YES_OPTION;
		// The file lies in folders that do not exist, so the save fails and New does not go ahead.
		chosen = dir.resolve("no/such/folder/c.xml").toFile();
		click("newCon");
		assertEquals(List.of(ask, text("saveError")), Program.clear());
		assertEquals(changed, state());
		chosen = dir.resolve("c.xml").toFile();
		// Yes with a writable file saves it and then clears the condition.
		click("newCon");
		assertTrue(chosen.exists());
		assertEquals(0, ShipData.getInstance().getCargoList().size());
		edt(() -> addCargo("A", 500f, 0.88f));
		Program.answer = JOptionPane.NO_OPTION;
		click("newCon");
		assertEquals(List.of(ask, ask), Program.clear());
		assertEquals(0, ShipData.getInstance().getCargoList().size());
		// Two choosers were shown, for the failed save and the successful one; the No answer
		// showed none.
		assertEquals(2, choosers);
	}

	@Test
	void recentFilesGetTheSavedFile() {
		JMenu recent = (JMenu) Program.menuItem("recentMenu");
		edt(() -> addCargo("A", 500f, 0.88f));
		String saved = state();
		chosen = dir.resolve("r.xml").toFile();
		click("saveAsCon");
		// The saved file appears first in the recent menu, by its absolute path.
		assertEquals(chosen.getAbsolutePath(), recent.getItem(0).getText());
		click("newCon");
		edt(() -> recent.getItem(0).doClick());
		assertEquals(saved, state());
		assertEquals(chosen.getAbsolutePath(), recent.getItem(0).getText());
		assertTrue(chosen.delete());
		int items = recent.getItemCount();
		edt(() -> recent.getItem(0).doClick());
		assertEquals(List.of(text("fileNotFound")), Program.clear());
		// A recent file that no longer exists gives fileNotFound and is removed from the menu.
		assertEquals(items - 1, recent.getItemCount());
		click("eraseAll");
		// After eraseAll the recent menu keeps two items.
		assertEquals(2, recent.getItemCount());
	}

	@Test
	void theLogIsSavedToATextFile() throws Exception {
		Log log = Log.getInstance();
		JTextArea text = Program.find(log.getContentPane(), JTextArea.class, c -> true);
		chosen = dir.resolve("log").toFile();
		// The log window's save button is found by its text; the name log is written as log.txt.
		edt(Program.find(log.getContentPane(), AbstractButton.class, c -> text("saveButton").equals(c.getText()))::doClick);
		// The file must hold the text area's text, read back in the default charset.
		assertEquals(text.getText(), Files.readString(dir.resolve("log.txt"), Charset.defaultCharset()));
	}

	/** Two cargos, compatibility cells and tanks of every kind, entered as the program does. */
	private static void fill() {
		ShipData d = ShipData.getInstance();
		addCargo("A", 500f, 0.88f);
		addCargo("B", 300f, 0.79f);
		// In this model, row 0 and column 2 mark the first cargo against the second.
		new CargoCompModel(d.getCargoCompList(), d.getCargoList()).setValueAt(true, 0, 2);
		// This marks the second cargo against a cargo tank.
		new TankCompModel(d.getTankCompList(), d.getCargoList(), d.getCargoTankList()).setValueAt(true, 1, 3);
		Tank t = d.getCargoTankList().get(0);
		// The first cargo tank gets a volume, cargo A and a max factor, and the second gets an
		// empty cargo id, so the tank fields in state() take more than one form.
		t.setVolume(200f, 0.88f);
		t.setCargoid("A");
		t.setMaxfactor(0.9f);
		d.getCargoTankList().get(1).setCargoid("");
		d.getBallastList().get(2).setVolume(50f, 1.02f);
		d.getMiscTankList().get(0).setVolume(10f, 0.95f);
		d.getMiscTankList().get(0).setMaxfactor(0.5f);
		// The interface is refreshed once, after all the changes.
		MainFrame.getInstance().updateInterface();
	}

	/** Adds a cargo as the add window does. */
	private static void addCargo(String id, float volume, float density) {
		ShipData d = ShipData.getInstance();
		// The third argument is volume times density, so A with 500 and 0.88 gives 440.
		d.getCargoList().add(new Cargo(id, "Cargo " + id, volume * density, density), MainFrame.getInstance());
		// The cargo compatibility list and the tank compatibility list each grow once per cargo,
		// as with the add window.
		d.getCargoCompList().addComp();
		d.getTankCompList().addComp();
		MainFrame.getInstance().updateInterface();
	}

	/** @return every value a condition file holds, as text */
	private static String state() {
		// For each cargo this appends its fields, then its row against every cargo and then
		// against every cargo tank as 0 and 1 digits, ending with a semicolon; then each cargo,
		// ballast and misc tank appends its volume, density, max factor and cargo id.
		ShipData d = ShipData.getInstance();
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < d.getCargoList().size(); i++) {
			Cargo c = d.getCargoList().get(i);
			s.append(c.getCargoid()).append(c.getDescription()).append(c.getVolume()).append(c.getDensity());
			for (int j = 0; j < d.getCargoList().size(); j++) s.append(d.getCargoCompList().get(i, j) ? 1 : 0);
			for (int j = 0; j < d.getCargoTankList().size(); j++) s.append(d.getTankCompList().get(i, j) ? 1 : 0);
			s.append(';');
		}
		for (TankList l : List.of(d.getCargoTankList(), d.getBallastList(), d.getMiscTankList()))
			for (Tank t : l) s.append(t.getVolume()).append(' ').append(t.getDensity()).append(' ').append(t.getMaxfactor()).append(' ').append(t.getCargoid()).append(';');
		return s.toString();
	}

	private static String text(String key) {
		return Settings.getInstance().getResourceBundle().getString(key);
	}

	private static String title(String name) {
		// This gives the window title for a file name, the program title and the name joined by "
		// - ".
		return text("programTitle") + " - " + name;
	}

	private static void click(String key) {
		// Menu items are found by resource key and clicked on the event thread.
		edt(Program.menuItem(key)::doClick);
	}

	private static void edt(Runnable r) {
		// Checked exceptions from invokeAndWait are wrapped in an IllegalStateException, so
		// callers and method references need no throws clause.
		try {
			SwingUtilities.invokeAndWait(r);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
