/*
 * Builds TankModel instances over the misc and cargo tank lists and edits their cells on the event
 * thread, as the tables would, then checks the tanks, the ship totals and the messages from
 * Program.clear(). The columns used here are 1 for volume, 2 for density and 5 for ullage; 6 and 7
 * take a maximum factor, and 4 takes the % full value that a PercentageSpinnerEditor hands over. A
 * refused edit leaves the tank as it was and adds one message, in the order of the edits.
 */
package be.ralbenix.tank;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import be.ralbenix.Program;
import be.ralbenix.cargo.Cargo;
import be.ralbenix.helpers.table.PercentageSpinnerEditor;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;

import java.text.NumberFormat;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Editing tank contents through the tank table model, with the values its cell editors hand over.
 */
class TankModelTest {

	@BeforeEach
	void start() {
		Program.start();
	}

	@Test
	void editsChangeTheContentsAndTheShip() throws Exception {
		ShipData d = ShipData.getInstance();
		TankList misc = d.getMiscTankList();
		TankModel model = new TankModel(misc, true, false);
		TankModel cargo = new TankModel(d.getCargoTankList(), true, true);
		PercentageSpinnerEditor editor = new PercentageSpinnerEditor();
		float displacement = d.getDisplacement();
		float bm = d.getAbsMaxBM();
		SwingUtilities.invokeAndWait(() -> {
			model.setValueAt(20f, 0, 1);
			model.setValueAt(2.5f, 1, 5);
			model.setValueAt(0.98f, 3, 2);
			model.setValueAt(30f, 3, 1);
			model.setValueAt(0.5f, 3, 6);
			// the % full spinner of the cargo layout, typed as the user does
			JSpinner spinner = (JSpinner) editor.getTableCellEditorComponent(new JTable(cargo), cargo.getValueAt(0, 4), true, 0, 4);
			((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setText("50");
			// The text 50 typed into the editor reaches the model as its cell value and fills C5P
			// to half of getMax().
			cargo.setValueAt(editor.getCellEditorValue(), 0, 4);
		});
		assertEquals(1.0f, misc.get(0).getUllage(), 0.001f);
		assertEquals(12.5f, misc.get(1).getVolume(), 0.001f);
		// a maximum below the filling cuts the volume down to it
		assertEquals(22.5f, misc.get(3).getVolume(), 0.001f);
		assertEquals(22.5f, misc.get(3).getMaxvolume(), 0.001f);
		// A max factor of 0.5 gives 22.5 of room, so the 30 set before is cut to 22.5, which
		// weighs 22.5 × 0.98 = 22.05 at the density set in column 2.
		assertEquals(22.05f, misc.get(3).getWeight(), 0.001f);
		Tank c5p = d.getCargoTankList().get(0);
		assertEquals(0.5f * c5p.getMax(), c5p.getVolume(), 0.001f);
		// Each edit adds its weight to the displacement, and the bending moment check shows that
		// the strength figures follow as well.
		assertEquals(displacement + 20f + 12.5f + 22.05f + c5p.getWeight(), d.getDisplacement(), 0.01f);
		assertNotEquals(bm, d.getAbsMaxBM());
		assertEquals(List.of(), Program.clear());
	}

	@Test
	void editsBeyondALimitAreRefusedWithTheirMessage() throws Exception {
		ShipData d = ShipData.getInstance();
		ResourceBundle bundle = Settings.getInstance().getResourceBundle();
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMaximumFractionDigits(3);
		nf.setMinimumFractionDigits(2);
		TankModel model = new TankModel(d.getMiscTankList(), true, false);
		TankModel cargo = new TankModel(d.getCargoTankList(), true, true);
		Tank lube = d.getMiscTankList().get(5);
		SwingUtilities.invokeAndWait(() -> {
			model.setValueAt(-1f, 5, 1);
			model.setValueAt(10f, 5, 1);
			model.setValueAt(1.5f, 5, 3);
			model.setValueAt(3f, 5, 5);
			model.setValueAt(1.5f, 5, 6);
			model.setValueAt(4f, 5, 1);
			model.setValueAt(700f, 5, 2);
		});
		// planned as the add-cargo frame does
		d.getCargoList().add(new Cargo("A", "Acid", 2000f, 1f), null);
		d.getCargoCompList().addComp();
		d.getTankCompList().addComp();
		// Built before the edits: the room offered is the deadweight left plus the lube oil's
		// present weight, which a refill would replace.
		String weight = String.format(bundle.getString("messageMaxWeight"),
				nf.format(d.getDeadweightleft() + lube.getWeight()), nf.format(d.getMaxdeadweight()));
		SwingUtilities.invokeAndWait(() -> {
			// a full tank would pass the deadweight, so the ullage goes back
			model.setValueAt(0f, 5, 5);
			// the cargo planned (2000 m³) still fits without C5P, not also without C4P
			cargo.setValueAt(0f, 0, 7);
			cargo.setValueAt(0f, 2, 7);
		});
		assertEquals(List.of(bundle.getString("messageNegative"),
				String.format(bundle.getString("messageMaxVolume2"), nf.format(5)),
				String.format(bundle.getString("messageMaxVolume2"), nf.format(5)),
				String.format(bundle.getString("messageMaxUlllage"), nf.format(1.1f)),
				weight, bundle.getString("messageAdjustCargo")), Program.clear());
		assertEquals(4f, lube.getVolume(), 0.001f);
		// 4 × 700 = 2800: the volume and density edits were accepted while the others were
		// refused.
		assertEquals(2800f, lube.getWeight(), 0.01f);
		assertEquals(1f, lube.getMaxfactor());
		// Row 0's new maximum was accepted and row 2's refused, which leaves row 2 at its default
		// of 0.98.
		assertEquals(0f, d.getCargoTankList().get(0).getMaxvolume());
		assertEquals(0.98f, d.getCargoTankList().get(2).getMaxfactor());
	}
}
