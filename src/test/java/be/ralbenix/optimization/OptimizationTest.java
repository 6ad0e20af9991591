package be.ralbenix.optimization;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ralbenix.Program;
import be.ralbenix.cargo.Cargo;
import be.ralbenix.gui.MainFrame;
import be.ralbenix.gui.ProgressPanel;
import be.ralbenix.helpers.files.Doc;
import be.ralbenix.settings.Settings;
import be.ralbenix.ship.ShipData;
import be.ralbenix.ship.StabilityData;
import be.ralbenix.tank.Tank;
import be.ralbenix.tank.TankList;

import java.util.List;
import java.util.ResourceBundle;
import java.util.stream.IntStream;

import javax.swing.JComboBox;
import javax.swing.JMenuItem;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The optimization menu on three cargos: A and B may not lie in segregated tanks, C may not use
 * the first tank.
 */
class OptimizationTest {

	private ResourceBundle bundle;
	private ShipData data;
	private String solver;
	private int restarts;

	@BeforeEach
	void start() {
		// Settings kept as it was, so restore() can set the stored solver and restart count back
		// after the dialog changed them.
		Program.start();
		bundle = Settings.getInstance().getResourceBundle();
		data = ShipData.getInstance();
		solver = Settings.getInstance().getSolver();
		restarts = Settings.getInstance().getNumberOfRestarts();
		cargo("A", 400f, 1f);
		cargo("B", 450f, 0.9f);
		cargo("C", 330f, 1.1f);
		// A (0) and B (1) are marked incompatible in both directions, so the check holds whichever
		// cargo is placed first.
		data.getCargoCompList().set(true, 0, 1);
		data.getCargoCompList().set(true, 1, 0);
		// Cargo C (2) is barred from tank 0.
		data.getTankCompList().set(true, 2, 0);
	}

	@AfterEach
	void restore() throws Exception {
		chooseSolver(solver);
		restarts(restarts);
		Doc.getInstance().emptyDoc();
	}

	@Test
	void lpStowsTheCargoWithEitherSolver() throws Exception {
		for (String name : new String[] { Lp.LPSOLVE, Lp.GLPK }) {
			chooseSolver(name);
			MainFrame.getInstance().setTabbedPane(0);
			run(Lp.class, "startLP");
			// An empty list means the run showed no message.
			assertEquals(List.of(), Program.clear(), name);
			// only GLPK says in the progress view that it shows no progress
			String log = Program.find(ProgressPanel.getInstance(), JTextArea.class, a -> true).getText();
			assertEquals(name.equals(Lp.GLPK), log.contains(bundle.getString("glpkNoOutput")), name);
			assertStowed(true);
			JTabbedPane tabs = Program.find(MainFrame.getInstance(), JTabbedPane.class,
					t -> t.indexOfTab(bundle.getString("weightDist")) >= 0);
			assertEquals(bundle.getString("weightDist"), tabs.getTitleAt(tabs.getSelectedIndex()));
			// The 1250 t empty ship plus 400 + 450 + 330 = 1180 t of cargo gives 2430 t.
			assertEquals(1250f + 400f + 450f + 330f, data.getDisplacement(), 0.1f);
		}
	}

	@Test
	void lpWithoutRoomForACargoSaysSo() throws Exception {
		// A may only use the last tank, which is too small for it
		for (int t = 0; t < 9; t++)
			data.getTankCompList().set(true, 0, t);
		chooseSolver(Lp.LPSOLVE);
		run(Lp.class, "startLP");
		// The two solvers report the same infeasible plan with different messages.
		assertEquals(List.of(bundle.getString("infeasableMessage")), Program.clear());
		chooseSolver(Lp.GLPK);
		run(Lp.class, "startLP");
		assertEquals(List.of(bundle.getString("notFound")), Program.clear());
		// A failed run leaves no cargo in the tanks.
		assertEquals(0f, data.getCargoTankList().getTotalVolumes());
	}

	@Test
	void saRunAndStepsStowTheCargo() throws Exception {
		// No restarts, so each start is a single annealing run.
		restarts(0);
		run(Sa.class, "startSA");
		assertFalse(Program.clear().toString().contains(bundle.getString("notDistributed")));
		// SA is checked only for volumes and tank limits, not for the compatibility rules.
		assertStowed(false);

		JMenuItem step = Program.menuItem("stepSA");
		run(Sa.class, "stepSA");
		// The menu text counts the steps taken, as "(n)".
		assertTrue(step.getText().endsWith("(1)"));
		assertStowed(false);
		run(Sa.class, "stepSA");
		assertTrue(step.getText().endsWith("(2)"));
		cargo("D", 100f, 1f);
		// Drops the messages from adding D, so only the step's messages are checked.
		Program.clear();
		run(Sa.class, "stepSA");
		assertTrue(Program.clear().contains(bundle.getString("cargoChanged")));
		// A changed cargo list restarts the count, so this step is number 1 again.
		assertTrue(step.getText().endsWith("(1)"));
		assertStowed(false);

		run(Sa.class, "resetSA");
		assertTrue(step.getText().endsWith("(0)"));
		// Reset empties the cargo and the ballast tanks.
		assertEquals(0f, data.getCargoTankList().getTotalVolumes() + data.getBallastList().getTotalVolumes());
	}

	@Test
	void saTellsWhatItCouldNotStow() throws Exception {
		// one cargo, more than the tanks hold once their limits are lowered
		Doc.getInstance().emptyDoc();
		cargo("A", 1180f, 1f);
		// At a factor of 0.5 the tanks hold about 2353.376 × 0.5 = 1176.69 m³, just under A's 1180
		// m³ at 1 t/m³.
		data.getCargoTankList().setDefaultMaxFactor(0.5f);
		run(Sa.class, "startSA");
		String message = Program.clear().toString();
		assertTrue(message.contains(bundle.getString("notDistributed")), message);
		assertTrue(message.contains("A: "), message);
	}

	@Test
	void theStrengthBoundCountsEachCargoOnce() {
		// each section holds two tanks of 221 m³ or more, room for all the cargo below
		Doc.getInstance().emptyDoc();
		cargo("A", 300f, 1f);
		assertSectionWeights(300f);
		cargo("B", 100f, 1f);
		assertSectionWeights(400f);
	}

	/** Every section's force bound is its misc force plus the given cargo weight. */
	private void assertSectionWeights(float weight) {
		StabilityData s = data.getStabilityData();
		for (Section section : new SectionList(data.getDisplacement(), s.getLcb(), s.getMctc(), s.getLcf(), 0f))
			assertEquals(weight, section.getMaxforce() - section.getBuoymisc(), 0.01f, section.getFwdbound() + "");
	}

	/** Adds a cargo as the add window does. */
	private void cargo(String id, float weight, float density) {
		assertTrue(data.getCargoList().add(new Cargo(id, "Cargo " + id, weight, density), null));
		// Each compatibility list gets a row for the new cargo, keeping it the size of the cargo
		// list.
		data.getCargoCompList().addComp();
		data.getTankCompList().addComp();
	}

	/**
	 * Every cargo's whole volume lies in the cargo tanks, none over its limit; with rules, in tanks
	 * it may use and A and B in no two segregated tanks.
	 */
	private void assertStowed(boolean rules) {
		TankList tanks = data.getCargoTankList();
		for (int l = 0; l < data.getCargoList().size(); l++) {
			Cargo c = data.getCargoList().get(l);
			float stowed = 0;
			for (int t = 0; t < tanks.size(); t++)
				if (c.getCargoid().equals(tanks.get(t).getCargoid())) {
					stowed += tanks.get(t).getVolume();
					// A true entry bars cargo l from tank t.
					assertFalse(rules && data.getTankCompList().get(l, t), c.getCargoid() + " in " + t);
				}
			assertEquals(c.getVolume(), stowed, 0.1f, c.getCargoid());
		}
		for (Tank t : tanks)
			assertTrue(t.getVolume() <= t.getMaxvolume() + 0.01f, t.getShortid());
		for (int i = 0; rules && i < tanks.size(); i++)
			for (int k = 0; k < tanks.size(); k++)
				assertFalse(data.getSegregationCompList().get(i, k) && "A".equals(tanks.get(i).getCargoid())
						&& "B".equals(tanks.get(k).getCargoid()), i + "/" + k);
	}

	/** Chooses the solver in File > Settings, LP tab. */
	private void chooseSolver(String name) throws Exception {
		if (!name.equals(Settings.getInstance().getSolver()))
			Program.settings(d -> Program.find(d, JComboBox.class, b -> IntStream.range(0, b.getItemCount())
					.anyMatch(i -> Lp.GLPK.equals(b.getItemAt(i)))).setSelectedItem(name));
		assertEquals(name, Settings.getInstance().getSolver());
	}

	/** Sets the number of restarts in File > Settings, SA tab. */
	private void restarts(int number) throws Exception {
		if (number != Settings.getInstance().getNumberOfRestarts())
			Program.settings(d -> Program.find(d, JSpinner.class, s -> bundle.getString("numberofrestartsTooltip")
					.equals(s.getToolTipText())).setValue(number));
		assertEquals(number, Settings.getInstance().getNumberOfRestarts());
	}

	/** Clicks the menu item and waits for the optimization it starts. */
	private void run(Class<? extends Thread> kind, String key) throws Exception {
		// Clicked on the event thread; the click starts the optimiser thread.
		SwingUtilities.invokeAndWait(Program.menuItem(key)::doClick);
		// Lp and Sa are threads, so the run is found among the live threads by its class.
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (kind.isInstance(t)) {
				// Two minutes at most; a thread still alive fails the test.
				t.join(120000);
				assertFalse(t.isAlive(), key);
			}
		Program.idle();
	}
}
