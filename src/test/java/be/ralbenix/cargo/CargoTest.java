/*
 * Tests drive the cargo add dialog and the cargo table on the event thread through
 * SwingUtilities.invokeAndWait, then check two things: the option pane messages Program collected,
 * in the order they were shown, and the cargo and compatibility lists in ShipData. Program.start
 * runs before each test, giving it an empty condition and no pending messages. The helpers find
 * the dialog's fields by type and tree order, and its buttons by their bundle text.
 */
package be.ralbenix.cargo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ralbenix.Program;
import be.ralbenix.gui.MainFrame;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;

import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.text.NumberFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Entering cargo through the add dialog, editing and deleting it in the cargo table.
 */
class CargoTest {

	private ResourceBundle bundle;
	private ShipData d;
	private CargoList cargo;

	@BeforeEach
	void start() {
		Program.start();
		bundle = Settings.getInstance().getResourceBundle();
		d = ShipData.getInstance();
		cargo = d.getCargoList();
	}

	@Test
	void addByVolumeWeightAndTmd() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Kind 0 enters a volume, so 1000 m³ at 0.8 gives 800 t; kind 1 enters a weight, so
			// 600 t at 1.5 gives 400 m³.
			enter("a", 0, 1000, 0.8, "addAnotherLabel");
			// Add another leaves the dialog open with empty fields
			assertEquals("", Program.all(AddFrame.getInstance(), UpperCaseField.class).get(0).getText());
			enter("b", 1, 600, 1.5, "addAnotherLabel");
			// 3.6 m is 2903.754 t in the hydrostatics, less lightship and the cargo above
			enter("c", 2, 3.6, 1.0, "addLabel");
		});
		assertTrue(AddFrame.isNull());
		assertEquals("A", cargo.get(0).getCargoid());
		assertEquals(800f, cargo.get(0).getWeight(), 0.001f);
		assertEquals(400f, cargo.get(1).getVolume(), 0.001f);
		assertEquals(253.66f, cargo.get(2).getWeight(), 0.01f);
		// The cargo compatibility is square, 3 by 3, while each tank compatibility row has one
		// entry per cargo tank, 10 here.
		assertEquals(List.of(3, 3, 10), List.of(d.getCargoCompList().size(), d.getCargoCompList().get(2).size(),
				d.getTankCompList().get(2).size()));
		// An accepted entry shows no option pane.
		assertTrue(Program.clear().isEmpty());
	}

	@Test
	void addRefusesWhatFailsACheck() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// Each refused entry shows one message, in the order asserted below. At 1.7 m, linear
			// between 1053.754 t and 1053.754 + 362 t gives 1144.254 t; less the 1250.094 t the
			// first test implies (2903.754 − 800 − 600 − 253.66), this leaves −105.84 t.
			enter("", 0, 10, 1, "addAnotherLabel");
			enter("a", 0, 0, 1, "addAnotherLabel");
			enter("a", 2, 7, 1, "addAnotherLabel");
			enter("a", 2, 1.7, 1, "addAnotherLabel");
			enter("a", 0, 3000, 1, "addAnotherLabel");
			enter("a", 1, 3500, 2, "addAnotherLabel");
			// This first "a" is accepted; the second is refused because the id is in use.
			enter("a", 0, 1000, 1, "addAnotherLabel");
			enter("a", 0, 1000, 1, "addAnotherLabel");
			// 1000 m³ takes five tanks, so a third cargo finds none left
			enter("b", 0, 1000, 1, "addAnotherLabel");
			enter("c", 0, 100, 1, "addAnotherLabel");
			// Neither a refusal nor Add another closes the dialog, so Cancel has to close it.
			assertFalse(AddFrame.isNull());
			click(AddFrame.getInstance(), "cancelLabel");
		});
		float max = d.getMaxcargovolume();
		assertEquals(List.of(bundle.getString("messageId"),
				bundle.getString("notvalid") + " " + bundle.getString("volume2") + ".",
				String.format(bundle.getString("messageTMDBetween"), format(1.6, 2), format(6.4, 2)),
				// 1.6 m holds 1053.754 t and 0.4 m more 362 t
				String.format(bundle.getString("messageTMDMin"), format(-105.84, 2)),
				String.format(bundle.getString("messageMaxVolume"), format(max, 3), format(max, 3)),
				String.format(bundle.getString("messageMaxWeight"), format(3300, 3), format(3300, 3)),
				bundle.getString("messageIdinuse"), bundle.getString("messageMaxTanks")), Program.clear());
		// Only the accepted "a" and "b" remain.
		assertEquals(List.of(2, 2), List.of(cargo.size(), d.getCargoCompList().size()));
		assertTrue(AddFrame.isNull());
	}

	@Test
	void enterWithAnAmountThatIsNoNumberAddsNothing() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			fill("a", 0, 1000, 1);
			JFormattedTextField amount = Program.all(AddFrame.getInstance(), JFormattedTextField.class).get(0);
			amount.setText("x10");
			// The event goes straight to the field's key listeners rather than through the event
			// queue, so the Enter handler runs at once, inside this invokeAndWait.
			KeyEvent enter = new KeyEvent(amount, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_ENTER, '\n');
			for (KeyListener l : amount.getKeyListeners())
				l.keyPressed(enter);
			click(AddFrame.getInstance(), "cancelLabel");
		});
		assertEquals(List.of(bundle.getString("messageInput")), Program.clear());
		assertEquals(0, cargo.size());
	}

	@Test
	void tableEditsAreCheckedAndDeleteTakesTheCompatibilityAlong() throws Exception {
		for (Object[] c : new Object[][] { { "A", 500f, 1f }, { "B", 500f, 0.5f }, { "C", 100f, 2f } }) {
			// planned as the add dialog does
			assertTrue(cargo.add(new Cargo((String) c[0], "", (Float) c[1], (Float) c[2]), null));
			d.getCargoCompList().addComp();
			d.getTankCompList().addComp();
		}
		// Tank 0 holds A, so renaming A must carry over to the tank (checked below).
		d.getCargoTankList().get(0).setCargoid("A");
		d.getCargoCompList().set(true, 1, 2);
		d.getCargoCompList().set(true, 2, 1);
		d.getTankCompList().set(true, 2, 4);
		JTable table = Program.find(MainFrame.getInstance(), JTable.class, t -> t.getModel() instanceof CargoModel);
		CargoModel model = (CargoModel) table.getModel();
		// what the first cargo may take once the other two hold 600 m³ and 50 m³
		float free = d.getMaxcargovolume() - 650;
		SwingUtilities.invokeAndWait(() -> {
			// Column 1 is the id, 2 the description, 3 the volume, 4 the weight and 5 the density.
			// Renaming to "B" is refused while B exists.
			model.setValueAt("B", 0, 1);
			model.setValueAt("X", 0, 1);
			model.setValueAt("Xylene", 0, 2);
			model.setValueAt(600f, 0, 3);
			model.setValueAt(300f, 1, 4);
			// A new density keeps the weight: 200 t at 4 becomes 50 m³.
			model.setValueAt(4f, 2, 5);
			model.setValueAt(free + 1f, 0, 3);
			// The other cargo weigh 600 + 200 t, so B may take 3300 − 1100 + 300 = 2500 t.
			model.setValueAt(3000f, 1, 4);
			// a volume that fits, but not in the tanks the other cargo leave
			model.setValueAt(1600f, 0, 3);
			model.setValueAt(1600f, 0, 4);
			// the table's editor refuses a negative volume
			table.editCellAt(0, 3);
			((JFormattedTextField) table.getEditorComponent()).setText("-5");
			table.getCellEditor().stopCellEditing();
		});
		assertEquals(List.of(bundle.getString("messageIdinuse"),
				String.format(bundle.getString("messageMaxVolume"), format(free, 3), format(d.getMaxcargovolume(), 3)),
				String.format(bundle.getString("messageMaxWeight"), format(3300 - 1100 + 300, 3), format(3300, 3)),
				bundle.getString("messageMaxTanks"), bundle.getString("messageMaxTanks"), bundle.getString("invalidValue")),
				Program.clear());
		assertEquals(List.of("X", "X", "Xylene"), List.of(cargo.get(0).getCargoid(),
				d.getCargoTankList().get(0).getCargoid(), cargo.get(0).getDescription()));
		assertEquals(List.of(600f, 600f, 200f, 50f), List.of(cargo.get(0).getWeight(), cargo.get(1).getVolume(),
				cargo.get(2).getWeight(), cargo.get(2).getVolume()));

		// the button beside the table deletes the selected cargo
		SwingUtilities.invokeAndWait(() -> {
			table.setRowSelectionInterval(0, 0);
			Program.find(MainFrame.getInstance(), AbstractButton.class,
					b -> bundle.getString("deleteTooltip").equals(b.getToolTipText())).doClick();
		});
		assertEquals(List.of("B", "C"), List.of(cargo.get(0).getCargoid(), cargo.get(1).getCargoid()));
		// Deleting row 0 removes its compatibility row and column, so B and C keep only their
		// mutual compatibility.
		assertEquals(List.of(List.of(false, true), List.of(true, false)), d.getCargoCompList());
		// The C row of the tank compatibility moves up to index 1 and keeps tank 4.
		assertEquals(List.of(2, true), List.of(d.getTankCompList().size(), d.getTankCompList().get(1, 4)));
		assertTrue(Program.clear().isEmpty());
	}

	/** Fills the add dialog as the user does and presses the button with the given bundle text. */
	private void enter(String id, int kind, double amount, double density, String button) {
		fill(id, kind, amount, density);
		click(AddFrame.getInstance(), button);
	}

	/** Fills the add dialog as the user does. */
	private void fill(String id, int kind, double amount, double density) {
		AddFrame f = AddFrame.getInstance();
		Program.all(f, UpperCaseField.class).get(0).setText(id);
		// Comparing the exact class skips UpperCaseField and JFormattedTextField, leaving the
		// description field.
		Program.find(f, JTextField.class, t -> t.getClass() == JTextField.class).setText("Acid");
		Program.all(f, JComboBox.class).get(0).setSelectedIndex(kind);
		Program.all(f, JFormattedTextField.class).get(0).setValue(amount);
		Program.all(f, JSpinner.class).get(0).setValue(density);
	}

	private void click(Container c, String key) {
		Program.find(c, AbstractButton.class, b -> bundle.getString(key).equals(b.getText())).doClick();
	}

	private static String format(double value, int digits) {
		// Expected numbers use the default-locale format with fixed fraction digits, matching the
		// text the messages show.
		NumberFormat f = NumberFormat.getInstance();
		f.setMinimumFractionDigits(digits);
		f.setMaximumFractionDigits(digits);
		return f.format(value);
	}
}
