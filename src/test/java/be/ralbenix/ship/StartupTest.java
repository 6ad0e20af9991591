/*
 * Starts the program and checks the empty ship's displacement, centres of gravity, draughts, GM
 * and stability criteria against hand-worked figures, and that no message was shown.
 */
package be.ralbenix.ship;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import be.ralbenix.Program;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The empty ship after start-up, against figures worked out by hand from the data files.
 */
class StartupTest {

	@BeforeEach
	void start() {
		Program.start();
	}

	@Test
	void emptyShipComesOutOfTheData() {
		ShipData d = ShipData.getInstance();
		assertEquals(1250.0f, d.getDisplacement(), 0.01f);
		assertEquals(38.5f, d.getLcg(), 0.001f);
		assertEquals(5.4f, d.getVcg(), 0.001f);
		assertEquals(2.419f, d.getDaft(), 0.002f);
		assertEquals(1.159f, d.getDfwd(), 0.002f);
		assertEquals(4.733f, d.getGm(), 0.002f);
		assertEquals(0.612f, d.getArea30(), 0.002f);
		assertEquals(0.983f, d.getArea40(), 0.002f);
		assertEquals(2.089f, d.getGZ30(), 0.002f);
		assertEquals(40f, d.getMaxGZAngle());
		// Dividing the usable maxima by 0.98 gives the cargo tanks' full capacity.
		assertEquals(2353.376f, d.getCargoTankList().getTotalMaxVolumes() / 0.98f, 0.01f);
		assertTrue(Program.clear().isEmpty());
	}
}
