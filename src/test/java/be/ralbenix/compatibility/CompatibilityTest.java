package be.ralbenix.compatibility;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ralbenix.Program;
import be.ralbenix.cargo.Cargo;
import be.ralbenix.gui.MainFrame;
import be.ralbenix.ship.ShipData;

import java.util.Collections;
import java.util.List;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Marking cargo against cargo and cargo against tanks by clicking the cells of the Compatibility tab.
 */
class CompatibilityTest {

	/**
	 * The shared ship data, fetched again after each start.
	 */
	private ShipData d;

	@BeforeEach
	void start() {
		Program.start();
		d = ShipData.getInstance();
	}

	@Test
	void clicksMarkCargoPairsBothWaysAndCargoTankPairsOnce() throws Exception {
		for (String id : new String[] { "A", "B", "C" }) {
			// planned as the add dialog does
			d.getCargoList().add(new Cargo(id, id, 100f, 1f), null);
			// One addComp per added cargo keeps both compatibility lists in step with the cargo
			// list; the asserts expect three rows.
			d.getCargoCompList().addComp();
			d.getTankCompList().addComp();
		}
		JTable cargo = Program.find(MainFrame.getInstance(), JTable.class, t -> t.getModel() instanceof CargoCompModel);
		JTable tanks = Program.find(MainFrame.getInstance(), JTable.class, t -> t.getModel() instanceof TankCompModel);
		boolean[] editable = new boolean[2];
		SwingUtilities.invokeAndWait(() -> {
			// Redrawn first, so both tables have a row per cargo before the clicks.
			MainFrame.getInstance().updateInterface();
			// a click on a cell opens its editor, which flips the mark
			cargo.editCellAt(0, 2);
			cargo.editCellAt(2, 1);
			// the cargo itself and the id column take no mark
			editable[0] = cargo.editCellAt(1, 2) | cargo.editCellAt(1, 0);
			tanks.editCellAt(2, 5);
			editable[1] = tanks.editCellAt(2, 0);
		});
		// Row B, column A: the pair marked from A's row at (0, 2), now cleared from B's side.
		SwingUtilities.invokeAndWait(() -> cargo.editCellAt(1, 1));
		Program.idle();
		assertFalse(editable[0] || editable[1]);
		// A against B was marked from either side and cleared again, A against C stays marked
		assertEquals(List.of(List.of(false, false, true), List.of(false, false, false), List.of(true, false, false)),
				d.getCargoCompList());
		// Column 3 is cargo C, since column 0 holds the id and cargo j sits in column j + 1.
		assertEquals(Boolean.TRUE, cargo.getValueAt(0, 3));
		List<Boolean> c = d.getTankCompList().get(2);
		// The click at (2, 5) marks tank 4 for cargo C, by the same one-column shift.
		assertEquals(List.of(0, 1, 4), List.of(Collections.frequency(d.getTankCompList().get(0), true),
				Collections.frequency(c, true), c.indexOf(true)));
		// a click leaves no editor open behind it
		assertFalse(cargo.isEditing() || tanks.isEditing());
		// No message was shown along the way.
		assertTrue(Program.clear().isEmpty());
	}
}
