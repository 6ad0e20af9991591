/*
 * Clicks the Corrections menu items on the event thread through click() and then checks the ship:
 * trim and heel reach the Settings targets within 0.001, ballast stays within the maximum the ship
 * allows, and Program.clear() returns the messages shown. One test calls the ballast list directly
 * to check which side takes the water.
 */
package be.ralbenix.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ralbenix.Program;
import be.ralbenix.settings.Settings;
import be.ralbenix.tank.Tank;
import be.ralbenix.tank.TankList;

import java.util.List;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The Corrections menu: trim and heel corrected with ballast, and the tanks emptied.
 */
class CorrectionsTest {

	private ShipData d;
	private Settings s;

	@BeforeEach
	void start() {
		Program.start();
		d = ShipData.getInstance();
		s = Settings.getInstance();
	}

	@Test
	void ballastBringsTrimAndHeelToTheSettings() throws Exception {
		d.getCargoTankList().get(0).setVolume(200f, 1.2f);
		d.getCargoTankList().get(3).setVolume(150f, 1f);
		click("correctTrim");
		assertEquals(s.getDesiredTrim(), d.getTrim(), 0.001f);
		click("correctHeel");
		assertEquals(s.getDesiredHeel(), d.getHeel(), 0.001f);
		click("correctBoth");
		assertEquals(s.getDesiredTrim(), d.getTrim(), 0.001f);
		assertEquals(s.getDesiredHeel(), d.getHeel(), 0.001f);
		assertTrue(d.getBallastList().getTotalWeight() <= d.getMaxBallast());
		assertEquals(List.of(), Program.clear());
	}

	@Test
	void aHeelIsCorrectedOnOneSideWhenTheTrimIsAlreadyRight() {
		// a starboard cargo tank, and the trim the ship has as the desired one
		d.getCargoTankList().get(1).setVolume(150f, 1f);
		// The current trim is passed as the desired one, so only the heel is left to correct.
		d.getBallastList().correctBoth(d.getTrim(), 0f, d.getMaxBallast());
		assertEquals(0f, d.getHeel(), 0.001f);
		// The starboard load must be balanced from port only: no tank with a positive TCG may hold
		// water.
		for (Tank t : d.getBallastList())
			assertFalse(t.getTCG() > 0 && t.getVolume() > 0, t.getShortid());
	}

	@Test
	void notEnoughDeadweightLeftForTheBallast() throws Exception {
		// Four full tanks at density 3 leave too little deadweight for the ballast the trim needs,
		// so the trim stays more than 1 off its target and only the maxBallast message appears.
		for (int i = 0; i < 4; i++)
			d.getCargoTankList().get(i).setVolume(d.getCargoTankList().get(i).getMaxvolume(), 3f);
		click("correctTrim");
		assertEquals(List.of(s.getResourceBundle().getString("maxBallast")), Program.clear());
		assertTrue(d.getTrim() - s.getDesiredTrim() > 1);
		assertTrue(d.getBallastList().getTotalWeight() <= d.getMaxBallast());
	}

	@Test
	void emptyingPutsTheDefaultDensitiesBack() throws Exception {
		TankList[] lists = { d.getCargoTankList(), d.getBallastList(), d.getMiscTankList() };
		for (TankList list : lists) {
			for (Tank t : list) {
				t.setVolume(t.getMaxvolume() / 2, 0.99f);
				t.setCargoid("X");
			}
		}
		click("emptyCargo");
		click("emptyBallast");
		click("emptyMisc");
		for (TankList list : lists) {
			for (Tank t : list) {
				assertEquals(0f, t.getVolume());
				// Ballast tanks go back to the settings' ballast density, the others to their own
				// default density; lists[1] is the ballast list.
				assertEquals(list == lists[1] ? s.getBallastDensity() : t.getDefaultdensity(), t.getDensity());
				assertNull(t.getCargoid());
			}
		}
		// With every tank empty, only the lightship remains.
		assertEquals(d.getLightship(), d.getDisplacement(), 0.001f);
	}

	/** Clicks the menu item with the bundle text of the key, as the user does. */
	private static void click(String key) throws Exception {
		SwingUtilities.invokeAndWait(Program.menuItem(key)::doClick);
	}
}
