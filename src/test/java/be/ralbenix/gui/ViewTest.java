/*
 * Flips the View menu's check box from the automatic view to the conventional view and back, and
 * after each flip checks the tab titles, which tab is selected, whether the optimization menu
 * shows, whether the cargo tank table can be edited, which panel of the split pane is open and the
 * deadweight left. The frame comes from MainFrame.getInstance, so the after-each step flips the
 * box back if a test left the conventional view on. Tab titles are compared through resource
 * bundle keys, so the checks hold in any language setting.
 */
package be.ralbenix.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ralbenix.Program;
import be.ralbenix.cargo.Cargo;
import be.ralbenix.cargo.CargoPanel;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;
import be.ralbenix.tank.TankModel;
import be.ralbenix.tank.TankPanel;

import java.util.List;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Switching between the automatic and the conventional view with the View menu's check box.
 */
class ViewTest {

	private MainFrame frame;

	@BeforeEach
	void start() {
		Program.start();
		frame = MainFrame.getInstance();
	}

	@AfterEach
	void automatic() throws Exception {
		// Without this, a test that fails midway would leave the conventional view on for the next
		// test using the same frame.
		if (frame.getConventional())
			SwingUtilities.invokeAndWait(() -> box().doClick());
	}

	@Test
	void checkBoxSwitchesTheTabsAndWhereTheCargoComesFrom() throws Exception {
		ShipData d = ShipData.getInstance();
		d.getCargoList().add(new Cargo("A", "Acid", 100f, 1f), null);
		d.getCargoCompList().addComp();
		d.getTankCompList().addComp();
		SwingUtilities.invokeAndWait(() -> {
			// Selecting tab 3, stability among input, compatibility, weightDist, stability and
			// strength, shows where the selection lands after the switch.
			frame.setTabbedPane(3);
			box().doClick();
		});
		Program.idle();
		JTabbedPane tabs = Program.all(frame, JTabbedPane.class).get(0);
		assertEquals(titles("miscCompartments", "weightDist", "stability", "strength"), titles(tabs));
		// Stability is index 2 among the four conventional tabs, so the selection follows the tab
		// and not its index.
		assertEquals(2, tabs.getSelectedIndex());
		assertEquals(false, menu("optimization").isVisible());
		// the cargo tanks are filled by hand, and their half of the split pane is open
		JTable cargoTanks = cargoTanks();
		// Column 2 of the first cargo tank row is only editable in the conventional view.
		assertTrue(cargoTanks.getModel().isCellEditable(0, 2));
		assertTrue(SwingUtilities.getAncestorOfClass(TankPanel.class, cargoTanks).getHeight() > 50);
		// the empty tanks, not the cargo planned, count against the deadweight
		assertEquals(3300f, d.getDeadweightleft(), 0.01f);

		SwingUtilities.invokeAndWait(() -> box().doClick());
		Program.idle();
		assertEquals(titles("input", "compatibility", "weightDist", "stability", "strength"), titles(tabs));
		assertEquals(3, tabs.getSelectedIndex());
		assertEquals(true, menu("optimization").isVisible());
		assertEquals(false, cargoTanks().getModel().isCellEditable(0, 2));
		assertTrue(Program.all(frame, CargoPanel.class).get(0).getHeight() > 50);
		// The 100 fewer than 3300 is the 100 given for cargo A, which counts again once the
		// automatic view is back.
		assertEquals(3200f, d.getDeadweightleft(), 0.01f);
		assertTrue(Program.clear().isEmpty());
	}

	private JCheckBoxMenuItem box() {
		// The check box is taken to be the View menu's first item.
		return (JCheckBoxMenuItem) menu("view").getItem(0);
	}

	private JMenu menu(String key) {
		return (JMenu) Program.menuItem(key);
	}

	private JTable cargoTanks() {
		return Program.find(frame, JTable.class,
				t -> t.getModel() instanceof TankModel && ((TankModel) t.getModel()).isCargo());
	}

	private static List<String> titles(String... keys) {
		// Keys are turned into titles through the current resource bundle, so the expected list is
		// in the same language as the tabs.
		return Stream.of(keys).map(Settings.getInstance().getResourceBundle()::getString).toList();
	}

	private static List<String> titles(JTabbedPane tabs) {
		return IntStream.range(0, tabs.getTabCount()).mapToObj(tabs::getTitleAt).toList();
	}
}
