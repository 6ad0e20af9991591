package be.ralbenix.settings;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ralbenix.Program;
import be.ralbenix.cargo.Cargo;
import be.ralbenix.gui.MainFrame;
import be.ralbenix.helpers.files.Doc;
import be.ralbenix.helpers.table.PercentageSpinnerEditor;
import be.ralbenix.optimization.Lp;
import be.ralbenix.optimization.Sa;
import be.ralbenix.ship.ShipData;
import be.ralbenix.tank.Tank;
import be.ralbenix.tank.TankModel;

import java.awt.Window;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.prefs.Preferences;

import javax.swing.AbstractButton;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * File > Settings: what OK stores reaches the optimisers, the deadweight check on the water
 * density, Restore defaults, and the spinners' arrows after the settings are loaded.
 */
class SettingsTest {

	private final Preferences prefs = Preferences.userNodeForPackage(Settings.class);
	private final Map<String, String> stored = new HashMap<>();
	private ResourceBundle bundle;
	private Window dialog;

	@BeforeEach
	void start() throws Exception {
		Program.start();
		bundle = Settings.getInstance().getResourceBundle();
		// Snapshot of every stored key, put back after the test.
		for (String key : prefs.keys())
			stored.put(key, prefs.get(key, null));
	}

	/** Puts the stored settings back and lets Settings read them again. */
	@AfterEach
	void restore() throws Exception {
		// Cleared first so that keys the test added go too.
		prefs.clear();
		stored.forEach(prefs::put);
		// Settings holds its values in memory, so it must read the restored store.
		reload();
		Doc.getInstance().emptyDoc();
	}

	@Test
	void storedSettingsReachTheOptimisers() throws Exception {
		dialog = Program.openSettings();
		LpPanel lp = Program.find(dialog, LpPanel.class, p -> true);
		SaPanel sa = Program.find(dialog, SaPanel.class, p -> true);
		press("OK", () -> {
			lp.solverbox.setSelectedItem(Lp.GLPK);
			lp.stabfield.setValue(0.2f);
			sa.trimfield.setValue(7f);
			sa.heel.setSelected(false);
		});
		// Reading the store back shows that OK stored the values, not only set them in memory.
		reload();
		// the optimisers start only with a cargo to place
		ShipData.getInstance().getCargoList().add(new Cargo("A", "Load A", 500f, 1f), null);
		Lp lpRun = new Lp(Settings.getInstance().getSolver(), false);
		// Lp tells the solvers apart with ==
		assertSame(Lp.GLPK, field(lpRun, "solverName"));
		assertEquals(0.2f, field(lpRun, "epsilon"));
		Sa saRun = new Sa(false, false);
		assertEquals(7f, field(saRun, "trimfactor"));
		// An unchecked heel box gives a heel factor of 0.
		assertEquals(0f, field(saRun, "heelfactor"));
		assertTrue(Program.clear().isEmpty());
	}

	@Test
	void densityThatBreaksTheDeadweightIsRefused() throws Exception {
		// 2353.376 m³ of cargo at 1.35 t/m³: 3177 t, within 3300 t at 1.025 but above
		// 4550 * 0.99 / 1.025 - 1250 = 3144.63 t at 0.99
		for (Tank t : ShipData.getInstance().getCargoTankList())
			t.setVolume(t.getMax(), 1.35f);
		float old = Settings.getInstance().getDensity();
		dialog = Program.openSettings();
		JSpinner density = Program.find(dialog, JSpinner.class,
				s -> bundle.getString("waterDensityTooltip").equals(s.getToolTipText()));
		press("OK", () -> density.setValue(0.99f));
		NumberFormat f = NumberFormat.getInstance();
		f.setMinimumFractionDigits(2);
		f.setMaximumFractionDigits(2);
		// Two decimals in the default locale, so the expected text matches the message in any
		// locale.
		assertEquals(List.of(String.format(bundle.getString("messageDeadweight"), f.format(3144.63f))),
				Program.clear());
		// Refused: the density, the spinner and the open dialog all stay as they were.
		assertEquals(old, Settings.getInstance().getDensity());
		assertEquals(old, ((Number) density.getValue()).floatValue());
		assertTrue(dialog.isShowing());

		// At 1.03: 4550 × 1.03 / 1.025 − 1250 = 3322.2 t, above the 3177 t of cargo.
		press("OK", () -> density.setValue(1.03f));
		assertTrue(Program.clear().isEmpty());
		assertFalse(dialog.isShowing());
		assertEquals(1.03f, Settings.getInstance().getDensity());
	}

	@Test
	void restoreDefaultsGivesTheCodedDefaults() throws Exception {
		dialog = Program.openSettings();
		LpPanel lp = Program.find(dialog, LpPanel.class, p -> true);
		SaPanel sa = Program.find(dialog, SaPanel.class, p -> true);
		GeneralPanel general = Program.find(dialog, GeneralPanel.class, p -> true);
		press("OK", () -> {
			lp.solverbox.setSelectedItem(Lp.GLPK);
			lp.usedtanks.setSelected(false);
			lp.stabfield.setValue(0.2f);
			sa.coolingratefield.setValue(0.9f);
			sa.heel.setSelected(false);
			general.waterdensfield.setValue(1.03f);
			general.inputtrim.setValue(0.5f);
		});
		dialog = Program.openSettings();
		String restore = bundle.getString("restoreLabel");
		// messageRestore is the question asked; NO leaves every setting as OK stored it.
		Program.answer = JOptionPane.NO_OPTION;
		press(restore);
		assertEquals(List.of(bundle.getString("messageRestore")), Program.clear());
		assertEquals(0.9f, Settings.getInstance().getCoolingrate());

		Program.answer = JOptionPane.YES_OPTION;
		press(restore);
		assertEquals(List.of(bundle.getString("messageRestore")), Program.clear());
		Settings s = Settings.getInstance();
		// assertSame, since Lp compares the solver names with ==.
		assertSame(Lp.LPSOLVE, s.getSolver());
		assertTrue(s.isUsedtanks());
		assertEquals(0.3f, s.getEpsilon());
		assertEquals(0.95f, s.getCoolingrate());
		assertEquals(1f, s.getSaHeelfactor());
		assertEquals(1.025f, s.getDensity());
		assertEquals(0f, s.getDesiredTrim());
		// The dialog's field shows the default too, not only Settings.
		assertEquals(1.025f, ((Number) general.waterdensfield.getValue()).floatValue());
		press(bundle.getString("cancelLabel"));
	}

	/**
	 * Settings writes a Float into every number field, and the tank tables hold Floats: stepping
	 * the spinners (the SA weights, cooling rate and start temperature factor, the two densities,
	 * the "% full" and "max %" cells) must not fail on the type.
	 */
	@Test
	void spinnersStepAfterTheSettingsLoad() throws Exception {
		dialog = Program.openSettings();
		// Loading with the dialog open writes Floats into its fields, the case the steps below
		// must survive.
		reload();
		List<JSpinner> spinners = Program.all(dialog, JSpinner.class);
		assertEquals(17, spinners.size());
		List<JTable> tables = Program.all(MainFrame.getInstance().getContentPane(), JTable.class);
		List<TableCellEditor> editors = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> {
			for (JTable table : tables)
				for (int c = 0; table.getModel() instanceof TankModel && c < table.getColumnCount(); c++) {
					TableCellEditor editor = table.getColumnModel().getColumn(c).getCellEditor();
					if (editor instanceof PercentageSpinnerEditor) {
						editors.add(editor);
						// The editor gets row 0's value, a Float from the tank model.
						spinners.add((JSpinner) editor.getTableCellEditorComponent(table,
								table.getValueAt(0, c), true, 0, c));
					}
				}
		});
		// at least "% full" and "max %" of the compartments, "max %" of the cargo and ballast tanks
		assertTrue(editors.size() >= 4);
		for (JSpinner s : spinners)
			SwingUtilities.invokeAndWait(() -> assertDoesNotThrow(() -> {
				s.getNextValue();
				s.getPreviousValue();
				// The names Swing's basic spinner UI gives to its arrow buttons.
				for (String arrow : new String[] { "Spinner.nextButton", "Spinner.previousButton" })
					Program.find(s, AbstractButton.class, b -> arrow.equals(b.getName())).doClick();
			}, s.getToolTipText()));
		// Cancelled so that no table is left in the middle of an edit.
		SwingUtilities.invokeAndWait(() -> editors.forEach(TableCellEditor::cancelCellEditing));
		press(bundle.getString("cancelLabel"));
	}

	private void press(String text) throws Exception {
		press(text, () -> {
		});
	}

	/** Makes the edits and presses the button in one go, so that no reload comes between. */
	private void press(String text, Runnable edits) throws Exception {
		AbstractButton button = Program.find(dialog, AbstractButton.class,
				b -> text.equals(b.getText()));
		SwingUtilities.invokeAndWait(() -> {
			edits.run();
			button.doClick();
		});
		Program.idle();
	}

	/** Reads the store again, as Settings does at start and when its dialog loses the focus. */
	private static void reload() throws Exception {
		// loadSettings is private, so it is reached by reflection and run on the event thread,
		// since it writes into Swing fields.
		Method load = Settings.class.getDeclaredMethod("loadSettings");
		load.setAccessible(true);
		SwingUtilities.invokeAndWait(() -> {
			try {
				load.invoke(Settings.getInstance());
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		});
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField finds only fields declared by the object's own class, not inherited
		// ones.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
